/*
 * Runs a timed four-option word duel against another user and, on the same screen, a four-tab
 * ranking list from which an opponent can be picked. It also hosts a dictionary search box with a
 * choosable dictionary and a short search history. Network calls run on plain worker threads that
 * store the parsed model in a field (defalutmodel when a duel starts, answerlist after each
 * answer, pkover at the end) and then send a Message to handler, whose arg1 of 0, 1 or 2 tells it
 * which one to render on the main thread. The flag isdefalut decides whether rendering and option
 * clicks read the start model or the latest answer model. A MyCountDownTimer built from the start
 * model's remaining time ends the duel; while the ranking list is shown or the fragment is paused,
 * expiry is only recorded in isTimeEnd and completed later by switchToPk or onResume.
 */
package com.weltavia.wheat.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.albetia.hhbaseutils.HHDownLoadHelper;
import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.ui.frag.HHBaseDataFragment;
import com.weltavia.wheat.DictionaryActivity;
import com.weltavia.wheat.MainActivity;
import com.weltavia.wheat.R;
import com.weltavia.wheat.ShareSdk.MyShareSdk;
import com.weltavia.wheat.adapter.DictionaryListAdapter;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.data.GetPostUtil;
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.db.PkWordManager;
import com.weltavia.wheat.imp.OnOptionDialogClickListener;
import com.weltavia.wheat.model.AnswerOptionsListModel;
import com.weltavia.wheat.model.DBWordModel;
import com.weltavia.wheat.model.DictionaryIconModel;
import com.weltavia.wheat.model.DictionaryModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.PkAnswerModel;
import com.weltavia.wheat.model.PkDefaultAnswerModel;
import com.weltavia.wheat.model.PkOverModel;
import com.weltavia.wheat.utils.DialogUtils;
import com.weltavia.wheat.utils.ImageLoaderUtils;
import com.weltavia.wheat.utils.LinksFragmentPagerAdapter;
import com.weltavia.wheat.utils.SearchHistory;
import com.weltavia.wheat.utils.ToastUtils;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.utils.VoiceUtils;
import com.weltavia.wheat.view.CursorLinearLayout;
import com.weltavia.wheat.wheelview.DensityUtil;
import com.tencent.open.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 榜单页
 * */
public class RKListFragment extends HHBaseDataFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SearchHistory.SearchListener {
    private final String TAG = "PK";
    /**
     * Result code a ParseModel must carry before its result is parsed; every network path compares
     * getCode() against this string.
     */
    private final String CODE_SUCC = "200";

    /**
     * Name of the local dictionary entry that initDicList puts first in the chooser. searchWord
     * compares currentDic.name with this and the four names below, so these must match the name
     * field the server returns for chooseNetDic to find the entry.
     */
    private final String DIC_DEFAULT_NAME = "默认";
    private final String DIC_BING_NAME = "必应";
    private final String DIC_BAIDU_NAME = "百度";
    private final String DIC_YOUDAO_NAME = "有道";
    private final String DIC_GOOGLE_NAME = "谷歌";

    /**
     * Values of Message.what that handler switches on; for GET_DATA, arg1 further says which
     * request produced the data.
     */
    private final int NET_ERROR = 0;
    private final int GET_ERROR = 1;
    private final int GET_DATA = 2;
    private final int PLAY_VOICE = 5;

    /**
     * Display size read in initView and used to stretch titleView over the whole display.
     */
    private int width = 0;
    private int height = 0;

    private TextView shareTextView;
    private ImageView answer_arrow;
    private ImageView iamge_search_notebook;

    private LinearLayout llChooseDic;
    private TextView animator10;
    private LinearLayout ll_word_search;
    private ListView lvChooseDic;
    private DictionaryListAdapter dictionaryListAdapter;
    private ImageView image_clear_content;
    private PopupWindow progressWindow;
    private ClipboardManager clipboardManager;
    private LinearLayout ll_pk_answer;
    private TextView tv_pk_reset;
    private TextView tv_pk_rand;
    private TextView tv_pk_exchange;
    private TextView tv_pk_result;
    private TextView tv_word_left;
    private TextView tv_pk_word;
    private TextView tv_mynickname_right;
    private TextView tv_mynickname_left;
    private ImageView img_right_head_image;
    private ImageView img_left_head_image;
    private TextView tv_time_mid;
    private TextView tv_myscore_left;
    private TextView tv_myscore_right;
    private ImageView img_right_a;
    private ImageView img_right_b;
    private ImageView img_right_c;
    private ImageView img_right_d;
    private ImageView img_false_a;
    private ImageView img_false_b;
    private ImageView img_false_c;
    private ImageView img_false_d;
    private TextView tv_pk_rank;
    private AnimatorSet animatorSet;
    private LinearLayout ll_answer_voice;
    private ImageView voiceImageView;
    /**
     * Animation taken from voiceImageView's drawable while a pronunciation plays; stopped on
     * completion, on error and before the next playback.
     */
    private AnimationDrawable voiceAnimation;
    /**
     * Which option row was tapped, 1 to 4 for rows a to d, set in onClick before getAnswer.
     */
    private int myclickpositon;
    private EditText edit_search_content;
    /**
     * Holds the challenged user's id taken from the start response (getChallenged_user_id) and
     * passed back as scoreid when the same opponent is replayed; onPkListItemclick overwrites it
     * with the id of a ranked user.
     */
    private String score = "";
    /**
     * Start-of-duel model: supplies the first question, the opponent's name, avatar and score, and
     * the remaining time. Later answers are still compared with its challenged score.
     */
    private PkDefaultAnswerModel defalutmodel;
    /**
     * True after a start request, false after an answer request; selects whether defalutmodel or
     * answerlist feeds setViewByModel, the option ids in onClick and the result text.
     */
    private boolean isdefalut = false;

    /**
     * Past questions read by setViewByList; cleared whenever a duel is restarted.
     */
    private List<DBWordModel> wordslist = new ArrayList<DBWordModel>();
    /**
     * Words appended from PkWordManager each time the back button is pressed; read by
     * setViewByDataBase.
     */
    private List<DBWordModel> databaselist = new ArrayList<DBWordModel>();
    private Dialog dialog;
    private LayoutInflater inflater;
    private Boolean ischeckhistory = false;

    /**
     * Measured size of the last popup content built by showProgress or showMore; showMore uses one
     * sixth of the width as its horizontal offset.
     */
    int mShowMorePopupWindowWidth;
    int mShowMorePopupWindowHeight;

    private MediaPlayer player;
    private List<DictionaryModel> dicList;
    private PkAnswerModel answerlist;
    private String word;
    /**
     * Audio address of the question on screen; empty means playWordVoice only shows a hint.
     * VoiceUtils maps it to a local cache file.
     */
    private String map3_path = "";
    /**
     * Tracks whether the dictionary dropdown is open: set true when it is shown and cleared in its
     * dismiss listener, so chooseDic can toggle it.
     */
    private boolean isShowPop;
    private ImageView iv_ic_dic;
    private LinearLayout ll_rank_search;
    /**
     * Dictionary icon decoded for the current language; initDicList decodes it again on its worker
     * thread for the default entry.
     */
    private Bitmap bitmap;
    /**
     * Dictionary the search box uses. initDicList sets it to the default entry on its worker
     * thread and a dropdown click replaces it; searchWord reads its name, so it must be set before
     * a search runs.
     */
    private DictionaryIconModel currentDic;
    private List<DictionaryIconModel> dictionaryIconModelList;
    /**
     * Option id and question id sent with the next getAnswer call; both come from the model that
     * produced the question on screen.
     */
    private String myoption_id;
    private String word_id;
    private TextView tv_answer_a;
    private TextView tv_answer_b;
    private TextView tv_answer_c;
    private TextView tv_answer_d;
    private PopupWindow dicPopupWindow;
    private View dicPopupView;
    View answerAll;
    View answerBll;
    View answerCll;
    View answerDll;
    private LinearLayout ll_bottom_all;
    /**
     * End-of-duel result read by createDialog for the final score and the win flag.
     */
    private PkOverModel pkover;
    /**
     * The four ranking pages, built once by initViewPage; refreshData and the page listener cast
     * each entry to RKListSubFragment.
     */
    private ArrayList<Fragment> mFragmentList;
    private RadioGroup rp;
    private RadioButton tab_1;
    private RadioButton tab_2;
    private RadioButton tab_3;
    private RadioButton tab_4;
    private LinksFragmentPagerAdapter mLinksFragmentPagerAdapter;
    private ViewPager mvpMain;
    String mWordContent;
    private String language;
    /**
     * False until initViewPage has run once; swtichToPkList uses it to build the pages the first
     * time and only refresh them afterwards.
     */
    boolean initPager;
    private RequestQueue mQueue;
    String head_url;
    String username;
    /**
     * Search history, most recent first and capped at five by searchWord. It is loaded in
     * initHistoryList and saved as JSON in onDestroyView.
     */
    private List<String> historyList = new ArrayList<String>();
    private SearchHistory searchHistory;

    /**
     * Lets the touch listener on the search box do its one-time setup only on the first finger-up.
     */
    private boolean first = true;

    private boolean isOne = true;
    /**
     * When true, a countdown that runs out only records isTimeEnd instead of updating the screen.
     * It is true while the ranking list is shown and after onPause; onResume sets it to the
     * opposite of ispkpage.
     */
    private boolean isPause = true;
    /**
     * Set when the countdown ended while isPause was true. switchToPk and onResume then finish the
     * duel, and handler clears it once the result dialog is shown.
     */
    private boolean isTimeEnd = false;
    /**
     * True while the ranking list is shown; the back button then returns to the duel instead of
     * asking to end it.
     */
    private boolean isRanking = false;
    private boolean hasPkTimeOut = false;
    /**
     * True while the duel view is shown, false while the ranking list is; onResume, handler and
     * switchToPk require it before finishing a duel or showing its dialog.
     */
    private Boolean ispkpage = true;

