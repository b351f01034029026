/*
 * Shows a review screen for the user's wrong-answer notebook, one question per page. A worker
 * thread fetches the starting question, a NoteBookSubFragment is built for it, and it is paged in
 * a LinksLeftViewPager together with fragments rebuilt from the answers given in this session.
 * Answering posts the chosen option. The reply decides the next fragment, the question number and
 * error total, and whether the screen closes. Worker threads report to the UI through the
 * `handler` field using message codes, and fragments call back through mNoteBookSubCallback. A
 * search bar sends words to DictionaryActivity with a dictionary picked from a popup and keeps the
 * five latest words in SharedPreferences.
 */
package com.weltavia.wheat;

import android.animation.ObjectAnimator;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.view.CircleImageView;
import com.weltavia.wheat.adapter.DictionaryListAdapter;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.data.GetPostUtil;
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.fragment.NoteBookSubFragment;
import com.weltavia.wheat.model.AnswerNewModel;
import com.weltavia.wheat.model.AnswerOptionsListModel;
import com.weltavia.wheat.model.DBWordModel;
import com.weltavia.wheat.model.DictionaryIconModel;
import com.weltavia.wheat.model.DictionaryModel;
import com.weltavia.wheat.model.NoteBookDefaultModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.Word;
import com.weltavia.wheat.utils.ImageLoaderUtils;
import com.weltavia.wheat.utils.LinksFragmentPagerAdapter;
import com.weltavia.wheat.utils.SearchHistory;
import com.weltavia.wheat.utils.ToastUtils;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.view.CursorLinearLayout;
import com.weltavia.wheat.view.DeleteTipDialog;
import com.weltavia.wheat.view.LinksLeftViewPager;
import com.weltavia.wheat.view.SwipeBackActivity;
import com.tencent.open.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the paging review, handles clicks on the dictionary chooser row and receives words
 * picked from the SearchHistory popup, which are then searched like typed words.
 */
public class NoteBookSubActivity extends SwipeBackActivity implements View.OnClickListener, SearchHistory.SearchListener {

    /**
     * Intent extra keys read in initView. The word id goes with the first question request, and
     * the start position becomes the first question number shown.
     */
    public static final String EXTRAS_DEFAULT_WORD_ID = "DEFAULT_WORD_ID";
    public static final String EXTRAS_DEFAULT_START_POSITION = "DEFAULT_START_POSITION";

    /**
     * Result extra written by setResultByIsChange. It is true when the error total differs from
     * the value the server reported on the first load.
     */
    public static final String EXTRAS_RETURN_IS_CHANGED = "RETURN_IS_CHANGED";

    private final String TAG = NoteBookSubActivity.class.getName();
    /**
     * Message codes for `handler`. Each sender in this class also sets arg1 to 1, so the error
     * codes end in a toast rather than in the first-load failure screens kept for arg1 0.
     */
    public final int NET_ERROR = 0;
    private final int GET_ERROR = 1;
    private final int GET_DATA = 2;
    private final int GET_DEFAULT_DATA = 3;
    private final int GET_ANSWER = 4;
    private final int GET_SINGLE_QUESTION_DATA = 5;
    private final int ANSWER_REACH_END = 6;
    private final int SET_AUTO_DELETE_DIC = 7;
    private final int DELETE_FROM_LIST = 8;
    /**
     * Display names compared with currentDic.name in searchWord. The first picks the local
     * dictionary, and the other four are looked up by name in dicList; the first is also the name
     * of the entry placed first in the chooser.
     */
    private final String DIC_DEFAULT_NAME = "默认";
    private final String DIC_BING_NAME = "必应";
    private final String DIC_BAIDU_NAME = "百度";
    private final String DIC_YOUDAO_NAME = "有道";
    private final String DIC_GOOGLE_NAME = "谷歌";
    private int freshsource = 0;
    /**
     * 错题本默认数据
     */
    private NoteBookDefaultModel defaultModel;

    /**
     * The "activity_config" preference file. Its "search_text" key is restored into the search box
     * in onResume and removed once the box is emptied.
     */
    public SharedPreferences sp;

    /**
     * Pager whose index 0 is the question awaiting an answer. Higher indexes hold older answered
     * questions, appended one at a time as the user reaches the last page.
     */
    private LinksLeftViewPager mvpMain;
    RelativeLayout bootm_rr_notebook;
    private ImageView iamge_search_notebook;
    private ImageView image_clear_content, switch_notebooklist;
    private TextView tv_total_errornumber, tv_notebook_number;
    /**
     * Auto-remove flag as a string: "-1" means off and any other value shows as on. It is set only
     * in the GET_DEFAULT_DATA branch, so the toggle does nothing before a successful first load and
     * the answer flow expects one.
     */
    private String issetautodelete;
    // 历史答题数据列表
    private List<DBWordModel> mHistoryAnswerList = new ArrayList<>();
    // 用于展示题目的Fragment序列
    private ArrayList<Fragment> mFragmentList;
    // 当前用于展示的fragment
    private NoteBookSubFragment mFragmentCur;
    // 当前fragment序列的大小
    private int mFragmentCount;

    /**
     * Values read from the launch extras, used only for the first fetch in initValues.
     */
    private int mDefaultStartPosition;
    private String mDefaultWordId;

    private final int DIRECTION_LEFT = 0;
    private final int DIRECTION_MIDDLE = 1;
    private final int DIRECTION_RIGHT = 2;

