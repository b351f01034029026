/*
 * Runs a review session over the user's wrong-word notebook. Each question is fetched from the
 * server on a worker thread, turned into a NoteBookSubFragment and shown in a ViewPager. Page 0 is
 * the question being answered, and later pages hold previously answered questions, added one at a
 * time from mHistoryAnswerList as the user pages forward. Worker threads report back to handler by
 * message code, and handler rebuilds the pager through initViewPage after each successful load.
 * Answering (via mNoteBookSubCallback) moves mLastDbWordModel into history, submits the choice and
 * loads the next question until the server returns none; the activity then finishes with a result
 * saying whether the wrong-word count changed. A search bar with persisted history and a
 * dictionary-picker popup send look-ups to DictionaryManager, and a switch sets a server-side
 * auto-delete option that changes how the counters move.
 */
package com.weltavia.wheat.activity;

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
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.albetia.utils.view.CircleImageView;
import com.weltavia.wheat.R;
import com.weltavia.wheat.adapter.DictionaryNewListAdapter;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.fragment.NoteBookSubFragment;
import com.weltavia.wheat.model.AnswerNewModel;
import com.weltavia.wheat.model.AnswerOptionsListModel;
import com.weltavia.wheat.model.DBWordModel;
import com.weltavia.wheat.model.DictionaryNewIconModel;
import com.weltavia.wheat.model.NoteBookDefaultModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.Word;
import com.weltavia.wheat.utils.DictionaryManager;
import com.weltavia.wheat.utils.ImageLoaderUtils;
import com.weltavia.wheat.utils.ImageLoadingUtils;
import com.weltavia.wheat.utils.LinksFragmentPagerAdapter;
import com.weltavia.wheat.utils.Logger;
import com.weltavia.wheat.utils.SearchHistory;
import com.weltavia.wheat.utils.ToastUtils;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.utils.VoicePlayManager;
import com.weltavia.wheat.view.CursorLinearLayout;
import com.weltavia.wheat.view.DeleteTipDialog;
import com.weltavia.wheat.view.LinksLeftViewPager;
import com.weltavia.wheat.view.LoadingLayout;
import com.weltavia.wheat.view.SwipeBackActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles three kinds of callback: clicks on the dictionary button, SearchHistory's search
 * callback and the loading layout's retry callback.
 */
public class NoteBookSubActivity extends SwipeBackActivity implements View.OnClickListener, SearchHistory.SearchListener, LoadingLayout.OnClickCallbackListener{
    private final String TAG = NoteBookSubActivity.class.getName();

    private ClipboardManager clipboardManager;//剪切板
    private EditText edit_search_content;
    private ImageView iamge_search_notebook;
    private  ImageView image_clear_content;
    private LoadingLayout loadinglayout;
    private LinksLeftViewPager mvpMain;
    private LinearLayout ll_word_search;
    private int errornumber;
    private ImageView switch_notebooklist;
    /**
     * Mirrors the auto-delete switch. It is loaded from the user setting after the first question
     * arrives and changes only when the server accepts a new value; updateCurrentTotalCount reads
     * it to decide how the counters move.
     */
    private boolean isSetAutoDelete;
    private  TextView tv_total_errornumber;
    /**
     * Result of the first question request. Its wrong-question number is the baseline that
     * setResultByIsChange compares against; it is null when that request failed.
     */
    private NoteBookDefaultModel defaultModel;
    private TextView tv_notebook_number;

    /**
     * Message codes that worker threads put in msg.what for handler. GET_DATA has no action in the
     * handler's switch.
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
    private final int DIRECTION_LEFT = 0;
    private final int DIRECTION_MIDDLE = 1;
    private final int DIRECTION_RIGHT = 2;
    /**
     * Response code that marks a successful ParseModel; any other code is treated like a missing
     * response and gives null.
     */
    private final String CODE_SUCC = "200";
    /**
     * Display names of the dictionaries, filled from string resources in initView.
     */
    private String DIC_DEFAULT_NAME = "";
    private String DIC_BING_NAME = "";
    private String DIC_BAIDU_NAME = "";
    private String DIC_YOUDAO_NAME = "";
    private String DIC_GOOGLE_NAME = "";
    /**
     * Last search text, trimmed, as read from the search field.
     */
    private  String word;
    private LinearLayout llChooseDic;
    private ImageView iv_ic_dic;
    private View dicPopupView;
    private PopupWindow dicPopupWindow;
    private ListView lvChooseDic;
    /**
     * True while the dictionary popup is open. The popup's dismiss listener clears it, and it
     * drives both chooseDic's toggle and the arrow rotation.
     */
    private boolean isShowPop;
    private DictionaryNewListAdapter dictionaryListAdapter;
    private ImageView answer_arrow;
    /**
     * Created lazily on the first touch or click in the search field; both listeners share this
     * one instance.
     */
    SearchHistory searchHistory;
    private int freshsource = 0;
    /**
     * Running wrong-word count shown in the header. It starts from the server's count in the first
     * response, and it only drops, by one per correct answer, while auto-delete is on.
     */
    private int currentTotalErrorCnt = 0;

    /**
     * Start position and word id passed in by the caller; both are reused unchanged when the user
     * retries a failed first load.
     */
    private int mDefaultStartPosition;
    private String mDefaultWordId;
    private DeleteTipDialog deleteDialog;
    private Word deletword;
    public AudioManager audioMgr;
    private View footerView;
    private String language;
    /**
     * Preferences file from which onResume restores the search text under "search_text".
     */
    public SharedPreferences sp;
    /**
     * Stays true until the first finger-up on the search field, so the touch listener sets up the
     * cursor and history only once.
     */
    boolean first = true;
    CircleImageView headImageView;

    //保存搜索历史
    List<String> historyList = new ArrayList<>();
    /**
     * Questions already answered in this session, in answer order, with one entry appended per
     * answer in onAnswerClicked. createFragmentByDatabase reads it from the newest end backwards
     * to build the pages after page 0.
     */
    private List<DBWordModel> mHistoryAnswerList = new ArrayList<DBWordModel>();
    /**
     * Snapshot of the question currently on page 0, rebuilt whenever a question loads.
     * onAnswerClicked fills in the chosen option and adds it to mHistoryAnswerList, so a question
     * must have loaded before the first answer.
     */
    private DBWordModel mLastDbWordModel;

    /**
     * Fragment for the question being answered, which initViewPage always puts at page 0. It is
     * set to null at the start of each request and stays null if that request fails.
     */
    private NoteBookSubFragment mFragmentCur;
    private int mFragmentCount;
    /**
     * Pages currently in the pager: page 0 is mFragmentCur, and later pages are built from
     * history.
     */
    private ArrayList<Fragment> mFragmentList;
    private LinksFragmentPagerAdapter mLinksFragmentPagerAdapter;
    private Bitmap bitmap;
    RelativeLayout bootm_rr_notebook;