    private PkWordManager pkmanger;
    /**
     * Lets onResume skip refreshing the ranking pages on the first resume, which follows
     * initialization.
     */
    private boolean isfirstcomehere = true;

    private Boolean isviseble = false;
    private View titleView;


    /**
     * Layout state of the word row captured in initValues, before any fitting, and restored at the
     * start of setViewByModel so shrinking done for one long word does not carry over to the next.
     * getLayoutParams hands back the view's own params object, which later code edits, so the
     * original width is also kept as a plain int.
     */
    private ViewGroup.LayoutParams mDefaultLeftLayout;
    private ViewGroup.LayoutParams mDefaultWordLayout;
    private int mDefaultLeftLayoutWidth;
    private float mDefaultWordTextSize;

    @Override
    protected void initView(LayoutInflater layoutInflater, Bundle bundle) {
        View view = View.inflate(context, R.layout.fragment_ranking_list, null);

        mvpMain = (ViewPager) getView(view, R.id.vpMain);
        titleView = View.inflate(context, R.layout.ranking_title, null);

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        // titleView is sized to the whole display before being added to the header.
        titleView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        ll_pk_answer = (LinearLayout) getView(view, R.id.ll_pk_answer);
        tv_pk_reset = (TextView) getView(view, R.id.tv_pk_reset);
        tv_pk_rand = (TextView) getView(view, R.id.tv_pk_rand);
        tv_pk_exchange = (TextView) getView(view, R.id.tv_pk_exchange);
        tv_pk_result = (TextView) getView(view, R.id.tv_pk_result);
        answerAll = (View) getView(view, R.id.answer_a);
        answerBll = (View) getView(view, R.id.answer_b);
        answerCll = (View) getView(view, R.id.answer_c);
        answerDll = (View) getView(view, R.id.answer_d);
        tv_answer_a = (TextView) getView(view, R.id.tv_answer_a);
        tv_answer_b = (TextView) getView(view, R.id.tv_answer_b);
        tv_answer_c = (TextView) getView(view, R.id.tv_answer_c);
        tv_answer_d = (TextView) getView(view, R.id.tv_answer_d);
        tv_word_left = (TextView) getView(view, R.id.tv_word_left);
        tv_pk_word = (TextView) getView(view, R.id.tv_pk_word);
        image_clear_content = (ImageView) getView(view, R.id.image_clear_content);
        image_clear_content.setVisibility(View.GONE);
        voiceImageView = (ImageView) getView(view, R.id.iv_answer_voice);
        progressBar = (ProgressBar) getView(view, R.id.pkprogressbar);
        ll_bottom_all = (LinearLayout) getView(view, R.id.ll_bottom_all);
        tv_mynickname_left = (TextView) getView(view, R.id.tv_mynickname_left);
        tv_time_mid = (TextView) getView(view, R.id.tv_time_mid);
        tv_mynickname_right = (TextView) getView(view, R.id.tv_mynickname_right);
        tv_myscore_left = (TextView) getView(view, R.id.tv_myscore_left);
        tv_myscore_right = (TextView) getView(view, R.id.tv_myscore_right);
        animator10 = (TextView) getView(view, R.id.animator10);
        iamge_search_notebook = (ImageView) getView(view, R.id.iamge_search_pk);
        img_left_head_image = (ImageView) getView(view, R.id.img_left_head_image);
        img_right_head_image = (ImageView) getView(view, R.id.img_right_head_image);
        img_right_a = (ImageView) getView(view, R.id.img_right_a);
        img_right_b = (ImageView) getView(view, R.id.img_right_b);
        img_right_c = (ImageView) getView(view, R.id.img_right_c);
        img_right_d = (ImageView) getView(view, R.id.img_right_d);
        img_false_a = (ImageView) getView(view, R.id.img_false_a);
        img_false_b = (ImageView) getView(view, R.id.img_false_b);
        img_false_c = (ImageView) getView(view, R.id.img_false_c);
        img_false_d = (ImageView) getView(view, R.id.img_false_d);
        tv_pk_rank = (TextView) getView(view, R.id.tv_pk_rank);
        ll_answer_voice = (LinearLayout) getView(view, R.id.ll_answer_voice);
        // Inserted at index 1; switchToPk and swtichToPkList show or hide the header's child 1,
        // which is this view.
        topHeaderLayout.addView(titleView, 1);
        topHeaderLayout.setPadding(0, 5, 0, 5);

        containerBaseLayout.addView(view);
        player = new MediaPlayer();
        isOne = true;
/* 字典 选择 */
        answer_arrow = (ImageView) getView(view, R.id.iv_answer_arrow);
        llChooseDic = (LinearLayout) getView(view, R.id.ll_dic_choose);
        iv_ic_dic = (ImageView) getView(view, R.id.iv_ic_dic);
        language = UserInfoUtils.getUserInfo(context, "language");

        // A language value of "1" picks ic_dic; any other value, including a missing one, picks
        // ic_dic_en.
        if ("1".equals(language)) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_dic);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_dic_en);
        }
        iv_ic_dic.setImageBitmap(bitmap);
        ll_word_search = (LinearLayout) getView(view, R.id.ll_word_search);
        dicPopupView = View.inflate(context, R.layout.layout_choose_dic, null);
        lvChooseDic = (ListView) getView(dicPopupView, R.id.lv_choose_dic);
        edit_search_content = (EditText) getView(view, R.id.edit_search_content);
        // The cast requires the root of fragment_ranking_list to be a CursorLinearLayout; it is
        // handed the search box through setRectView.
        CursorLinearLayout root = (CursorLinearLayout) view;
        root.setRectView(edit_search_content);

    }

    @Override
    protected void initValues() {
        pkmanger = new PkWordManager(context);
        ll_bottom_all.setVisibility(View.GONE);
        UserInfoUtils.getUserInfo(context, "id");
        clipboardManager = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
        language = UserInfoUtils.getUserInfo(context, "language");
        backBaseTextView.setVisibility(View.VISIBLE);
        // Any language other than "1" switches the header title to the English string.
        if (!language.equals("1")) {
            titleBaseTextView.setText(R.string.main_bottom_user_en);
        }

        // Share button added to the header. Its "share" tag is what routes it in onClick, because
        // onClick only switches on ids for views whose tag is null.
        shareTextView = new TextView(context);
        shareTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.main_top_sharemin, 0, 0, 0);
        shareTextView.setPadding(0, 0, DensityUtils.dip2px(context, 10), 0);
        shareTextView.setTag("share");
        moreBaseLayout.addView(shareTextView, 1);


        // Captured before the first question is rendered, so these are the layout's own values.
        mDefaultLeftLayout = tv_word_left.getLayoutParams();
        mDefaultWordLayout = tv_pk_word.getLayoutParams();
        mDefaultLeftLayoutWidth = mDefaultLeftLayout.width;
        mDefaultWordTextSize = tv_pk_word.getTextSize();
        // Same start call as the random-opponent button: an empty opponent id with type 1.
        switchToPk();
        getInitAnswer("", 1);
        if (mc != null) {
            mc.cancel();
        }
        // animator1 raises the label 50 px over 1000 ms together with animator2, a 500 ms fade-in;
        // animator3 fades out for 500 ms after the fade-in. The label therefore appears while
        // rising for the first half second and fades during the second half.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(animator10, "translationY", 0f, -50f).setDuration(1000);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(animator10, "alpha", 0f, 1f).setDuration(500);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(animator10, "alpha", 1f, 0f).setDuration(500);

        animatorSet = new AnimatorSet();
        animatorSet.play(animator1).with(animator2);
        animatorSet.play(animator3).after(animator2);
        backBaseTextView.setText(R.string.pk_terminate);
        backBaseTextView.setTextColor(Color.parseColor("#d8dcad"));

        // Clears the back icon, which swtichToPkList puts back, and centers the text vertically in
        // the header.
        backBaseTextView.setCompoundDrawables(null, null, null, null);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        backBaseTextView.setLayoutParams(lp1);
        topBaseLayout.findViewById(R.id.tv_base_top_more).setVisibility(View.GONE);
        getDicList();
        initHistoryList();


    }

    private void initHistoryList() {
        // Reads the history saved by onDestroyView; an empty string or a JSON null leaves
        // historyList as it is, and parsed entries are appended to whatever it already holds.
        String history = getActivity().getSharedPreferences("search_history", Context.MODE_PRIVATE).getString("pk_history", "");
        if (!TextUtils.isEmpty(history)) {
            Gson gson = new Gson();
            List<String> tempList = gson.fromJson(history, new TypeToken<List<String>>() {
            }.getType());
            if (tempList != null) {
                historyList.addAll(tempList);
            }
        }

    }

    @Override
    protected void initListeners() {
        image_clear_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_search_content.setText("");
            }
        });
        edit_search_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so text made only of spaces still hides the clear button.
                int len = s.toString().trim().length();
                if (len > 0) {

                    image_clear_content.setVisibility(View.VISIBLE);
                } else {
                    image_clear_content.setVisibility(View.GONE);
                }
            }
        });
        tv_pk_result.setOnClickListener(this);
        moreBaseTextView.setOnClickListener(this);
        shareTextView.setOnClickListener(this);
        rp = (RadioGroup) mBaseView.findViewById(R.id.rp);
        tab_1 = (RadioButton) mBaseView.findViewById(R.id.radio_1);
        tab_2 = (RadioButton) mBaseView.findViewById(R.id.radio_2);
        tab_3 = (RadioButton) mBaseView.findViewById(R.id.radio_3);
        tab_4 = (RadioButton) mBaseView.findViewById(R.id.radio_4);
        tab_1.setOnCheckedChangeListener(this);
        tab_2.setOnCheckedChangeListener(this);
        tab_3.setOnCheckedChangeListener(this);
        tab_4.setOnCheckedChangeListener(this);


        // Checking the fourth tab fires onCheckedChanged, which selects page 3, the same page
        // initViewPage selects.
        tab_4.setChecked(true);

        tv_pk_rank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swtichToPkList();
            }
        });
        // Long-pressing the word or any option row opens that row's current text in the local
        // dictionary.
        tv_pk_word.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                searchWordByDefault(tv_pk_word.getText().toString());
                return true;
            }
        });
        answerAll.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                searchWordByDefault(tv_answer_a.getText().toString());
                return true;
            }
        });
        answerBll.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                searchWordByDefault(tv_answer_b.getText().toString());
                return true;
            }
        });
        answerCll.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                searchWordByDefault(tv_answer_c.getText().toString());
                return true;
            }
        });
        answerDll.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                searchWordByDefault(tv_answer_d.getText().toString());
                return true;
            }
        });


        backBaseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the ranking list the back button returns to the duel; on the duel it asks
                // before ending it.
                if (isRanking) {
                    switchToPk();
                    isRanking = false;
                    backBaseTextView.setText(R.string.pk_terminate);
                } else {
                    showRestartDialog(getString(R.string.pk_terminate_confirm));
                }
                // Runs after either branch on every press and appends the user's type-1 words to
                // databaselist without clearing it first.
                String userid = UserInfoUtils.getUserInfo(context, "id");
                databaselist.addAll(pkmanger.getWordListByUser(userid, 1));

            }
        });


        tv_pk_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the duel is running, restarting needs confirmation. Once it has ended, the
                // same opponent is replayed at once, since score holds that opponent's id.
                if (!getString(R.string.pk_terminate).equals(tv_time_mid.getText())) {
                    showRestartDialog(getString(R.string.pk_restart_confirm));
                } else {
                    switchToPk();
                    getInitAnswer(score, 1);
                    wordslist.clear();
                }
            }
        });
        tv_pk_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swtichToPkList();
            }
        });
        tv_pk_rand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same running check as the reset button; the empty id requests a new random
                // opponent.
                if (!getString(R.string.pk_terminate).equals(tv_time_mid.getText())) {
                    showRestartDialog(getString(R.string.pk_random_confirm));
                } else {
                    getInitAnswer("", 1);
                    backBaseTextView.setVisibility(View.VISIBLE);
                    backBaseTextView.setText(getString(R.string.pk_terminate));

                }
            }
        });

        voiceImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playWordVoice();
            }
        });

        llChooseDic.setOnClickListener(this);

        edit_search_content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed on both key down and key up so it does not reach the EditText,
                // but the search runs only on ACTION_DOWN, once per press.
                boolean istrue = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    istrue = true;
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        searchWord();
                        searchHistory.hidePop();
                    }
                }
                return istrue;
            }
        });
        edit_search_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first finger-up forces the cursor on and creates the history dropdown;
                // returning false lets the EditText handle the touch as usual.
                if (first && event.getAction() == MotionEvent.ACTION_UP) {
                    first = false;
                    setCursor();
                    // The history dropdown is created lazily, anchored to the search row and given
                    // historyList; this click listener and the touch listener share the null check
                    // so it is built once.
                    if (searchHistory == null) {
                        searchHistory = new SearchHistory(ll_word_search, historyList, getActivity());
                        searchHistory.setSearchListener(RKListFragment.this);
                    }
                }
                return false;
            }
        });
        edit_search_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCursor();
                if (searchHistory == null) {
                    searchHistory = new SearchHistory(ll_word_search, historyList, getActivity());
                    searchHistory.setSearchListener(RKListFragment.this);
                }

            }
        });

        iamge_search_notebook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchWord();
            }

        });
    }

    /**
     * Opens DictionaryActivity for a local lookup, with netSearch false; used by the long presses
     * and by the clickable words in the result text.
     */
    private void searchWordByDefault(String s) {
        Intent intent = new Intent(context, DictionaryActivity.class);
        intent.putExtra("word", s);
        intent.putExtra("netSearch", false);

        startActivity(intent);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {

        super.setUserVisibleHint(visible);
        isviseble = visible;


    }

    @Override
    public void onResume() {
        super.onResume();

        // Timer expiry is deferred only while the ranking list is shown; on the duel view a
        // finishing timer updates the screen directly.
        isPause = !ispkpage;
        // If the countdown expired in the background, the duel is finished now, but only if
        // MainActivity marks position 2 (set by switchToPk) as visible and the duel view is
        // showing. pkover then leads to the result dialog through handler.
        if (isTimeEnd && ((MainActivity) context).visibleposition == 2 && this.ispkpage) {
            tv_time_mid.setText(R.string.pk_terminate);
            isfinish = true;
            pkover();
        }
        String nickname = UserInfoUtils.getUserInfo(context, "nickname");
        if (nickname.equals("")) {
        }
        MobclickAgent.onPageStart("MainScreen"); //统计页面
        hideDicListPopup();
        // Skipped on the first resume and while the duel view is shown.
        if (!isfirstcomehere && !ispkpage) {
            refreshData(mvpMain.getCurrentItem());
        }
        isfirstcomehere = false;


    }


    /**
     * Refreshes the visible ranking page at once and the other three one second later. For
     * currentPosi 2, page 2 refreshes now and pages 0, 1 and 3 after 1000 ms.
     */
    private void refreshData(int currentPosi) {


        ((RKListSubFragment) mFragmentList.get(currentPosi)).refreshData();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mFragmentList.size(); i++) {
                    if (currentPosi == i) {
                    } else {
                        ((RKListSubFragment) mFragmentList.get(i)).refreshData();
                    }
                }
            }
        }, 1000);

    }

    @Override
    protected void onReloadData() {
        getInitAnswer("", 1);
        if (mc != null) {
            mc.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
        MobclickAgent.onPageEnd("MainScreen");
        hideDicListPopup();
    }


    private void getDicList() {
        // Waits one second before loading the dictionary list; the Handler is created on the
        // calling thread and runs initDicList there.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initDicList();
            }
        }, 1000);

    }

    private void initDicList() {
        // Builds the chooser list once. A worker thread puts the local default entry first as
        // checked and current, posts to the dictionary list endpoint and parses name, url, icon
        // and is_default for each entry. It then queues one Volley image request per dictionary,
        // and each loaded icon appends its entry, so network dictionaries appear in the order
        // their icons arrive.
        Map<String, String> map = new HashMap<String, String>();
        map.put("_app", "2");
        map.put("lang", "zh-cn");
        // Runs only while the list is missing or empty, so later calls do nothing once the worker
        // has added the default entry.
        if (dictionaryIconModelList == null || dictionaryIconModelList.size() <= 0) {
            new Thread() {
                public void run() {

                    dictionaryIconModelList = new ArrayList<>();
                    String language = UserInfoUtils.getUserInfo(context, "language");
                    if ("1".equals(language)) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_dic);

                    } else {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_dic_en);
                    }
                    DictionaryIconModel dictionaryIconModel = new DictionaryIconModel(DIC_DEFAULT_NAME, true, bitmap);
                    currentDic = dictionaryIconModel;
                    dictionaryIconModelList.add(dictionaryIconModel);
                    ParseModel data = null;
                    try {
                        String links = "http://quiz-app.example/Interface/Dictionary/getDictionaryList";
                        data = GetPostUtil.getDataByPost(links, map);

                    } catch (Exception e) {
                        e.getMessage();
                        Log.v("crash", " get  crash message" + e.getMessage());
                    }
                    if (data == null) {
                        // The toast is posted to the main thread, so this worker thread can end.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                TipUtils.showToast(context, R.string.net_error);
                            }
                        });
                    } else if (CODE_SUCC.equals(data.getCode())) {
                        /*-------创建解析列表-------*/
                        dicList = new ArrayList<>();
                        /*-------获取List里面的数据-------*/
                        String json = data.getResult();
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                /*-------开始JSONArry的解析-------*/
                                JSONArray ja = new JSONArray(json);
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject jo = ja.getJSONObject(i);
                                    /*-------JSONArray内嵌套JSONObject-------*/
                                    DictionaryModel dictionaryModel = new DictionaryModel();
                                    dictionaryModel.name = jo.getString("name");
                                    dictionaryModel.url = jo.getString("url");
                                    dictionaryModel.icon = jo.getString("icon");
                                    dictionaryModel.is_default = jo.getInt("is_default");
                                    dicList.add(dictionaryModel);
                                }
                                // Volley delivers the responses below on the main thread. A max
                                // width and height of 0 decode icons at full size, and RGB_565
                                // drops the alpha channel.
                                mQueue = Volley.newRequestQueue(context);
                                for (int i = 0; i < dicList.size(); i++) {
                                    // Copied into a final local so each callback names the
                                    // dictionary its own request was made for.
                                    final int finalI = i;
                                    ImageRequest imageRequest = new ImageRequest(dicList.get(i).icon, new Response.Listener<Bitmap>() {
                                        @Override
                                        public void onResponse(Bitmap response) {
                                            DictionaryIconModel dictionaryIconModel = new DictionaryIconModel(dicList.get(finalI).name, false, response);
                                            dictionaryIconModelList.add(dictionaryIconModel);

                                        }
                                    }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // Shown once for each icon that fails; that dictionary
                                            // simply never appears in the chooser.
                                            TipUtils.showToast(context, R.string.net_error);
                                        }
                                    });
                                    mQueue.add(imageRequest);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                TipUtils.showToast(context, R.string.net_error);
                            }
                        });
                    }
                }
            }.start();
        }

    }


    private void searchWord() {
        // Searches the trimmed text with the current dictionary, records it in the history and
        // opens DictionaryActivity; empty input only shows a hint. Both paths write the trimmed
        // text back and put the cursor at its end.
        word = edit_search_content.getText().toString().trim();

        if (!Util.isEmpty(word)) {
            Intent mIntent = new Intent(context, DictionaryActivity.class);
            mIntent.putExtra("word", word);
            // The default entry searches locally; a network dictionary name attaches that
            // dictionary's server data through chooseNetDic. A name that matches none of the five
            // adds no netSearch extra.
            if (DIC_DEFAULT_NAME.equals(currentDic.name)) {
                mIntent.putExtra("netSearch", false);
            } else if (DIC_BING_NAME.equals(currentDic.name)) {
                chooseNetDic(mIntent, DIC_BING_NAME);
            } else if (DIC_BAIDU_NAME.equals(currentDic.name)) {
                chooseNetDic(mIntent, DIC_BAIDU_NAME);
            } else if (DIC_YOUDAO_NAME.equals(currentDic.name)) {
                chooseNetDic(mIntent, DIC_YOUDAO_NAME);
            } else if (DIC_GOOGLE_NAME.equals(currentDic.name)) {
                chooseNetDic(mIntent, DIC_GOOGLE_NAME);
            }
            // Move-to-front with a cap of five. With [a,b,c,d,e], searching c gives [c,a,b,d,e],
            // while searching f drops e and gives [f,a,b,c,d].
            if (historyList.contains(word)) {
                historyList.remove(word);
                historyList.add(0, word);
            } else {
                if (historyList.size() == 5) {
                    historyList.remove(4);
                }
                historyList.add(0, word);
            }
            // The dropdown exists only after the first touch or click on the search box, hence the
            // null check.
            if (searchHistory != null) {
                searchHistory.notifydata();
            }
            startActivity(mIntent);
        } else {
            TipUtils.showToast(context, R.string.note_book_please_input_word_to_inquiry);
        }
        edit_search_content.setText(word);
        edit_search_content.setSelection(word.length());

    }

    /**
     * Puts netSearch true and the matching server dictionary under "choosedDic". With no match the
     * intent is left unchanged; if several entries share the name, the last one written under the
     * key wins.
     */
    private void chooseNetDic(Intent intent, String dicName) {
        for (DictionaryModel dictionaryModel : dicList) {
            if (dicName.equals(dictionaryModel.name)) {
                intent.putExtra("netSearch", true);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("choosedDic", dictionaryModel);
                intent.putExtras(mBundle);
            }
        }
    }

    private void chooseDic() {
        // The adapter is rebuilt on every toggle so icons that arrived since the last opening are
        // included.
        setDataForDicList();
        if (!isShowPop) {
            //下拉
            shwoDicListPopup(dicPopupView);
        } else {
            hideDicListPopup();
        }
    }

    private void hideDicListPopup() {
        // Dropping the reference makes the next opening build a fresh popup; dismiss also runs the
        // dismiss listener, which resets isShowPop and the arrow.
        if (dicPopupWindow != null) {
            dicPopupWindow.dismiss();
            dicPopupWindow = null;
        }
    }

    private void setAnimation() {
        // A zero duration makes the rotation jump: the arrow points at 180 degrees while the
        // dropdown is open and at 0 when it is closed.
        if (isShowPop) {
            ObjectAnimator.ofFloat(answer_arrow, "rotation", 0f, 180f).setDuration(0).start();
        } else {
            ObjectAnimator.ofFloat(answer_arrow, "rotation", 180f, 0f).setDuration(0).start();
        }
    }

    private void shwoDicListPopup(View view) {
        // 20 px wider than the chooser and dropped below the whole search row; this local width
        // hides the screen-width field.
        int width = llChooseDic.getWidth() + 20;
        dicPopupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with a transparent background and outside touches enabled, so a tap outside
        // closes the popup.
        dicPopupWindow.setFocusable(true);
        dicPopupWindow.setTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        dicPopupWindow.setBackgroundDrawable(dw);
        dicPopupWindow.setOutsideTouchable(true);
        dicPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowPop = false;
                setAnimation();
                // The chooser's click listener comes back 100 ms after dismissal, so a tap on the
                // chooser that closes the popup is not also taken as a click that reopens it.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 1) {
                            llChooseDic.setOnClickListener(RKListFragment.this);
                        }
                    }
                }.sendEmptyMessageDelayed(1, 100);
            }
        });
        dicPopupWindow.update();
        dicPopupWindow.showAsDropDown(ll_word_search);
        isShowPop = true;
        setAnimation();
        dicPopupWindow.update();
        // Removed while the popup is open; restored by the dismiss listener above.
        llChooseDic.setOnClickListener(null);
    }


    private void setDataForDicList() {
        // Item click marks the picked entry as the only checked one, shows its icon and makes it
        // current; if the box already has text the search reruns at once with the new dictionary,
        // then the popup closes.
        dictionaryListAdapter = new DictionaryListAdapter(context, dictionaryIconModelList);
        lvChooseDic.setAdapter(dictionaryListAdapter);
        lvChooseDic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                iv_ic_dic.setImageBitmap(dictionaryIconModelList.get(position).dictionaryIcon);
                currentDic = dictionaryIconModelList.get(position);
                for (int i = 0; i < dictionaryIconModelList.size(); i++) {
                    dictionaryIconModelList.get(i).isChecked = false;
                }
                dictionaryIconModelList.get(position).isChecked = true;
                word = edit_search_content.getText().toString().trim();

                if (!TextUtils.isEmpty(word)) {
                    searchWord();
                }

                hideDicListPopup();
            }
        });
        dictionaryListAdapter.notifyDataSetChanged();
    }


    /**
     * 播放声音
     */
    private void playWordVoice() {
        // Without an audio address only a hint is shown. Otherwise any earlier player and
        // animation are stopped and released, audio focus is requested, and the cached file is
        // played or first downloaded by loadVoice.
        if(TextUtils.isEmpty(map3_path)){

            ToastUtils.getInstance().showToast(context,R.string.hint_no_path);
        } else {
            if (player != null && player.isPlaying()) {
                player.stop();
                player.reset();
            }
            if (player != null) {
                player.release();
                player = null;
            }

            if (voiceAnimation != null) {
                closeProgress();
                voiceAnimation.stop();
            }

            setAudio();

            Log.i(TAG, "map3_path==" + map3_path);
            // VoiceUtils maps the address to a local path; a missing file means the audio is
            // downloaded first and played from that same path.
            String voicePath = VoiceUtils.getVoicePath(map3_path);
            Log.i(TAG, "voicePath==" + voicePath);
            File file = new File(voicePath);
            if (!file.exists()) {
                Log.i(TAG, "exists==" + file.exists());
                loadVoice(map3_path, voicePath);
            } else {
                // The playing image is set before getDrawable is cast, so the cast relies on
                // im_voice_play being an AnimationDrawable; on completion the static icon comes
                // back.
                voiceImageView.setImageResource(R.drawable.im_voice_play);
                player = new MediaPlayer();
                try {
                    player.setDataSource(voicePath);
                    player.prepare();
                    player.start();
                    voiceAnimation = (AnimationDrawable) voiceImageView.getDrawable();
                    voiceAnimation.start();
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            closeProgress();
                            voiceAnimation.stop();
                            voiceImageView.setImageResource(R.mipmap.voice_play);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    player.reset();
                    player.release();
                    player = null;
                    closeProgress();
                    if (voiceAnimation != null) {
                        voiceAnimation.stop();
                    }
                }
            }
        }
    }


    @Override
    public void onClick(View v) {

        if (v.getTag() == null) {
            switch (v.getId()) {
                case R.id.tv_pk_result:
                    // Leaving a reviewed past question: redraws the live question from the current
                    // model, makes the options clickable again and hides the result line.
                    setViewByModel();
                    setViewClick(true);
                    tv_pk_result.setVisibility(View.INVISIBLE);
                    break;
                case R.id.ll_dic_choose:
                    chooseDic();
                    break;
                case R.id.answer_a:
                    // Option index 0 to 3 maps to rows a to d. The ids come from defalutmodel when
                    // the question on screen came from a duel start and from answerlist's next
                    // question otherwise, so each model must carry four options.
                    if (!getString(R.string.pk_terminate).equals(tv_time_mid.getText())) {
                        myclickpositon = 1;
                        if (isdefalut) {
                            myoption_id = defalutmodel.getQuestion_info().getOptions().get(0).getId();
                            word_id = defalutmodel.getQuestion_info().getId();
                        } else {
                            myoption_id = answerlist.getNew_question_info().getOptions().get(0).getId();
                            word_id = answerlist.getNew_question_info().getId();
                        }
                        getAnswer();
                    } else {

                        Toast.makeText(context, R.string.pk_please_select_opponent, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.answer_b:
                    if (!getString(R.string.pk_terminate).equals(tv_time_mid.getText())) {
                        myclickpositon = 2;
                        if (isdefalut) {
                            myoption_id = defalutmodel.getQuestion_info().getOptions().get(1).getId();
                            word_id = defalutmodel.getQuestion_info().getId();
                        } else {
                            myoption_id = answerlist.getNew_question_info().getOptions().get(1).getId();
                            word_id = answerlist.getNew_question_info().getId();
                        }
                        getAnswer();
                    } else {
                        Toast.makeText(context, R.string.pk_please_select_opponent, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.answer_c:
                    if (!getString(R.string.pk_terminate).equals(tv_time_mid.getText())) {
                        myclickpositon = 3;
                        if (isdefalut) {
                            myoption_id = defalutmodel.getQuestion_info().getOptions().get(2).getId();
                            word_id = defalutmodel.getQuestion_info().getId();
                        } else {
                            myoption_id = answerlist.getNew_question_info().getOptions().get(2).getId();
                            word_id = answerlist.getNew_question_info().getId();
                        }
                        getAnswer();
                    } else {
                        Toast.makeText(context, R.string.pk_please_select_opponent, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.answer_d:
                    if (!getString(R.string.pk_terminate).equals(tv_time_mid.getText())) {
                        myclickpositon = 4;
                        if (isdefalut) {
                            myoption_id = defalutmodel.getQuestion_info().getOptions().get(3).getId();
                            word_id = defalutmodel.getQuestion_info().getId();
                        } else {
                            myoption_id = answerlist.getNew_question_info().getOptions().get(3).getId();
                            word_id = answerlist.getNew_question_info().getId();
                        }
                        getAnswer();
                    } else {
                        Toast.makeText(context, R.string.pk_please_select_opponent, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        } else {
            if (v.getTag().equals("share")) {
                share();
            }
        }


    }

    /**
     * Builds the four ranking pages once, discarding any previous adapter. An offscreen limit of 3
     * keeps all four pages alive, and page 3 is selected to match the default tab.
     */
    private void initViewPage() {
        initPager = true;
        if (mFragmentList != null) {
            mLinksFragmentPagerAdapter.clear();
            mFragmentList.clear();
        }
        mFragmentList = new ArrayList<Fragment>();
        mFragmentList.add(generaterSubFragment(1));
        mFragmentList.add(generaterSubFragment(2));
        mFragmentList.add(generaterSubFragment(3));
        mFragmentList.add(generaterSubFragment(4));
        mLinksFragmentPagerAdapter = new LinksFragmentPagerAdapter(getChildFragmentManager(), mFragmentList);
        mvpMain.setAdapter(mLinksFragmentPagerAdapter);
        mvpMain.setOnPageChangeListener(new mOnPageChangeListener());
        mvpMain.setOffscreenPageLimit(3);
        changeFragment(3);

    }

    /**
     * CLASS_ID is 1 to 4 and DELAY_TIMER is (4 - id) * 1000, giving 3000, 2000, 1000 and 0 ms for
     * pages 1 to 4. The callback sends a picked ranking entry to onPkListItemclick and a
     * back-to-duel request to switchToPk.
     */
    private RKListSubFragment generaterSubFragment(int id) {
        RKListSubFragment fragment = new RKListSubFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("CLASS_ID", id);
        bundle.putInt("DELAY_TIMER", (4 - id) * 1000);
        fragment.setArguments(bundle);
        fragment.registerItemClickCallback(new RKListSubFragment.OnItemClickListener() {

            @Override
            public void onItemClicked(String score) {
                onPkListItemclick(score);
            }

            @Override
            public void switchToPk1() {
                switchToPk();
            }
        });
        return fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.radio_1:
                    changeFragment(0);
                    break;
                case R.id.radio_2:
                    changeFragment(1);
                    break;
                case R.id.radio_3:
                    changeFragment(2);
                    break;
                case R.id.radio_4:
                    changeFragment(3);
                    break;
            }
        }
    }


    private void changeFragment(int item) {
        mvpMain.setCurrentItem(item);
    }

    /**
     * Bar comparing the player's score with the opponent's; getInitAnswer sets its max to the
     * opponent's score.
     */
    private ProgressBar progressBar;
    /**
     * The running duel countdown, replaced each time start data reaches handler.
     */
    private MyCountDownTimer mc;

    @Override
    public void search(String word) {

        edit_search_content.setText(word);

        searchWord();
    }


    /**
     * Requests a new duel on a worker thread, with the opponent id (empty for random), the tourist
     * id, the token and the type. On success defalutmodel, defaultsore and score are filled, the
     * bar is scaled to the opponent's score and isPass is reset. A challenged score of "120" gives
     * a max of 120 at progress 0.
     */
    private void getInitAnswer(final String scoreid, final int type) {
        progressBar.setProgress(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = UserInfoUtils.getUserInfo(context, "token");
                ParseModel model = AnswerDataManager.pkInitWithTouristId(scoreid, TryStartToast.getTouristId(getActivity()), token, type);

                // A recycled Message starts with what 0, which equals NET_ERROR, so a success code
                // whose result does not parse also ends in the error screen.
                Message msg = handler.obtainMessage();
                if (model != null && model.getCode().equals(CODE_SUCC)) {
                    isOne = false;
                    defalutmodel = ModelUtil.getModel(PkDefaultAnswerModel.class, model.getResult(), false);
                    if (defalutmodel != null) {
                        defaultsore = defalutmodel.getProgress().getChallenged_score();
                        score = defalutmodel.getProgress().getChallenged_user_id();
                        progressBar.setMax(Integer.parseInt(defalutmodel.getProgress().getChallenged_score()));

                        progressBar.setProgress(0);
                    }
                    if (defalutmodel != null) {
                        msg.what = GET_DATA;
                        isPass = false;
                    }
                    // arg1 0 tells handler this is start data: render, enable options and start a
                    // new countdown.
                    msg.arg1 = 0;
                } else {
                    msg.what = NET_ERROR;
                }
                // Set even when the request fails, so the next render reads defalutmodel.
                isdefalut = true;
                handler.sendMessage(msg);
            }
        }).

                start();

    }

    private void getAnswer() {
        // Shows the loading popup next to the word, then sends the chosen option on a worker
        // thread; logged-in users are identified by token and visitors by tourist_id. arg1 1 makes
        // handler render the next question from answerlist.
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = UserInfoUtils.getUserInfo(context, "token");
                ParseModel model;
                if (UserInfoUtils.isLogin(getActivity())) {
                    model = AnswerDataManager.pkAnswer(word_id, myoption_id, token);
                } else {
                    model = AnswerDataManager.pkVisiterAnswer(word_id, myoption_id, UserInfoUtils.getUserInfo(getActivity(), "tourist_id"));

                }
                Message msg = handler.obtainMessage();
                if (model != null && model.getCode().equals(CODE_SUCC)) {
                    answerlist = ModelUtil.getModel(PkAnswerModel.class, model.getResult(), false);
                    if (answerlist != null) {
                        msg.what = GET_DATA;
                    }
                    msg.arg1 = 1;
                } else {
                    msg.what = NET_ERROR;
                }
                isdefalut = false;
                handler.sendMessage(msg);
            }
        }).start();

    }

    private void pkover() {
        // Stops the countdown and fetches the end-of-duel result on a worker thread, as a user or
        // as a visitor. arg1 2 makes handler show the result dialog if the duel view is still in
        // front.
        answerAll.setOnClickListener(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                mc.cancel();
                String token = UserInfoUtils.getUserInfo(context, "token");
                ParseModel model;
                if (UserInfoUtils.isLogin(getActivity())) {
                    model = AnswerDataManager.pkover(token);
                } else {
                    model = AnswerDataManager.pkVisiterOver(UserInfoUtils.getUserInfo(getActivity(), "tourist_id"));

                }
                Message msg = handler.obtainMessage();
                if (model != null && model.getCode().equals(CODE_SUCC)) {
                    pkover = ModelUtil.getModel(PkOverModel.class, model.getResult(), false);

                    if (pkover != null) {
                        msg.what = GET_DATA;
                    }
                    msg.arg1 = 2;
                } else {
                    msg.what = NET_ERROR;
                }
                handler.sendMessage(msg);
            }
        }).

                start();
    }

    /**
     * rank to pk
     *
     * @param score
     */
    public void onPkListItemclick(String score) {
        // Picking a ranked user: that user's id becomes the opponent and a new duel of type 0
        // starts; the previous countdown stops and the past questions are cleared.
        this.score = score;
        mc.cancel();
        switchToPk();
        getInitAnswer(score, 0);
        wordslist.clear();

    }


    /**
     * Created while the fragment is built on the main thread, so handleMessage runs there. Every
     * message first closes the loading popup.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            closeProgress();
            switch (msg.what) {
                case NET_ERROR:
                    onFirstLoadDataFailed(getString(R.string.loadding_error_tip), R.mipmap.loadding_error);
                    break;
                case GET_ERROR:
                    onFirstLoadDataFailed();
                    break;

                case GET_DATA:
                    onFirstLoadSuccess();
                    if (msg.arg1 == 0) {
                        setViewByModel();
                        setViewClick(true);
                        // time_remain is in seconds and the timer ticks every second; a value of
                        // "60" gives 60000 ms.
                        mc = new MyCountDownTimer(
                                Integer.valueOf(defalutmodel.getProgress().getTime_remain()) * 1000, 1000);
                        mc.start();
                        hasPkTimeOut = false;
                        backBaseTextView.setVisibility(View.VISIBLE);
                    } else if (msg.arg1 == 1) {
                        setViewByModel();
                        setViewClick(true);
                    } else if (msg.arg1 == 2) {
                        // The result dialog appears only when MainActivity marks position 2 as
                        // visible and the duel view is shown. It opens either because the timer
                        // ran out while away, which also hides the back button, or because the
                        // duel ended in front of the user.
                        if (isTimeEnd && ((MainActivity) context).visibleposition == 2
                                && ispkpage) {
                            createDialog();
                            setViewClick(true);
                            isTimeEnd = false;
                            backBaseTextView.setVisibility(View.GONE);
                            backBaseTextView.setText("");
                        } else if (isfinish && ((MainActivity) context).visibleposition == 2
                                && ispkpage) {
                            createDialog();
                            setViewClick(true);
                        }
                    } else if (msg.arg1 == 3) {

                    }

                    break;
                default:
                    break;

            }
        }

        ;
    };


    private void switchToPk() {
        // Shows the duel view and marks MainActivity position 2 as visible. A countdown that ran
        // out while the ranking list was shown is completed here first.
        ispkpage = true;
        isPause = false;
        if (isTimeEnd) {
            tv_time_mid.setText(getString(R.string.pk_terminate));
            isfinish = true;
            pkover();
        }

        ((MainActivity) context).visibleposition = 2;
        mvpMain.setVisibility(View.INVISIBLE);
        ll_pk_answer.setVisibility(View.VISIBLE);
        titleBaseTextView.setVisibility(View.VISIBLE);
        titleBaseTextView.setText(R.string.main_bottom_PK);
        topHeaderLayout.getChildAt(1).setVisibility(View.INVISIBLE);
        ll_bottom_all.setVisibility(View.VISIBLE);
        // After a finished duel the terminate button is hidden; its text is still reset below.
        if (getString(R.string.pk_terminate).equals(tv_time_mid.getText())) {
            backBaseTextView.setVisibility(View.INVISIBLE);
        }
        backBaseTextView.setCompoundDrawables(null, null, null, null);
        backBaseTextView.setText(getString(R.string.pk_terminate));
        shareTextView.setVisibility(View.VISIBLE);
        shareTextView.setOnClickListener(this);
        moreBaseTextView.setVisibility(View.VISIBLE);
    }

    private void swtichToPkList() {
        // The first switch builds the pages; later switches refresh them, starting with the
        // visible one.
        if (!initPager) {
            initViewPage();
        } else {
            refreshData(mvpMain.getCurrentItem());
        }
        // Expiry is deferred while the list is shown, and isRanking makes the back button, now an
        // arrow with no text, return to the duel.
        ispkpage = false;
        isPause = true;
        ((MainActivity) context).visibleposition = 5;
        mvpMain.setVisibility(View.VISIBLE);
        ll_pk_answer.setVisibility(View.INVISIBLE);
        titleBaseTextView.setVisibility(View.INVISIBLE);
        titleBaseTextView.setText(R.string.main_bottom_PK);
        topHeaderLayout.getChildAt(1).setVisibility(View.VISIBLE);
        ll_bottom_all.setVisibility(View.GONE);
        backBaseTextView.setVisibility(View.VISIBLE);
        Drawable drawable = context.getResources().getDrawable(R.mipmap.back);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); // 设置左边图片大小
        backBaseTextView.setCompoundDrawables(drawable, null, null, null);
        backBaseTextView.setText("");
        isRanking = true;
        shareTextView.setVisibility(View.VISIBLE);
        moreBaseTextView.setVisibility(View.GONE);

    }

    /**
     * Hides all eight right and wrong marks before a question is drawn.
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

    private void setViewClick(boolean isClick) {
        // Options and the result line take turns being clickable: true makes the options live for
        // answering, false is review mode, where tapping the result line returns to the live
        // question.
        if (isClick) {
            answerAll.setOnClickListener(this);
            answerBll.setOnClickListener(this);
            answerCll.setOnClickListener(this);
            answerDll.setOnClickListener(this);
            tv_pk_result.setOnClickListener(null);
        } else {
            answerAll.setOnClickListener(null);
            answerBll.setOnClickListener(null);
            answerCll.setOnClickListener(null);
            answerDll.setOnClickListener(null);
            tv_pk_result.setOnClickListener(this);
        }
    }

    /**
     * Opponent's score string from the start response.
     */
    String defaultsore;

    void setViewByModel() {

        mDefaultLeftLayout.width = mDefaultLeftLayoutWidth;
        tv_word_left.setLayoutParams(mDefaultLeftLayout);
        tv_pk_word.setLayoutParams(mDefaultWordLayout);
        tv_pk_word.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultWordTextSize);
        setImageViewInVisiable();
        username = UserInfoUtils.getUserInfo(context, "nickname");
        head_url = UserInfoUtils.getUserInfo(context, "avatar");

        if (isdefalut) {
            tv_word_left.setVisibility(View.VISIBLE);
            tv_answer_a.setText(defalutmodel.getQuestion_info().getOptions().get(0).getContent());
            tv_answer_b.setText(defalutmodel.getQuestion_info().getOptions().get(1).getContent());
            tv_answer_c.setText(defalutmodel.getQuestion_info().getOptions().get(2).getContent());
            tv_answer_d.setText(defalutmodel.getQuestion_info().getOptions().get(3).getContent());
            mWordContent = defalutmodel.getQuestion_info().getWord();
            tv_pk_word.setText(mWordContent + ":");
            ViewGroup viewGroup = (ViewGroup) tv_pk_word.getParent();
            // measure(0, 0) measures unconstrained, giving the width the row wants. diff is that
            // width plus the two padding terms minus the display width; a positive value triggers
            // fitting.
            viewGroup.measure(0, 0);
            int totalWidth = viewGroup.getMeasuredWidth() + DensityUtil.px2dip(context, viewGroup.getPaddingLeft()) + DensityUtil.px2dip(context, viewGroup.getPaddingRight());
            WindowManager wm = (WindowManager) getContext().getSystemService(
                    Context.WINDOW_SERVICE);

            int windorWidth = wm.getDefaultDisplay().getWidth();
            int diff = totalWidth - windorWidth;
            int diffPx = DensityUtil.dip2px(context, diff);
            if (diffPx > 0) {//word 宽度 大于屏幕宽度
                ViewGroup.LayoutParams lp = tv_word_left.getLayoutParams();
                // If the left label can lose diff and stay above the 50 dp floor plus diff, only
                // the label narrows. Otherwise it is set to 50 dp and the word's text shrinks by
                // 1, 2, 3... px, at most nine steps, remeasuring each time; from 40 px that gives
                // 39, 37, 34, 30 and so on until the row fits.
                if (lp.width > DensityUtil.dip2px(context, 50) + diff) {
                    lp.width = lp.width - diff;
                    tv_word_left.setLayoutParams(lp);
                } else {
                    lp.width = DensityUtil.dip2px(context, 50);
                    tv_word_left.setLayoutParams(lp);
                    int i = 1;
                    while (diff > 0 && i < 10) {
                        tv_pk_word.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_pk_word.getTextSize() - i);
                        viewGroup.measure(0, 0);
                        i++;
                        diff = viewGroup.getMeasuredWidth() + DensityUtil.px2dip(context, viewGroup.getPaddingLeft())
                                + DensityUtil.px2dip(context, viewGroup.getPaddingRight()) - windorWidth;
                    }
                }
            } else {//word 宽度+文字站的空间 的总宽度 小于 屏幕总宽度
                tv_pk_word.setGravity(Gravity.LEFT);
                tv_word_left.setVisibility(View.VISIBLE);
            }

            // A missing, empty or literal "null" nickname shows the tourist label for the
            // opponent.
            if (!Util.isEmpty(defalutmodel.getProgress().getChallenged_user_info().getNickname())
                    && defalutmodel.getProgress().getChallenged_user_info().getNickname() != null
                    && !defalutmodel.getProgress().getChallenged_user_info().getNickname().equals("null")) {
                tv_mynickname_right.setText("" + defalutmodel.getProgress().getChallenged_user_info().getNickname());
            } else {
                tv_mynickname_right.setText(R.string.pk_tourist);
            }


            // Logged-in players see their nickname; visitors see the tourist label followed by
            // their tourist id.
            if (UserInfoUtils.isLogin(getActivity())) {
                tv_mynickname_left.setText("" + username);
            } else {
                tv_mynickname_left.setText(getResources().getString(R.string.pk_tourist) + TryStartToast.getTouristId(getActivity()));
            }
            tv_time_mid.setText("" + defalutmodel.getProgress().getTime_remain());
            tv_myscore_right.setText("" + defalutmodel.getProgress().getChallenged_score());
            tv_myscore_left.setText("" + "0");
            tv_pk_result.setVisibility(View.INVISIBLE);
            ImageLoaderUtils.getinstance(context).getImage(img_left_head_image, head_url, null, 1);
            ImageLoaderUtils.getinstance(context).getImage(img_right_head_image, defalutmodel.getProgress().getChallenged_user_info().getAvatar(), null, 1);
            // Audio of the question now shown, read by playWordVoice.
            map3_path = defalutmodel.getQuestion_info().getMp3();
        } else {
            tv_word_left.setVisibility(View.VISIBLE);
            tv_answer_a.setText(answerlist.getNew_question_info().getOptions().get(0).getContent());
            tv_answer_b.setText(answerlist.getNew_question_info().getOptions().get(1).getContent());
            tv_answer_c.setText(answerlist.getNew_question_info().getOptions().get(2).getContent());
            tv_answer_d.setText(answerlist.getNew_question_info().getOptions().get(3).getContent());
            mWordContent = answerlist.getNew_question_info().getWord();
            tv_pk_word.setText(mWordContent + ":");
            ViewGroup viewGroup = (ViewGroup) tv_pk_word.getParent();
            viewGroup.measure(0, 0);
            int totalWidth = viewGroup.getMeasuredWidth() + DensityUtil.px2dip(context, viewGroup.getPaddingLeft()) + DensityUtil.px2dip(context, viewGroup.getPaddingRight());
            WindowManager wm = (WindowManager) getContext().getSystemService(
                    Context.WINDOW_SERVICE);
            int windorWidth = wm.getDefaultDisplay().getWidth();
            int diff = totalWidth - windorWidth;
            int diffPx = DensityUtil.dip2px(context, diff);
            if (diffPx > 0) {//word 宽度 大于屏幕宽度
                ViewGroup.LayoutParams lp = tv_word_left.getLayoutParams();
                if (lp.width > DensityUtil.dip2px(context, 50) + diff) {
                    lp.width = lp.width - diff;
                    tv_word_left.setLayoutParams(lp);
                } else {
                    lp.width = DensityUtil.dip2px(context, 50);
                    tv_word_left.setLayoutParams(lp);
                    int i = 1;
                    while (diff > 0 && i < 10) {
                        tv_pk_word.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_pk_word.getTextSize() - i);
                        viewGroup.measure(0, 0);
                        i++;
                        diff = viewGroup.getMeasuredWidth() + DensityUtil.px2dip(context, viewGroup.getPaddingLeft())
                                + DensityUtil.px2dip(context, viewGroup.getPaddingRight()) - windorWidth;
                    }
                }
            } else {//word 宽度+文字站的空间 的总宽度 小于 屏幕总宽度
                tv_pk_word.setGravity(Gravity.LEFT);
                tv_word_left.setVisibility(View.VISIBLE);
            }

            tv_myscore_left.setText("" + answerlist.getProgress().getScore());
            tv_pk_result.setVisibility(View.VISIBLE);

            // Announces the win once per duel: isPass is reset only by a new start response. With
            // an opponent score of 30, the toast fires the first time the player's score passes
            // 30, for example at 40.
            if (!isPass && Integer.valueOf(answerlist.getProgress().getScore()) > Integer.valueOf(defalutmodel.getProgress().getChallenged_score())) {
                ToastUtils.getInstance().showToast(context, R.string.pk_win_pk);
                isPass = true;
            }

            // After a correct answer the bar becomes player against opponent: scores 40 and 30
            // give max 70 and progress 40, and the floating label animates.
            if (answerlist.getIs_correct().equals("true")) {
                progressBar.setMax(Integer.parseInt(answerlist.getProgress().getScore()) + Integer.parseInt(defalutmodel.getProgress().getChallenged_score()));
                progressBar.setProgress(Integer.parseInt(answerlist.getProgress().getScore()));
                animator10.setVisibility(View.VISIBLE);
                animatorSet.start();
                setRightResultBg();
            } else {
                setErrorResultBg();
            }
            // The result line above uses answerlist's own word and answer_content, while the
            // option rows and this audio come from getNew_question_info.
            map3_path = answerlist.getNew_question_info().getMp3();
        }

    }

    //表格  加载数据
    private void setViewByList(int positon) {
        setImageViewInVisiable();
        DBWordModel word = wordslist.get(positon);
        map3_path = word.getMp3();
        tv_pk_word.setText(word.getWord() + " :");
        String[] opt = word.getOptions_content().split(",");
        tv_answer_a.setText(opt[0]);
        tv_answer_b.setText(opt[1]);
        tv_answer_c.setText(opt[2]);
        tv_answer_d.setText(opt[3]);
        setViewClick(false);

        if (word.getMyanswerid().equals(word.getRightanswerid())) {
            if ("1".equals(word.getRightanswerid())) {
                img_right_a.setVisibility(View.VISIBLE);
            } else if ("2".equals(word.getRightanswerid())) {
                img_right_b.setVisibility(View.VISIBLE);

            } else if ("3".equals(word.getRightanswerid())) {
                img_right_c.setVisibility(View.VISIBLE);
            } else if ("4".equals(word.getRightanswerid())) {
                img_right_d.setVisibility(View.VISIBLE);
            }
        } else {
            if ("1".equals(word.getRightanswerid())) {
                img_right_a.setVisibility(View.VISIBLE);
            } else if ("2".equals(word.getRightanswerid())) {
                img_right_b.setVisibility(View.VISIBLE);
            } else if ("3".equals(word.getRightanswerid())) {

                img_right_c.setVisibility(View.VISIBLE);
            } else if ("4".equals(word.getRightanswerid())) {
                img_right_d.setVisibility(View.VISIBLE);
            }

            //错误答案加载
            if ("1".equals(word.getMyanswerid())) {
                img_false_a.setVisibility(View.VISIBLE);
            } else if ("2".equals(word.getMyanswerid())) {
                img_false_b.setVisibility(View.VISIBLE);
            } else if ("3".equals(word.getMyanswerid())) {
                img_false_c.setVisibility(View.VISIBLE);
            } else if ("4".equals(word.getMyanswerid())) {
                img_false_d.setVisibility(View.VISIBLE);
            }
        }
    }

    //数据库 加载数据
    private void setViewByDataBase(int positon) {
        setImageViewInVisiable();
        DBWordModel word = databaselist.get(positon);
        tv_pk_word.setText(word.getWord() + " :");
        String[] opt = word.getOptions_content().split(",");
        tv_answer_a.setText(opt[0]);
        tv_answer_b.setText(opt[1]);
        tv_answer_c.setText(opt[2]);
        tv_answer_d.setText(opt[3]);
        setViewClick(false);

        if (word.getMyanswerid().equals(word.getRightanswerid())) {
            if ("1".equals(word.getRightanswerid())) {
                img_right_a.setVisibility(View.VISIBLE);
            } else if ("2".equals(word.getRightanswerid())) {
                img_right_b.setVisibility(View.VISIBLE);

            } else if ("3".equals(word.getRightanswerid())) {
                img_right_c.setVisibility(View.VISIBLE);
            } else if ("4".equals(word.getRightanswerid())) {
                img_right_d.setVisibility(View.VISIBLE);
            }
        } else {
            if ("1".equals(word.getRightanswerid())) {
                img_right_a.setVisibility(View.VISIBLE);
            } else if ("2".equals(word.getRightanswerid())) {
                img_right_b.setVisibility(View.VISIBLE);
            } else if ("3".equals(word.getRightanswerid())) {
                img_right_c.setVisibility(View.VISIBLE);
            } else if ("4".equals(word.getRightanswerid())) {
                img_right_d.setVisibility(View.VISIBLE);
            }

            //错误答案加载
            if ("1".equals(word.getMyanswerid())) {
                img_false_a.setVisibility(View.VISIBLE);
            } else if ("2".equals(word.getMyanswerid())) {
                img_false_b.setVisibility(View.VISIBLE);
            } else if ("3".equals(word.getMyanswerid())) {
                img_false_c.setVisibility(View.VISIBLE);
            } else if ("4".equals(word.getMyanswerid())) {
                img_false_d.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setErrorResultBg() {
        // LinkMovementMethod makes the word and answer spans clickable, and a transparent
        // highlight hides the tap highlight. The line reads: incorrect label, word, symbol,
        // answer, each part opening the local dictionary.
        tv_pk_result.setMovementMethod(LinkMovementMethod.getInstance());
        tv_pk_result.setHighlightColor(Color.TRANSPARENT);
        tv_pk_result.setBackgroundResource(R.drawable.shape_tv_answer_error);
        tv_pk_result.setTextColor(getResources().getColor(R.color.default_red));

        SpannableString quesWord;
        SpannableString answWord;

        if (isdefalut) {
            quesWord = new SpannableString(defalutmodel.getQuestion_info().getWord());
            quesWord.setSpan(new MyResultSpanClick(defalutmodel.getQuestion_info().getWord()),
                    0, defalutmodel.getQuestion_info().getWord().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            answWord = new SpannableString(defalutmodel.getQuestion_info().getAnswer_content());
            answWord.setSpan(new MyResultSpanClick(defalutmodel.getQuestion_info().getAnswer_content()),
                    0, defalutmodel.getQuestion_info().getAnswer_content().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            quesWord = new SpannableString(answerlist.getWord());
            quesWord.setSpan(new MyResultSpanClick(answerlist.getWord()),
                    0, answerlist.getWord().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            answWord = new SpannableString(answerlist.getAnswer_content());
            answWord.setSpan(new MyResultSpanClick(answerlist.getAnswer_content()),
                    0, answerlist.getAnswer_content().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(getString(R.string.answer_result_incorrect) + "  ");
        ssb.append(quesWord);
        ssb.append("  " + getString(R.string.answer_result_symbol) + "  ");
        ssb.append(answWord);
        tv_pk_result.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    private void setRightResultBg() {
        // Green counterpart of setErrorResultBg with the correct label.
        tv_pk_result.setMovementMethod(LinkMovementMethod.getInstance());
        tv_pk_result.setHighlightColor(Color.TRANSPARENT);
        tv_pk_result.setBackgroundResource(R.drawable.shape_tv_answer_right);
        tv_pk_result.setTextColor(getResources().getColor(R.color.default_green_text));

        SpannableString quesWord;
        SpannableString answWord;
        if (isdefalut) {
            quesWord = new SpannableString(defalutmodel.getQuestion_info().getWord());
            quesWord.setSpan(new MyResultSpanClick(defalutmodel.getQuestion_info().getWord()),
                    0, defalutmodel.getQuestion_info().getWord().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            answWord = new SpannableString(defalutmodel.getQuestion_info().getAnswer_content());
            answWord.setSpan(new MyResultSpanClick(defalutmodel.getQuestion_info().getAnswer_content()),
                    0, defalutmodel.getQuestion_info().getAnswer_content().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            quesWord = new SpannableString(answerlist.getWord());
            quesWord.setSpan(new MyResultSpanClick(answerlist.getWord()),
                    0, answerlist.getWord().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            answWord = new SpannableString(answerlist.getAnswer_content());
            answWord.setSpan(new MyResultSpanClick(answerlist.getAnswer_content()),
                    0, answerlist.getAnswer_content().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(getString(R.string.answer_result_correct) + "  ");
        ssb.append(quesWord);
        ssb.append("  " + getString(R.string.answer_result_symbol) + "  ");
        ssb.append(answWord);
        tv_pk_result.setText(ssb, TextView.BufferType.SPANNABLE);
    }


    /**
     * Confirm dialog whose action depends on which prompt was shown, matched by comparing tip with
     * the known strings. The countdown is cancelled first so it cannot fire again after a manual
     * finish. Random starts a new random duel, restart replays the same opponent, terminate runs
     * the timer's finish path at once, and any other prompt opens the ranking list.
     */
    private void showRestartDialog(final String tip) {

        DialogUtils.showOptionDialogNoContent(context, tip, new OnOptionDialogClickListener() {

            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
                mc.cancel();
                isfinish = false;
                if (getString(R.string.pk_random_confirm).equals(tip)) {
                    getInitAnswer("", 1);
                    backBaseTextView.setVisibility(View.VISIBLE);
                    backBaseTextView.setText(getString(R.string.pk_terminate));
                } else if (getString(R.string.pk_restart_confirm).equals(tip)) {
                    switchToPk();
                    getInitAnswer(score, 1);
                    wordslist.clear();
                } else if (getString(R.string.pk_terminate_confirm).equals(tip)) {
                    // Calling onFinish directly reuses the end-of-duel path; with the duel view in
                    // front, isPause is false, so it shows the terminate label and calls pkover.
                    mc.onFinish();
                    backBaseTextView.setVisibility(View.INVISIBLE);
                } else {
                    swtichToPkList();
                }
                dialog.dismiss();
            }
        }, new OnOptionDialogClickListener() {

            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        }, true);
    }

    /**
     * Duel countdown. A finish while isPause is true only records the time-out for switchToPk or
     * onResume to complete; otherwise it ends the duel and asks for the result.
     */
    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (isPause) {
                isTimeEnd = true;
                hasPkTimeOut = true;
            } else {
                tv_time_mid.setText(getString(R.string.pk_terminate));
                backBaseTextView.setVisibility(View.GONE);
                backBaseTextView.setText("");
                isfinish = true;
                pkover();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Log.i("MainActivity", millisUntilFinished + "");
            // Whole seconds remaining, so 45300 ms shows "45".
            tv_time_mid.setText("" + millisUntilFinished / 1000);

        }
    }

    private void showProgress() {
        // One loading popup is built once and reused; an open one is dismissed before being shown
        // again. Gravity 0 places it by absolute screen coordinates, 68 dp left of and 2 dp above
        // the word's screen position.
        if (progressWindow != null)
            progressWindow.dismiss();

        if (progressWindow == null) {
            View loadding = View.inflate(context, R.layout.popup_answer, null);
            progressWindow = new PopupWindow(loadding, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressWindow.setBackgroundDrawable(new BitmapDrawable());
            progressWindow.setOutsideTouchable(false);
            progressWindow.setTouchable(true);
            progressWindow.setFocusable(true);
            loadding.measure(0, 0);
            mShowMorePopupWindowWidth = loadding.getMeasuredWidth();
            mShowMorePopupWindowHeight = loadding.getMeasuredHeight();
        }
        int[] location = new int[2];
        tv_pk_word.getLocationOnScreen(location);
        progressWindow.showAtLocation(tv_pk_word, 0, location[0] - DensityUtil.dip2px(context, 68), location[1] - DensityUtil.dip2px(context, 2));
    }

    private void showMore(View moreBtnView) {
        // The view's tag is split on dots and its second piece is used for the lookup and copy
        // actions, so the tag needs at least one dot. The popup drops below the view, shifted by
        // one sixth of its measured width (180 px gives 30 px), and the tag is cleared afterwards.
        String[] stringcontent = (moreBtnView.getTag().toString() + "").split("\\.");

        View content = ((LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.dialog_more, null, false);
        final PopupWindow mMorePopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mMorePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mMorePopupWindow.setOutsideTouchable(true);
        mMorePopupWindow.setTouchable(true);
        content.measure(0, 0);
        mShowMorePopupWindowWidth = content.getMeasuredWidth();
        mShowMorePopupWindowHeight = content.getMeasuredHeight();
        View parent = mMorePopupWindow.getContentView();
        TextView tv_translate_answer = (TextView) parent.findViewById(R.id.tv_translate_answer);
        TextView tv_cp_answer = (TextView) parent.findViewById(R.id.tv_cp_answer);
        tv_translate_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMorePopupWindow.dismiss();
                Intent intent = new Intent(context, DictionaryActivity.class);
                intent.putExtra("word", stringcontent[1].trim());
                startActivity(intent);
            }
        });
        tv_cp_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clipboardManager.setText(stringcontent[1].trim());
                mMorePopupWindow.dismiss();
            }
        });
        if (mMorePopupWindow.isShowing()) {
            mMorePopupWindow.dismiss();
        } else {
            moreBtnView.getHeight();
            mMorePopupWindow.showAsDropDown(moreBtnView, mShowMorePopupWindowWidth / 6, 0);
        }
        moreBtnView.setTag(null);
    }

    private void createDialog() {
        WindowManager systemService = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        // The dialog is shown before setContentView so the custom layout replaces the default
        // content; the transparent decor lets the layout's own background show.
        dialog = new AlertDialog.Builder(context).create();
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_pk, null);
        dialog.show();

        dialog.getWindow().getDecorView()
                .setBackgroundColor(Color.parseColor("#00000000"));
        dialog.setContentView(view);
        TextView tv_pk_restart = (TextView) view
                .findViewById(R.id.tv_pk_restart);
        TextView tv_pk_exchage = (TextView) view
                .findViewById(R.id.tv_pk_exchage);
        TextView tv_pk_score = (TextView) view.findViewById(R.id.tv_pk_score);
        TextView tv_pk_result = (TextView) view.findViewById(R.id.tv_pk_result);
        ImageView iamge_delete = (ImageView) view
                .findViewById(R.id.iamge_delete);
        ImageView iamge_share = (ImageView) view
                .findViewById(R.id.iamge_share);
        iamge_share.setVisibility(View.INVISIBLE);
        // Final score from pkover with a unit suffix; win "1" shows the win text and "0" the fail
        // text, and any other value leaves the layout's text.
        tv_pk_score.setText(pkover.getScore() + "分");


        // Vertical gradient over the first 100 px with stops at 0, 0.5 and 1; CLAMP repeats the
        // edge colors beyond that.
        Shader textShader1 = new LinearGradient(0, 0, 0, 100,
                new int[]{
                        Color.parseColor("#feb403"), Color.parseColor("#dfbd4e"), Color.parseColor("#c4c591"),

                }, new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);
        //  y1  y2 代表渐变色方向，这里就是从上到下。

        if (pkover.getWin().equals("1")) {
            tv_pk_result.setText(R.string.pk_win);
            tv_pk_result.getPaint().setShader(textShader1);
        } else if (pkover.getWin().equals("0")) {
            tv_pk_result.getPaint().setShader(textShader1);
            tv_pk_result.setText(R.string.pk_fail);
        }
        TextPaint tp1 = tv_pk_result.getPaint();
        tp1.setStrokeWidth(10);
        tp1.setStyle(Paint.Style.FILL);
        //设置成粗体
        tp1.setFakeBoldText(true);
        tv_pk_result.setTextColor(Color.parseColor("#ffffff"));
        //重新挑战
        tv_pk_restart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                getInitAnswer(score, 1);
                backBaseTextView.setVisibility(View.VISIBLE);
                backBaseTextView.setText(R.string.pk_terminate);
            }
        });
        tv_pk_exchage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                swtichToPkList();
            }
        });

        tv_pk_score.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        tv_pk_result.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        iamge_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Downloads the audio on a worker thread while the loading popup shows, then plays it on the
     * main thread. The path is recomputed from map3_path as it is when the download ends, and a
     * file still missing gives an error toast.
     */
    private void loadVoice(final String url, final String voice_path) {
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HHDownLoadHelper.download(url, voice_path);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        String voicePath = VoiceUtils.getVoicePath(map3_path);
                        File file = new File(voicePath);
                        if (file.exists()) {
                            voiceImageView.setImageResource(R.drawable.im_voice_play);
                            player = new MediaPlayer();
                            try {
                                player.setDataSource(voicePath);
                                player.prepare();
                                player.start();
                                voiceAnimation = (AnimationDrawable) voiceImageView.getDrawable();
                                voiceAnimation.start();
                                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        closeProgress();
                                        voiceAnimation.stop();
                                        voiceImageView.setImageResource(R.mipmap.voice_play);
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                                player.stop();
                                player.release();
                                player = null;
                                closeProgress();
                                voiceAnimation.stop();
                            }
                        } else {
                            closeProgress();
                            ToastUtils.getInstance().showToast(context, R.string.load_voice_error);
                        }
                    }
                });

            }
        }).

                start();

    }

    /**
     * Only dismisses; the popup instance is kept for reuse by showProgress.
     */
    private void closeProgress() {
        if (progressWindow != null) {
            progressWindow.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SharedPreferences sp = getActivity().getSharedPreferences("search_history", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String text = gson.toJson(historyList);
        sp.edit().putString("pk_history", text).commit();
    }

    /**
     * Clickable part of the result line that opens its word in the local dictionary. It takes the
     * result view's current red or green color without underline, so it looks like the surrounding
     * text.
     */
    class MyResultSpanClick extends ClickableSpan {

        private String mWord;

        MyResultSpanClick(String word) {
            mWord = word;
        }

        @Override
        public void onClick(View widget) {
            searchWordByDefault(mWord);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(tv_pk_result.getTextColors().getDefaultColor());
            ds.setUnderlineText(false);
        }

    }

    /**
     * Keeps the radio tabs in step with swipes and tells the newly selected ranking page to start
     * loading.
     */
    private class mOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    tab_1.setChecked(true);

                    break;
                case 1:
                    tab_2.setChecked(true);

                    break;
                case 2:
                    tab_3.setChecked(true);

                    break;
                case 3:
                    tab_4.setChecked(true);

                    break;
                default:
                    break;
            }
            ((RKListSubFragment) (mLinksFragmentPagerAdapter.getItem(position))).startLoading();
        }
    }


    /**
     * isCursorVisible exists only from Jelly Bean on, so older versions set the cursor visible
     * without checking.
     */
    private void setCursor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (!edit_search_content.isCursorVisible()) {
                edit_search_content.setCursorVisible(true);
            }
        } else {
            edit_search_content.setCursorVisible(true);
        }
    }

    /**
     * Requests lasting focus on the music stream through MainActivity's audio manager before
     * playback; the listener ignores later focus changes.
     */
    private void setAudio() {
        ((MainActivity) getActivity()).audioMgr.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Configures the share sheet with the ranking title and text, the app logo and one address
     * used as link, site and title link.
     */
    private void share() {
        String url = "http://quiz-app.example/apps";
        MyShareSdk shareSdk = new MyShareSdk();
        String shareString = getString(R.string.rank_share_content);
        shareSdk.setTitle(getString(R.string.rank_share_title_string));
        shareSdk.setText(shareString);
        shareSdk.setImageUrl(context, R.mipmap.share_logo);
        shareSdk.setUrl(url);
        shareSdk.setSiteUrl(url);
        shareSdk.setTitleUrl(url);
        shareSdk.show(context);
    }

    /**
     * Ensures the win toast in setViewByModel fires once per duel; reset when start data arrives.
     */
    boolean isPass;
    /**
     * Marks a duel ended by the timer or by the user. Handler shows the result dialog when it is
     * set, and showRestartDialog clears it before acting.
     */
    private Boolean isfinish = false;
}
