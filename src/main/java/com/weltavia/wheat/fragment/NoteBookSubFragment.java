/*
 * Shows one vocabulary quiz card inside a notebook pager: a word with a pronunciation button, up
 * to four answer options lettered A to D, and a result line. The host passes every value through
 * fragment arguments. initView binds the views and reads those arguments; initValues then builds
 * the option list and sets the card up for one of three modes: plain, after an answer, or history.
 * Taps on options and on the result line become OnAnswerSubClickListener calls, while long presses
 * and the clickable result words look words up through onWordSearch. initialUI and initListeners
 * use views found in initView, so initView has to run before them.
 */
package com.weltavia.wheat.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albetia.utils.ui.frag.HHBaseDataFragment;
import com.weltavia.wheat.R;
import com.weltavia.wheat.activity.DictionaryActivity;
import com.weltavia.wheat.activity.NoteBookSubActivity;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.model.AnswerOptionsListModel;
import com.weltavia.wheat.utils.AutoPlayVoiceSetting;
import com.weltavia.wheat.utils.LocalLinkMovementMethod;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.utils.VoicePlayManager;
import com.weltavia.wheat.view.wheelview.DensityUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NoteBookSubFragment extends HHBaseDataFragment implements OnClickListener {
    private ImageView voiceImageView;
    private TextView tv_notebook_word, tv_notebook_result;
    private final String TAG = NoteBookSubFragment.class.getName();
    /**
     * Measured size of the most recent popup content. Both showProgress and showMore write these
     * fields, and showMore reads the width to offset its drop-down.
     */
    int mShowMorePopupWindowWidth, mShowMorePopupWindowHeight;
    OnAnswerSubClickListener mCallback;
    private ClipboardManager clipboardManager;
    /**
     * Argument keys read in initView, so the host must store its values under these names. The
     * LAST_* keys are read only in TYPE_ANSWER mode, and MY_ANSWER_WORD_ID and RIGHT_ANSWER_ID
     * only in TYPE_HISTORY mode.
     */
    public static final String EXTRAS_DATA_TYPE = "DATA_TYPE";
    public static final String EXTRAS_ALLOW_LEFT_FLAG = "ALLOW_LEFT_FLAG";
    public static final String EXTRAS_ALLOW_RIGHT_FLAG = "ALLOW_RIGHT_FLAG";
    public static final String EXTRAS_WORD_CONTENT = "WORD_CONTENT";//当前单词
    public static final String EXTRAS_WORD_ID = "WORD_ID";
    public static final String EXTRAS_WORD_OPTION_ID = "WORD_OPTION_ID";
    public static final String EXTRAS_WORD_OPTION_CONTENT = "WORD_OPTION_CONTENT";
    public static final String EXTRAS_MP3_PATH = "MP3_PATH";//音频地址
    public static final String EXTRAS_LAST_WORD = "LAST_WORD";//前一词
    public static final String EXTRAS_LAST_ANSWER_WORD = "LAST_ANSWER_WORD";
    public static final String EXTRAS_LAST_ANSWER_CORRECT = "LAST_ANSWER_CORRECT";
    public static final String EXTRAS_CURRENT_POSITION = "CURRENT_POSITION";
    public static final String EXTRAS_MY_ANSWER_WORD_ID = "MY_ANSWER_WORD_ID";
    public static final String EXTRAS_RIGHT_ANSWER_ID = "RIGHT_ANSWER_ID";
    /**
     * Card modes stored under EXTRAS_DATA_TYPE. TYPE_NORMAL lets the user answer and shows no
     * result line. TYPE_ANSWER also shows the previous word and its chosen answer with a right or
     * wrong style. Any other value, such as TYPE_HISTORY, makes the options look-up only and adds
     * a retry line.
     */
    public static final int TYPE_ANSWER  = 0;
    public static final int TYPE_NORMAL  = 1;
    public static final int TYPE_HISTORY = 2;

    //显示结果图标
    private ImageView resultIconiV;

    private PopupWindow progressWindow ;

    private int     mWordModeType;
    private boolean isLastCorrect;
    private boolean isAllowLeft;
    private boolean isAllowRight;
    private String  mWordContent;
    private String  mLastWord;
    private String  mLastAnswerWord;
    private String  mWordId;
    private String  mWordOptionId;
    private String  mWordOptionContent;
    private String  mMyAnswerWordId;//历史记录中选的id
    private String  mRightAnswerId;//历史记录中正确选项id
    private String  mWordMp3Path;
    private int     mCurrentPosition;

    LinearLayout         notebook_answer_contain;
    TextView result_aTextView, result_bTextView, result_cTextView, result_dTextView, AleftTv, BleftTv, CleftTv, DleftTv;
    View resultLl;
    View answerBBlank,answerABlank,answerCBlank,answerDBlank;
    View answerAll,answerBll,answerCll,answerDll;

    private ImageView tv_notebook_retrunback, tv_notebook_rightback;
    private TextView tv_word_left;

    ArrayList<AnswerOptionsListModel> mOptionsListModel;
    private MediaPlayer                 player;
    private AnimationDrawable           voiceAnimation;

    private ImageView img_false_b;
    private ImageView img_right_a;
    private ImageView img_false_a;
    private ImageView img_right_b;
    private ImageView img_right_c;
    private ImageView img_false_d;
    private ImageView img_right_d;
    private ImageView img_false_c;
    /**
     * Language code from user info; the value "2" makes initView shrink the result and option
     * texts. The default here is overwritten in initView.
     */
    String language="2";

    /**
    * 初始化视图点击监听器. <br/>
    */
    @Override
    protected void initListeners() {
        // initialUI also sets or clears the voice button's click listener, so whichever of the two
        // methods runs last decides it.
        voiceImageView.setOnClickListener(this);
        tv_notebook_word.setOnClickListener(this);
        // Long-pressing the word or any option row reports a "paraphrase-word-long" event for a
        // logged-in user, then searches the displayed text. Returning true consumes the press, so
        // the view's click listener does not also fire.
        tv_notebook_word.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (TryStartToast.isLogin(context)){
                    AnswerDataManager.doForWheat(getActivity(), "paraphrase-word-long");
                }
                String text = tv_notebook_word.getText().toString();
                searchWord(text);
                return true;
            }
        });
        // Each option row searches the text of its own option view. A row whose option text is
        // hidden therefore passes whatever text that view last held.
        answerAll.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (TryStartToast.isLogin(context)) {
                    AnswerDataManager.doForWheat(getActivity(), "paraphrase-word-long");
                }
                searchWord(result_aTextView.getText().toString());
                return true;
            }
        });
        answerBll.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (TryStartToast.isLogin(context)) {
                    AnswerDataManager.doForWheat(getActivity(), "paraphrase-word-long");
                }
                searchWord(result_bTextView.getText().toString());
                return true;
            }
        });
        answerCll.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (TryStartToast.isLogin(context)) {
                    AnswerDataManager.doForWheat(getActivity(), "paraphrase-word-long");
                }
                searchWord(result_cTextView.getText().toString());
                return true;
            }
        });
        answerDll.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (TryStartToast.isLogin(context)) {
                    AnswerDataManager.doForWheat(getActivity(), "paraphrase-word-long");
                }
                searchWord(result_dTextView.getText().toString());
                return true;
            }
        });

    }

    /**
     * Every lookup in this class goes through the host's onWordSearch. With no callback
     * registered, the request is dropped without effect.
     */
    private void searchWord(String searchWord) {
        if (mCallback != null) {
            mCallback.onWordSearch(searchWord);
        }
    }

    /**
     * Alternative lookup that opens DictionaryActivity directly with netSearch off. It first saves
     * the word as "search_text" in the host's preferences; commit writes synchronously before the
     * activity starts. The cast means it works only while hosted by NoteBookSubActivity.
     */
    private void searchWordByDefault(String searchWord) {
        ((NoteBookSubActivity) getActivity()).sp.edit().putString("search_text", searchWord).commit();

        Intent intent  = new Intent(context, DictionaryActivity.class);
        intent.putExtra("word", searchWord);
        intent.putExtra("netSearch", false);
        startActivity(intent);
    }

    /**
    * 初始化视图数据. <br/>
    */
    @Override
    protected void initValues() {
        // The clipboard is needed by the copy action in showMore. onFirstLoadSuccess belongs to
        // the base fragment, and initialUI then relies on the argument fields read in initView.
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        onFirstLoadSuccess();
        initialUI();
    }

    /**
    * 初始化视图. <br/>
    *
    * @param inflater
    *            布局填充器<br>
    * @param bundle
    *            加载的参数<br>
     */
    @Override
    protected void initView(LayoutInflater inflater, Bundle bundle) {
        // language may be null if no value is stored. The "2".equals form below simply skips the
        // shrink in that case.
        language=UserInfoUtils.getUserInfo(getActivity(),"language");
        View view = View.inflate(context, R.layout.fragment_notebook_sub, null);
        notebook_answer_contain = (LinearLayout) getView(view, R.id.notebook_answer_contain);
        result_aTextView = (TextView) getView(view, R.id.tv_notebook_a);
        result_bTextView = (TextView) getView(view, R.id.tv_notebook_b);
        result_cTextView = (TextView) getView(view, R.id.tv_notebook_c);
        result_dTextView = (TextView) getView(view, R.id.tv_notebook_d);
        AleftTv = (TextView) getView(view, R.id.A_left);
        BleftTv = (TextView) getView(view, R.id.B_left);
        CleftTv = (TextView) getView(view, R.id.C_left);
        DleftTv = (TextView) getView(view, R.id.D_left);
        tv_word_left = (TextView)getView(view, R.id.tv_word_left);
        tv_notebook_result = (TextView) getView(view, R.id.tv_notebook_result);
        answerAll = (View) getView(view,R.id.answer_a);
        answerBll = (View) getView(view, R.id.answer_b);
        answerCll = (View) getView(view, R.id.answer_c);
        answerDll = (View) getView(view, R.id.answer_d);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX and getTextSize returns pixels, so each text loses
        // the pixel amount dip2px gives for 1. For example, if that amount is 3, a 48px text
        // becomes 45px.
        if("2".equals(language)){
            tv_notebook_result.setTextSize(0,tv_notebook_result.getTextSize()-DensityUtil.dip2px(getActivity(),1));
            result_aTextView.setTextSize(0,result_aTextView.getTextSize()-DensityUtil.dip2px(getActivity(),1));
            result_bTextView.setTextSize(0,result_bTextView.getTextSize()-DensityUtil.dip2px(getActivity(),1));
            result_cTextView.setTextSize(0,result_cTextView.getTextSize()-DensityUtil.dip2px(getActivity(),1));
            result_dTextView.setTextSize(0, result_dTextView.getTextSize() - DensityUtil.dip2px(getActivity(), 1));
        }


        img_false_a = (ImageView) getView(view, R.id.img_false_a);
        img_false_b =(ImageView) getView(view, R.id.img_false_b);
        img_false_c =(ImageView) getView(view, R.id.img_false_c);
        img_false_d =(ImageView) getView(view, R.id.img_false_d);
        img_right_a =(ImageView) getView(view, R.id.img_right_a);
        img_right_b =(ImageView) getView(view, R.id.img_right_b);
        img_right_c =(ImageView) getView(view, R.id.img_right_c);
        img_right_d =(ImageView) getView(view, R.id.img_right_d);


        resultLl = (View) getView(view, R.id.result_ll);
        resultIconiV = (ImageView) getView(view,R.id.result_icon);
        tv_notebook_word = (TextView) getView(view,R.id.tv_notebook_word);
        voiceImageView = (ImageView) getView(view, R.id.iv_notebook_voice);
        // addViewToContainer and topBaseLayout come from the base fragment; its top bar is hidden
        // so the card fills the container.
        addViewToContainer(view);
        topBaseLayout.setVisibility(View.GONE);

        // getArguments must not be null here. Missing keys read as 0, false or null, so a missing
        // DATA_TYPE counts as TYPE_ANSWER.
        mWordModeType   = getArguments().getInt(EXTRAS_DATA_TYPE);
        isAllowLeft     = getArguments().getBoolean(EXTRAS_ALLOW_LEFT_FLAG);
        isAllowRight    = getArguments().getBoolean(EXTRAS_ALLOW_RIGHT_FLAG);
        mWordContent    = getArguments().getString(EXTRAS_WORD_CONTENT);
        mWordId         = getArguments().getString(EXTRAS_WORD_ID);
        mWordOptionId   = getArguments().getString(EXTRAS_WORD_OPTION_ID);
        mWordOptionContent = getArguments().getString(EXTRAS_WORD_OPTION_CONTENT);
        mWordMp3Path    = getArguments().getString(EXTRAS_MP3_PATH);
        // Mode-specific extras. In any other mode these fields stay null or false, and the
        // matching getters return those values.
        if (mWordModeType != TYPE_NORMAL) {
            if (mWordModeType == TYPE_ANSWER) {
                mLastWord           = getArguments().getString(EXTRAS_LAST_WORD);
                mLastAnswerWord     = getArguments().getString(EXTRAS_LAST_ANSWER_WORD);
                isLastCorrect       = getArguments().getBoolean(EXTRAS_LAST_ANSWER_CORRECT);
            }else if(mWordModeType == TYPE_HISTORY){
                mMyAnswerWordId     = getArguments().getString(EXTRAS_MY_ANSWER_WORD_ID);
                mRightAnswerId     = getArguments().getString(EXTRAS_RIGHT_ANSWER_ID);
            }
        }
        mCurrentPosition    = getArguments().getInt(EXTRAS_CURRENT_POSITION);
    }

    public void playWordVoice() {
        playWordVoice(null);
    }

    /**
     * The stored auto-play preference becomes flag 1 or 0 for VoicePlayManager, which also
     * receives the voice image view. callback may be null, as the no-argument overload passes.
     */
    public void playWordVoice(VoicePlayManager.VoicePlayCallback callback) {
        int flag = 0;
        if (UserInfoUtils.getUserBooleanInfo(context, "auto_play_voice")) {
            flag = 1;
        }
        VoicePlayManager.getInstance().playWordVoice(voiceImageView, mWordMp3Path, flag, callback);
    }

    /**
     * Shows a loading popup beside the word. The window is built once and then reused, and one
     * that is already showing is dismissed before showAtLocation is called again.
     */
    public void showProgress(){
        if (progressWindow!=null ){
            progressWindow.dismiss();
        }
        if(progressWindow == null) {
            final View loadding = View.inflate(context, R.layout.popup_answer, null);
            progressWindow = new PopupWindow(loadding,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Outside touches are not delivered to this popup, so it is removed through
            // closeProgress or by the dismiss at the top of this method.
            progressWindow.setBackgroundDrawable(new BitmapDrawable());
            progressWindow.setOutsideTouchable(false);
            progressWindow.setTouchable(true);
            // Measuring with UNSPECIFIED specs gives the content's natural size, which is stored
            // in the shared popup size fields.
            loadding.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            mShowMorePopupWindowWidth = loadding.getMeasuredWidth();
            mShowMorePopupWindowHeight = loadding.getMeasuredHeight();
        }
        int[] location=new int[2];
        tv_notebook_word.getLocationOnScreen(location);
        // Positioned in screen coordinates, 60dp to the left of and 2dp above the word's top-left
        // corner.
        progressWindow.showAtLocation(tv_notebook_word,Gravity.NO_GRAVITY,location[0]-DensityUtil.dip2px(context,60),location[1]-DensityUtil.dip2px(context,2));

    }

    /**
     * Dismisses only a popup that is showing, and skips the dismiss while the host activity is
     * finishing. With no activity attached, it still dismisses.
     */
    public void closeProgress(){
        if (progressWindow != null && progressWindow.isShowing() &&
                (getActivity() == null || (getActivity() != null && !getActivity().isFinishing()))) {
            progressWindow.dismiss();
        }

    }

    //根据数据初始化UI 答案背景
    private void initialUI() {
        // Without an mp3 path, the voice button shows the disabled image and loses its click
        // listener.
        if (TextUtils.isEmpty(mWordMp3Path)) {
            voiceImageView.setImageResource(R.mipmap.voice_disable);
            voiceImageView.setOnClickListener(null);
        } else {
            updateVoicePlayImage();
            voiceImageView.setOnClickListener(NoteBookSubFragment.this);
            // A long press flips the auto-play preference in both the stored user info and
            // AutoPlayVoiceSetting, then redraws the button. When auto-play has just been turned
            // on, it also plays the word at once.
            voiceImageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    boolean isAuto = UserInfoUtils.getUserBooleanInfo(context, "auto_play_voice");
                    //保存到全局配置
                    UserInfoUtils.saveUserBooleanInfo(context, "auto_play_voice", !isAuto);
                    //保存到内存
                    AutoPlayVoiceSetting.setAutoPlayVoice(context, !isAuto);
                    updateVoicePlayImage();
                    if (!isAuto) {
                        playWordVoice();
                    }
                    return true;
                }
            });
        }

        tv_word_left.setVisibility(View.VISIBLE);
        // The "" + concatenation shows a null word as "null" instead of throwing.
        tv_notebook_word.setText("" + mWordContent);
        ViewGroup wordParent=(ViewGroup)tv_notebook_word.getParent();
        // measure(0, 0) uses UNSPECIFIED specs, giving the row's natural width in pixels. Padding
        // converted by px2dip is added, and the total is compared with the default display's
        // width.
        wordParent.measure(0, 0);
        int sumwidth=wordParent.getMeasuredWidth()+ DensityUtil.px2dip(context, wordParent.getPaddingLeft())+DensityUtil.px2dip(context, wordParent.getPaddingRight());
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int windorWidth = wm.getDefaultDisplay().getWidth();
        // A positive diffPx means the word row is wider than the screen.
        int diff=sumwidth-windorWidth;
        int diffPx=DensityUtil.dip2px(context,diff);
        if(diffPx>0){
            ViewGroup.LayoutParams voiceLp=tv_word_left.getLayoutParams();
            Log.i(TAG, "lp.width: "+voiceLp.width);
            Log.i(TAG, "diffPx: "+diffPx);
            // If the left spacer is wide enough, it alone absorbs the overflow by shrinking by
            // diff. Otherwise it is clamped to 50dp and the word's text size is reduced instead.
            if(voiceLp.width>DensityUtil.dip2px(context,50)+diff){
                voiceLp.width=voiceLp.width-diff;
                tv_word_left.setLayoutParams(voiceLp);
            }else{
                int temp=1;
                voiceLp.width=DensityUtil.dip2px(context,50);
                tv_word_left.setLayoutParams(voiceLp);
                // Each pass lowers the pixel text size by a growing step (1, then 2, and so on)
                // and re-measures the row. The loop stops once the row fits or after nine passes.
                // For example, three passes remove 1+2+3 = 6px, and nine passes remove at most
                // 45px.
                while(diff>0&&temp<10){
                    tv_notebook_word.setTextSize(0,tv_notebook_word.getTextSize()-temp);
                    wordParent.measure(0, 0);
                    diff=wordParent.getMeasuredWidth()+ DensityUtil.px2dip(context, wordParent.getPaddingLeft())+DensityUtil.px2dip(context, wordParent.getPaddingRight())-windorWidth;
                    temp++;
                }
            }
        }else{
            // The row fits, so the word is simply left-aligned.
            tv_notebook_word.setGravity(Gravity.LEFT);
            tv_word_left.setVisibility(View.VISIBLE);
        }

        // Options arrive as two comma-separated strings with matching positions. For example, ids
        // "11,12,13,14" with contents "cat,dog,sun,sea" give four models, pairing 11 with cat. If
        // either string is empty, or the counts differ (as when an option text contains a comma),
        // the list stays empty and no option text is shown.
        mOptionsListModel = new ArrayList<AnswerOptionsListModel>();
        //填充答案选项数据
        String options_id = mWordOptionId;
        String options_content = mWordOptionContent;
        if( !TextUtils.isEmpty(options_id) && !TextUtils.isEmpty(options_content)) {
            String[] options_ids = options_id.split(",");
            String[] options_contents = options_content.split(",");
            if (options_ids.length ==  options_contents.length) {
                for (int i =0; i < options_ids.length; i++) {
                    AnswerOptionsListModel optionsListModel = new AnswerOptionsListModel();
                    optionsListModel.setId(options_ids[i]);
                    optionsListModel.setContent(options_contents[i]);
                    mOptionsListModel.add(optionsListModel);
                }
            }
        }
       // The list size selects the layout in setResultData. NORMAL and ANSWER modes let rows
       // answer through onClick, while the final branch makes rows look-up only.
       if (mWordModeType == TYPE_NORMAL) {
            setViewClick(true);
            setResultData(mOptionsListModel, mOptionsListModel.size());
            tv_notebook_result.setVisibility(View.GONE);
            resultLl.setVisibility(View.GONE);
        }else if (mWordModeType == TYPE_ANSWER) {
            setViewClick(true);
            setResultData(mOptionsListModel, mOptionsListModel.size());
            tv_notebook_result.setVisibility(View.VISIBLE);
            resultLl.setVisibility(View.VISIBLE);
            resultIconiV.setVisibility(View.VISIBLE);
            tv_notebook_result.setGravity(Gravity.CENTER);
            // Both outcomes show "previous word, symbol, chosen answer", with each word a
            // clickable span that searches it. They differ in movement method, background and
            // icon, and highlight colour 0 removes the tap highlight.
            if (isLastCorrect) {
                tv_notebook_result.setMovementMethod(LinkMovementMethod.getInstance());//实现了ClickableSpan后这个方法必须设置要不不生效
                tv_notebook_result.setHighlightColor(0);
                tv_notebook_result.setBackgroundResource(R.drawable.shape_tv_answer_right);
                tv_notebook_result.setTextColor(getResources().getColor(R.color.default_green_text));
                SpannableString bdSpannable = new SpannableString(mLastWord);
                // mLastWord and mLastAnswerWord must be non-null in this mode, because their
                // lengths set the span ranges.
                bdSpannable.setSpan(new MyResultSpanClick(mLastWord), 0, mLastWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString bdSpannable2 = new SpannableString(mLastAnswerWord);
                bdSpannable2.setSpan(new MyResultSpanClick(mLastAnswerWord), 0, mLastAnswerWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(bdSpannable);
                ssb.append("  " + getString(R.string.answer_result_symbol) + "  ");
                ssb.append(bdSpannable2);
                tv_notebook_result.setText(ssb, TextView.BufferType.SPANNABLE);
                showResultIcon(true);
            } else {
                tv_notebook_result.setMovementMethod(LocalLinkMovementMethod.getInstance());
                tv_notebook_result.setHighlightColor(0);
                tv_notebook_result.setBackgroundResource(R.drawable.shape_tv_answer_error);
                tv_notebook_result.setTextColor(getResources().getColor(R.color.default_green_text));
                SpannableString bdSpannable = new SpannableString(mLastWord);
                bdSpannable.setSpan(new MyResultSpanClick(mLastWord), 0, mLastWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString bdSpannable2 = new SpannableString(mLastAnswerWord);
                bdSpannable2.setSpan(new MyResultSpanClick(mLastAnswerWord), 0, mLastAnswerWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(bdSpannable);
                ssb.append("  " + getString(R.string.answer_result_symbol) + "  ");
                ssb.append(bdSpannable2);
                tv_notebook_result.setText(ssb, TextView.BufferType.SPANNABLE);

                showResultIcon(false);
            }
        } else {
            // The result line becomes a retry button: its tap reaches onClick and then
            // onGoOnAnswerClicked. The correct-answer icon is loaded here but kept hidden.
            setResultData(mOptionsListModel, mOptionsListModel.size());
            setViewClick(false);
            tv_notebook_result.setVisibility(View.VISIBLE);
            resultLl.setVisibility(View.VISIBLE);
            resultIconiV.setImageResource(R.mipmap.answer_correct_icon);
            resultIconiV.setVisibility(View.GONE);
            tv_notebook_result.setText(getString(R.string.reanswer));
            tv_notebook_result.setBackgroundResource(R.drawable.shape_tv_reanswer);
            tv_notebook_result.setTextColor(getResources().getColor(R.color.default_green_text));
            tv_notebook_result.setGravity(Gravity.CENTER);
        }
    }

    /**
     * With true, rows answer through onClick; an empty listener swallows the result line's tap, so
     * onGoOnAnswerClicked is not called; and a long press searches the selected text. With false,
     * each row searches its own text, and both the tap and the long press on the result line go to
     * onClick.
     */
    private void setViewClick(boolean actived) {
        if (actived) {
            answerAll.setOnClickListener(this);
            answerBll.setOnClickListener(this);
            answerCll.setOnClickListener(this);
            answerDll.setOnClickListener(this);
            tv_notebook_result.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            tv_notebook_result.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // getSelectionStart and getSelectionEnd return -1 when nothing is selected. In
                    // that case, or when the selection is empty or only answer_result_symbol, the
                    // previous word is searched instead.
                    int a = tv_notebook_result.getSelectionStart();
                    int b = tv_notebook_result.getSelectionEnd();
                    if (a == -1 || b == -1) {
                        searchWord(mLastWord);
                    } else {
                        String word = tv_notebook_result.getText().toString().subSequence(a, b).toString();
                        if (!word.equals("") && !word.equals(getString(R.string.answer_result_symbol))) {
                            searchWord(word);
                        } else {
                            searchWord(mLastWord);
                        }
                    }
                    return true;
                }
            });
        } else {
            answerAll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchWord(result_aTextView.getText().toString());
                }
            });
            answerBll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchWord(result_bTextView.getText().toString());
                }
            });
            answerCll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchWord(result_cTextView.getText().toString());
                }
            });
            answerDll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchWord(result_dTextView.getText().toString());
                }
            });
            tv_notebook_result.setOnClickListener(this);
            tv_notebook_result.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    tv_notebook_result.performClick();
                    return true;
                }
            });
        }
    }

    private void setResultData(List<AnswerOptionsListModel> list, int I){
        switch (I){
            case 0:
                setViewVisiable(result_aTextView, true);
                setViewVisiable(result_bTextView, true);
                setViewVisiable(result_cTextView, true);
                setViewVisiable(result_dTextView, true);
                setViewVisiable(AleftTv, true);
                setViewVisiable(BleftTv, true);
                setViewVisiable(CleftTv, true);
                setViewVisiable(DleftTv, true);
                break;
            case 1:
                setViewVisiable(result_aTextView, false);
                setViewVisiable(result_bTextView, true);
                setViewVisiable(result_cTextView, true);
                setViewVisiable(result_dTextView, true);
                result_aTextView.setText(""+list.get(0).getContent());
                setViewVisiable(AleftTv, true);
                setViewVisiable(BleftTv, true);
                setViewVisiable(CleftTv, true);
                setViewVisiable(DleftTv, true);
                AleftTv.setText("A.  ");
                break;
            case 2:
                //答案少于4个将  textview gone掉
                setViewVisiable(result_aTextView, false);
                setViewVisiable(result_bTextView, false);
                setViewVisiable(result_cTextView, true);
                setViewVisiable(result_dTextView, true);
                result_aTextView.setText(""+list.get(0).getContent());
                result_bTextView.setText(""+list.get(1).getContent());
                setViewVisiable(AleftTv, false);
                setViewVisiable(BleftTv, false);
                setViewVisiable(CleftTv,true);
                setViewVisiable(DleftTv, true);
                AleftTv.setText("A.  ");
                BleftTv.setText("B.  ");

                break;
            case 3:
                setViewVisiable(result_aTextView, false);
                setViewVisiable(result_bTextView, false);
                setViewVisiable(result_cTextView, false);
                setViewVisiable(result_dTextView, true);

                result_aTextView.setText(""+list.get(0).getContent());
                result_bTextView.setText(""+list.get(1).getContent());
                result_cTextView.setText(""+list.get(2).getContent());
                setViewVisiable(AleftTv, false);
                setViewVisiable(BleftTv, false);
                setViewVisiable(CleftTv, false);
                setViewVisiable(DleftTv, true);
                AleftTv.setText("A.  ");
                BleftTv.setText("B.  ");
                CleftTv.setText("C.  ");

                break;
            case 4:
                setViewVisiable(result_aTextView,false);
                setViewVisiable(result_bTextView, false);
                setViewVisiable(result_cTextView, false);
                setViewVisiable(result_dTextView, false);

                result_aTextView.setText(""+list.get(0).getContent());
                result_bTextView.setText(""+list.get(1).getContent());
                result_cTextView.setText(""+list.get(2).getContent());
                result_dTextView.setText(""+list.get(3).getContent());
                setViewVisiable(AleftTv, false);
                setViewVisiable(BleftTv,false);
                setViewVisiable(CleftTv, false);
                setViewVisiable(DleftTv, false);
                AleftTv.setText("A.  ");
                BleftTv.setText("B.  ");
                CleftTv.setText("C.  ");
                DleftTv.setText("D.  ");
                // In history mode, the stored right and chosen ids are parsed as 1-based
                // positions, so both must be numeric strings. The right position gets a tick; if
                // the chosen position differs, it gets a cross. For example, right 2 and mine 4
                // marks B right and D wrong, while equal values show only the tick.
                if(mWordModeType == TYPE_HISTORY) {
                    int rightpos=Integer.parseInt(mRightAnswerId);
                    int mypos=Integer.parseInt(mMyAnswerWordId);
                    if(rightpos==1){
                        img_right_a.setVisibility(View.VISIBLE);
                    }else if(rightpos==2){
                        img_right_b.setVisibility(View.VISIBLE);
                    }else if(rightpos==3){
                        img_right_c.setVisibility(View.VISIBLE);
                    }else if(rightpos==4){
                        img_right_d.setVisibility(View.VISIBLE);
                    }
                    if(rightpos!=mypos){
                        if(mypos==1){
                            img_false_a.setVisibility(View.VISIBLE);
                        }if(mypos==2){
                            img_false_b.setVisibility(View.VISIBLE);
                        }if(mypos==3){
                            img_false_c.setVisibility(View.VISIBLE);
                        }if(mypos==4){
                            img_false_d.setVisibility(View.VISIBLE);
                        }
                    }

                }
                break;
            default:break;
        }

    }

    /**
     * Shrinks textView one sp at a time, down to a floor of 11sp, until its parent's width plus
     * padding, margins and an extra 5 no longer exceeds the screen width. For example, an
     * overflowing 16sp text steps through 15, 14 and onward, and stops at 11 even if it never
     * fits. The parent's layout params must be LinearLayout.LayoutParams, or the cast throws.
     */
    private void updateWordWidth(TextView textView){
        ViewGroup wordParent=(ViewGroup)textView.getParent();
        wordParent.measure(0, 0);
        int sumwidth=wordParent.getMeasuredWidth()+ DensityUtil.px2dip(context, wordParent.getPaddingLeft());
        int sumwidth2=sumwidth+DensityUtil.px2dip(context, wordParent.getPaddingRight());
        LinearLayout.LayoutParams voiceLp1=(LinearLayout.LayoutParams)wordParent.getLayoutParams();
        int sumwidth3=sumwidth2+DensityUtil.px2dip(context,voiceLp1.leftMargin)+5;
        int sumwidth4=sumwidth3+DensityUtil.px2dip(context,voiceLp1.rightMargin);
        LinearLayout.LayoutParams voiceLp=(LinearLayout.LayoutParams)wordParent.getLayoutParams();

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int windorWidth = wm.getDefaultDisplay().getWidth();
        int diff=sumwidth4-windorWidth;
        int diffPx=DensityUtil.dip2px(context,diff);
        if(diffPx>0){
            int sourceTextSize= DensityUtil.px2sp(context, (int) textView.getTextSize());
            int textTemp=sourceTextSize;
            while(diff>0&&textTemp>11){
                textTemp=textTemp-1;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,textTemp);
                wordParent.measure(0, 0);
                int sumwidth10=wordParent.getMeasuredWidth()+ DensityUtil.px2dip(context, wordParent.getPaddingLeft());
                int sumwidth20=sumwidth10+DensityUtil.px2dip(context, wordParent.getPaddingRight());
                LinearLayout.LayoutParams voiceLp10=(LinearLayout.LayoutParams)wordParent.getLayoutParams();
                int sumwidth30=sumwidth20+DensityUtil.px2dip(context,voiceLp10.leftMargin)+5;
                int sumwidth40=sumwidth30+DensityUtil.px2dip(context,voiceLp10.rightMargin);
                diff=sumwidth40-windorWidth;
            }



        }
    }

    /**
     * The flag is inverted: true hides the view with GONE and false shows it. Because of the cast,
     * only TextViews may be passed.
     */
    private void setViewVisiable(View v,boolean gone){
        TextView palst =(TextView)v;
        if(gone) {
            palst.setVisibility(View.GONE);
        }else{
            palst.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here pairs with onPageEnd in onPause under the same "MainScreen" name.
        MobclickAgent.onPageStart("MainScreen");
    }

    /**
     * Index 1 selects the auto-play look and 0 the normal one. Nothing changes when there is no
     * mp3 path, so the disabled image set in initialUI stays.
     */
    public void updateVoicePlayImage() {
        if(TextUtils.isEmpty(mWordMp3Path)) {
            return;
        }

        boolean isAuto = UserInfoUtils.getUserBooleanInfo(context, "auto_play_voice");
        int voiceImageId              = isAuto ? 1 : 0;

        VoicePlayManager.getInstance().initialVoiceImageSource(voiceImageView, voiceImageId);

    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    //Method "onReloadData()" extend form HHBaseDataFragment
    @Override
    protected void onReloadData() {}

    /**
     * Rows A to D send the word id, the option's id, a 1-based answer index and the card position.
     * Row n reads list index n - 1, so the list must hold at least n options. mCallback is used
     * here without a null check, so it must be registered before these taps.
     */
    @Override
    public void onClick(View v) {
        if(v == answerAll) {
            mCallback.onAnswerClicked(mWordId, mOptionsListModel.get(0).getId(), 1, mCurrentPosition);
        } else if(v == answerBll) {

            mCallback.onAnswerClicked(mWordId, mOptionsListModel.get(1).getId(), 2, mCurrentPosition);
        } else if(v == answerCll) {

            mCallback.onAnswerClicked(mWordId, mOptionsListModel.get(2).getId(), 3, mCurrentPosition);
        } else if(v == answerDll) {

            mCallback.onAnswerClicked(mWordId, mOptionsListModel.get(3).getId(), 4, mCurrentPosition);
        }  else if (v == voiceImageView) {
            // The "pronounce" event is reported only for a logged-in user, but the voice plays
            // either way.
            if (TryStartToast.isLogin(context)){
                AnswerDataManager.doForWheat(getActivity(), "pronounce");
            }
            playWordVoice();
        } else if (v == tv_notebook_result) {
            mCallback.onGoOnAnswerClicked();
        } else if (v == tv_notebook_word) {
            searchWord(mWordContent);
        }
    }

    //回调接口
    public interface OnAnswerSubClickListener{
        void onWordSearch(String word);
        /**
         * answerIndex runs from 1 for A to 4 for D, and mNextWordId receives this card's mWordId.
         */
        void onAnswerClicked(String mNextWordId, String answerId, int answerIndex, int currentPosition);
        void onDirectionClicked(boolean isNext);
        void onGoOnAnswerClicked();
    }

    /**
     * Opens a translate-or-copy popup under moreBtnView, using the trimmed first dot-separated
     * part of its tag. For example, the tag "apple. n. fruit" gives "apple". The tag must be set
     * before each call, because it is read with toString and cleared at the end.
     */
    private void showMore(final View moreBtnView) {
        String orinalContent = ""+moreBtnView.getTag().toString();
        final String[] stringcontent = orinalContent.split("\\.");

        final PopupWindow mMorePopupWindow;
        View content = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_more, null, false);

        mMorePopupWindow = new PopupWindow(content,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        mMorePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mMorePopupWindow.setOutsideTouchable(true);
        mMorePopupWindow.setTouchable(true);
        //宽高计算
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mShowMorePopupWindowWidth = content.getMeasuredWidth();
        mShowMorePopupWindowHeight = content.getMeasuredHeight();

        View parent= mMorePopupWindow.getContentView();
        TextView tv_translate_answer     = (TextView)parent.findViewById(R.id.tv_translate_answer);
        TextView tv_cp_answer     = (TextView) parent.findViewById(R.id.tv_cp_answer);

        tv_translate_answer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mMorePopupWindow.dismiss();
                Intent intent=new Intent(context,DictionaryActivity.class);
                intent.putExtra("word",stringcontent[0].trim());
                startActivity(intent);
            }
        });

        tv_cp_answer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clipboardManager.setText(stringcontent[0].trim());
                mMorePopupWindow.dismiss();
            }
        });

        // The window was created just above, so isShowing is false here and the popup is shown,
        // shifted right by a sixth of its measured width.
        if (mMorePopupWindow.isShowing()) {
            mMorePopupWindow.dismiss();
        } else {
            int showMorePopupWindowHeight = moreBtnView.getHeight();
            mMorePopupWindow.showAsDropDown(moreBtnView, mShowMorePopupWindowWidth/6, 0);
        }
        moreBtnView.setTag(null);
    }

    /**
     * Span for a word in the result line: a tap searches that word. It is drawn in the line's
     * default text colour without an underline, so it looks like plain text.
     */
    class MyResultSpanClick extends ClickableSpan {
        private String mWord;
        MyResultSpanClick(String word) {
            mWord = word;
        }

        @Override
        public void onClick(View widget) {
            searchWord(mWord);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(tv_notebook_result.getTextColors().getDefaultColor());
            ds.setUnderlineText(false);
        }
    }


    /**
     * 向activity注册回调接口
     * @param listener
     */
    public void registerItemClickCallback(OnAnswerSubClickListener listener){
        // Replaces any earlier listener; onClick calls it directly.
        this.mCallback = listener;
    }

    public String getWordId() {
        return mWordId;
    }

    public boolean isAllowLeft(){
        return isAllowLeft;
    }

    public boolean isAllowRight() {
        return isAllowRight;
    }

    public int getWordModeType() {
        return mWordModeType;
    }
    public String getWordContent() {
        return mWordContent;
    }

    public String getWordOptionId() {
        return mWordOptionId;
    }

    public String getWordOptionContent() {
        return mWordOptionContent;
    }

    /**
     * The last-answer getters return null (or false for isLastCorrect) unless the card was created
     * in TYPE_ANSWER mode.
     */
    public String getLastWord() {
        return mLastWord;
    }

    public String getLastAnswerWord() {
        return mLastAnswerWord;
    }

    public boolean isLastCorrect() {
        return isLastCorrect;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * 显示答案正误图标
     * @param b ture:answer_correct_icon false:answer_error_icon
     */
    private void showResultIcon(boolean b) {
        // Does nothing when the fragment has no activity. The icon's visibility is set in
        // initialUI, not here.
        if(getActivity()!=null){

            if (b) {
                resultIconiV.setImageResource(R.mipmap.answer_correct_icon);
            } else {
                resultIconiV.setImageResource(R.mipmap.answer_error_icon);
            }
        }
    }
}