    // 搜索布局上部的文字和图片
    private ImageView answer_arrow;
    private String language;
    private LinearLayout llChooseDic, ll_word_search;
    private ImageView iv_ic_dic;
    /**
     * Icon of the local dictionary. It is decoded in initView for the chooser row and decoded
     * again on the dictionary-loading thread for the first list entry.
     */
    private Bitmap bitmap;
    private ListView lvChooseDic;
    private PopupWindow dicPopupWindow;
    /**
     * Inflated once in initView and handed to each new PopupWindow that shwoDicListPopup creates.
     */
    private View dicPopupView, footerView;
    private EditText edit_search_content;
    private String word;
    private RequestQueue mQueue;
    /**
     * Dictionary used by searchWord. It stays null until the loading thread in initDicList runs,
     * and until then searches carry no "netSearch" extra.
     */
    private DictionaryIconModel currentDic;
    /**
     * Entries shown in the chooser. Entry 0 is the local dictionary, marked checked. The others
     * are appended only when their icon download succeeds, so they appear in arrival order, and a
     * failed icon leaves that dictionary out.
     */
    private List<DictionaryIconModel> dictionaryIconModelList;
    private DictionaryListAdapter dictionaryListAdapter;
    /**
     * Dictionaries parsed from the server reply, in server order. chooseNetDic finds the one to
     * send to DictionaryActivity by name here.
     */
    private List<DictionaryModel> dicList;
    private DeleteTipDialog deleteDialog;
    private Word deletword;
    /**
     * True while the chooser popup is on screen. It is set in shwoDicListPopup, cleared in the
     * popup's dismiss listener, and read by chooseDic and setAnimation.
     */
    private boolean isShowPop;
    private final String CODE_SUCC = "200";
    /**
     * Obtained once by setVol. onKeyDown uses it so the volume keys change the music stream.
     */
    public AudioManager audioMgr;
    private ClipboardManager clipboardManager;
    SearchHistory searchHistory;
    CircleImageView headImageView;
    /**
     * Recent search words, newest first, at most five. It is filled from preferences in
     * initHistoryList, trimmed and reordered in searchWord, saved in onDestroy, and the same list
     * object is handed to SearchHistory.
     */
    List<String> historyList = new ArrayList<>();
    private int errornumber;
    private LinksFragmentPagerAdapter mLinksFragmentPagerAdapter;
    /**
     * Starts from the server's wrong-question count on the first load. It drops by one for each
     * correct answer while auto-remove is "1", and setResultByIsChange compares it with the
     * server's value.
     */
    private int currentTotalErrorCnt = 0;
    /**
     * Snapshot of the question now awaiting an answer. Each successful fetch replaces it with a
     * new object. onAnswerClicked adds the chosen option and appends it to mHistoryAnswerList, so
     * stored entries are not changed afterwards.
     */
    private DBWordModel mLastDbWordModel;
    /**
     * 实例一个handler来接收后台的数据并处理
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs for every message, so any reply, including an error, hides the spinner that
            // showProgress started on the current page.
            closeProgress();
            dismissProgressDialog();
            switch (msg.what) {
                case NET_ERROR:
                    if (msg.arg1 == 0) {
                        onFirstLoadDataFailed(getString(R.string.loadding_error_tip), R.mipmap.loadding_error);
                    } else {
                        ToastUtils.getInstance().showToast(context, R.string.net_error);
                    }
                    break;
                case GET_ERROR:
                    if (msg.arg1 == 0) {
                        onFirstLoadNoData(getString(R.string.loadding_error_tip), R.mipmap.loadding_error);
                    } else {
                        ToastUtils.getInstance().showToast(context, R.string.net_error);
                    }
                    break;
                // Reached only when the fetch returned a model, because the sender switches to
                // GET_ERROR otherwise. This is why defaultModel is used below without a further
                // null check.
                case GET_DEFAULT_DATA:// 展示默认数据
                    onFirstLoadSuccess();
                    if (defaultModel != null && !TextUtils.isEmpty(defaultModel.getEvent_text())) {
                        ToastUtils.getInstance().showToast(NoteBookSubActivity.this, defaultModel.getEvent_text(), true, AnswerDataManager.call, defaultModel.getRice());
                    }
                    tv_total_errornumber.setText(String.format(getString(R.string.note_book_total_error_count), currentTotalErrorCnt + ""));
                    // The first point where the auto-remove flag gets a value. The toggle button
                    // and updateCurrentTotalCount depend on it from here on.
                    issetautodelete = defaultModel.getIs_auto_remove_wrong_question();
                    if (defaultModel.getIs_auto_remove_wrong_question().equals("-1")) {
                        switch_notebooklist.setImageResource(R.mipmap.ic_switch_off);
                    } else {
                        switch_notebooklist.setImageResource(R.mipmap.ic_switch_on);
                    }
                    initViewPage();
                    break;
                // msg.obj is the parsed AnswerNewModel from getNoteBookNextQuestionWithViewPage,
                // and mFragmentCur has already been replaced on the worker thread, so initViewPage
                // shows the new question at index 0.
                case GET_ANSWER:
                    onFirstLoadSuccess();
                    if (msg.obj != null) {
                        AnswerNewModel model = (AnswerNewModel) msg.obj;
                        if (!TextUtils.isEmpty(model.getEvent_text())) {
                            ToastUtils.getInstance().showToast(NoteBookSubActivity.this, model.getEvent_text(), true, AnswerDataManager.call, model.getRice());
                        }
                    }
                    initViewPage();
                    break;
                case GET_SINGLE_QUESTION_DATA:
                    initViewPage();
                    break;
                // Sent when the server has no next question and either the last answer was correct
                // or the question number reached 0. The result is set before finishing so the
                // caller learns whether the total changed.
                case ANSWER_REACH_END:
                    ToastUtils.getInstance().showToast(context, R.string.note_book_reach_bottom);
                    setResultByIsChange();
                    finish();
                    break;
                // Sent only after the server accepted the new value, which was the opposite of the
                // current one, so flipping here keeps the icon and flag in step: "-1" was sent as
                // "1" and becomes "1".
                case SET_AUTO_DELETE_DIC:
                    if (issetautodelete.equals("-1")) {
                        switch_notebooklist.setImageResource(R.mipmap.ic_switch_on);
                        issetautodelete = "1";
                    } else {
                        switch_notebooklist.setImageResource(R.mipmap.ic_switch_off);
                        issetautodelete = "-1";
                    }
                    ToastUtils.getInstance().showToast(context, R.string.note_book_setting_success);
                    break;
            }
        }
    };

    /*
    * 初始化视图元素
    */
    @Override
    protected void initView() {
        super.initView();
        // Private preference file holding the saved search text. It is separate from
        // "search_history", which stores the recent words.
        sp = getSharedPreferences("activity_config", MODE_PRIVATE);
        // The root of this layout is later cast to CursorLinearLayout and given the search box, so
        // the layout's root element must be of that type.
        View view = View.inflate(context, R.layout.fragment_notebook, null);
        mvpMain = (LinksLeftViewPager) getView(view, R.id.vpMain);
        bootm_rr_notebook = (RelativeLayout) getView(view, R.id.bootm_rr_notebook);
        iamge_search_notebook = (ImageView) getView(view, R.id.iamge_search_notebook);
        image_clear_content = (ImageView) getView(view, R.id.image_clear_content);
        // Hidden until the search box holds non-blank text; the TextWatcher in initListeners shows
        // and hides it.
        image_clear_content.setVisibility(View.GONE);
        tv_total_errornumber = (TextView) getView(view, R.id.tv_total_errornumber);
        switch_notebooklist = (ImageView) getView(view, R.id.switch_notebooklist);
        tv_notebook_number = (TextView) getView(view, R.id.tv_notebook_number);
        containerBaseLayout.addView(view);
        // Kept invisible until switchToAnswer, called from initValues, shows it again.
        backBaseTextView.setVisibility(View.INVISIBLE);

        answer_arrow = (ImageView) getView(view, R.id.iv_answer_arrow);
        llChooseDic = (LinearLayout) getView(view, R.id.ll_dic_choose);
        iv_ic_dic = (ImageView) getView(view, R.id.iv_ic_dic);
        language = UserInfoUtils.getUserInfo(context, "language");
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_dic_new);
        iv_ic_dic.setImageBitmap(bitmap);
        ll_word_search = (LinearLayout) getView(view, R.id.ll_word_search);
        dicPopupView = View.inflate(context, R.layout.layout_choose_dic, null);
        lvChooseDic = (ListView) getView(dicPopupView, R.id.lv_choose_dic);
        edit_search_content = (EditText) getView(view, R.id.edit_search_content);
        ((CursorLinearLayout) view).setRectView(edit_search_content);

        footerView = View.inflate(context, R.layout.item_footer, null);
        initHistoryList();
        setVol();

        // The activity must be started with extras, because getExtras is used directly. A missing
        // start position reads as 0.
        Bundle bundle = getIntent().getExtras();
        mDefaultWordId = bundle.getString(EXTRAS_DEFAULT_WORD_ID);
        mDefaultStartPosition = bundle.getInt(EXTRAS_DEFAULT_START_POSITION);

