/*
 * Binds dictionary example sentences to list rows, each with an English sentence, an optional
 * Chinese translation and a voice button. The English text is split on spaces into per-word
 * clickable spans that call DictionaryActivity.search, and words that MatchWordUtils.isSpecialWord
 * matches against the search keyword are also bolded. A long press on the English text searches
 * the currently selected slice. In the Chinese text, each character in the range U+4E00 to U+9FA5
 * gets its own ClickWordSpanClick span. Voice playback and searches run only when the adapter's
 * context is a DictionaryActivity.
 */
package com.weltavia.wheat.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltavia.wheat.R;
import com.weltavia.wheat.activity.DictionaryActivity;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.imp.ClickWordSpanClick;
import com.weltavia.wheat.model.DictionaryExampleListModel;
import com.weltavia.wheat.utils.MatchWordUtils;
import com.weltavia.wheat.utils.TryStartToast;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DictionaryExampleListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<DictionaryExampleListModel> exampleList;
    /**
     * The search box text passed in at construction, used only as the key argument to
     * MatchWordUtils.isSpecialWord when deciding which English words are bold.
     */
    private String keyWord;

    /**
     * Holds the row's three child views and is stored as the row's tag, so a recycled row skips
     * findViewById.
     */
    static class ViewHolder {
        TextView tv_example_en;
        TextView tv_example_ch;
        ImageView image_play_voice;
    }

    public DictionaryExampleListAdapter(Context context, ArrayList<DictionaryExampleListModel> exampleList, String mEditTextContent) {
        super();
        this.context = context;
        this.exampleList = exampleList;
        keyWord = mEditTextContent;
    }


    @Override
    public int getCount() {
        // A null list reports zero rows, so the list draws nothing instead of failing.
        return exampleList != null ? exampleList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // The position is not range-checked, so an index outside the list throws from
        // ArrayList.get.
        return exampleList != null ? exampleList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Only a newly inflated row looks up its children. A recycled convertView reuses the
            // holder saved in its tag, so every field below must be reset for each position.
            convertView = View.inflate(context, R.layout.item_dictionary_example, null);
            holder = new ViewHolder();
            holder.tv_example_en = (TextView) convertView.findViewById(R.id.tv_example_en);
            holder.tv_example_ch = (TextView) convertView.findViewById(R.id.tv_example_ch);
            holder.image_play_voice = (ImageView) convertView.findViewById(R.id.image_play_voice);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The model is dereferenced without a null check, so the list must not hold null entries.
        final DictionaryExampleListModel exampleModel = (DictionaryExampleListModel) getItem(position);
        // 中文例句
        if (TextUtils.isEmpty(exampleModel.getExample_paraphrase())) {
            holder.tv_example_ch.setVisibility(View.GONE);
        } else {
            holder.tv_example_ch.setVisibility(View.VISIBLE);
            String ech = exampleModel.getExample_paraphrase();
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // Each character becomes its own SpannableString, and only those in the CJK range get
            // a click span. For a three-character line of two ideographs and a full stop, the
            // first two characters are clickable and the stop is appended plain.
            for (int i = 0; i < ech.length(); i++) {
                char texttChar = ech.charAt(i);
                String text = String.valueOf(texttChar);
                SpannableString wordSpan = new SpannableString(text);
                if (isContainChinese(text)) {
                    wordSpan.setSpan(new ClickWordSpanClick(context, holder.tv_example_ch, text), 0, 1, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                }
                ssb.append(wordSpan);
            }
            holder.tv_example_ch.setText(ssb);
            // LinkMovementMethod is what routes taps to the ClickableSpans; without it the spans
            // render but never fire.
            holder.tv_example_ch.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // 语音的显示
        if (exampleModel.getExample_mp3() == null || !exampleModel.getExample_mp3().contains("mp3") || TextUtils.isEmpty(exampleModel.getExample_mp3())) {
            // Reached when the mp3 field is null, has no "mp3" in it, or is empty; null is tested
            // first so contains() is never called on null. The button stays visible with the
            // disabled icon, and clearing the listener stops a recycled row from keeping another
            // row's playback handler.
            holder.image_play_voice.setVisibility(View.VISIBLE);
            holder.image_play_voice.setImageResource(R.mipmap.voice_disable);
            holder.image_play_voice.setOnClickListener(null);
        } else {
            holder.image_play_voice.setVisibility(View.VISIBLE);
            holder.image_play_voice.setImageResource(R.mipmap.voice_play);
            holder.image_play_voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof DictionaryActivity) {
                        // doForWheat runs only for a logged-in user, but playWordVoice below is
                        // outside this check, so playback happens either way.
                        if (TryStartToast.isLogin(context)) {
                            AnswerDataManager.doForWheat((Activity) context, "paraphrase-example-pronounce");
                        }
                        ((DictionaryActivity) context).playWordVoice(holder.image_play_voice,
                                exampleModel.getExample_mp3());
                    }
                }
            });
        }

        // 显示英文例句
        holder.tv_example_en.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps a tapped word span from flashing the default link-press
        // background.
        holder.tv_example_en.setHighlightColor(Color.TRANSPARENT);
        holder.tv_example_en.setTextColor(context.getResources().getColor(R.color.default_green_text));
        if (exampleModel.getExample() != null) {
        // Every token except the last is re-appended with a trailing space, so offsets in ssb
        // follow the displayed text that the long-press selection is measured against.
        final String[] split = exampleModel.getExample().split(" ");
        final SpannableStringBuilder ssb = new SpannableStringBuilder();
            String s;
        for (int i = 0; i < split.length; i++) {
            s = split[i];
            SpannableString wordSpan;
            if (i != split.length - 1) {
                wordSpan = new SpannableString(s + " ");
            } else {
                wordSpan = new SpannableString(s);
            }
            // The click span and the bold span share the end offset
            // MatchWordUtils.getWordLastPoint(s), so anything after that point in the token is
            // neither clickable nor bold.
            wordSpan.setSpan(new MyWordSpanClick(holder.tv_example_en, s), 0, MatchWordUtils.getWordLastPoint(s), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (MatchWordUtils.isSpecialWord(s,keyWord)) {
                wordSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, MatchWordUtils.getWordLastPoint(s), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ssb.append(wordSpan);
        }
        holder.tv_example_en.setText(ssb);

        // The long press uses the TextView's selection. Math.min and Math.max put the bounds in
        // order when the selection runs backwards, and start < 0 (no selection) skips the search.
        // Returning true consumes the event in every case.
        holder.tv_example_en.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (context instanceof DictionaryActivity) {
                    int selStart = holder.tv_example_en.getSelectionStart();
                    int selEnd = holder.tv_example_en.getSelectionEnd();
                    int start = Math.min(selStart, selEnd);
                    int end = Math.max(selStart, selEnd);
                    if (start >= 0) {
                        String searchWord = ssb.subSequence(start, end).toString();
                        ((DictionaryActivity) context).search(searchWord);
                    }
                }
                return true;
            }
        });
    } else {
            // Clearing both the text and the listener keeps a recycled row from showing, or
            // searching in, the previous row's sentence.
            holder.tv_example_en.setText(null);
            holder.tv_example_en.setOnLongClickListener(null);
    }

        return convertView;

    }

    // 判断是否包含中文
    public static boolean isContainChinese(String str) {
        // The pattern is compiled on every call. find() returns true if any character of str is in
        // the range, and false for an empty string.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * 自定义ClickableSpan，点击单词时查询该单词
     */
    class MyWordSpanClick extends ClickableSpan {
        private String mWord;
        TextView view;

        /**
         * Stores word.substring(0, getWordLastPoint(word)), the same range the span covers, so the
         * searched text is exactly the clickable part.
         */
        MyWordSpanClick(TextView view, String word) {
            String realWord = word.substring(0, MatchWordUtils.getWordLastPoint(word));
            this.mWord = realWord;
            this.view = view;
        }

        @Override
        public void onClick(View widget) {
            // No search is started while the activity is finishing.
            if (context instanceof DictionaryActivity) {
                if (!((DictionaryActivity) context).isFinishing()) {
                    ((DictionaryActivity) context).search(mWord);
                }
            }
        }

        // 去掉下划线
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // The TextView's default text colour and no underline make the clickable words look
            // like plain text instead of links.
            ds.setColor(view.getTextColors().getDefaultColor());
            ds.setUnderlineText(false);
        }
    }

}
