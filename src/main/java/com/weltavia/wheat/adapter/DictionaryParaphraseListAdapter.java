/*
 * Shows paraphrase rows, each with an optional part-of-speech title and a content line. The user's
 * "language" setting, read once in the constructor, picks how the content is made interactive.
 * When it is "1", the content is split on spaces into per-word click spans, and a click or long
 * press on the title, or a long press on a content selection, runs DictionaryActivity.search. For
 * any other value, each character of the content in the range U+4E00 to U+9FA5 gets a
 * ClickWordSpanClick span.
 */
package com.weltavia.wheat.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltavia.wheat.R;
import com.weltavia.wheat.activity.DictionaryActivity;
import com.weltavia.wheat.imp.ClickWordSpanClick;
import com.weltavia.wheat.model.DictionaryParaphraseListModel;
import com.weltavia.wheat.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DictionaryParaphraseListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<DictionaryParaphraseListModel> transList;
    String searchText;
    /**
     * Read once from UserInfoUtils at construction, so a later change to the setting is seen only
     * by a new adapter.
     */
    String language;

    static class ViewHolder {
        TextView showText;
        TextView showTitle;
    }

    public DictionaryParaphraseListAdapter(Context context, ArrayList<DictionaryParaphraseListModel> transList) {
        super();
        this.context = context;
        this.transList = transList;
        this.language = UserInfoUtils.getUserInfo(context, "language");
    }


    @Override
    public int getCount() {
        return transList != null ? transList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return transList != null ? transList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_dictionary_text, null);
            holder = new ViewHolder();
            holder.showText = (TextView) convertView.findViewById(R.id.show_text);
            holder.showTitle = (TextView) convertView.findViewById(R.id.show_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DictionaryParaphraseListModel text = (DictionaryParaphraseListModel) getItem(position);

        // An empty or null part of speech hides the title, so no blank header row is shown.
        if (TextUtils.isEmpty(text.getPart_of_speech())) {
            holder.showTitle.setVisibility(View.GONE);
        } else {
            holder.showTitle.setVisibility(View.VISIBLE);
            holder.showTitle.setText(text.getPart_of_speech());
        }

        // Putting the literal first in equals means a null setting goes to the else branch instead
        // of throwing.
        if ("1".equals(language)) {
            holder.showTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof DictionaryActivity) {
                        ((DictionaryActivity) context).search(text.getPart_of_speech());
                    }
                }
            });
            holder.showTitle.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (context instanceof DictionaryActivity) {
                        ((DictionaryActivity) context).search(text.getPart_of_speech());
                    }
                    return true;
                }
            });
            holder.showText.setMovementMethod(LinkMovementMethod.getInstance());
            // Content must be non-null here. Every token except the last gets its space back, so
            // ssb offsets match the displayed text.
            String[] split = text.getContent().split(" ");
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
                // The span covers letters up to the last ASCII letter. For "apple,"
                // getWordLastPoint returns 5, so only "apple" is clickable; a token with no
                // letters, such as "123", gets an empty span at 0.
                wordSpan.setSpan(new MyWordSpanClick(holder.showText, s), 0, getWordLastPoint(s), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(wordSpan);
            }
            // holder is assigned in two branches, so it is not effectively final; the listener
            // needs this final copy.
            final ViewHolder finalHolder = holder;
            holder.showText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int start = finalHolder.showText.getSelectionStart();
                    int end = finalHolder.showText.getSelectionEnd();
                    // Without a selection both offsets are negative, and returning false leaves
                    // the long press unconsumed.
                    if (start < 0 || end < 0) {
                        return false;
                    }
                    String searchWord = ssb.subSequence(start, end).toString();
                    ((DictionaryActivity) context).search(searchWord);
                    return true;
                }
            });
            holder.showText.setText(ssb);

        } else {
            String ech = text.getContent();
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // Each character is appended as its own span, and only CJK ideographs become
            // clickable.
            for (int i = 0; i < ech.length(); i++) {
                char texttChar = ech.charAt(i);
                String text1 = String.valueOf(texttChar);
                SpannableString wordSpan = new SpannableString(text1);
                if (isContainChinese(text1)) {
                    wordSpan.setSpan(new ClickWordSpanClick(context, holder.showText, text1), 0, 1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                ssb.append(wordSpan);
            }
            holder.showText.setText(ssb);
            holder.showText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return convertView;

    }

    // 判断是否包含中文
    public static boolean isContainChinese(String str) {
        // Compiled on every call. find() is true if any character of str falls in U+4E00 to
        // U+9FA5.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        return m.find();
    }

    class MyWordSpanClick extends ClickableSpan {
        private String mWord;
        TextView view;

        MyWordSpanClick(TextView view, String word) {
            // Trims the token to end at its last ASCII letter: "(word)" gives getWordLastPoint 5,
            // so mWord is "(word", keeping any leading punctuation.
            String realWord = word.substring(0, getWordLastPoint(word));
            this.mWord = realWord;
            this.view = view;
        }

        @Override
        public void onClick(View widget) {
            if (context instanceof DictionaryActivity) {
                // Searching is skipped while the activity is finishing.
                if (!((Activity) context).isFinishing()) {
                    ((DictionaryActivity) context).search(mWord);
                }
            }
        }

        // 去掉下划线
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Uses the view's default text colour and no underline, so the words don't look like
            // links.
            ds.setColor(view.getTextColors().getDefaultColor());
            ds.setUnderlineText(false);
        }
    }

    /**
     * Scans right to left and returns the index just past the last ASCII letter, or 0 if there is
     * none. For "don't!" the last letter 't' is at index 4, so the result is 5; an empty string
     * also gives 0.
     */
    private int getWordLastPoint(String word) {
        Pattern p = Pattern.compile("[a-zA-Z]");
        for (int i = word.length() - 1; i >= 0; i--) {
            String txt = word.charAt(i) + "";
            Matcher m = p.matcher(txt);
            if (m.matches()) {
                return i + 1;
            }
        }
        return 0;
    }

    private boolean isSpecialWord(String word, String key) {
        int i = getWordLastPoint(word);
        String realWord = word.substring(0, i);
        return key.toUpperCase().equals(realWord.toUpperCase())
                || key.toUpperCase().equals((realWord + "s").toUpperCase())
                || (key + "s").toUpperCase().equals(realWord.toUpperCase());
    }

}