    /**
     * Intent extra keys. The two defaults are read in initView, and the result intent carries the
     * change flag.
     */
    public static final String EXTRAS_DEFAULT_WORD_ID = "DEFAULT_WORD_ID";
    public static final String EXTRAS_DEFAULT_START_POSITION = "DEFAULT_START_POSITION";
    public static final String EXTRAS_RETURN_IS_CHANGED = "RETURN_IS_CHANGED";

    /**
     * Lock and flag for the double-play handshake: the worker thread waits on the lock until the
     * voice callback on the UI thread sets the flag and notifies.
     */
    final  Object PlayVoiceLock = new Object();
    volatile boolean isPlayVoiceReady;

    /**
     * Inflates the notebook layout into the base container and looks up every widget. It also
     * prepares the popup view for the dictionary list, loads the search history and reads the
     * launch extras.
     */
    @Override
    protected void initView() {
        super.initView();
        this.language = UserInfoUtils.getUserInfo(this, "language");
        DIC_DEFAULT_NAME = getString(R.string.default_title);
        DIC_BING_NAME = getString(R.string.biyin);
        DIC_BAIDU_NAME = getString(R.string.baidu);
        DIC_YOUDAO_NAME = getString(R.string.youdao);
        DIC_GOOGLE_NAME = getString(R.string.google);
        sp = getSharedPreferences("activity_config", MODE_PRIVATE);
        View view = View.inflate(context, R.layout.fragment_notebook, null);
        mvpMain = (LinksLeftViewPager) getView(view, R.id.vpMain);
        loadinglayout = (LoadingLayout) getView(view, R.id.loaddinglayout);
        bootm_rr_notebook = (RelativeLayout) getView(view, R.id.bootm_rr_notebook);
        iamge_search_notebook = (ImageView) getView(view, R.id.iamge_search_notebook);
        image_clear_content = (ImageView) getView(view, R.id.image_clear_content);
        image_clear_content.setVisibility(View.GONE);
        tv_total_errornumber = (TextView) getView(view, R.id.tv_total_errornumber);
        switch_notebooklist = (ImageView) getView(view, R.id.switch_notebooklist);
        tv_notebook_number = (TextView) getView(view, R.id.tv_notebook_number);
        // Adds the inflated layout to the container owned by the base activity.
        containerBaseLayout.addView(view);
        // Hidden here; switchToAnswer, called from initValues, makes it visible again.
        backBaseTextView.setVisibility(View.INVISIBLE);
        answer_arrow = (ImageView) getView(view, R.id.iv_answer_arrow);
        llChooseDic = (LinearLayout) getView(view, R.id.ll_dic_choose);
        iv_ic_dic = (ImageView) getView(view, R.id.iv_ic_dic);
        // Default dictionary icon, shown until DictionaryManager reports the current dictionary.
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
        Bundle bundle = getIntent().getExtras();
        // The starting intent must carry extras, because getExtras() is dereferenced here without
        // a null check.
        mDefaultWordId = bundle.getString(EXTRAS_DEFAULT_WORD_ID);
        mDefaultStartPosition = bundle.getInt(EXTRAS_DEFAULT_START_POSITION);
        // This watcher only clears the saved search text once the field is emptied, so onResume
        // does not bring old text back. The watcher that toggles the clear button is added
        // separately in initListeners.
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
                    // commit() writes synchronously on the UI thread.
                    sp.edit().remove("search_text").commit();
                }
            }
        });
    }

    /**
     * Loads the search history that onDestroy saved as a JSON string array. An empty or missing
     * value leaves historyList empty, and a null parse result is ignored.
     */
    private void initHistoryList() {
        SharedPreferences sp = getSharedPreferences("search_history", MODE_PRIVATE);
        String text = sp.getString("note_history", "");
        if (!TextUtils.isEmpty(text)) {
            Gson gson = new Gson();
            List<String> tempList = gson.fromJson(text, new TypeToken<List<String>>() {
            }.getType());
            if (null != tempList) {
                historyList.addAll(tempList);
            }
        }
    }

    /**
     * Starts the session. It shows blank counters, registers for dictionary updates, makes the
     * answer view visible and starts the first question request. It then replaces the base
     * header's right area with an avatar view.
     */
    @Override
    protected void initValues() {
        onFirstLoadSuccess();
        // Empty arguments make the header show the format text with blanks until
        // updateShowTotalText fills in the numbers.
        tv_notebook_number.setText(String.format(getString(R.string.note_book_error_and_total),"",""));
        clipboardManager = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
        getDicList();
        switchToAnswer();
        // Runs on a worker thread; the pager is built later, in handler's GET_DEFAULT_DATA case.
        getNoteBookQuestionWithViewPage(mDefaultWordId, mDefaultStartPosition);
        moreBaseLayout.removeAllViews();
        View avatarView = View.inflate(context, R.layout.fragment_avatar_head, null);
        // The avatar view is added to the header hidden.
        avatarView.setVisibility(View.GONE);
        headImageView = (CircleImageView) avatarView.findViewById(R.id.avatar);
        headImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                startActivity(intent);
            }
        });
        moreBaseLayout.addView(avatarView,0);
        // Logged-in users with a stored image get it loaded remotely. Logged-out users, and
        // logged-in users with an empty image, get the tourist placeholder.
        if(TryStartToast.isLogin(context)){
            String avatar = UserInfoUtils.getUserImage(context);
            if(TextUtils.isEmpty(avatar)){
                headImageView.setImageResource(R.mipmap.head_tourist_new);
            }else{
                headImageView.setScaleType(ImageView.ScaleType.CENTER);
                ImageLoaderUtils.getinstance(context).getImage(headImageView, avatar, null, 1);
            }
        }else {
            headImageView.setImageResource(R.mipmap.head_tourist_new);
        }
    }

    /**
     * Opens DictionaryActivity for the given word with netSearch set to false.
     */
    private void searchWordByDefault(String word) {
        Intent intent = new Intent(context, DictionaryActivity.class);
        intent.putExtra("word", word);
        intent.putExtra("netSearch", false);
        startActivity(intent);
    }

    private void getDicList() {
        initDicList();
    }

    private void initDicList() {
        // Registers mDictionaryManagerCallback; onDestroy unregisters it.
        DictionaryManager.getInstance().initialGetDictionaryList(mDictionaryManagerCallback);
    }

    /**
     * The work is posted with runOnUiThread because the manager's thread is not known here. The
     * first update creates the adapter and later updates only refresh it; every update then
     * re-reads the header icon.
     */
    private DictionaryManager.DictionaryManagerCallback mDictionaryManagerCallback = new DictionaryManager.DictionaryManagerCallback() {
        @Override
        public void onDictionaryDataUpdate() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null == dictionaryListAdapter) {
                        setDataForDicList(DictionaryManager.getInstance().getDictionaryList());
                    } else {
                        dictionaryListAdapter.notifyDataSetChanged();
                    }
                    updateCurrentSelectDicImage();
                }
            });
        }
    };

    @Override
    protected void initListeners() {
        loadinglayout.setonClickCallbackListener(this);
        // Opens the user page only when TryStartToast.startTryStartToast returns false.
        moreBaseLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TryStartToast.startTryStartToast(context)) {
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Requests the opposite of the current state: "1" turns auto-delete on and "-1" turns it
        // off. The switch only changes once the server confirms, in the SET_AUTO_DELETE_DIC case.
        switch_notebooklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSetAutoDelete) {
                    setAutoDeleteDic("1");
                } else {
                    setAutoDeleteDic("-1");
                }
            }
        });
        // The result is set before finishing, so the caller learns whether the wrong-word count
        // moved.
        backBaseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultByIsChange();
                finish();
            }
        });
        // Refocuses the field with a visible cursor and empties it; the watchers then hide this
        // button and drop the saved search text.
        image_clear_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_search_content.requestFocus();
                edit_search_content.setFocusable(true);
                edit_search_content.setCursorVisible(true);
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
                Integer length = s.toString().trim().length();
                // The clear button shows whenever the raw text is non-empty, even if it holds only
                // spaces.
                if (!TextUtils.isEmpty(s.toString())) {
                    image_clear_content.setVisibility(View.VISIBLE);
                } else {
                    image_clear_content.setVisibility(View.GONE);
                }
            }
        });
        // The cursor stays hidden until the user first interacts with the field; setCursor turns
        // it on.
        edit_search_content.setCursorVisible(false);
        edit_search_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first finger-up is handled here; later taps go through the click
                // listener. Returning false lets the EditText keep handling the touch itself.
                if (first && event.getAction() == MotionEvent.ACTION_UP) {
                    first = false;
                    setCursor();
                    // This listener and the click listener both create SearchHistory lazily; the
                    // null check ensures only one instance is made.
                    if (null == searchHistory) {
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
                if (null == searchHistory) {
                    searchHistory = new SearchHistory(ll_word_search, historyList, NoteBookSubActivity.this);
                    searchHistory.setSearchListener(NoteBookSubActivity.this);
                }
            }
        });
        llChooseDic.setOnClickListener(this);
        edit_search_content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter searches only on key down, so the matching key up does not search a second
                // time. The key-down event is consumed.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    //回车时搜索并隐藏搜索历史
                    searchWord();
                    if (null != searchHistory) {
                        searchHistory.hidePop();
                    }
                    return true;
                }
                return false;
            }
        });
        // Gaining focus always shows the soft keyboard and turns the cursor on.
        edit_search_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager inputManager = (InputMethodManager) edit_search_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(edit_search_content, 0);//单击输入框的时候出现输入法
                    setCursor();
                }
            }
        });
        iamge_search_notebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AnswerDataManager.doForWheat is called only for logged-in users; the search runs
                // either way.
                if (TryStartToast.isLogin(context)) {
                    AnswerDataManager.doForWheat(NoteBookSubActivity.this,"paraphrase-word");
                }
                searchWord();
            }
        });
        // Page changes drive voice auto-play and the growth of the history pages.
        mvpMain.addOnPageChangeListener(new mOnPageChangeListener());

    }

    /**
     * On API 16 and above the cursor is turned on only if isCursorVisible, which that level adds,
     * reports it hidden. Older versions set it unconditionally.
     */
    private void setCursor() {
        if (Build.VERSION.SDK_INT >= 16) {
            if (!edit_search_content.isCursorVisible()) {

                edit_search_content.setCursorVisible(true);
            }
        } else {
            edit_search_content.setCursorVisible(true);
        }
    }

    /**
     * 根据edit_search_content内容搜索
     */
    private void searchWord() {
        // Trims the field text and keeps it in word before searching.
        word = edit_search_content.getText().toString().trim();
        searchWord(word);
    }

    /**
     * Hands the word to DictionaryManager, writes it back into the field with the cursor at the
     * end, and moves focus to the container so the field loses it. An empty word is passed through
     * unchanged.
     */
    private void searchWord(String searWord) {
        DictionaryManager.getInstance().searchWord(context, searWord);
        edit_search_content.setText(searWord);
        edit_search_content.setSelection(searWord.length());
        containerBaseLayout.requestFocus();

    }

    /**
     * Toggles the dictionary popup according to isShowPop.
     */
    private void chooseDic() {
        if (!isShowPop) {
            shwoDicListPopup(dicPopupView);
        } else {
            hideDicListPopup();
        }
    }

    /**
     * Dismissing fires the popup's dismiss listener, which resets isShowPop and the arrow. The
     * reference is dropped so that a new PopupWindow is built on the next show, and nothing
     * happens when no popup exists.
     */
    private void hideDicListPopup() {
        if (null != dicPopupWindow) {
            dicPopupWindow.dismiss();
            dicPopupWindow = null;
        }
    }

    /**
     * Rotates the arrow instantly, with zero duration: 180 degrees while the popup is open and 0
     * when it is closed.
     */
    private void setAnimation() {
        if (isShowPop) {
            ObjectAnimator.ofFloat(answer_arrow, "rotation", 0, 180).setDuration(0).start();
        } else {
            ObjectAnimator.ofFloat(answer_arrow, "rotation", 180, 0).setDuration(0).start();
        }

    }

    /**
     * Builds a new PopupWindow on every show, anchored below the search bar and sized from the
     * dictionary button's current width.
     */
    private void shwoDicListPopup(View view) {
        //宽度比选择按钮多20，高度自适应
        int width = llChooseDic.getWidth() + 20;
        dicPopupWindow = new PopupWindow(view, width, LinearLayout.LayoutParams.WRAP_CONTENT);
        //点击其他地方消失
        dicPopupWindow.setFocusable(true);
        dicPopupWindow.setTouchable(true);
        // A non-null background together with outside-touchable makes a touch outside the popup
        // dismiss it.
        dicPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dicPopupWindow.setOutsideTouchable(true);
        // After a dismissal, the dictionary button's click listener is restored 100 ms later
        // through a one-off Handler message; until then, taps on the button do nothing.
        dicPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowPop = false;
                setAnimation();
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 1) {
                            llChooseDic.setOnClickListener(NoteBookSubActivity.this);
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
        // The button is detached while the popup is open, so a tap on it can only act as an
        // outside touch that dismisses the popup.
        llChooseDic.setOnClickListener(null);
    }

    /**
     * 适配数据
     */
    private void setDataForDicList(final List<DictionaryNewIconModel> dictionaryIconModelList) {
        // The item click handler indexes the list passed in here by position.
        dictionaryListAdapter = new DictionaryNewListAdapter(context, dictionaryIconModelList);
        lvChooseDic.setAdapter(dictionaryListAdapter);
        lvChooseDic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DictionaryNewIconModel model = dictionaryIconModelList.get(position);
                // The current dictionary is updated before searching again, and the search runs
                // only when the field holds non-blank text.
                updateCurrentSelectDicImage(model);
                DictionaryManager.getInstance().updateCurrentCheckDic(model.name);
                word = edit_search_content.getText().toString().trim();
                if (!TextUtils.isEmpty(word)) {
                    searchWord();
                }
                hideDicListPopup();
            }
        });
        dictionaryListAdapter.notifyDataSetChanged();
    }

    private void updateCurrentSelectDicImage() {
        updateCurrentSelectDicImage(DictionaryManager.getInstance().getCurrentDic());
    }

    /**
     * Prefers an icon bitmap already held in the model; otherwise it loads model.model.icon,
     * showing the default icon as a placeholder. The model must not be null.
     */
    private void updateCurrentSelectDicImage(DictionaryNewIconModel model) {
        if (null != model.dictionaryIcon) {
            iv_ic_dic.setImageBitmap(model.dictionaryIcon);
        } else {
            ImageLoadingUtils.getImage(iv_ic_dic,model.model.icon,R.mipmap.ic_dic_new);
        }
    }

    /**
     * 切换到答题界面
     */
    private void switchToAnswer() {
        mvpMain.setVisibility(View.VISIBLE);
        bootm_rr_notebook.setVisibility(View.VISIBLE);
        titleBaseTextView.setText(R.string.note_book_review_error_title);
        backBaseTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page timer that onPause ends. It then restores the text saved under
        // "search_text", which is empty when the key is missing, and closes any leftover
        // dictionary popup.
        MobclickAgent.onPageStart("MainScreen"); //统计页面
        String text = sp.getString("search_text", "");
        edit_search_content.setText(text);
        hideDicListPopup();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
        // Closes the popup so it is not left attached while the activity is paused.
        hideDicListPopup();
    }

    /**
     * 用当前题目和答题历史重新初始化ViewPager
     */
    private void initViewPage() {
        // Tears down the previous adapter and list first, so the pager never keeps fragments from
        // an earlier load.
        if (null != mFragmentList) {
            mLinksFragmentPagerAdapter.clear();
            mLinksFragmentPagerAdapter.notifyDataSetChanged();
            mFragmentList.clear();
        }
        mFragmentList = new ArrayList<>();
        // Page 0 is always mFragmentCur. createFragmentByDatabase then adds at most one history
        // page, the newest answer; older ones are added as the user reaches the last page.
        mFragmentList.add(mFragmentCur);
        createFragmentByDatabase();
        mLinksFragmentPagerAdapter = new LinksFragmentPagerAdapter(getSupportFragmentManager());
        mLinksFragmentPagerAdapter.setFragmentList(mFragmentList);
        mvpMain.setAdapter(mLinksFragmentPagerAdapter);
        mLinksFragmentPagerAdapter.notifyDataSetChanged();
        // Shows page 0, or plays its voice directly if the pager is already there.
        changeFragment(0);
    }

    private void changeFragment(int item) {
        // When the pager already shows the target page, the voice is played here. For any other
        // page, playback comes from onPageSelected after setCurrentItem switches pages. The size
        // check keeps the lookup within the list.
        if (mvpMain.getCurrentItem() == item && mFragmentList.size() > item) {
            NoteBookSubFragment fragment = (NoteBookSubFragment) mFragmentList.get(item);
            autoPlayVoice(fragment);
        }
        mvpMain.setCurrentItem(item);
    }

    private void changeToLeftFragment() {
        // Moves one page towards page 0; it does nothing on page 0.
        int current = mvpMain.getCurrentItem();
        if (current > 0) {
            changeFragment(current - 1);
        }
    }

    private void changeToRightFragment() {
        // Moves one page further into history and does nothing on the last page. onPageSelected
        // then extends the list when the new page is the last one.
        int current = mvpMain.getCurrentItem();
        if (current < mFragmentList.size() - 1) {
            changeFragment(current + 1);
        }
    }

    /**
     * Clears mFragmentCur before each request, so a failed request leaves no stale current
     * fragment behind.
     */
    private void initThreeFragment() {
        mFragmentCur = null;
    }

    /**
     * 第一次进入时获取题目
     */
    private void getNoteBookQuestionWithViewPage(final String wordId, final int position) {
        // Shows the loading state; if a pager already exists, as on a retry, showProgress also
        // shows that page's spinner.
        loadinglayout.onLoadding(loadinglayout, mvpMain);
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                initThreeFragment();
                Message msg = handler.obtainMessage();
                msg.arg1 = 1;
                msg.what = GET_DEFAULT_DATA;
                // Blocking network call, which is why it runs off the UI thread; a null type asks
                // for the default question.
                NoteBookDefaultModel tempModelCur = getNoteBookQuestionWithViewPage(wordId, null);
                if (null != tempModelCur) {
                    boolean isAllowLeft = false;
                    boolean isAllowRight = false;
                    // Both navigation flags are false for the first question, so neither arrow is
                    // active on it.
                    mFragmentCur = generaterFragmentByNormalModel(tempModelCur, isAllowLeft, isAllowRight,position);
                    // Captures this question as the pending history entry for the first answer.
                    initialLastDbWordModelByDefaultMode(tempModelCur);
                } else {
                    msg.what = GET_ERROR;
                }
                // Stored even when null; setResultByIsChange then reports no change.
                defaultModel = tempModelCur;
                handler.sendMessage(msg);

                // Sets the running count from the server's wrong-question number, then shows the
                // start position against it.
                if (null != defaultModel) {
                    currentTotalErrorCnt = Integer.parseInt(defaultModel.getUser_wrong_question_num());
                    updateShowTotalText(position);
                }
            }
        }).start();
    }

    /**
     * 获取默认的题目信息，然后用Fragment加载
     */
    private NoteBookSubFragment generaterFragmentByNormalModel(NoteBookDefaultModel model, boolean isAllowLeft, boolean isAllowRight, int position) {
        // Builds the first question's page with DATA_TYPE 1. Option ids and contents are joined
        // into comma-separated strings in list order: ids 7, 9 and 12 give "7,9,12", and no
        // options give empty strings.
        NoteBookSubFragment fragment = new NoteBookSubFragment();
        Bundle bundle = new Bundle();
        List<AnswerOptionsListModel> optionsListModels = model.getQuestion_info().getOption_list();
        String options_id = "";// 选项的id
        String options_content = "";
        if (null != optionsListModels && optionsListModels.size() > 0) {
            for (int i = 0; i < optionsListModels.size(); i++) {
                options_id += "," + optionsListModels.get(i).getId();
                options_content += "," + optionsListModels.get(i).getContent();
            }
            if (options_id.length() > 0) {
                // Every item was prefixed with a comma, so dropping the first character removes
                // the leading one.
                options_id = options_id.trim().substring(1, options_id.length());
            }
            if (options_content.length() > 0) {
                options_content = options_content.trim().substring(1);
            }
        }
        bundle.putInt("DATA_TYPE", 1);
        bundle.putString("WORD_CONTENT", model.getQuestion_info().getWord());
        bundle.putString("WORD_ID", model.getQuestion_info().getWord_id());
        bundle.putString("WORD_OPTION_CONTENT", options_content);
        bundle.putString("WORD_OPTION_ID", options_id);
        bundle.putString("MP3_PATH", model.getQuestion_info().getMp3());
        bundle.putBoolean("ALLOW_LEFT_FLAG", isAllowLeft);
        bundle.putBoolean("ALLOW_RIGHT_FLAG", isAllowRight);
        bundle.putInt("CURRENT_POSITION", position);
        fragment.setArguments(bundle);
        // Every page reports answers, searches and navigation back through mNoteBookSubCallback.
        fragment.registerItemClickCallback(mNoteBookSubCallback);
        return fragment;
    }

    private NoteBookSubFragment generaterFragmentByNormalModel(NoteBookDefaultModel model, int position) {
        boolean isAllowLeft;
        // Any value other than the exact string "false" disables that direction; for example,
        // "true" in first_question turns the left arrow off.
        if (!model.getQuestion_info().getFirst_question().equals("false")) {
            isAllowLeft = false;
        } else {
            isAllowLeft = true;
        }
        boolean isAllowRight;
        if (!model.getQuestion_info().getLast_question().equals("false")) {
            isAllowRight = false;
        } else {
            isAllowRight = true;
        }

        return generaterFragmentByNormalModel(model, isAllowLeft, isAllowRight, position);
    }

    /**
     * 用NoteBookDefaultModel生成答题Fragment，并附带上一题的答题结果
     */
    private NoteBookSubFragment generaterAnswerFragmentByNormalModel(NoteBookDefaultModel model, boolean isAllowLeft, boolean isAllowRight,
                                                                     int position, String lastWord, String lastAnswerWord, boolean lastCorrect) {
        // Same as the first-question builder but with DATA_TYPE 0. The caller supplies the
        // previous question's word, chosen answer and correctness for the page to show.
        NoteBookSubFragment fragment = new NoteBookSubFragment();
        Bundle bundle = new Bundle();
        List<AnswerOptionsListModel> optionsListModels = model.getQuestion_info().getOption_list();
        String options_id = "";// 选项的id
        String options_content = "";
        if (null != optionsListModels && optionsListModels.size() > 0) {
            for (int i = 0; i < optionsListModels.size(); i++) {
                options_id += "," + optionsListModels.get(i).getId();
                options_content += "," + optionsListModels.get(i).getContent();
            }
            if (options_id.length() > 0) {
                options_id = options_id.trim().substring(1, options_id.length());
            }
            if (options_content.length() > 0) {
                options_content = options_content.trim().substring(1);
            }
        }
        bundle.putInt("DATA_TYPE", 0);
        bundle.putString("WORD_CONTENT", model.getQuestion_info().getWord());
        bundle.putString("WORD_ID", model.getQuestion_info().getWord_id());
        bundle.putString("WORD_OPTION_CONTENT", options_content);
        bundle.putString("WORD_OPTION_ID", options_id);
        bundle.putString("MP3_PATH", model.getQuestion_info().getMp3());
        // Both branches just copy the argument into the bundle; the same holds for the right flag
        // below.
        if (isAllowLeft) {
            bundle.putBoolean("ALLOW_LEFT_FLAG", true);// 只有第一个Fragment不能返回上一个，其他的均可
        } else {
            bundle.putBoolean("ALLOW_LEFT_FLAG", false);// 只有第一个Fragment不能返回上一个，其他的均可
        }
        if (isAllowRight) {
            bundle.putBoolean("ALLOW_RIGHT_FLAG", true);// 当用户回答完最后一个题目时，不能再跳转到下一个题目
        } else {
            bundle.putBoolean("ALLOW_RIGHT_FLAG", false);// 当用户回答完最后一个题目时，不能再跳转到下一个题目
        }

        bundle.putString("LAST_WORD", lastWord);
        bundle.putString("LAST_ANSWER_WORD", lastAnswerWord);
        bundle.putBoolean("LAST_ANSWER_CORRECT", lastCorrect);
        bundle.putInt("CURRENT_POSITION", position);
        fragment.setArguments(bundle);
        fragment.registerItemClickCallback(mNoteBookSubCallback);
        return fragment;
    }

    /**
     * 当点击Fragment的选项后，添加下一个Fragment
     */
    private NoteBookSubFragment generaterFragmentByAnswerModel(AnswerNewModel model, boolean isAllowLeft, boolean isAllowRight, int position) {
        // Builds the next-question page with DATA_TYPE 0 from a submit response. The new question
        // comes from new_question_info, while the outer fields describe the question just
        // answered.
        NoteBookSubFragment fragment = new NoteBookSubFragment();
        Bundle bundle = new Bundle();
        List<AnswerOptionsListModel> optionsListModels = model.getNew_question_info().getOption_list();
        String options_id = "";// 选项的id
        String options_content = "";
        if (null != optionsListModels && optionsListModels.size() > 0) {
            for (int i = 0; i < optionsListModels.size(); i++) {
                options_id += "," + optionsListModels.get(i).getId();
                options_content += "," + optionsListModels.get(i).getContent();
            }
            if (options_id.length() > 0) {
                options_id = options_id.trim().substring(1, options_id.length());
            }
            if (options_content.length() > 0) {
                options_content = options_content.trim().substring(1);
            }
        }
        bundle.putInt("DATA_TYPE", 0);
        bundle.putString("WORD_CONTENT", model.getNew_question_info().getWord());
        bundle.putString("WORD_ID", model.getNew_question_info().getWord_id());
        bundle.putString("WORD_OPTION_CONTENT", options_content);
        bundle.putString("WORD_OPTION_ID", options_id);
        bundle.putString("MP3_PATH", model.getNew_question_info().getMp3());
        if (isAllowLeft) {
            bundle.putBoolean("ALLOW_LEFT_FLAG", true);// 只有第一个Fragment不能返回上一个，其他的均可
        } else {
            bundle.putBoolean("ALLOW_LEFT_FLAG", false);// 只有第一个Fragment不能返回上一个，其他的均可
        }
        if (isAllowRight) {
            bundle.putBoolean("ALLOW_RIGHT_FLAG", true);// 当用户回答完最后一个题目时，不能再跳转到下一个题目
        } else {
            bundle.putBoolean("ALLOW_RIGHT_FLAG", false);// 当用户回答完最后一个题目时，不能再跳转到下一个题目
        }

        bundle.putString("LAST_WORD", model.getWord());
        bundle.putString("LAST_ANSWER_WORD", model.getAnswer_content());
        // Correctness is true only when the server sends exactly "true".
        bundle.putBoolean("LAST_ANSWER_CORRECT", model.getIs_correct().equals("true"));
        bundle.putInt("CURRENT_POSITION", position);
        fragment.setArguments(bundle);
        fragment.registerItemClickCallback(mNoteBookSubCallback);
        return fragment;
    }

    /**
     * 通过数据库历史记录的model，生成Fragment
     */
    private NoteBookSubFragment generaterFragmentByHistoryDBModel(DBWordModel model, boolean isAllowLeft, boolean isAllowRight) {
        // Rebuilds a page for an already answered question with DATA_TYPE 2 from stored strings,
        // so it can be shown without a request. These include the user's choice and the correct
        // option's 1-based position.
        NoteBookSubFragment fragment = new NoteBookSubFragment();
        Bundle bundle = new Bundle();
        String options_id = model.getOptions_id();
        String options_content = model.getOptions_content();
        bundle.putInt("DATA_TYPE", 2);
        bundle.putString("WORD_CONTENT", model.getWord());
        bundle.putString("WORD_ID", model.getWord_id());
        bundle.putString("WORD_OPTION_CONTENT", options_content);
        bundle.putString("WORD_OPTION_ID", options_id);
        bundle.putString("MP3_PATH", model.getMp3());
        if (isAllowLeft) {
            bundle.putBoolean("ALLOW_LEFT_FLAG", true);// 只有第一个Fragment不能返回上一个，其他的均可
        } else {
            bundle.putBoolean("ALLOW_LEFT_FLAG", false);// 只有第一个Fragment不能返回上一个，其他的均可
        }
        if (isAllowRight) {
            bundle.putBoolean("ALLOW_RIGHT_FLAG", true);// 当用户回答完最后一个题目时，不能再跳转到下一个题目
        } else {
            bundle.putBoolean("ALLOW_RIGHT_FLAG", false);// 当用户回答完最后一个题目时，不能再跳转到下一个题目
        }
        bundle.putString("MY_ANSWER_WORD_ID", model.getMyanswerid());
        bundle.putString("RIGHT_ANSWER_ID", model.getRightanswerid());
        fragment.setArguments(bundle);
        fragment.registerItemClickCallback(mNoteBookSubCallback);
        return fragment;
    }

    /**
     * 第一次获取题目时，调用接口获取默认数据
     *
     * @param type   默认数据，type可不设置
     */
    private NoteBookDefaultModel getNoteBookQuestionWithViewPage(String wordId, String type) {
        // Blocking request. It returns the parsed model only when a response exists with code
        // "200", otherwise null, which the caller turns into GET_ERROR.
        ParseModel model = AnswerDataManager.getNotebookQuestion(this, wordId, type);
        if (model != null) {
            if (model.getCode().equals(CODE_SUCC)) {
                return ModelUtil.getModel(NoteBookDefaultModel.class, model.getResult(), false);
            }
        }
        return null;
    }

    /**
     * 设置自动删除错词本
     */
    private void setAutoDeleteDic(final String isdelete) {
        // Runs the request on a worker thread; only a success response produces a
        // SET_AUTO_DELETE_DIC message, carrying the requested value as msg.obj.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ParseModel model = AnswerDataManager.noteBookSetAutoDelete(context, isdelete);// 设置删除单词自动化
                Message msg = handler.obtainMessage();
                if (model != null && model.getCode().equals(CODE_SUCC)) {
                    msg.what = SET_AUTO_DELETE_DIC;
                    msg.obj = isdelete;
                } else {
                    return;
                }
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void createFragmentByDatabase() {
        // 根据已有Fragment数量确定答题历史中的位置
        if (null != mHistoryAnswerList) {
            // startPage counts back from the newest history entry, one entry per page already
            // present. Example: with 3 answers and 1 page it is 2 (newest); with 3 pages it is 0
            // (oldest, left arrow off); with 4 pages it is -1 and nothing is added. With no
            // answers it is -1 from the start.
            int startPage = mHistoryAnswerList.size() - mFragmentList.size();
            if (startPage >= 0) {
                DBWordModel model = mHistoryAnswerList.get(startPage);
                boolean isAllowLeft = true;//左侧返回
                if (startPage == 0) {
                    isAllowLeft = false;
                }
                // The right navigation flag is always true for history pages.
                mFragmentList.add(generaterFragmentByHistoryDBModel(model, isAllowLeft, true));
            }
        }
        // Refreshes the pager when it already exists, as when this is called from onPageSelected.
        if (null != mLinksFragmentPagerAdapter) {
            mLinksFragmentPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 回答选项后提交答案并获取下一题，生成新的当前Fragment
     *
     * @param position 当前题目的序号
     */
    private void getNoteBookNextQuestionWithViewPage(final String wordId, final String optionId, final int position) {
        // Shows the current page's spinner; handler closes it for every message it receives.
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                initThreeFragment();
                Message msg = handler.obtainMessage();
                msg.arg1 = 1;
                msg.what = GET_ANSWER;
                AnswerNewModel tempAnswerModel = getNextQuestionWithViewPage(wordId, optionId);
                if (null != tempAnswerModel) {
                    msg.obj = tempAnswerModel;
                    // With check_double_play on, the current page's word is spoken again before
                    // the next question appears, and this worker blocks for up to five seconds
                    // waiting for playback to finish.
                    boolean isDoublePlay = UserInfoUtils.getUserBooleanInfo(context, "check_double_play", false);
                    if (isDoublePlay) {
                        final NoteBookSubFragment fragment = (NoteBookSubFragment) mFragmentList.get(mvpMain
                                .getCurrentItem());
                        // Reset before posting the playback. The flag is checked under the lock
                        // before waiting, so a callback that fires before the wait is not missed.
                        isPlayVoiceReady = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fragment.playWordVoice(new VoicePlayManager.VoicePlayCallback() {
                                    @Override
                                    public void onVoicePlayCallback(boolean playResult) {
                                        synchronized (PlayVoiceLock) {
                                            isPlayVoiceReady = true;
                                            PlayVoiceLock.notifyAll();
                                        }
                                    }
                                });
                            }
                        });
                        synchronized (PlayVoiceLock) {
                            if (!isPlayVoiceReady) {
                                try {
                                    PlayVoiceLock.wait(5000);//最多等待五秒发音结束
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    boolean isAllowLeft = true;// 新的mFragmentCur默认允许向左返回
                    boolean isAllowRight = false;

                    // No new question means the notebook is exhausted. The counters are updated
                    // once more, ANSWER_REACH_END is sent, and the method returns so that only one
                    // message goes out.
                    if (tempAnswerModel.getNew_question_info() == null) {
                        boolean isAnswerRight = tempAnswerModel.getIs_correct().equals("true");

                        int posi = updateCurrentTotalCount(position, isAnswerRight);
                        // Undoes the increment so the shown position stays on the last question.
                        // Example: with auto-delete off, position 10 becomes 11 and then 10 again.
                        posi--;
                        updateShowTotalText(posi);

                        msg.what = ANSWER_REACH_END;
                        handler.sendMessage(msg);
                        return;
                    } else {
                        boolean isAnswerRight = tempAnswerModel.getIs_correct().equals("true");
                        
                        // Example with auto-delete on and position 3: a correct answer keeps the
                        // position at 3 and lowers the count by one, and a wrong answer gives 4.
                        int posi = updateCurrentTotalCount(position, isAnswerRight);
                        updateShowTotalText(posi);

                        // The new question becomes the pending history entry for the next answer.
                        initialLastDbWordModelByAnswerNewModel(tempAnswerModel);
                        mFragmentCur = generaterFragmentByAnswerModel(tempAnswerModel, isAllowLeft, isAllowRight, posi);
                    }
                } else {
                    msg.what = GET_ERROR;
                }
                // Sent for both the new-question path and the error path; handler rebuilds the
                // pager only for GET_ANSWER.
                handler.sendMessage(msg);

            }
        }).start();
    }

    private AnswerNewModel getNextQuestionWithViewPage(String wordId, String optionId) {
        // Submits the chosen option and returns the parsed response under the same success rule as
        // the first request.
        ParseModel model = AnswerDataManager.getNotebookNextQuestion(this, wordId, optionId);
        if (model != null) {
            if (model.getCode().equals(CODE_SUCC)) {
                return ModelUtil.getModel(AnswerNewModel.class, model.getResult(), false);
            }
        }
        return null;
    }

    private void updateShowTotalText(final int positon) {
        // Posted to the UI thread because the callers are worker threads. currentTotalErrorCnt is
        // read when the runnable runs, not when it is posted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_notebook_number.setText(String.format(getString(R.string.note_book_error_and_total),""+positon,""+currentTotalErrorCnt));
            }
        });
    }

    /**
     * Returns the position to show after an answer and may lower currentTotalErrorCnt. With
     * auto-delete on, a correct answer lowers the count and keeps the position, and a wrong one
     * advances the position. With auto-delete off, every answer advances the position and leaves
     * the count alone.
     */
    private int updateCurrentTotalCount(int posi,boolean isAnswerRight){
        int position = posi;

        if (isSetAutoDelete) {
            if(isAnswerRight){
                currentTotalErrorCnt--;
            }else{
                position++;
            }
        } else {
            position++;
        }

        return position;
    }

    private void initialLastDbWordModelByAnswerNewModel(AnswerNewModel model) {
        // Records the newly served question as a DBWordModel in the comma-joined form the history
        // pages use. The right-answer id is the 1-based index of the option whose content equals
        // the answer: options "a", "b", "c" with answer "b" give "2". No match gives "0", and with
        // repeated matches the last one wins.
        mLastDbWordModel = new DBWordModel();
        mLastDbWordModel.setWord_id(model.getNew_question_info().getWord_id());
        mLastDbWordModel.setWord(model.getNew_question_info().getWord());
        mLastDbWordModel.setMp3(model.getNew_question_info().getMp3());
        String options_id = "";// 选项的id
        String options_content = "";
        int answerposition = 0;
        List<AnswerOptionsListModel> optionsListModels = model.getNew_question_info().getOption_list();
        if (null != optionsListModels && optionsListModels.size() > 0) {
            for (int i = 0; i < optionsListModels.size(); i++) {
                options_id += "," + optionsListModels.get(i).getId();
                options_content += "," + optionsListModels.get(i).getContent();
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

        mLastDbWordModel.setRightanswerid(answerposition + "");
        mLastDbWordModel.setOptions_content(options_content);
    }

    private void initialLastDbWordModelByDefaultMode(NoteBookDefaultModel model) {
        // Same conversion as the previous method, applied to the first-question model.
        mLastDbWordModel = new DBWordModel();
        mLastDbWordModel.setWord_id(model.getQuestion_info().getWord_id());
        mLastDbWordModel.setWord(model.getQuestion_info().getWord());
        mLastDbWordModel.setMp3(model.getQuestion_info().getMp3());
        String options_id = "";// 选项的id
        String options_content = "";
        int answerposition = 0;
        List<AnswerOptionsListModel> optionsListModels = model.getQuestion_info().getOption_list();
        if (null != optionsListModels && optionsListModels.size() > 0) {
            for (int i = 0; i < optionsListModels.size(); i++) {
                options_id += "," + optionsListModels.get(i).getId();
                options_content += "," + optionsListModels.get(i).getContent();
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

        mLastDbWordModel.setRightanswerid(answerposition + "");
        mLastDbWordModel.setOptions_content(options_content);
    }

    /**
     * Callbacks shared by every page. onAnswerClicked writes into mLastDbWordModel, so it may only
     * follow a loaded question.
     */
    NoteBookSubFragment.OnAnswerSubClickListener mNoteBookSubCallback = new NoteBookSubFragment.OnAnswerSubClickListener() {

        @Override
        public void onAnswerClicked(String wordId, String optionId, int selectOptionId, int position) {
            // Stores the chosen option as a string; the completed entry is what the history pages
            // show later.
            mLastDbWordModel.setMyanswerid("" + selectOptionId);
            // The object is added by reference. It is replaced rather than reused when the next
            // question loads, so history entries stay separate.
            mHistoryAnswerList.add(mLastDbWordModel);
            if (TryStartToast.isLogin(context)) {
                AnswerDataManager.doForWheat(context,"WrongQuestion-answer");
            }
            getNoteBookNextQuestionWithViewPage(wordId, optionId, position);
        }

        @Override
        public void onWordSearch(String word) {
            searchWord(word);
        }

        @Override
        public void onDirectionClicked(boolean isLeftOrRight) {
            // true means left, towards page 0; false means right, into history.
            if (isLeftOrRight) {
                changeToLeftFragment();
            } else {
                changeToRightFragment();
            }
        }

        @Override
        public void onGoOnAnswerClicked() {
            // Continuing to answer always returns to page 0, where the current question lives.
            changeToTopFragment();
        }
    };

    private void changeToTopFragment() {
        changeFragment(0);
    }

    @Override
    public void onClick(View v) {
        // Views with a tag are ignored; only the dictionary button is handled.
        if (v.getTag() == null) {
            switch (v.getId()) {
                case R.id.ll_dic_choose:
                    chooseDic();
                    break;
            }
        }
    }

    private void showProgress() {
        // Does nothing until the pager adapter exists, so the first load relies on loadinglayout
        // instead.
        if(mLinksFragmentPagerAdapter!=null&&mvpMain!=null){
            if (mLinksFragmentPagerAdapter.getItem(mvpMain.getCurrentItem())!=null){
                ((NoteBookSubFragment) mLinksFragmentPagerAdapter.getItem(mvpMain.getCurrentItem())).showProgress();
            }
        }
    }

    private void closeProgress() {
        // Mirrors showProgress for the page under the pager's current item.
        if(mLinksFragmentPagerAdapter!=null&&mvpMain!=null){
            if (mLinksFragmentPagerAdapter.getItem(mvpMain.getCurrentItem())!=null){
                ((NoteBookSubFragment) mLinksFragmentPagerAdapter.getItem(mvpMain.getCurrentItem())).closeProgress();
            }
        }
    }

    @Override
    public void search(String text) {
        edit_search_content.setText(text);
        searchWord();
    }

    @Override
    public void onLoadFailedCallback() {
        // The retry from the loading layout repeats the first request with the original extras.
        getNoteBookQuestionWithViewPage(mDefaultWordId, mDefaultStartPosition);
    }

    private void autoPlayVoice(final NoteBookSubFragment fragment) {
        // Refreshes the play icon. If auto_play_voice is on, it plays the word after 300 ms; the
        // getActivity check skips playback if the fragment was detached in the meantime.
        fragment.updateVoicePlayImage();
        boolean isAuto = UserInfoUtils.getUserBooleanInfo(context, "auto_play_voice");
        if (isAuto) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fragment.getActivity() == null) {
                        return;
                    }
                    fragment.playWordVoice();
                }
            }, 300);
        }

    }

    /**
     * Created on the main thread with that thread's looper, so every worker result is handled
     * there. Each message first hides the page spinner and the progress dialog, whatever its code.
     */
    private  Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            closeProgress();
            dismissProgressDialog();
            switch (msg.what) {
                // Both error codes put the loading layout into its failed state, whose retry comes
                // back through onLoadFailedCallback.
                case NET_ERROR:
                    loadinglayout.onLoadFailed(loadinglayout, mvpMain);
                    break;
                case GET_ERROR:
                    loadinglayout.onLoadFailed(loadinglayout, mvpMain);
                    break;
                case GET_DATA:
                    break;
                case GET_DEFAULT_DATA:
                    loadinglayout.onLoadSuccess(loadinglayout, mvpMain);
                    // Event text is shown as a toast only when is_have_activity is set; otherwise
                    // a warning is logged.
                    boolean isHaveActivity = UserInfoUtils.getUserBooleanInfo(context, "is_have_activity", false);
                    if (!isHaveActivity) {
                        Logger.w(TAG, "doForWheat, no activity");
                    } else {
                        if (null != defaultModel &&
                                !TextUtils.isEmpty(defaultModel.getEvent_text())) {
                            ToastUtils.getInstance().showToast(NoteBookSubActivity.this,
                                    defaultModel.getEvent_text(), true, AnswerDataManager.call,
                                    defaultModel.getRice());
                        }
                    }
                    tv_total_errornumber.setText(String.format(getString(R.string.note_book_total_error_count),""+currentTotalErrorCnt));
                    // The switch icon follows the locally saved setting, which defaults to off.
                    isSetAutoDelete = UserInfoUtils.getUserBooleanInfo(context, "auto_delete_error_word", false);
                    if (!isSetAutoDelete) {
                        switch_notebooklist.setImageResource(R.mipmap.ic_switch_off);
                    } else {
                        switch_notebooklist.setImageResource(R.mipmap.ic_switch_on);
                    }
                    // Builds the pager with the first question on page 0.
                    initViewPage();
                    break;
                case ANSWER_REACH_END:
                    // All questions are done: the change flag is reported and the activity closes.
                    ToastUtils.getInstance().showToast(context, R.string.note_book_reach_bottom);
                    setResultByIsChange();
                    finish();
                    break;
                case GET_SINGLE_QUESTION_DATA:
                    initViewPage();
                    break;
                case GET_ANSWER:
                    onFirstLoadSuccess();
                    if (msg.obj != null) {
                        AnswerNewModel model = (AnswerNewModel) msg.obj;
                        boolean isHaveActiy = UserInfoUtils.getUserBooleanInfo(context, "is_have_activity", false);
                        if (!isHaveActiy) {
                            Logger.w(TAG, "doForWheat, no activity");
                        } else {
                            if (!TextUtils.isEmpty(model.getEvent_text())) {
                                ToastUtils.getInstance().showToast(NoteBookSubActivity.this, model.getEvent_text(), true, AnswerDataManager.call, model.getRice());
                            }
                        }
                    }
                    // Rebuilds the pager with the new mFragmentCur on page 0 and the newest
                    // answered question on page 1.
                    initViewPage();
                    break;
                case SET_AUTO_DELETE_DIC:
                    // The switch is set from the sent value, and only after the server reports
                    // success. A failed request leaves the local state and icon
                    // unchanged.
                    isSetAutoDelete = "1".equals(msg.obj);
                    if (!isSetAutoDelete) {
                        switch_notebooklist.setImageResource(R.mipmap.ic_switch_off);
                    } else {
                        switch_notebooklist.setImageResource(R.mipmap.ic_switch_on);
                    }
                    // Saved so that the next session starts with the same switch state.
                    UserInfoUtils.saveUserBooleanInfo(context, "auto_delete_error_word", isSetAutoDelete);
                    ToastUtils.getInstance().showToast(context, R.string.note_book_setting_success);//设置成功
                    break;
            }
        }
    };

    /**
     * Returns RESULT_OK with a flag that is true only when the running count differs from the
     * first response's count; a null defaultModel gives false. Example: starting at 10, two
     * correct answers with auto-delete on leave 8, so the flag is true.
     */
    private void setResultByIsChange() {
        boolean isChanged = false;

        if(null != defaultModel && currentTotalErrorCnt != Integer.parseInt(defaultModel.getUser_wrong_question_num())){
            isChanged = true;
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRAS_RETURN_IS_CHANGED, isChanged);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onPanelChanged() {
        // Sets the same result whenever the base class reports a panel change.
        setResultByIsChange();
    }

    @Override
    protected void onDestroy() {
        // Saves the search history as JSON under the key initHistoryList reads, then unregisters
        // the dictionary callback.
        super.onDestroy();
        SharedPreferences sp =getSharedPreferences("search_history",MODE_PRIVATE);
        Gson gson = new Gson();
        String text = gson.toJson(historyList);
        sp.edit().putString("note_history",text).commit();
        DictionaryManager.getInstance().unregisterCallback(mDictionaryManagerCallback);

    }

    private void setVol() {
        // Caches the AudioManager that onKeyDown uses.
        if (audioMgr == null) {
            audioMgr = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys always adjust the music stream, showing the volume UI and playing a feedback
        // sound, and the event is consumed.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            audioMgr.adjustSuggestedStreamVolume(keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE
                    : AudioManager.ADJUST_LOWER, AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the soft keyboard when the focused view is an EditText and the touch lands below
        // it. If that actually closed the keyboard, focus moves to the container and the touch is
        // consumed. Otherwise the event goes through normal window dispatch and then onTouchEvent.
        View v = getCurrentFocus();
        if (isShouldHideInputSpecial(v, ev)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                if (imm.hideSoftInputFromWindow(v.getWindowToken(), 0)) {
                    containerBaseLayout.requestFocus();
                    return true;
                }
            }
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Only the vertical position decides the result. Example: a field whose top is at 100 in the
     * window and whose height is 48 ends at 148, so a touch at y 200 returns true and one at y 120
     * returns false. A null or non-EditText view returns false.
     */
    public boolean isShouldHideInputSpecial(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {// 判断是不是EditText
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return event.getY() > bottom;
        }

        return false;

    }

    /**
     * Listens to the custom pager so that selecting a page plays its voice and extends the history
     * pages.
     */
    private class mOnPageChangeListener implements LinksLeftViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Reaching the last page appends the next older history page, so the pager grows one
            // page at a time as the user moves right.
            final NoteBookSubFragment fragment = (NoteBookSubFragment) mFragmentList.get(position);

            autoPlayVoice(fragment);
            if(position==mFragmentList.size()-1){
                createFragmentByDatabase();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
