/*
 * Shows one vocabulary quiz item (the word, a pronunciation button, up to four lettered answer
 * options and a banner with the previous item's result) and passes user actions to a host through
 * OnAnswerSubClickListener. The host puts all data in the arguments and registers a callback with
 * registerItemClickCallback; initView reads the arguments, and initValues depends on those fields
 * when initialUI parses the options and picks a layout from the mode type. In answered mode,
 * tapping an option looks up its text and the banner offers a re-answer. In new or default mode,
 * option taps go through onClick to onAnswerClicked. Long presses on the word, options or banner
 * look words up, and a "config" preference hides the long-press tip once an option has been
 * long-pressed.
 */
package com.weltavia.wheat.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albetia.utils.ui.frag.HHBaseDataFragment;
import com.weltavia.wheat.R;
import com.weltavia.wheat.activity.SongAnswerJumpActivity;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.model.AnswerOptionsListModel;
import com.weltavia.wheat.utils.AutoPlayVoiceSetting;
import com.weltavia.wheat.utils.LocalLinkMovementMethod;
import com.weltavia.wheat.utils.NetUtils;
import com.weltavia.wheat.utils.ToastUtils;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.utils.VoicePlayManager;
import com.weltavia.wheat.view.wheelview.DensityUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AnswerSubFragment extends HHBaseDataFragment implements View.OnClickListener {

    private final String TAG = AnswerSubFragment.class.getName();

    /**
     * Host listener set by registerItemClickCallback. searchWord checks it for null, but the
     * answer and result branches of onClick call it directly, so it has to be registered before
     * those views can be tapped.
     */
    OnAnswerSubClickListener mCallback;
    private TextView wordTextView;
    private TextView resultTextView;//结果

    private ImageView voiceImageView;
    /**
     * Right and wrong markers beside options A to D. setImageViewInVisiable hides all eight, and
     * only setResultData with exactly four options shows any.
     */
    private ImageView img_right_a, img_right_b, img_right_c, img_right_d, img_false_a, img_false_b, img_false_c, img_false_d;
    private TextView result_aTextView, result_bTextView, result_cTextView, result_dTextView;

    /**
     * Letter labels for the option rows; setResultData fills them with "A.  " and so on only for
     * rows that have an option.
     */
    TextView ALeftTv,BLeftTv,CLeftTv,DLeftTv;

    /**
     * Tappable rows holding each option. Their long-click listeners are set in initListeners and
     * their click listeners in setViewClick, which depend on the mode.
     */
    View answerAll, answerBll, answerCll, answerDll;
    /**
     * Long-press hint. It is hidden when the "has_longclick" preference is true, when the result
     * text starts out gone, or after an answer is chosen.
     */
    View tipView;
    ImageView resultIconiV;

    View resultll;

    /**
     * Bundle keys the host fills. initView reads the MY_ANSWER key only in TYPE_NORMAL and the
     * LAST_* keys only in TYPE_NEW; the two ALLOW flags are not read in this class.
     */
    public static final String EXTRAS_DATA_TYPE = "DATA_TYPE";
    public static final String EXTRAS_WORD_CONTENT = "WORD_CONTENT";
    public static final String EXTRAS_WORD_OPTION_ID = "WORD_OPTION_ID";
    public static final String EXTRAS_WORD_OPTION_CONTENT = "WORD_OPTION_CONTENT";
    public static final String EXTRAS_RIGHT_ANSWER_ID = "RIGHT_ANSWER_ID";
    public static final String EXTRAS_MP3_PATH = "MP3_PATH";
    public static final String EXTRAS_HAS_SONG = "HAS_SONG";
    public static final String EXTRAS_MY_ANSWER_ID = "MY_ANSWER_ID";
    public static final String EXTRAS_LAST_WORD = "LAST_WORD";
    public static final String EXTRAS_LAST_ANSWER_WORD = "LAST_ANSWER_WORD";
    public static final String EXTRAS_LAST_ANSWER_CORRECT = "LAST_ANSWER_CORRECT";
    public static final String EXTRAS_ALLOW_LEFT_FLAG = "ALLOW_LEFT_FLAG";
    public static final String EXTRAS_ALLOW_RIGHT_FLAG = "ALLOW_RIGHT_FLAG";
    /**
     * Values for EXTRAS_DATA_TYPE. TYPE_NORMAL is an item already answered and TYPE_NEW shows the
     * previous item's result. TYPE_DEFAULT, like any other value, gets the new-item layout with no
     * result banner.
     */
    public static final int TYPE_DEFAULT = 0;

    public static final int TYPE_NEW = 1;
    public static final int TYPE_NORMAL = 2;
    private int mWordModeType;
    private String mWordContent;
    /**
     * Comma-separated option ids and "="-separated option texts, paired by position in initialUI.
     */
    private String mWordOptionId;
    private String mWordOptionContent;
    /**
     * In TYPE_NORMAL both ids go through Integer.valueOf as 1-based row positions for
     * setResultData, so they must be decimal integer strings or initialUI throws
     * NumberFormatException.
     */
    private String mRightAnswerId;
    private String mMyAnswerId;
    private String mLastWord;
    private String mLastAnswerWord;
    private boolean isLastCorrect;
    private String mWordMp3Path;
    private PopupWindow progressWindow;
    /**
     * Options parsed in initialUI. List index 0 to 3 maps to rows A to D and to click indexes 1 to
     * 4.
     */
    ArrayList<AnswerOptionsListModel> mOptionsListModel;
    private ClipboardManager clipboardManager;
    /**
     * A value of 1 shows the music icon that opens SongAnswerJumpActivity; any other value hides
     * it.
     */
    private int mHasSong;
    private LinearLayout ll_word_left;
    private ImageView iv_answer_music;
    public static int sDisplayMode=1;
    /**
     * Replaced in initView by the stored user language. The value "2" makes the result and option
     * texts slightly smaller.
     */
    String language="2";

    /**
     * Callbacks to the host: an answer choice with its 1-based index and option id, a request to
     * continue from the result text, progress hooks, direction and word lookup. This class calls
     * only onAnswerClicked, onGoOnAnswerClicked and onWordSearch.
     */
    public interface OnAnswerSubClickListener {
        void onAnswerClicked(int index, String optionId, View view);

        void onGoOnAnswerClicked();

        void voiceClickedShowProgress();

        void voiceClickCloseProgress();

        void onDirectionClicked(boolean isRight);

        void onWordSearch(String word);

    }


    @Override
    protected void initView(LayoutInflater inflater, Bundle savedInstanceState) {
        language=UserInfoUtils.getUserInfo(getActivity(),"language");
        View rootView = View.inflate(context, R.layout.fragment_answer_sub, null);

        voiceImageView = (ImageView) getView(rootView, R.id.iv_answer_voice);
        wordTextView = (TextView) getView(rootView, R.id.tv_answer_word);
        img_false_a = (ImageView) getView(rootView, R.id.img_false_a);
        img_false_b = (ImageView) getView(rootView, R.id.img_false_b);
        img_false_c = (ImageView) getView(rootView, R.id.img_false_c);
        img_false_d = (ImageView) getView(rootView, R.id.img_false_d);
        img_right_a = (ImageView) getView(rootView, R.id.img_right_a);
        img_right_b = (ImageView) getView(rootView, R.id.img_right_b);
        img_right_c = (ImageView) getView(rootView, R.id.img_right_c);
        img_right_d = (ImageView) getView(rootView, R.id.img_right_d);
        // Markers start hidden before any option is shown.
        setImageViewInVisiable();
        result_aTextView = (TextView) getView(rootView, R.id.tv_answer_a);
        result_bTextView = (TextView) getView(rootView, R.id.tv_answer_b);
        result_cTextView = (TextView) getView(rootView, R.id.tv_answer_c);
        result_dTextView = (TextView) getView(rootView, R.id.tv_answer_d);
        resultTextView = (TextView) getView(rootView, R.id.tv_answer_result);

        // getTextSize returns pixels, so each size is set back in COMPLEX_UNIT_PX after
        // subtracting the pixel value of 1dp, which keeps the units matched.
        if("2".equals(language)){
            resultTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,resultTextView.getTextSize()-DensityUtil.dip2px(getActivity(),1));
            result_aTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,result_aTextView.getTextSize()-DensityUtil.dip2px(getActivity(),1));
            result_bTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,result_bTextView.getTextSize()-DensityUtil.dip2px(getActivity(),1));
            result_cTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,result_cTextView.getTextSize()-DensityUtil.dip2px(getActivity(),1));
            result_dTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,result_dTextView.getTextSize()-DensityUtil.dip2px(getActivity(),1));

        }
        ALeftTv = (TextView) getView(rootView, R.id.A_left);
        BLeftTv = (TextView) getView(rootView, R.id.B_left);
        CLeftTv = (TextView) getView(rootView, R.id.C_left);
        DLeftTv = (TextView) getView(rootView, R.id.D_left);
        answerAll = (View) getView(rootView, R.id.answer_a);
        answerBll = (View) getView(rootView, R.id.answer_b);
        answerCll = (View) getView(rootView, R.id.answer_c);
        answerDll = (View) getView(rootView, R.id.answer_d);
        tipView = (View)getView(rootView,R.id.long_click_tip);
        resultIconiV = (ImageView) getView(rootView,R.id.result_cion);
        resultll = (View) getView(rootView, R.id.result_rl);
        ll_word_left=(LinearLayout)getView(rootView,R.id.ll_word_left);
        iv_answer_music=(ImageView)getView(rootView,R.id.iv_answer_music);

        addViewToContainer(rootView);

        // The base layout's top bar is not used on this screen.
        topBaseLayout.setVisibility(View.GONE);


        // getArguments must be non-null here. A missing int key reads as 0, so a missing type
        // gives TYPE_DEFAULT and a missing song flag hides the music icon.
        mWordModeType = getArguments().getInt(EXTRAS_DATA_TYPE);
        mWordContent = getArguments().getString(EXTRAS_WORD_CONTENT);
        mWordOptionId = getArguments().getString(EXTRAS_WORD_OPTION_ID);
        mWordOptionContent = getArguments().getString(EXTRAS_WORD_OPTION_CONTENT);
        mRightAnswerId = getArguments().getString(EXTRAS_RIGHT_ANSWER_ID);
        mWordMp3Path = getArguments().getString(EXTRAS_MP3_PATH);
        mHasSong=getArguments().getInt(EXTRAS_HAS_SONG);
        // Only the fields for the given mode are read; the others stay null or false.
        if (mWordModeType == TYPE_NORMAL) {
            mMyAnswerId = getArguments().getString(EXTRAS_MY_ANSWER_ID);
        } else if (mWordModeType == TYPE_NEW) {
            mLastWord = getArguments().getString(EXTRAS_LAST_WORD);
            mLastAnswerWord = getArguments().getString(EXTRAS_LAST_ANSWER_WORD);
            isLastCorrect = getArguments().getBoolean(EXTRAS_LAST_ANSWER_CORRECT);
        }

        if(mHasSong==1){
            iv_answer_music.setVisibility(View.VISIBLE);
        }else{
            iv_answer_music.setVisibility(View.GONE);
        }

    }



    @Override
    protected void initValues() {
        onFirstLoadSuccess();   //加载数据成功
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // initialUI must run before the tip check below, because it sets the result text's
        // visibility that the check reads.
        initialUI();

        //初始化右上角问号
        SharedPreferences sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        boolean has_longclick = sp.getBoolean("has_longclick",false);
        // The tip stays only if no option was ever long-pressed and the result text is shown,
        // which happens in TYPE_NORMAL and TYPE_NEW.
        if(has_longclick){
            tipView.setVisibility(View.GONE);
        }else{
            if(resultTextView.getVisibility()==View.GONE){
                tipView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 记录已长按并隐藏提示
     */
    private void dealLongClick(){
        //每次长按屏蔽?号
        SharedPreferences sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        // commit writes synchronously, so a later read of the flag in initValues sees it.
        sp.edit().putBoolean("has_longclick",true).commit();
        if(tipView.getVisibility()==View.VISIBLE) {
            tipView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        // Long-pressing the word looks up its displayed text. Unlike the option rows, it does not
        // set the tip preference.
        wordTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //已登录用户向后台发送统计数据
                if(TryStartToast.isLogin(context)){
                    AnswerDataManager.doForWheat(AnswerSubFragment.this.getActivity(),"paraphrase-word-long");
                }
                String text = wordTextView.getText().toString();
                searchWord(text);

                return true;
            }
        });

        // For each option row, a long press sends the same statistics event as a word long press
        // for logged-in users, looks up the option text, and then hides the tip for good.
        answerAll.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(TryStartToast.isLogin(context)){//已登录用户向后台发送统计数据
                    AnswerDataManager.doForWheat(AnswerSubFragment.this.getActivity(),"paraphrase-word-long");
                }
                searchWord(result_aTextView.getText().toString());
                dealLongClick();
                return true;

            }
        });

        answerBll.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if(TryStartToast.isLogin(context)){//已登录用户向后台发送统计数据
                    AnswerDataManager.doForWheat(AnswerSubFragment.this.getActivity(),"paraphrase-word-long");
                }
                searchWord(result_bTextView.getText().toString());
                dealLongClick();

                return true;
            }
        });

        answerCll.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if(TryStartToast.isLogin(context)){//已登录用户向后台发送统计数据
                    AnswerDataManager.doForWheat(AnswerSubFragment.this.getActivity(),"paraphrase-word-long");
                }
                searchWord(result_cTextView.getText().toString());
                dealLongClick();
                return true;
            }
        });

        answerDll.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if(TryStartToast.isLogin(context)){//已登录用户向后台发送统计数据
                    AnswerDataManager.doForWheat(AnswerSubFragment.this.getActivity(),"paraphrase-word-long");
                }
                searchWord(result_dTextView.getText().toString());
                dealLongClick();

                return true;
            }
        });

        // Only the music icon is wired to onClick here. The word, voice, rows and result text get
        // their listeners in initialUI and setViewClick.
        iv_answer_music.setOnClickListener(this);
    }

    @Override
    protected void onReloadData() {
    }

    /**
     * The single path for every lookup. It does nothing when no host callback is registered.
     */
    private void searchWord(String word) {
        if (mCallback != null) {
            mCallback.onWordSearch(word);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so each visible period is counted once.
        MobclickAgent.onPageStart("MainScreen"); //统计页面
    }


    /**
     * 更新语音播放图标
     **/
    public void updateVoicePlayImage() {

        // Without audio, initialUI has already shown the disabled icon, so it is left alone.
        if (TextUtils.isEmpty(mWordMp3Path)) {
            return;
        }

        boolean isAuto = UserInfoUtils.getUserBooleanInfo(context, "auto_play_voice");
        // The voice manager takes the setting as 1 when auto-play is on and 0 when it is off.
        int status = isAuto ? 1 : 0;
        VoicePlayManager.getInstance().initialVoiceImageSource(voiceImageView, status);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Only untagged views are handled; a view with any tag set is ignored.
        if (view.getTag() == null) {
            switch (view.getId()) {
                case R.id.iv_answer_music:
                    Intent i=new Intent(getContext(),SongAnswerJumpActivity.class);
                    i.putExtra("KEY_WORD",mWordContent);
                    startActivity(i);
                    break;
                case R.id.tv_answer_word:
                    if(TryStartToast.isLogin(context)){//已登录用户向后台发送统计数据
                        AnswerDataManager.doForWheat(AnswerSubFragment.this.getActivity(), "paraphrase-word-long");
                    }
                    searchWord(mWordContent);
                    break;
                case R.id.iv_answer_voice:
                    if(TryStartToast.isLogin(context)){//已登录用户向后台发送统计数据
                        AnswerDataManager.doForWheat(AnswerSubFragment.this.getActivity(),"pronounce");
                    }

                    playWordVoice();
                    break;
                case R.id.answer_a:   //对应1
                    // Each answer row needs a network connection; with none, a toast is shown and
                    // the callback is skipped. The size check ignores rows beyond the parsed
                    // options, so a tap on C with two options does nothing.
                    if (!NetUtils.isNetworkAvailable(getActivity())) {
                        ToastUtils.getInstance().showToast(getActivity(), R.string.has_no_net);
                    } else {
                        if(mOptionsListModel.size()>0){
                            mCallback.onAnswerClicked(1, mOptionsListModel.get(0).getId(), wordTextView);
                            tipView.setVisibility(View.GONE);
                        }
                    }
                    break;
                case R.id.answer_b:  //对应2
                    if (!NetUtils.isNetworkAvailable(getActivity())) {
                        ToastUtils.getInstance().showToast(getActivity(), R.string.has_no_net);
                        dismissProgressDialog();
                    } else {
                        if(mOptionsListModel.size()>1){
                            mCallback.onAnswerClicked(2, mOptionsListModel.get(1).getId(), wordTextView);
                            tipView.setVisibility(View.GONE);
                        }
                    }
                    break;
                case R.id.answer_c:  //对应3
                    if (!NetUtils.isNetworkAvailable(getActivity())) {
                        ToastUtils.getInstance().showToast(getActivity(), R.string.has_no_net);
                        dismissProgressDialog();
                    } else {
                        if(mOptionsListModel.size()>2){
                            mCallback.onAnswerClicked(3, mOptionsListModel.get(2).getId(), wordTextView);
                            tipView.setVisibility(View.GONE);
                        }
                    }
                    break;
                case R.id.answer_d:  //对应4
                    if (!NetUtils.isNetworkAvailable(getActivity())) {
                        ToastUtils.getInstance().showToast(getActivity(), R.string.has_no_net);
                        dismissProgressDialog();
                    } else {
                        if(mOptionsListModel.size()>3){
                            mCallback.onAnswerClicked(4, mOptionsListModel.get(3).getId(), wordTextView);
                            tipView.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Reached only in TYPE_NORMAL, where setViewClick(false) gives the result text
                // this listener.
                case R.id.tv_answer_result:
                    mCallback.onGoOnAnswerClicked();
                    break;
            }
        }
    }

    /**
     * Plays without a completion callback.
     */
    public void playWordVoice() {
        playWordVoice(null);
    }

    public void playWordVoice(VoicePlayManager.VoicePlayCallback callback) {
        // Reads the setting on each call, so a toggle from the voice long press takes effect at
        // once.
        int status = UserInfoUtils.getUserBooleanInfo(context, "auto_play_voice") ? 1 : 0;
        VoicePlayManager.getInstance().playWordVoice(voiceImageView, mWordMp3Path, status, callback);
    }

    /**
     * Shows a popup beside the word and hides the music icon; the icon is not shown again by
     * closeProgress.
     */
    public void showProgress() {
        if (getActivity() == null) {
            return;
        }
        // An open popup is dismissed first. A new one is then built and shown in its place.
        if (progressWindow != null) {
            progressWindow.dismiss();
            progressWindow = null;
        }

        // Always true after the block above, so every call builds a fresh popup.
        if (progressWindow == null) {
            iv_answer_music.setVisibility(View.GONE);
            View loadding = View.inflate(context, R.layout.popup_answer, null);
            progressWindow = new PopupWindow(loadding, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            progressWindow.setBackgroundDrawable(new BitmapDrawable());
            progressWindow.setOutsideTouchable(false);
            progressWindow.setTouchable(true);
            // Measuring with zero (unspecified) specs gives the popup's natural size, stored in
            // the two size fields.
            loadding.measure(0, 0);
            mShowMorePopupWindowWidth = loadding.getMeasuredWidth();
            mShowMorePopupWindowHeight = loadding.getMeasuredHeight();

            int[] location = new int[2];
            wordTextView.getLocationOnScreen(location);
            // Placed at the word's screen position, shifted 60dp left and 2dp up. For example, a
            // word at x=300px where 60dp converts to 120px puts the popup at x=180px.
            progressWindow.showAtLocation(wordTextView, Gravity.NO_GRAVITY, location[0] - DensityUtil.dip2px(context, 60), location[1] -DensityUtil.dip2px(context, 2));

        }
    }

    /**
     * Dismisses the popup but keeps the reference; showProgress dismisses it again before
     * replacing it.
     */
    public void closeProgress() {
        if (progressWindow == null || getActivity() == null) {
            return;
        }
        progressWindow.dismiss();
    }

    /**
     * Sets the correct or error icon, and does nothing once the fragment is detached from its
     * activity.
     */
    private void showResultIcon(boolean isSucceed){
        if (getActivity() == null) {
            return;
        }
        if(isSucceed){
            resultIconiV.setImageResource(R.mipmap.answer_correct_icon);
        }else{
            resultIconiV.setImageResource(R.mipmap.answer_error_icon);
        }
    }


    int mShowMorePopupWindowHeight;
    int mShowMorePopupWindowWidth;

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the voice icon each time the fragment starts, so it follows a setting changed
        // while the fragment was hidden.
        updateVoicePlayImage();
    }

    private void initialUI() {

        // Without audio, the voice button is shown disabled and its click and long-click listeners
        // are removed.
        if (TextUtils.isEmpty(mWordMp3Path)) {
            voiceImageView.setImageResource(R.mipmap.voice_disable);
            voiceImageView.setOnClickListener(null);
            voiceImageView.setOnLongClickListener(null);
        } else {
            voiceImageView.setOnClickListener(this);
            // A long press flips the auto-play setting, saves it in both stores, redraws the icon,
            // and plays the word when auto-play has just been turned on.
            voiceImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    boolean isAuto = UserInfoUtils.getUserBooleanInfo(context, "auto_play_voice");
                    UserInfoUtils.saveUserBooleanInfo(context, "auto_play_voice", !isAuto);
                    AutoPlayVoiceSetting.setAutoPlayVoice(context, !isAuto);
                    updateVoicePlayImage();
                    if (!isAuto) {
                        playWordVoice();
                    }
                    return true;
                }
            });
        }
        // Concatenating with "" shows "null" when no word was passed.
        wordTextView.setText("" + mWordContent);

        wordTextView.setOnClickListener(this);

        // Fits the word row to the screen by comparing the row's natural width plus its paddings
        // with the screen width.
        ViewGroup rl_word= (ViewGroup) wordTextView.getParent();
        rl_word.measure(0,0);
        int goal=rl_word.getMeasuredWidth()+DensityUtil.px2dip(context,rl_word.getPaddingLeft())+DensityUtil.px2dip(context,rl_word.getPaddingRight());
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        int windowWidth = wm.getDefaultDisplay().getWidth();//屏幕宽度
        float diff_dp=goal-windowWidth;
        int diff_px=DensityUtil.dip2px(context, diff_dp);
        // When the row is too wide, the left block shrinks by the excess if it stays above the
        // 50dp floor. Otherwise it is pinned at the floor and the word's font is reduced.
        if(diff_px>0) {
            ViewGroup.LayoutParams params = ll_word_left.getLayoutParams();
            if(params.width>DensityUtil.dip2px(context,50)+diff_dp){
                params.width-= diff_dp;
                ll_word_left.setLayoutParams(params);

            }else{
                params.width= DensityUtil.dip2px(context,50);
                ll_word_left.setLayoutParams(params);
                // 逐步缩小字号直到单词一行能放下，最多尝试 9 次
                int count=1;
                while(diff_dp>0&&count<10){
                    // The step grows with count, so sizes drop by 1, 2, 3 and more pixels. A 60px
                    // word goes to 59, 57 and 54, and reaches 15 after all nine steps if it still
                    // does not fit.
                    wordTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,wordTextView.getTextSize()-count);
                    rl_word.measure(0,0);
                    count++;
                    int goal_recalculate=rl_word.getMeasuredWidth()+DensityUtil.px2dip(context,rl_word.getPaddingLeft())+DensityUtil.px2dip(context,rl_word.getPaddingRight());
                    diff_dp = goal_recalculate-windowWidth;
                }

            }

        }else{
            // When the row fits, the word is left-aligned and the left block is shown.
            wordTextView.setGravity(Gravity.LEFT);
            ll_word_left.setVisibility(View.VISIBLE);
        }


        // Rebuilt on each call. It stays empty if either string is empty or the two split counts
        // differ; for example, ids "11,12,13" with contents "a=b" give no options.
        mOptionsListModel = new ArrayList<>();

        String options_id = mWordOptionId;
        String options_content = mWordOptionContent;

        if (!TextUtils.isEmpty(options_id) && !TextUtils.isEmpty(options_content)) {
            // Ids cannot contain "," and texts cannot contain "=". String.split drops trailing
            // empty parts, so the contents "a=b=" give two texts, not three.
            String[] options_ids = options_id.split(",");
            String[] options_contents = options_content.split("=");

            if (options_ids.length == options_contents.length) {
                for (int i = 0; i < options_ids.length; i++) {
                    AnswerOptionsListModel optionsListModel = new AnswerOptionsListModel();
                    optionsListModel.setId(options_ids[i]);
                    optionsListModel.setContent(options_contents[i]);
                    mOptionsListModel.add(optionsListModel);
                }
            }
        }


        // TYPE_DEFAULT falls through to the "no previous result" layout.
        if (mWordModeType == TYPE_NORMAL) {    //已经做过的题
            // Answered item: options become lookups, the markers show the right and chosen rows,
            // and the banner becomes a re-answer button with the result icon hidden.
            setViewClick(false);
            setResultData(mOptionsListModel, mOptionsListModel.size(),
                    Integer.valueOf(mMyAnswerId), Integer.valueOf(mRightAnswerId));
            resultTextView.setVisibility(View.VISIBLE);
            resultll.setVisibility(View.VISIBLE);
            resultIconiV.setVisibility(View.GONE);
            resultIconiV.setImageResource(R.mipmap.answer_correct_icon);
            resultll.setVisibility(View.VISIBLE);
            resultTextView.setText(getString(R.string.reanswer));
            resultTextView.setBackgroundResource(R.drawable.shape_tv_reanswer);
            resultTextView.setTextColor(getResources().getColor(R.color.default_green_text));
            resultTextView.setGravity(Gravity.CENTER);
        } else {    //新的或者过上一次的结果
            setViewClick(true);
            // No answer is marked (-1, -1), so the rows show text only and accept answers.
            setResultData(mOptionsListModel, mOptionsListModel.size(), -1, -1);
            if (mWordModeType == TYPE_NEW) {   //上一次的结果
                resultTextView.setVisibility(View.VISIBLE);
                resultll.setVisibility(View.VISIBLE);
                resultTextView.setGravity(Gravity.CENTER);

                if (isLastCorrect) {//回答正确
                    // LinkMovementMethod lets the two word spans receive taps.
                    resultTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    resultTextView.setHighlightColor(Color.TRANSPARENT);//设置点击后的颜色为透明
                    resultTextView.setBackgroundResource(R.drawable.shape_tv_answer_right);
                    resultTextView.setTextColor(getResources().getColor(R.color.default_green_text));

                    // The previous question word and its answer word each get a span that looks
                    // them up. Both must be non-null in TYPE_NEW, because SpannableString needs a
                    // source string.
                    SpannableString quesWord = new SpannableString(mLastWord);
                    quesWord.setSpan(new MyResultSpanClick(mLastWord), 0, mLastWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SpannableString answWord = new SpannableString(mLastAnswerWord);
                    answWord.setSpan(new MyResultSpanClick(mLastAnswerWord), 0, mLastAnswerWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    ssb.append(quesWord);
                    // The banner reads as the question word, the symbol string from resources,
                    // then the answer word, with two spaces on each side of the symbol.
                    ssb.append("  " + getString(R.string.answer_result_symbol) + "  ");
                    ssb.append(answWord);
                    resultTextView.setText(ssb, TextView.BufferType.SPANNABLE);
                    showResultIcon(true);
                } else {    //回答错误
                    // The wrong-answer banner uses the app's own movement method with the same
                    // spans. Only the background and the icon differ from the correct branch.
                    resultTextView.setMovementMethod(LocalLinkMovementMethod.getInstance());
                    resultTextView.setHighlightColor(Color.TRANSPARENT);//设置点击后的颜色为透明
                    resultTextView.setBackgroundResource(R.drawable.shape_tv_answer_error);
                    resultTextView.setTextColor(getResources().getColor(R.color.default_green_text));

                    SpannableString quesWord = new SpannableString(mLastWord);
                    quesWord.setSpan(new MyResultSpanClick(mLastWord), 0, mLastWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SpannableString answWord = new SpannableString(mLastAnswerWord);
                    answWord.setSpan(new MyResultSpanClick(mLastAnswerWord), 0, mLastAnswerWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    ssb.append(quesWord);
                    ssb.append("  " + getString(R.string.answer_result_symbol) + "  ");
                    ssb.append(answWord);
                    resultTextView.setText(ssb, TextView.BufferType.SPANNABLE);
                    showResultIcon(false);
                }
            } else {    //新的题目，没有回答结果
                // New item with no previous result: the banner is hidden, and initValues reads
                // that state to hide the tip too.
                resultTextView.setVisibility(View.GONE);
                resultll.setVisibility(View.GONE);
                resultIconiV.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows rows for mark options and, with exactly four, the right and wrong markers. mypos and
     * rightpos are 1-based and -1 means none. setViewVisiable hides a view when its flag is true,
     * so each case shows the first mark rows and hides the rest.
     */
    private void setResultData(List<AnswerOptionsListModel> list, int mark, int mypos, int rightpos) {
        setImageViewInVisiable();
        switch (mark) {
            // With no options, every row's text and label are hidden.
            case 0:
                setViewVisiable(result_aTextView, true);
                setViewVisiable(result_bTextView, true);
                setViewVisiable(result_cTextView, true);
                setViewVisiable(result_dTextView, true);
                setViewVisiable(ALeftTv, true);
                setViewVisiable(BLeftTv, true);
                setViewVisiable(CLeftTv, true);
                setViewVisiable(DLeftTv, true);
                break;
            case 1:
                setViewVisiable(result_aTextView, false);
                setViewVisiable(result_bTextView, true);
                setViewVisiable(result_cTextView, true);
                setViewVisiable(result_dTextView, true);
                result_aTextView.setText("" + list.get(0).getContent());
                setViewVisiable(ALeftTv, false);
                setViewVisiable(BLeftTv, true);
                setViewVisiable(CLeftTv, true);
                setViewVisiable(DLeftTv, true);
                ALeftTv.setText("A.  ");
                break;
            case 2:
                setViewVisiable(result_aTextView, false);
                setViewVisiable(result_bTextView, false);
                setViewVisiable(result_cTextView, true);
                setViewVisiable(result_dTextView, true);
                result_aTextView.setText("" + list.get(0).getContent());
                result_bTextView.setText("" + list.get(1).getContent());
                setViewVisiable(ALeftTv, false);
                setViewVisiable(BLeftTv, false);
                setViewVisiable(CLeftTv, true);
                setViewVisiable(DLeftTv, true);
                ALeftTv.setText("A.  ");
                BLeftTv.setText("B.  ");
                break;
            case 3:
                setViewVisiable(result_aTextView, false);
                setViewVisiable(result_bTextView, false);
                setViewVisiable(result_cTextView, false);
                setViewVisiable(result_dTextView, true);
                result_aTextView.setText("" + list.get(0).getContent());
                result_bTextView.setText("" + list.get(1).getContent());
                result_cTextView.setText("" + list.get(2).getContent());
                setViewVisiable(ALeftTv, false);
                setViewVisiable(BLeftTv, false);
                setViewVisiable(CLeftTv, false);
                setViewVisiable(DLeftTv, true);
                ALeftTv.setText("A.  ");
                BLeftTv.setText("B.  ");
                CLeftTv.setText("C.  ");
                break;
            case 4:
                setViewVisiable(result_aTextView, false);
                setViewVisiable(result_bTextView, false);
                setViewVisiable(result_cTextView, false);
                setViewVisiable(result_dTextView, false);
                result_aTextView.setText("" + list.get(0).getContent());
                result_bTextView.setText("" + list.get(1).getContent());
                result_cTextView.setText("" + list.get(2).getContent());
                result_dTextView.setText("" + list.get(3).getContent());
                setViewVisiable(ALeftTv, false);
                setViewVisiable(BLeftTv, false);
                setViewVisiable(CLeftTv, false);
                setViewVisiable(DLeftTv, false);
                ALeftTv.setText("A.  ");
                BLeftTv.setText("B.  ");
                CLeftTv.setText("C.  ");
                DLeftTv.setText("D.  ");
                // The right row gets its marker, and the chosen row gets a wrong marker only when
                // it differs. For example, mypos 2 with rightpos 4 marks D as right and B as
                // wrong.
                if (rightpos == 1)
                    img_right_a.setVisibility(View.VISIBLE);
                else if (rightpos == 2)
                    img_right_b.setVisibility(View.VISIBLE);
                else if (rightpos == 3)
                    img_right_c.setVisibility(View.VISIBLE);
                else if (rightpos == 4)
                    img_right_d.setVisibility(View.VISIBLE);

                if (rightpos != mypos) {
                    if (mypos == 1)
                        img_false_a.setVisibility(View.VISIBLE);
                    if (mypos == 2)
                        img_false_b.setVisibility(View.VISIBLE);
                    if (mypos == 3)
                        img_false_c.setVisibility(View.VISIBLE);
                    if (mypos == 4)
                        img_false_d.setVisibility(View.VISIBLE);
                }
                // With no chosen answer (-1), every marker is cleared again, including the right
                // one.
                if (mypos == -1)
                    setImageViewInVisiable();
                break;
            // More than four options sets no row visibility and leaves all markers hidden.
            default:
                break;
        }

    }


    /**
     * Casts to TextView, so only text views may be passed. A true flag means GONE and false means
     * VISIBLE.
     */
    private void setViewVisiable(View view, boolean is_gone) {
        TextView tempView=(TextView) view;
        if (is_gone)
            tempView.setVisibility(View.GONE);
        if (!is_gone)
            tempView.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps each marker's space, so the option rows do not shift when a
     * marker appears.
     */
    private void setImageViewInVisiable() {
        img_false_a.setVisibility(View.INVISIBLE);
        img_false_b.setVisibility(View.INVISIBLE);
        img_false_c.setVisibility(View.INVISIBLE);
        img_false_d.setVisibility(View.INVISIBLE);
        img_right_a.setVisibility(View.INVISIBLE);
        img_right_b.setVisibility(View.INVISIBLE);
        img_right_c.setVisibility(View.INVISIBLE);
        img_right_d.setVisibility(View.INVISIBLE);
    }
    /**
     * Switches the rows and result text between answering mode (true) and answered mode (false).
     */
    private void setViewClick(boolean isClick){
        if(isClick){
            answerAll.setOnClickListener(this);
            answerBll.setOnClickListener(this);
            answerCll.setOnClickListener(this);
            answerDll.setOnClickListener(this);
            // An empty click listener keeps the banner clickable while a tap does nothing, so its
            // word spans handle taps.
            resultTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            //长按查询选中的词，未选中时查询上一题的单词
            resultTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String searchWord="";
                    // With no selection both positions are -1 and the search text stays empty, and
                    // an empty range also gives "". In either case, or when only the symbol is
                    // selected, the lookup falls back to the previous question word.
                    int start= resultTextView.getSelectionStart();
                    int end= resultTextView.getSelectionEnd();
                    if(start!=-1&&end!=-1){
                        searchWord=(String)resultTextView.getText().toString().subSequence(start, end);
                    }
                    if(searchWord.equals("")||searchWord.equals(getString(R.string.answer_result_symbol))){
                        searchWord(mLastWord);
                    }
                    else
                        searchWord(searchWord);
                    return true;
                }
            });

        }else{
            resultTextView.setOnClickListener(this);
            // In answered mode, tapping a row looks up its option text instead of answering.
            answerAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchWord(result_aTextView.getText().toString());
                }
            });
            answerBll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchWord(result_bTextView.getText().toString());
                }
            });
            answerCll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchWord(result_cTextView.getText().toString());
                }
            });
            answerDll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchWord(result_dTextView.getText().toString());
                }
            });


            //长按开始答题
            resultTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press on the re-answer text acts like a tap and reaches
                    // onGoOnAnswerClicked through onClick.
                    resultTextView.performClick();
                    return true;
                }
            });

        }
    }

    /**
     * Must be called before the options or the result text are tapped.
     */
    public void registerItemClickCallback(OnAnswerSubClickListener callback) {
        this.mCallback = callback;
    }

    /**
     * 点击事件
     */
    class MyResultSpanClick extends ClickableSpan {
        /**
         * The word this span looks up when its text is tapped.
         */
        private String mWord;

        MyResultSpanClick(String word) {
            mWord = word;
        }

        @Override
        public void onClick(View view) {
            // Routes through searchWord, so no lookup happens without a host callback.
            AnswerSubFragment.this.searchWord(mWord);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws the span in the banner's own text colour with no underline, so the words blend
            // into the result line.
            ds.setColor(resultTextView.getTextColors().getDefaultColor());
            ds.setUnderlineText(false);
        }
    }
}