        // Once the box is emptied, the saved text is removed so onResume has nothing to restore.
        // commit writes synchronously.
        edit_search_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    sp.edit().remove("search_text").commit();

                }
            }
        });
    }

    // 加载搜索历史
    private void initHistoryList() {
        // Reads the JSON array written by onDestroy. A missing or empty value leaves historyList
        // empty. Parsed entries are appended to whatever the list already holds.
        SharedPreferences settings = getSharedPreferences("search_history", MODE_PRIVATE);
        String text = settings.getString("note_history", "");
        if (!TextUtils.isEmpty(text)) {
            Gson gson = new Gson();
            List<String> tempList = gson.fromJson(
                    text, new TypeToken<List<String>>() {
                    }.getType());
            if (tempList != null)
                historyList.addAll(tempList);
        }

    }

    @Override
    protected void initValues() {
        // Order matters here. The dictionary load is only scheduled, the review views are made
        // visible, and then the first question request starts with the launch extras.
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        getDicList();
        switchToAnswer();
        getNoteBookQuestionWithViewPage(mDefaultWordId, mDefaultStartPosition);
        //初始化头像
        moreBaseLayout.removeAllViews();
        View avatarView = View.inflate(context, R.layout.fragment_avatar_head, null);
        headImageView = (CircleImageView) avatarView.findViewById(R.id.avatar);
        headImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user info screen opens only when startTryStartToast returns false; otherwise
                // the tap does nothing more here.
                if (!TryStartToast.startTryStartToast(context)) {
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    startActivity(intent);
                }
            }
        });
        moreBaseLayout.addView(avatarView, 0);
        // Logged-in users see their stored head image URL, or the default header when none is
        // stored; other users see the tourist image.
        if (TryStartToast.isLogin(context)) {
            String avatar = UserInfoUtils.getUserInfo(context, "head_img");
            if (TextUtils.isEmpty(avatar)) {
                headImageView.setImageResource(R.mipmap.default_header);
            } else {
                ImageLoaderUtils.getinstance(context).getImage(headImageView, avatar, null, 1);
            }
        } else {
            headImageView.setImageResource(R.mipmap.tourist);
        }
    }


    @Override
    protected void initListeners() {
        // Same action as the listener attached in initValues; setting it again replaces that
        // listener on the same view.
        moreBaseLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TryStartToast.startTryStartToast(context)) {
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Ignores taps until the first load has set the flag. The new value is sent to the server,
        // and the icon changes only when the SET_AUTO_DELETE_DIC reply arrives.
        switch_notebooklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (issetautodelete == null) {
                    return;
                }
                if (issetautodelete.equals("-1")) {
                    setAutoDeleteDic("1");
                } else {
                    setAutoDeleteDic("-1");
                }
            }
        });
        // Sets the result before finishing so the caller always gets EXTRAS_RETURN_IS_CHANGED on
        // this path.
        backBaseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultByIsChange();
                finish();
            }
        });
        //清楚搜索框内容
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
                // Uses the trimmed length, so a box holding only spaces keeps the clear icon
                // hidden.
                int len = s.toString().trim().length();
                if (len > 0) {
                    image_clear_content.setVisibility(View.VISIBLE);
                } else {
                    image_clear_content.setVisibility(View.GONE);
                }
            }
        });

        // The cursor stays hidden until the box is first touched, clicked or focused, each of
        // which calls setCursor.
        edit_search_content.setCursorVisible(false);
        edit_search_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs once, on the release of the first touch, guarded by the `first` field.
                // SearchHistory is created lazily here or in the click listener below, whichever
                // runs first.
                if (first && event.getAction() == MotionEvent.ACTION_UP) {
                    first = false;
                    setCursor();
                    if (searchHistory == null) {
                        searchHistory = new SearchHistory(ll_word_search, historyList, NoteBookSubActivity.this);
                        searchHistory.setSearchListener(NoteBookSubActivity.this);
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
                    searchHistory = new SearchHistory(ll_word_search, historyList, NoteBookSubActivity.this);
                    searchHistory.setSearchListener(NoteBookSubActivity.this);
                }
            }
        });
        llChooseDic.setOnClickListener(this);
        edit_search_content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only the key-down half of Enter searches and is reported as handled, so Enter
                // neither inserts a line nor searches twice; the history popup is closed after the
                // search.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        searchWord();
                        handled = true;
                        if (searchHistory != null) {
                            searchHistory.hidePop();
                        }
                    }
                }
                return handled;
            }
        });
        edit_search_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus clears any earlier word so a new one can be typed, then asks for
                // the soft keyboard. searchWord moves focus away after each search, so this runs
                // on every return to the box.
                if (hasFocus) {
                    if (!TextUtils.isEmpty(edit_search_content.getText())) {
                        edit_search_content.setText("");
                    }
                    InputMethodManager inputManager = (InputMethodManager) edit_search_content.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(edit_search_content, 0);
                    setCursor();
                }
            }
        });
        iamge_search_notebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For logged-in users a reward event is reported before searching; tourists search
                // without it.
                if (TryStartToast.isLogin(context)) {
                    AnswerDataManager.doForWheat(NoteBookSubActivity.this, "paraphrase-word");
                }
                searchWord();
            }
        });

        // Extends the history pages lazily whenever the user reaches the last page; see
        // mOnPageChangeListener.
        mvpMain.setOnPageChangeListener(new mOnPageChangeListener());
    }

    private void setCursor() {
        // isCursorVisible exists only from API 16, so older versions set the cursor visible
        // unconditionally.
        if (Build.VERSION.SDK_INT >= 16) {
            if (!edit_search_content.isCursorVisible()) edit_search_content.setCursorVisible(true);
        } else edit_search_content.setCursorVisible(true);
    }

    /**
     * Opens DictionaryActivity for a word with the local dictionary ("netSearch" false).
     */
    private void searchWordByDefault(String word) {
        Intent intent = new Intent(context, DictionaryActivity.class);
        intent.putExtra("word", word);
        intent.putExtra("netSearch", false);
        startActivity(intent);
    }

    /**
     * 获取词典列表
     */
    private void getDicList() {
        // Handler on the calling UI thread that runs initDicList after 1000 ms. Until then the
        // chooser list is null and currentDic is unset.
        Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                initDicList();
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    private void initDicList() {
        // Built on the UI thread and read by the worker thread below; the map is not changed after
        // this point.
        Map<String, String> map = new HashMap<>();
        map.put("_app", "2");
        map.put("lang", "zh-cn");
        // Loads only once; once the list holds entries, later calls do nothing.
        if (dictionaryIconModelList == null || dictionaryIconModelList.size() <= 0) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // The list is replaced first with the local dictionary as the checked entry,
                    // so it is the current choice even if the network request fails.
                    dictionaryIconModelList = new ArrayList<>();
                    bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_dic_new);
                    DictionaryIconModel dictionaryIconModel = new DictionaryIconModel(DIC_DEFAULT_NAME, true, bitmap);
                    currentDic = dictionaryIconModel;
                    dictionaryIconModelList.add(dictionaryIconModel);
                    ParseModel data = null;
                    try {
                        // Blocking POST on this worker thread. An exception is only logged and
                        // leaves data null, which is handled like a missing reply.
                        data = GetPostUtil.getDataByPost("http://app.example/Interface/Dictionary/getDictionaryList", map);
                    } catch (Exception e) {
                        Log.v("crash", " get  crash message" + e.getMessage());
                    }
                    if (data == null) {
                        // A toast needs a Looper, so it is shown on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipUtils.showToast(context, R.string.net_error);
                            }
                        });
                    } else {
                        // Any code other than "200" shows the network error toast on the UI thread
                        // and leaves only the local dictionary.
                        if (CODE_SUCC.equals(data.getCode())) {
                            dicList = new ArrayList<>();
                            String json = data.getResult();
                            if (!TextUtils.isEmpty(json)) {
                                try {
                                    // Each element must have name, url, icon and is_default. A
                                    // missing key throws JSONException, which skips the rest of
                                    // the parse and every icon request below, leaving only the
                                    // local entry in the chooser.
                                    JSONArray ja = new JSONArray(json);
                                    for (int i = 0; i < ja.length(); i++) {
                                        JSONObject jo = ja.getJSONObject(i);
                                        DictionaryModel dictionaryModel = new DictionaryModel();
                                        dictionaryModel.name = jo.getString("name");
                                        dictionaryModel.url = jo.getString("url");
                                        dictionaryModel.icon = jo.getString("icon");
                                        dictionaryModel.is_default = jo.getInt("is_default");
                                        dicList.add(dictionaryModel);
                                    }
                                    // One Volley queue for all icon requests, stopped in
                                    // onDestroy. Volley calls its listeners on the main thread, so
                                    // the list appends in onResponse happen there.
                                    mQueue = Volley.newRequestQueue(context);
                                    for (int i = 0; i < dicList.size(); i++) {
                                        final int finalI = i;
                                        // Width and height 0 ask Volley for the icon unscaled,
                                        // decoded as RGB_565. finalI pairs each response with its
                                        // own dicList entry.
                                        ImageRequest imageRequest = new ImageRequest(
                                                dicList.get(i).icon,
                                                new Response.Listener<Bitmap>() {
                                                    @Override
                                                    public void onResponse(Bitmap response) {
                                                        DictionaryIconModel dictionaryIconModel = new DictionaryIconModel(dicList.get(finalI).name, false,
                                                                response);
                                                        dictionaryIconModelList.add(dictionaryIconModel);
                                                    }
                                                },
                                                0,
                                                0,
                                                Bitmap.Config.RGB_565,
                                                new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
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
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TipUtils.showToast(context, R.string.net_error);
                                }
                            });
                        }
                    }
                }
            };
            thread.start();
        }
    }

    private void searchWord() {
        // Kept in the `word` field and written back into the box at the end. A blank entry becomes
        // "" and only shows the please-input toast.
        word = edit_search_content.getText().toString().trim();
        if (!Util.isEmpty(word)) {
            Intent mIntent = new Intent(context, DictionaryActivity.class);
            mIntent.putExtra("word", word);
            // The dictionary name picks the mode. The local name sets "netSearch" false, a known
            // network name adds the matching DictionaryModel through chooseNetDic, and any other
            // name adds no mode extra.
            if (currentDic != null) {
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
            }

            // Move-to-front with a cap of five. For [a,b,c,d,e], searching c gives [c,a,b,d,e],
            // and searching f drops e and gives [f,a,b,c,d].
            if (historyList.contains(word)) {
                historyList.remove(word);
                historyList.add(0, word);
            } else {
                if (historyList.size() == 5) {
                    historyList.remove(4);
                }
                historyList.add(0, word);
            }
            if (searchHistory != null)
                searchHistory.notifydata();
            startActivity(mIntent);
        } else {
            TipUtils.showToast(context, R.string.note_book_please_input_word_to_inquiry);
        }

        // Shows the trimmed word and puts the caret at its end. Focus then moves to the container,
        // so the focus listener clears the box on the next tap.
        edit_search_content.setText(word);
        edit_search_content.setSelection(word.length());
        containerBaseLayout.requestFocus();
    }

    private void chooseNetDic(Intent intent, String dicName) {
        // Scans all entries. If none has the name, no mode extra is added. If several match, each
        // writes the same keys, so the last match is the one sent.
        for (DictionaryModel dictionaryModel : dicList) {
            if (dicName.equals(dictionaryModel.name)) {
                intent.putExtra("netSearch", true);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("choosedDic", dictionaryModel);
                intent.putExtras(mBundle);
            }
        }
    }

    /**
     * 选择辞典
     */
    private void chooseDic() {
        // Rebuilds the adapter on each open so icons that arrived since the last open are listed,
        // then toggles the popup by isShowPop.
        setDataForDicList();
        if (!isShowPop) {
            shwoDicListPopup(dicPopupView);
        } else {
            hideDicListPopup();
        }
    }

    private void hideDicListPopup() {
        // Dismissing fires the dismiss listener, which resets isShowPop and the arrow. The
        // reference is then dropped so the next open builds a new window.
        if (dicPopupWindow != null) {
            dicPopupWindow.dismiss();
            dicPopupWindow = null;
        }
    }

    private void setAnimation() {
        if (isShowPop) {
            // Duration 0 makes the arrow snap: turned 180 degrees while the popup is open and back
            // to 0 when it closes.
            ObjectAnimator.ofFloat(answer_arrow, "rotation", 0, 180).setDuration(0).start();
        } else {
            ObjectAnimator.ofFloat(answer_arrow, "rotation", 180, 0).setDuration(0).start();
        }
    }

    /**
     * 弹出词典列表的pop
     *
     * @param view
     */
    private void shwoDicListPopup(View view) {
        // The popup is 20 pixels wider than the chooser row and opens below the search row.
        int width = llChooseDic.getWidth() + 20;
        dicPopupWindow = new PopupWindow(view, width, LinearLayout.LayoutParams.WRAP_CONTENT);
        dicPopupWindow.setFocusable(true);
        dicPopupWindow.setTouchable(true);
        // A transparent background together with outside touch lets a tap outside the popup close
        // it.
        dicPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dicPopupWindow.setOutsideTouchable(true);
        dicPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowPop = false;
                setAnimation();
                // The chooser row's listener is removed while the popup shows and put back 100 ms
                // after dismissal. A tap on the row that closes the popup is therefore not also
                // taken as a click that reopens it.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 1:
                                llChooseDic.setOnClickListener(NoteBookSubActivity.this);
                                break;
                        }
                    }
                };
                handler.sendEmptyMessageDelayed(1, 100);
            }
        });
        dicPopupWindow.update();
        dicPopupWindow.showAsDropDown(ll_word_search);
        isShowPop = true;
        setAnimation();
        llChooseDic.setOnClickListener(null);
    }

    /**
     * 为dicPop填充数据
     */
    private void setDataForDicList() {
        // Picking an entry sets the row icon and currentDic and leaves only that entry checked. If
        // the box holds a word, it is searched again with the new dictionary before the popup
        // closes.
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

    private void switchToAnswer() {
        // Makes the pager and bottom bar visible, sets the review title and shows the back text
        // hidden in initView.
        mvpMain.setVisibility(View.VISIBLE);
        bootm_rr_notebook.setVisibility(View.VISIBLE);
        titleBaseTextView.setText(R.string.note_book_review_error_title);
        backBaseTextView.setVisibility(View.VISIBLE);
    }

    /**
     * True until the first touch release on the search box, handled in initListeners.
     */
    boolean first = true;

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking under "MainScreen", paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("MainScreen");
        // Restores text kept under "search_text", or empties the box when none is kept, and closes
        // any open chooser popup.
        String text = sp.getString("search_text", "");
        edit_search_content.setText(text);
        hideDicListPopup();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
        hideDicListPopup();
    }

    /*
    * viewpage是否加载页面
    */
    private void initViewPage() {
        // 清除原有数据
        if (mFragmentList != null) {
            // Runs only after a first list exists. The old adapter is cleared and notified before
            // a new adapter replaces it.
            mLinksFragmentPagerAdapter.clear();
            mLinksFragmentPagerAdapter.notifyDataSetChanged();
            mFragmentList.clear();
        }

        // Index 0 holds mFragmentCur. createFragmentByDatabase then adds at most one history page,
        // and the pager opens on index 0.
        mFragmentList = new ArrayList<Fragment>();
        mFragmentList.add(mFragmentCur);

        // 从数据库读取数据
        createFragmentByDatabase();
        // 刷新Viewpage的适配器
        mLinksFragmentPagerAdapter = new LinksFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mvpMain.setAdapter(mLinksFragmentPagerAdapter);
        mLinksFragmentPagerAdapter.notifyDataSetChanged();
        //设置加载哪一页
        changeFragment(0);
    }

    // 切换到指定页
    private void changeFragment(int item) {
        mvpMain.setCurrentItem(item);
    }

    /*
    * 左边显示
    */
    private void changeToLeftFragment() {
        // Lower index means a newer page, so this moves toward the question awaiting an answer and
        // stops at index 0.
        int current = mvpMain.getCurrentItem();
        if (current > 0) {
            changeFragment(current - 1);
        }
    }

    /*
     * 右边显示
     */
    private void changeToRightFragment() {
        // Moves to an older history page and stops at the last page in the list.
        int current = mvpMain.getCurrentItem();
        if (current < mFragmentList.size() - 1) // fragment的个数大于1，才能右划切换
        {
            changeFragment(current + 1);
        }
    }

    /**
     * 重置当前Fragment
     */
    private void initThreeFragment() {
        // Called at the start of each fetch, so only a successful reply sets the current fragment
        // again.
        mFragmentCur = null;
    }

    /*
     * 获取后台的数据展示页面
     */
    private void getNoteBookQuestionWithViewPage(final String wordId, final int position) {
        // Shows the spinner on the current page; on the first call there is no adapter yet, so
        // nothing shows.
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                initThreeFragment();
                Message msg = handler.obtainMessage();
                msg.arg1 = 1;//为1表明不是第一次加载
                msg.what = GET_DEFAULT_DATA;
                NoteBookDefaultModel tempModelCur;
                // Network call on this worker thread with no type. A null result switches the
                // message to GET_ERROR.
                tempModelCur = getNoteBookQuestionWithViewPage(wordId, null);
                if (tempModelCur != null) {
                    boolean isAllowLeft = false;
                    boolean isAllowRight = false;
                    // Both arrows start disabled on the first question, which also becomes the
                    // snapshot later stored in history when answered.
                    mFragmentCur = generaterFragmentByNormalModel(tempModelCur, isAllowLeft, isAllowRight, position);
                    initialLastDbWordModelByDefaultMode(tempModelCur);
                } else {
                    msg.what = GET_ERROR;
                }
                defaultModel = tempModelCur;

                // 更新总数据
                if (defaultModel != null) {
                    // The count string must parse as an int, or parseInt throws
                    // NumberFormatException on this thread. The text update is posted to the UI
                    // thread by updateShowTotalText.
                    currentTotalErrorCnt = Integer.parseInt(defaultModel.getUser_wrong_question_num());
                    updateShowTotalText(position);
                }
                handler.sendMessage(msg);
            }

        }).start();
    }

    /*
     * 样式
     */
    private NoteBookSubFragment generaterFragmentByNormalModel(NoteBookDefaultModel model, boolean isAllowLeft, boolean isAllowRight, int position) {
        // Arguments for a freshly fetched question (DATA_TYPE 1). Option ids and contents are
        // joined with commas and the leading comma is dropped, so ids [3,7,9] become "3,7,9"; no
        // options leave both strings empty.
        NoteBookSubFragment fragment = new NoteBookSubFragment();
        Bundle bundle = new Bundle();
        List<AnswerOptionsListModel> optionsListModels = model.getQuestion_info().getOption_list();
        String options_id = "";
        String options_content = "";
        if (optionsListModels != null && optionsListModels.size() > 0) {
            for (int i = 0; i < optionsListModels.size(); i++) {
                options_id = options_id + "," + optionsListModels.get(i).getId();
                options_content = options_content + "," + optionsListModels.get(i).getContent();
            }
            if (options_id.length() > 0) {
                options_id = options_id.trim().substring(1, options_id.length());
            }
            if (options_content.length() > 0) {
                options_content = options_content.trim().substring(1);
            }
        }
        bundle.putInt("DATA_TYPE", 1); // 代表自行选择
        bundle.putString("WORD_CONTENT", model.getQuestion_info().getWord());
        bundle.putString("WORD_ID", model.getQuestion_info().getWord_id());
        bundle.putString("WORD_OPTION_CONTENT", options_content);
        bundle.putString("WORD_OPTION_ID", options_id);
        bundle.putString("MP3_PATH", model.getQuestion_info().getMp3());

        bundle.putBoolean("ALLOW_LEFT_FLAG", isAllowLeft);
        bundle.putBoolean("ALLOW_RIGHT_FLAG", isAllowRight);
        bundle.putInt("CURRENT_POSITION", position);

        fragment.setArguments(bundle);
        fragment.registerItemClickCallback(mNoteBookSubCallback);
        return fragment;
    }

    /**
     * Arrows are enabled only when the first or last flag is exactly "false"; "true" or any other
     * value disables that side.
     */
    private NoteBookSubFragment generaterFragmentByNormalModel(NoteBookDefaultModel model, int position) {
        boolean isAllowLeft;
        if (model.getQuestion_info().getFirst_question().equals("false")) {
            isAllowLeft = true;
        } else {
            isAllowLeft = false;
        }
        boolean isAllowRight;
        if (model.getQuestion_info().getLast_question().equals("false")) {
            isAllowRight = true;
        } else {
            isAllowRight = false;
        }
        return generaterFragmentByNormalModel(model, isAllowLeft, isAllowRight, position);
    }

    /**
     * 根据默认的Model，生成答过题后的Fragment
     *
     * @param model
     * @param isAllowLeft
     * @param isAllowRight
     * @param position
     * @return
     */
    private NoteBookSubFragment generaterAnswerFragmentByNormalModel(NoteBookDefaultModel model, boolean isAllowLeft, boolean isAllowRight, int position,
                                                                     String lastWord, String lastAnswerWord, boolean lastCorrect) {
        // Same arguments as a fresh question but with DATA_TYPE 0, plus the previous word, the
        // answer given and whether it was correct, so the fragment can show the last result above
        // the question.
        NoteBookSubFragment fragment = new NoteBookSubFragment();
        Bundle bundle = new Bundle();
        List<AnswerOptionsListModel> optionsListModels = model.getQuestion_info().getOption_list();
        String options_id = "";
        String options_content = "";
        if (optionsListModels != null && optionsListModels.size() > 0) {
            for (int i = 0; i < optionsListModels.size(); i++) {
                options_id = options_id + "," + optionsListModels.get(i).getId();
                options_content = options_content + "," + optionsListModels.get(i).getContent();
            }
            if (options_id.length() > 0) {
                options_id = options_id.trim().substring(1, options_id.length());
            }
            if (options_content.length() > 0) {
                options_content = options_content.trim().substring(1);
            }
        }
        bundle.putInt("DATA_TYPE", 0); // 代表自动跳转的数据
        bundle.putString("WORD_CONTENT", model.getQuestion_info().getWord());
        bundle.putString("WORD_ID", model.getQuestion_info().getWord_id());
        bundle.putString("WORD_OPTION_CONTENT", options_content);
        bundle.putString("WORD_OPTION_ID", options_id);
        bundle.putString("MP3_PATH", model.getQuestion_info().getMp3());
        if (isAllowLeft) {
            bundle.putBoolean("ALLOW_LEFT_FLAG", true);
        } else {
            bundle.putBoolean("ALLOW_LEFT_FLAG", false);
        }
        if (isAllowRight) {
            bundle.putBoolean("ALLOW_RIGHT_FLAG", true);
        } else {
            bundle.putBoolean("ALLOW_RIGHT_FLAG", false);
        }

        bundle.putString("LAST_WORD", lastWord);
        bundle.putString("LAST_ANSWER_WORD", lastAnswerWord);
        bundle.putBoolean("LAST_ANSWER_CORRECT", lastCorrect);
        bundle.putInt("CURRENT_POSITION", position);

        fragment.setArguments(bundle);
        fragment.registerItemClickCallback(mNoteBookSubCallback);
        return fragment;
    }

    /*
     * 样式
     */
    private NoteBookSubFragment generaterFragmentByAnswerModel(AnswerNewModel model, boolean isAllowLeft, boolean isAllowRight, int position) {
        // Builds the next question from the answer reply's new_question_info. LAST_ANSWER_CORRECT
        // is true only for the exact string "true".
        NoteBookSubFragment fragment = new NoteBookSubFragment();
        Bundle bundle = new Bundle();
        List<AnswerOptionsListModel> optionsListModels = model.getNew_question_info().getOption_list();
        String options_id = "";
        String options_content = "";
        if (optionsListModels != null && optionsListModels.size() > 0) {
            for (int i = 0; i < optionsListModels.size(); i++) {
                options_id = options_id + "," + optionsListModels.get(i).getId();
                options_content = options_content + "," + optionsListModels.get(i).getContent();
            }
            if (options_id.length() > 0) {
                options_id = options_id.trim().substring(1, options_id.length());
            }
            if (options_content.length() > 0) {
                options_content = options_content.trim().substring(1);
            }
        }
        bundle.putInt("DATA_TYPE", 0); // 代表自动跳转的数据
        bundle.putString("WORD_CONTENT", model.getNew_question_info().getWord());
        bundle.putString("WORD_ID", model.getNew_question_info().getWord_id());
        bundle.putString("WORD_OPTION_CONTENT", options_content);
        bundle.putString("WORD_OPTION_ID", options_id);
        bundle.putString("MP3_PATH", model.getNew_question_info().getMp3());
        if (isAllowLeft) {
            bundle.putBoolean("ALLOW_LEFT_FLAG", true);
        } else {
            bundle.putBoolean("ALLOW_LEFT_FLAG", false);
        }
        if (isAllowRight) {
            bundle.putBoolean("ALLOW_RIGHT_FLAG", true);
        } else {
            bundle.putBoolean("ALLOW_RIGHT_FLAG", false);
        }

        bundle.putString("LAST_WORD", model.getWord());
        bundle.putString("LAST_ANSWER_WORD", model.getAnswer_content());
        bundle.putBoolean("LAST_ANSWER_CORRECT", model.getIs_correct().equals("true"));
        bundle.putInt("CURRENT_POSITION", position);

        fragment.setArguments(bundle);
        fragment.registerItemClickCallback(mNoteBookSubCallback);
        return fragment;
    }

    /**
     * 根据历史数据，生成Fragment
     *
     * @param model
     * @param isAllowLeft
     * @param isAllowRight
     * @return
     */
    private NoteBookSubFragment generaterFragmentByHistoryDBModel(DBWordModel model, boolean isAllowLeft, boolean isAllowRight) {
        // History pages (DATA_TYPE 2) reuse the comma-joined strings stored in the snapshot. They
        // add the option the user picked and the 1-based position of the right option, and have no
        // CURRENT_POSITION.
        NoteBookSubFragment fragment = new NoteBookSubFragment();
        Bundle bundle = new Bundle();
        String options_id = model.getOptions_id();
        String options_content = model.getOptions_content();
        bundle.putInt("DATA_TYPE", 2); // 代表显示历史数据
        bundle.putString("WORD_CONTENT", model.getWord());
        bundle.putString("WORD_ID", model.getWord_id());
        bundle.putString("WORD_OPTION_CONTENT", options_content);
        bundle.putString("WORD_OPTION_ID", options_id);
        bundle.putString("MP3_PATH", model.getMp3());
        if (isAllowLeft) {
            bundle.putBoolean("ALLOW_LEFT_FLAG", true);
        } else {
            bundle.putBoolean("ALLOW_LEFT_FLAG", false);
        }
        if (isAllowRight) {
            bundle.putBoolean("ALLOW_RIGHT_FLAG", true);
        } else {
            bundle.putBoolean("ALLOW_RIGHT_FLAG", false);
        }
        bundle.putString("MY_ANSWER_WORD_ID", model.getMyanswerid());
        bundle.putString("RIGHT_ANSWER_ID", model.getRightanswerid());
        fragment.setArguments(bundle);
        fragment.registerItemClickCallback(mNoteBookSubCallback);
        return fragment;
    }

    /**
     * 从后台处获取数据
     *
     * @param wordId
     * @return
     */
    private NoteBookDefaultModel getNoteBookQuestionWithViewPage(String wordId, String type) {
        NoteBookDefaultModel model = null;
        NoteBookDefaultModel model1 = null;
        ParseModel data;
        // Logged-in users are identified by token and others by tourist_id. type is passed through
        // as given: null for the current question, "prev" in the answer flow.
        final String token = UserInfoUtils.getUserInfo(context, "token");
        if (UserInfoUtils.isLogin(this)) {
            data = AnswerDataManager.getNotebookQuestion(this, wordId, type, token);
        } else {
            data = AnswerDataManager.getVisiterNotebookQuestion(this, wordId, type, UserInfoUtils.getUserInfo(this, "tourist_id"));
        }
        // Any missing reply or code other than "200" yields null. Callers treat null as GET_ERROR.
        // In this class this is called only from worker threads.
        if (data != null && data.getCode().equals("200")) {
            model1 = ModelUtil.getModel(NoteBookDefaultModel.class, data.getResult(), false);
        }
        return model1;
    }

    /*
     * 设置是否自动移除错题
     */
    private void setAutoDeleteDic(final String isdelete) {
        // Runs the request on a worker thread. Success posts SET_AUTO_DELETE_DIC to flip the local
        // flag; failure posts NET_ERROR with arg1 1, which only shows a toast and leaves the flag
        // as it was.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ParseModel data;
                final String token = UserInfoUtils.getUserInfo(context, "token");
                if (UserInfoUtils.isLogin(NoteBookSubActivity.this)) {
                    data = AnswerDataManager.noteBookSetAutoDelete(isdelete, token);
                } else {
                    data = AnswerDataManager.noteVisiterBookSetAutoDelete(isdelete, UserInfoUtils.getUserInfo(NoteBookSubActivity.this, "tourist_id"));
                }
                Message msg = handler.obtainMessage();
                if (data != null && data.getCode().equals("200")) {
                    msg.what = SET_AUTO_DELETE_DIC;
                } else {
                    msg.what = NET_ERROR;
                }
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 根据数据库中的数据，生成Fragment
     */
    private void createFragmentByDatabase() {
        // Fragment序列中的总数少于作答记录
        if (mHistoryAnswerList != null) {
            // Picks the next older history entry. With 3 answers and only the current page,
            // startPage is 2, the newest answer. Reaching that page adds entry 1, then entry 0
            // with the left arrow off. After that startPage is -1 and nothing more is added.
            int startPage = mHistoryAnswerList.size() - mFragmentList.size();
            if (startPage >= 0) {
                DBWordModel model = mHistoryAnswerList.get(startPage);
                boolean isAllowLeft;
                if (startPage == 0) {
                    isAllowLeft = false;
                } else {
                    isAllowLeft = true;
                }
                mFragmentList.add(generaterFragmentByHistoryDBModel(model, isAllowLeft, true));
            }
        }
        // Tells the adapter about the appended page. During initViewPage this is the old adapter,
        // and the new one is built right after.
        if (mLinksFragmentPagerAdapter != null) {
            mLinksFragmentPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 继续答题
     *
     * @param wordId
     * @param optionId
     * @param position
     */
    private void getNoteBookNextQuestionWithViewPage(final String wordId, final String optionId, final int position) {
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Clears the current fragment, so a failed reply leaves nothing stale for
                // initViewPage to show.
                initThreeFragment();
                Message msg = handler.obtainMessage();
                msg.arg1 = 1;//为1表明不是第一次加载
                msg.what = GET_ANSWER;

                AnswerNewModel tempAnswerModel = getNextQuestionWithViewPage(wordId, optionId);
                if (tempAnswerModel != null) {
                    msg.obj = tempAnswerModel;
                    // Pages built in the answer flow enable the left arrow and disable the right
                    // one.
                    boolean isAllowLeft = true;
                    boolean isAllowRight = false;
                    // A reply without a new question means no further wrong question follows this
                    // answer.
                    if (tempAnswerModel.getNew_question_info() == null) {
                        // 答错题库已经做完
                        boolean isAnswerRight = tempAnswerModel.getIs_correct().equals("true");
                        // The number is lowered by one in this branch. With auto-remove "1" and
                        // position 5, a correct answer gives 4, a wrong one gives 5; with
                        // auto-remove off it stays 5.
                        int posi = updateCurrentTotalCount(position, isAnswerRight);
                        posi--;
                        updateShowTotalText(posi);

                        // A correct last answer ends the review at once, with the updated total
                        // already posted.
                        if (isAnswerRight) {
                            msg.what = ANSWER_REACH_END;
                            handler.sendMessage(msg);
                            return;
                        }
                        // A number of 0, for example a start position of 0 with auto-remove off
                        // (0+1-1), also ends the review.
                        if (posi == 0) {
                            msg.what = ANSWER_REACH_END;
                        } else {
                            // 答错后的回调
                            if (isAnswerRight && issetautodelete.equals("1")) {
                                NoteBookDefaultModel tempModelCur =
                                        getNoteBookQuestionWithViewPage(wordId, "prev");
                                initialLastDbWordModelByDefaultMode(tempModelCur);
                                mFragmentCur = generaterAnswerFragmentByNormalModel(tempModelCur, isAllowLeft, isAllowRight, posi, tempAnswerModel.getWord(),
                                        tempAnswerModel.getAnswer_content(), isAnswerRight);
                            } else {
                                // Requests the current word again without a type and shows it with
                                // the last answer's result. A null reply switches to GET_ERROR.
                                NoteBookDefaultModel tempModelCur =
                                        getNoteBookQuestionWithViewPage(wordId, null);
                                if (tempModelCur == null) {
                                    msg.what = GET_ERROR;
                                } else {
                                    initialLastDbWordModelByDefaultMode(tempModelCur);
                                    mFragmentCur = generaterAnswerFragmentByNormalModel(tempModelCur, isAllowLeft, isAllowRight, posi, tempAnswerModel.getWord(),
                                            tempAnswerModel.getAnswer_content(), isAnswerRight);
                                }
                            }
                        }
                    } else {
                        // Normal case: the number advances by updateCurrentTotalCount and the
                        // snapshot moves to the new question before its page is built.
                        boolean isAnswerRight = tempAnswerModel.getIs_correct().equals("true");
                        int posi = updateCurrentTotalCount(position, isAnswerRight);
                        updateShowTotalText(posi);
                        initialLastDbWordModelByAnswerNewModel(tempAnswerModel);
                        mFragmentCur = generaterFragmentByAnswerModel(tempAnswerModel, isAllowLeft, isAllowRight, posi);
                    }
                } else {
                    // No reply or a non-"200" code ends as GET_ERROR, which only shows a toast and
                    // keeps the current pages.
                    msg.what = GET_ERROR;
                }
                handler.sendMessage(msg);
            }

        }).start();
    }

    /**
     * Needs the auto-remove flag to be set by the first load. With "1" and a correct answer the
     * total drops and the number stays, since the answered question leaves the list. Otherwise the
     * number rises by one. Example: position 3 and total 10 give 3 and 9 for a correct answer, or
     * 4 and 10 for a wrong one.
     */
    private int updateCurrentTotalCount(int position, boolean isAnswerRight) {
        if (issetautodelete.equals("1")) {
            if (isAnswerRight) {
                currentTotalErrorCnt--;
            } else {
                position++;
            }
        } else {
            position++;
        }
        return position;
    }

    private AnswerNewModel getNextQuestionWithViewPage(String wordId, String optionId) {
        AnswerNewModel model = null;
        AnswerNewModel model1 = null;
        ParseModel data;
        final String token = UserInfoUtils.getUserInfo(context, "token");
        // Same login and tourist split as the question request, sending the word and the chosen
        // option id. A missing reply or non-"200" code returns null.
        if (UserInfoUtils.isLogin(this)) {
            data = AnswerDataManager.getNotebookNextQuestion(this, wordId, optionId, token);
        } else {
            data = AnswerDataManager.getVisiterNotebookNextQuestion(this, wordId, optionId, UserInfoUtils.getUserInfo(this, "tourist_id"));
        }
        if (data != null && data.getCode().equals("200")) {
            model1 = ModelUtil.getModel(AnswerNewModel.class, data.getResult(), false);
        }
        return model1;
    }

    /*
     * 更新当前题号和错题总数
     */
    private void updateShowTotalText(final int positon) {
        // Called from worker threads, so the text is set on the UI thread. currentTotalErrorCnt is
        // read when the runnable runs, not when it is posted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_notebook_number.setText(String.format(getString(R.string.note_book_error_and_total), positon + "", currentTotalErrorCnt + ""));
            }
        });
    }

    /**
     * 根据答完题目后的Model中新题目的数据，生成历史数据里的数据
     *
     * @param model
     */
    private void initialLastDbWordModelByAnswerNewModel(AnswerNewModel model) {
        // Snapshot of a question taken from an answer reply. Rightanswerid is the 1-based index of
        // the option whose content equals the answer text, or "0" when none matches. For [cat,
        // dog, cow] with answer dog it is "2", and with duplicates the last match wins.
        mLastDbWordModel = new DBWordModel();
        mLastDbWordModel.setWord_id(model.getNew_question_info().getWord_id());
        mLastDbWordModel.setWord(model.getNew_question_info().getWord());
        mLastDbWordModel.setMp3(model.getNew_question_info().getMp3());
        String options_id = "";
        String options_content = "";
        int answerposition = 0;
        List<AnswerOptionsListModel> optionsListModels =
                model.getNew_question_info().getOption_list();
        if (optionsListModels != null && optionsListModels.size() > 0) {
            for (int i = 0; i < optionsListModels.size(); i++) {
                options_id = options_id + "," + optionsListModels.get(i).getId();
                options_content = options_content + "," + optionsListModels.get(i).getContent();
                if (optionsListModels.get(i).getContent().equals(model.getNew_question_info().getAnswer())) {
                    answerposition = i + 1;
                }
            }
            if (options_id.length() > 0) {
                options_id = options_id.trim().substring(1, options_id.length());
            }
            if (options_content.length() > 0) {
                options_content = options_content.trim().substring(1);
            }
        }
        mLastDbWordModel.setOptions_id(options_id);
        mLastDbWordModel.setRightanswerid("" + answerposition);
        mLastDbWordModel.setOptions_content(options_content);
    }

    /**
     * 根据默认模式Model，生成历史数据里的数据
     *
     * @param model
     */
    private void initialLastDbWordModelByDefaultMode(NoteBookDefaultModel model) {
        // Same snapshot built from a question-fetch model, so either kind of reply can be stored
        // in history once answered.
        mLastDbWordModel = new DBWordModel();
        mLastDbWordModel.setWord_id(model.getQuestion_info().getWord_id());
        mLastDbWordModel.setWord(model.getQuestion_info().getWord());
        mLastDbWordModel.setMp3(model.getQuestion_info().getMp3());
        String options_id = "";
        String options_content = "";
        int answerposition = 0;
        List<AnswerOptionsListModel> optionsListModels =
                model.getQuestion_info().getOption_list();
        if (optionsListModels != null && optionsListModels.size() > 0) {
            for (int i = 0; i < optionsListModels.size(); i++) {
                options_id = options_id + "," + optionsListModels.get(i).getId();
                options_content = options_content + "," + optionsListModels.get(i).getContent();
                if (optionsListModels.get(i).getContent().equals(model.getQuestion_info().getAnswer())) {
                    answerposition = i + 1;
                }
            }
            if (options_id.length() > 0) {
                options_id = options_id.trim().substring(1, options_id.length());
            }
            if (options_content.length() > 0) {
                options_content = options_content.trim().substring(1);
            }
        }
        mLastDbWordModel.setOptions_id(options_id);
        mLastDbWordModel.setRightanswerid("" + answerposition);
        mLastDbWordModel.setOptions_content(options_content);
    }

    @Override
    public void onClick(View v) {
        // Only untagged views are handled, and only the chooser row acts, toggling the dictionary
        // popup.
        if (v.getTag() == null) {
            switch (v.getId()) {
                case R.id.ll_dic_choose://选择词典
                    chooseDic();
                    break;
            }
        }
    }

    private void showProgress() {
        // Works on the page the pager shows. The cast relies on every page being a
        // NoteBookSubFragment, as all pages built here are, and nothing happens before the first
        // adapter exists.
        if (mLinksFragmentPagerAdapter != null && mvpMain != null && mLinksFragmentPagerAdapter.getItem(mvpMain.getCurrentItem()) != null) {
            ((NoteBookSubFragment) mLinksFragmentPagerAdapter.getItem(mvpMain.getCurrentItem())).showProgress();
        }
    }

    private void closeProgress() {
        if (mLinksFragmentPagerAdapter != null && mvpMain != null && mLinksFragmentPagerAdapter.getItem(mvpMain.getCurrentItem()) != null) {
            ((NoteBookSubFragment) mLinksFragmentPagerAdapter.getItem(mvpMain.getCurrentItem())).closeProgress();
        }
    }

    /*
     * 搜索栏历史记录回调
     */
    @Override
    public void search(String text) {
        // Puts a word picked from history into the box and searches it as if typed, which also
        // moves it to the front of the history.
        edit_search_content.setText(text);
        searchWord();
    }

    /**
     * 正文内部控件事件
     */
    NoteBookSubFragment.OnAnswerSubClickListener mNoteBookSubCallback = new NoteBookSubFragment.OnAnswerSubClickListener() {

        // 左右按钮点击事件
        @Override
        public void onDirectionClicked(boolean isLeftOrRight) {
            // true steps to a lower index (newer page), false to a higher index (older history
            // page); both stop at the ends of the list.
            if (isLeftOrRight) // 左滑
            {
                changeToLeftFragment();
            } else // 右滑
            {
                changeToRightFragment();
            }
        }

        @Override
        public void onGoOnAnswerClicked() {
            // Returns to index 0, the question still waiting for an answer.
            changeToTopFragment();
        }

        // 选中答案后更新数据
        @Override
        public void onAnswerClicked(String word_id, String option_id, int selectOptionId, int position) {
            // Requires a snapshot from an earlier successful fetch. The chosen option is stored
            // with it, the snapshot joins the history, and the next question is requested for this
            // word and option.
            mLastDbWordModel.setMyanswerid("" + selectOptionId);
            mHistoryAnswerList.add(mLastDbWordModel);
            getNoteBookNextQuestionWithViewPage(word_id, option_id, position);
        }
    };

    /*
     * 返回question_num 头
     */
    private void changeToTopFragment() {
        // Index 0 is the question still waiting for an answer.
        changeFragment(0);
    }

    private void setResultByIsChange() {
        boolean isChanged = false;
        // Changed only when a first load happened and the total moved, which happens only through
        // correct answers while auto-remove is "1". The result code is RESULT_OK either way.
        if (defaultModel != null && currentTotalErrorCnt != Integer.parseInt(defaultModel.getUser_wrong_question_num())) {
            isChanged = true;
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRAS_RETURN_IS_CHANGED, isChanged);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onPanelChanged() {
        // Keeps the returned result current each time the base class reports a panel change.
        setResultByIsChange();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only after the dictionary list loaded successfully.
        if (mQueue != null) {
            mQueue.stop();
        }
        //保存历史记录
        SharedPreferences sp = getSharedPreferences("search_history", MODE_PRIVATE);
        // Saves the recent words as a JSON array in the "search_history" file, a different file
        // from the `sp` field, for initHistoryList to read on the next launch.
        Gson gson = new Gson();
        String text = gson.toJson(historyList);
        sp.edit().putString("note_history", text).commit();
    }

    private void setVol() {
        // Creates the AudioManager only once; onKeyDown relies on it being set in initView.
        if (audioMgr == null)
            audioMgr = (AudioManager) NoteBookSubActivity.this
                    .getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys change the music stream with the volume UI and a sound and are consumed
        // by returning true. Other keys go to the base class.
        switch (keyCode) {
            // 按下音量减键
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioMgr.adjustSuggestedStreamVolume(
                        AudioManager.ADJUST_LOWER, AudioManager.STREAM_MUSIC,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            // 按下音量加键
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioMgr.adjustSuggestedStreamVolume(
                        AudioManager.ADJUST_RAISE, AudioManager.STREAM_MUSIC,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // If the focused view is an EditText and the touch lands below it, the keyboard is hidden.
        // When that actually hid it, focus moves to the container and this touch goes no further.
        // Otherwise the touch goes to the window first and to onTouchEvent if nothing consumed it.
        View v = getCurrentFocus();
        if (isShouldHideInputSpecial(v, ev)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null && imm.hideSoftInputFromWindow(v.getWindowToken(), 0)) {
                containerBaseLayout.requestFocus();
                return true;
            }
        }
        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
    }

    public boolean isShouldHideInputSpecial(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            // Only the vertical position decides. For a box at top 200 with height 48, the bottom
            // is 248, so a touch at y 300 returns true and one at y 230 returns false. Touches
            // beside the box keep the keyboard.
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getY() > bottom) {
                // 点击位置在输入框下方，隐藏软键盘
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private class mOnPageChangeListener implements LinksLeftViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int position, float offset, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Reaching the last page appends the next older history page, so history pages are
            // built one at a time as the user pages toward them.
            if (position == mFragmentList.size() - 1) {
                createFragmentByDatabase();
            }
        }
    }

}
