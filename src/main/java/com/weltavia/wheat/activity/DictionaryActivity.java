/*
 * Shows a dictionary entry for the word passed in the launching intent, taken either from the
 * app's own lookup service or from a web dictionary shown in a WebView. For a local lookup, a
 * worker thread asks AnswerDataManager for the entry and posts a result code to the main-thread
 * handler. The handler then fills either an English layout (phonetics, paraphrases, synonym and
 * antonym grids, examples) or a Chinese layout (meanings, pinyin, tappable examples), or loads a
 * web dictionary when the service has no entry. The header search box, backed by SearchHistory and
 * a dictionary-picker popup fed by DictionaryManager, sends new queries through DictionaryManager
 * and closes this screen when the query is non-empty. The worker threads shown only set fields and
 * send Messages, and tv_play_voice and image_word_voice are bound only when GET_DATA is handled,
 * so the display and voice code depends on that message having arrived.
 */
package com.weltavia.wheat.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltavia.wheat.R;
import com.weltavia.wheat.adapter.DictionaryExampleListAdapter;
import com.weltavia.wheat.adapter.DictionaryNewListAdapter;
import com.weltavia.wheat.adapter.DictionaryParaphraseListAdapter;
import com.weltavia.wheat.adapter.DictionarySimilarListAdapter;
import com.weltavia.wheat.base.SwipeBackImageActivity;
import com.weltavia.wheat.constant.ConstantParam;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.imp.ClickWordSpanClick;
import com.weltavia.wheat.model.DictionaryDetailModel;
import com.weltavia.wheat.model.DictionaryExampleListModel;
import com.weltavia.wheat.model.DictionaryItemModel;
import com.weltavia.wheat.model.DictionaryModel;
import com.weltavia.wheat.model.DictionaryNewIconModel;
import com.weltavia.wheat.model.DictionaryResearchModel;
import com.weltavia.wheat.model.MyGsonBuilder;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.PinyinModel;
import com.weltavia.wheat.utils.DictionaryManager;
import com.weltavia.wheat.utils.ImageLoadingUtils;
import com.weltavia.wheat.utils.Logger;
import com.weltavia.wheat.utils.SearchHistory;
import com.weltavia.wheat.utils.ToastUtils;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.utils.VoicePlayManager;
import com.weltavia.wheat.view.GridViewForScrollView;
import com.weltavia.wheat.view.ListViewForScrollView;
import com.weltavia.wheat.view.wheelview.DensityUtil;
import com.tencent.open.utils.Util;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DictionaryActivity extends SwipeBackImageActivity implements
        View.OnClickListener, SearchHistory.SearchListener {

    /**
     * Message codes read by the handler's switch; lookup threads post one of GET_DATA, GET_ERROR,
     * NET_ERROR or GET_DIC_URL, and addNote posts ADD_NOTE.
     */
    private final String TAG = this.getClass().getName();
    public final int GET_DATA = 1;
    public final int GET_ERROR = 2;
    public final int NET_ERROR = 3;
    public final int PLAY_VOICE = 4;
    public final int ADD_NOTE = 5;
    public final int GET_DIC_URL = 6;

    /**
     * The word being looked up; initView cleans it from the intent, and searchWord() overwrites it
     * with the search box text.
     */
    private String word = "";
    private View view;
    private TextView tv_the_word;
    //音标
    private TextView tv_play_voice;
    /**
     * Parsed entry from the lookup service; it is set on the worker thread in defSearchWord and
     * read on the main thread once GET_DATA arrives, and it stays null when the lookup failed.
     */
    private DictionaryDetailModel data;
    /**
     * Source path of the clip to play; PLAY_VOICE uses only its last path segment to find the
     * cached file.
     */
    private String map3_path = "";
    private TextView tv_play_voice_en;

    private ImageView image_word_voice;//美
    private ImageView image_word_voice_en;
    private DictionaryParaphraseListAdapter mDictionaryParaphraseListAdapter;
    private DictionarySimilarListAdapter mDictionaryAntonymListAdapter;//反义词
    private DictionarySimilarListAdapter mDictionarySynonymListAdapter;//近义
    private GridViewForScrollView gv_antonym_list;
    private GridViewForScrollView gv_synonym_list;
    private DictionaryExampleListAdapter mDictionaryExampleListAdapter;

    private LinearLayout ll_antonym;
    private LinearLayout ll_synonym;
    private LinearLayout ll_back_word_play;
    private ImageView iv_antonym_arrow;
    private ImageView iv_synonym_arrow;
    private ListViewForScrollView lv_translate_list;
    private ListViewForScrollView lv_example_list;
    private TextView tv_links;
    private WebView wv_word_detail;
    private Handler mWebLoadFinishPost;//使用post方式运行关闭对话框runnable
    /**
     * True when the caller asked for a web-dictionary lookup instead of the service lookup;
     * initValues picks the path from it.
     */
    private boolean isNetSearch;
    private AnimationDrawable voiceAnimation;
    AudioManager audioManager;
    TextView topBaseLeftTv;

    /**
     * Final URL loaded in the WebView, built from a dictionary template with the word substituted.
     */
    private String searchWordUrl;

    SharedPreferences sp;
    private String language;
    private View top_view;
    private EditText edit_search_content;
    private ImageView iamge_search;
    private ImageView image_clear_content;
    ImageView voice_iamge;
    View add_icon;
    TextView add_text;
    View add_ll;
    View add_icon_chinese;
    TextView add_text_chinese;


    @Override
    protected void initView() {
        super.initView();

        // Private preferences; only the "search_text" key is used here, cleared when the box
        // empties and restored in onResume.
        sp = getSharedPreferences("activity_config", MODE_PRIVATE);
        view = View.inflate(context, R.layout.activity_dictionary, null);
        language = UserInfoUtils.getUserInfo(this, "language");
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Overrides the resource locale only when a language preference is stored: "1" selects
        // English, any other non-empty value selects Simplified Chinese, and an empty value leaves
        // the system locale untouched.
        if (!TextUtils.isEmpty(language)) {
            if ("1".equals(language)) {
                config.locale = Locale.ENGLISH;
            } else {
                config.locale = Locale.CHINA;
            }
            resources.updateConfiguration(config, dm);
        }

        tv_the_word = (TextView) getView(view, R.id.tv_the_word);
        //中英文布局id
        english = (View) getView(view, R.id.english);
        chinese = (View) getView(view, R.id.chinese);

        chinese_text = (TextView) getView(view, R.id.chinese_text);
        chinese_exll = (LinearLayout) getView(view, R.id.chinese_example_lists);
        chinese_meanll = (LinearLayout) getView(view, R.id.chinese_mean_ll);
        tv_play_voice_en = (TextView) getView(view, R.id.tv_play_voice_en);
        lv_example_list = (ListViewForScrollView) getView(view, R.id.lv_example_list);
        lv_translate_list = (ListViewForScrollView) getView(view, R.id.lv_translate_list);
        gv_antonym_list = (GridViewForScrollView) getView(view, R.id.gv_antonym_list);
        gv_synonym_list = (GridViewForScrollView) getView(view, R.id.gv_synonym_list);
        ll_antonym = (LinearLayout) getView(view, R.id.ll_antonym);
        ll_synonym = (LinearLayout) getView(view, R.id.ll_synonym);
        image_word_voice_en = (ImageView) getView(view, R.id.image_word_voice_en);
        ll_back_word_play = (LinearLayout) getView(view, R.id.ll_back_word_play);
        iv_antonym_arrow = (ImageView) getView(view, R.id.iv_antonym_arrow);
        iv_synonym_arrow = (ImageView) getView(view, R.id.iv_synonym_arrow);
        add = (LinearLayout) getView(view, R.id.addreview);
        add_icon = (View) getView(view, R.id.add_icon);
        add_text = (TextView) getView(view, R.id.add_text);

        add_ll = (View) getView(view, R.id.addreview_chinese);
        add_icon_chinese = (View) getView(view, R.id.add_icon_chinese);
        add_text_chinese = (TextView) getView(view, R.id.add_text_chinese);
        // iscanaddtoreview starts out true and is set by defSearchWord, so this hides both
        // add-to-review buttons only if that flag is already false when the view is built.
        if (!iscanaddtoreview) {
            add.setVisibility(View.INVISIBLE);
            add_ll.setVisibility(View.INVISIBLE);

        }

        topBaseLeftTv = (TextView) findViewById(R.id.tv_base_top_left_tv);
        topBaseLeftTv.setVisibility(View.VISIBLE);
        tv_links = (TextView) getView(view, R.id.tv_links);
        wv_word_detail = (WebView) getView(view, R.id.wv_word_detail);
        containerBaseLayout.addView(view);
        setVol();
        // Colons and non-breaking spaces are stripped so the lookup key matches plain text; for
        // example "apple:" becomes "apple".
        word = getIntent().getStringExtra("word").trim();

        titleBaseTextView.setVisibility(View.GONE);
        if (word != null && word.length() != 0) {
            word = word.replace(":", "");
            // UTF-8 编码的不换行空格
            byte[] bs = new byte[]{(byte) 0xC2, (byte) 0xA0};
            try {
                String fs = new String(bs, "UTF-8");
                word = word.replace(fs, " ");
                word = word.trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        // The "netSearch" extra defaults to false, so the service lookup is the default path.
        isNetSearch = getIntent().getBooleanExtra("netSearch", false);

        top_view = View.inflate(context, R.layout.include_search_word, null);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        // The search header is added at index 1 of topHeaderLayout, after whatever child the base
        // layout already placed at index 0.
        top_view.setLayoutParams(new LinearLayout.LayoutParams(width,
                height));
        topHeaderLayout.addView(top_view, 1);
        topHeaderLayout.setPadding(0, 5, 0, 5);
        moreBaseTextView.setVisibility(View.GONE);
        edit_search_content = (EditText) getView(top_view, R.id.edit_search_content);
        iamge_search = (ImageView) getView(top_view, R.id.iamge_search_notebook);
        image_clear_content = (ImageView) getView(top_view, R.id.image_clear_content);
        answer_arrow = (ImageView) getView(top_view, R.id.iv_answer_arrow);

        llChooseDic = (LinearLayout) getView(top_view, R.id.ll_dic_choose);
        language = UserInfoUtils.getUserInfo(context, "language");

        iv_ic_dic = (ImageView) getView(top_view, R.id.iv_ic_dic);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_dic_new);
        iv_ic_dic.setImageBitmap(bitmap);

        ll_word_search = (LinearLayout) getView(top_view, R.id.ll_word_search);
        dicPopupView = View.inflate(context, R.layout.layout_choose_dic, null);
        lvChooseDic = (ListView) getView(dicPopupView, R.id.lv_choose_dic);
        // Registers with DictionaryManager for list updates; the callback fills the picker and the
        // current dictionary icon when data arrives.
        getDicList();

        edit_search_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box also removes the saved "search_text", so onResume does not
                // bring back text the user deleted.
                if (TextUtils.isEmpty(s)) {
                    sp.edit().remove("search_text").commit();
                }
            }
        });
    }

    /**
     * Name of the dictionary last passed to searchWord(url, name); it is recorded even when that
     * call returns early.
     */
    private String initialSelectionDictionName = "";

    /**
     * Loads a web dictionary whose URL template holds the literal placeholder "keyword"; it
     * returns without loading when the template or the word is empty.
     */
    private void searchWord(String url, String dicName) {
        initialSelectionDictionName = dicName;
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(word) ||
                TextUtils.isEmpty(word)) {

            return;
        }
        // For one particular dictionary name resource, the WebView gets a desktop browser
        // user-agent string before loading, so that site serves its desktop page.
        if (getString(R.string.youdao).equals(dicName)) {
            wv_word_detail.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/535.1 (KHTML, like Gecko) Chrome/14.0.835.163 Safari/535.1");
        }

        try {
            // URLEncoder turns spaces into '+', which is then replaced with %20; for example "ice
            // cream" becomes "ice%20cream" in the template. If encoding fails, the raw word is
            // used.
            searchWordUrl = url.replace("keyword", URLEncoder.encode(word, "UTF-8").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            searchWordUrl = url.replace("keyword", word);
        }
        titleBaseTextView.setText(dicName);
        wv_word_detail.setVisibility(View.VISIBLE);
        wv_word_detail.loadUrl(searchWordUrl);
        intialSearchWord();
    }

    private void intialSearchWord() {
        edit_search_content.setText(word);
    }

    @Override
    protected void initValues() {
        // A local lookup starts the service request and creates a MediaPlayer for later playback.
        // A web lookup loads the dictionary carried in the "choosedDic" extra, and does nothing if
        // that extra is missing.
        if (!Util.isEmpty(word)) {
            if (!isNetSearch) {//如果是本地查词
                getWordDetail();
                player = new MediaPlayer();
            } else {//网络查词
                // The extra holds a serialized DictionaryItemModel; its url is a template passed
                // to searchWord(url, name).
                DictionaryItemModel choosedDic = (DictionaryItemModel) getIntent().getSerializableExtra("choosedDic");
                if (choosedDic != null) {
                    searchWord(choosedDic.url, choosedDic.name);
                }
            }
        }

        WebSettings settings = wv_word_detail.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        //设置画面适应
        settings.setUseWideViewPort(true);

        tv_the_word.setText("" + word);
    }

    @Override
    protected void initListeners() {
       // The English add button fires a background AnswerDataManager.getSettingData call and,
       // unless its label already reads had_add, shows a toast and starts addtoreview; the result
       // comes back to the handler as Success or Error.
       add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(){
                    @Override
                    public void run() {
                        AnswerDataManager.getSettingData(context);
                    }
                }.start();
                if(!getString(R.string.had_add).equals(add_text.getText().toString())) {
                    Toast.makeText(getApplication(), R.string.adding_unfamiliar, Toast.LENGTH_SHORT).show();
                    addtoreview();
                }
            }
        });
        // The Chinese layout's add button has the same label check and addtoreview call, without
        // the settings request.
        add_ll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(!getString(R.string.had_add).equals(add_text_chinese.getText().toString())) {
                    Toast.makeText(getApplication(), R.string.adding_unfamiliar, Toast.LENGTH_SHORT).show();
                    addtoreview();
                }

            }
        });
        backBaseTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DictionaryActivity.this.finish();
            }
        });
        tv_links.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openLinks();
            }
        });
        wv_word_detail.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        wv_word_detail.setWebViewClient(new MyWebViewClient());
        llChooseDic.setOnClickListener(this);
        iamge_search.setOnClickListener(this);


        // Enter on key-down runs a search and consumes the event; every other key falls through to
        // the EditText.
        edit_search_content.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    searchWord();
                    result = true;
                }
                return result;
            }
        });

        image_clear_content.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                edit_search_content.requestFocus();
                edit_search_content.setFocusable(true);
                edit_search_content.setCursorVisible(true);
                edit_search_content.setText("");

            }
        });

        // A second watcher on the same box, independent of the one in initView; this one shows the
        // clear button only while the trimmed text is non-empty.
        edit_search_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = s.toString().trim().length();
                if (len > 0) {
                    image_clear_content.setVisibility(View.VISIBLE);
                } else {
                    image_clear_content.setVisibility(View.GONE);
                }
            }
        });

        // On gaining focus, opens the soft keyboard and forces the cursor visible. It also creates
        // the SearchHistory helper once, on the first focus, with this activity as its listener,
        // and starts it with its popup hidden.
        edit_search_content.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!TextUtils.isEmpty(edit_search_content.getText())) {
                    }
                    InputMethodManager inputManager = (InputMethodManager) edit_search_content
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(edit_search_content, 0);
                    setCursor();
                    if (searchHistory == null) {
                        searchHistory = new SearchHistory(
                                edit_search_content, null, context);
                        searchHistory.setSearchListener(DictionaryActivity.this);
                        searchHistory.hidePop();
                    }


                }
            }
        });
        iv_antonym_arrow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "iv_antonym_arrow, mDictionaryAntonymListAdapter.getTotalCount(): " +
                        mDictionaryAntonymListAdapter.getTotalCount());
                // The value 32767 is used as the expanded state: a tap at that value collapses the
                // grid to 9 items and shows the down arrow, and a tap at any other value expands
                // it and shows the up arrow.
                if (mDictionaryAntonymListAdapter.getTotalCount() == 32767) {
                    mDictionaryAntonymListAdapter.setTotalCount(9);
                    iv_antonym_arrow.setImageResource(R.mipmap.down_arrow);
                } else {
                    mDictionaryAntonymListAdapter.setTotalCount(32767);
                    iv_antonym_arrow.setImageResource(R.mipmap.up_arrow);
                }
                mDictionaryAntonymListAdapter.notifyDataSetChanged();
            }
        });
        // Same expand and collapse toggle as the antonym grid, applied to the synonym adapter.
        iv_synonym_arrow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDictionarySynonymListAdapter.getTotalCount() == 32767) {
                    mDictionarySynonymListAdapter.setTotalCount(9);
                    iv_synonym_arrow.setImageResource(R.mipmap.down_arrow);
                } else {
                    mDictionarySynonymListAdapter.setTotalCount(32767);
                    iv_synonym_arrow.setImageResource(R.mipmap.up_arrow);
                }
                mDictionarySynonymListAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Runs the add-to-review request on a worker thread and posts Success for a "200" code; it
     * posts Error otherwise, including when data is still null and no request is sent.
     */
    private void addtoreview() {//查词后添加到生词本
        new Thread() {
            @Override
            public void run() {
                getIntent().getStringExtra("word_id");
                // Reads the raw "word" extra again rather than the cleaned word field, so the
                // server gets the text exactly as the caller passed it.
                String word = getIntent().getStringExtra("word");
                ParseModel mode = data == null ? null : AnswerDataManager.addToReview(context, data.getId(), word);
                Message mes = handler.obtainMessage();

                if (mode != null && "200".equals(mode.getCode())) {
                    mes.what = Success;
                } else {
                    mes.what = Error;
                }
                Logger.i("添加生词本!!!!!!!!!!!!", mode == null ? "null" : mode.getCode() + mode.getResult());
                handler.sendMessage(mes);
                super.run();
            }
        }.start();
    }

    private LinearLayout add;
    private ImageView answer_arrow;
    private SearchHistory searchHistory;
    private ListView lvChooseDic;
    //Popupwindow布局
    private View dicPopupView;
    //选择词典控制
    private PopupWindow dicPopupWindow;
    /**
     * isShowPop tracks whether the dictionary picker is open; chooseDic toggles on it, and the
     * popup's dismiss listener resets it.
     */
    private boolean isShowPop;
    private boolean dicPopupWindowIsShow;
    private DictionaryNewListAdapter dictionaryListAdapter;

    private LinearLayout ll_word_search;
    private LinearLayout llChooseDic;
    private ImageView iv_ic_dic;
    private DictionaryModel dictionary;
    protected void openLinks() {
        wv_word_detail.loadUrl("http://www.dictionary-portal.example/");
        titleBaseTextView.setText(getString(R.string.dictionary_title_links));
        wv_word_detail.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The first voice button plays the Chinese clip (first pinyin entry) when the Chinese
        // layout is visible and the US clip otherwise; the second button plays the UK clip.
        // Logged-in users also trigger AnswerDataManager.doForWheat before playback.
        if (v == image_word_voice) {//语音
            if (TryStartToast.isLogin(context)) {
                AnswerDataManager.doForWheat(this, "paraphrase-word-pronounce");
            }
            if(chinese.getVisibility() == View.VISIBLE) {
                playWordVoice(image_word_voice, data.getPinyin_list().get(0).getMp3());
            }else {
                playWordVoice(image_word_voice, data.getMp3_us());
            }

        } else if (v == image_word_voice_en) {//语音
            if (TryStartToast.isLogin(context)) {
                AnswerDataManager.doForWheat(this, "paraphrase-word-pronounce");
            }
            playWordVoice(image_word_voice_en, data.getMp3_uk());
        }
        else if (v == llChooseDic) {
            // Opens or closes the dictionary picker depending on isShowPop.
            chooseDic();
        } else if (v == iamge_search) {
            searchWord();
        }
    }

    @Override
    protected void onImageSelectFinish(String path, Intent data) {
    }

    TextView chinese_text;
    LinearLayout chinese_exll;//例句
    LinearLayout chinese_meanll;
    View english;
    View chinese;
    AudioManager audioMgr;

    /**
     * 首字母大写
     */
    public static String captureName(String str) {
        // Subtracts 32 from the first char, which turns a lowercase ASCII letter into its capital,
        // for example 'w' (119) into 'W' (87); other first chars are shifted the same way.
        char[] chars = str.toCharArray();
        chars[0] -= 32;
        return String.valueOf(chars);
    }

    /**
     * Rebuilds the Chinese example list from scratch. Each Chinese sentence becomes one span per
     * character, so a tap picks a single character, and the English translation goes through
     * dealClick for word-level taps.
     */
    private void initChineseExampleLl(List<DictionaryExampleListModel> exampleListModels) {
        chinese_exll.removeAllViews();
        for (int i = 0; i < exampleListModels.size(); i++) {
            DictionaryExampleListModel dm = exampleListModels.get(i);

            View view = View.inflate(this, R.layout.chinese_example_item_layout, null);

            chinese_exll.addView(view);
            TextView titleTv = (TextView) view.findViewById(R.id.title);
            TextView descTv = (TextView) view.findViewById(R.id.desc);

            String ech = dm.getCn();
//           对字符串的再次切割
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // Per-character spans let every character in the range isContainChinese checks become
            // its own clickable target. Other characters, such as punctuation, are appended
            // without a span.
            for (int j = 0; j < ech.length(); j++) {
                char texttChar = ech.charAt(j);
                String text = String.valueOf(texttChar);

                SpannableString wordSpan = new SpannableString(text);

                if (isContainChinese(text)) {
                    wordSpan.setSpan(new ClickWordSpanClick(this, titleTv, text), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                ssb.append(wordSpan);
            }
            titleTv.setText(ssb);
            titleTv.setMovementMethod(LinkMovementMethod.getInstance());

            // Empty English translations leave the description view as inflated, with no text set.
            if (!TextUtils.isEmpty(dm.getEn())) {
                dealClick(descTv, dm.getEn());
            }


        }

    }

    //获得词汇最后一个点位
    private int getWordLastPoint(String w) {
        // Scans from the end for the last ASCII letter and returns the index just past it, or 0 if
        // there is none. For example "hello!" gives 5, and "123" gives 0.
        Pattern p = Pattern.compile("[a-zA-Z]");
        int lastPoint = 0;
        for (int i = w.length() - 1; i >= 0; i--) {
            Matcher m = p.matcher("" + w.charAt(i));
            if (m.matches()) {
                lastPoint = i + 1;
                break;
            }
        }
        return lastPoint;
    }

    /**
     * Rebuilds the meaning rows; setText shows the plain line first, and dealClick then replaces
     * it with the clickable version.
     */
    private void initChineseMeanLl(List<String> contentLists) {
        chinese_meanll.removeAllViews();
        for (int i = 0; i < contentLists.size(); i++) {
            View view = View.inflate(this, R.layout.chinese_mean_item_layout, null);
            TextView tv = (TextView) view.findViewById(R.id.chinese_translate);
            tv.setText(contentLists.get(i));
            chinese_meanll.addView(view);
            final String text = contentLists.get(i);
//            对字符串的再次切割
            dealClick(tv, text);
        }

    }

    /**
     * Splits on single spaces and rebuilds the text with one click span per token. Each span
     * covers the token only up to its last ASCII letter, so for "word," the span ends at 4 and the
     * comma is not clickable.
     */
    public void dealClick(TextView tv, String text) {
        if (!TextUtils.isEmpty(text)) {
            String[] split = text.split(" ");
            SpannableStringBuilder ssb1 = new SpannableStringBuilder();
            for (int i = 0; i < split.length; i++) {
                String s = split[i];
                SpannableString wordSpan;
                // The separating space is added back after every token except the last, so the
                // rebuilt text matches the original spacing for single-space input.
                if (i != split.length - 1) {
                    wordSpan = new SpannableString(s + " ");
                } else {
                    wordSpan = new SpannableString(s);
                }
                // For a token with no ASCII letter, getWordLastPoint returns 0 and the span is
                // empty, so the token is shown but cannot be tapped.
                wordSpan.setSpan(new ClickWordSpanClick(this, tv, s), 0, getWordLastPoint(s),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                ssb1.append(wordSpan);
            }
            tv.setText(ssb1);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Fills the Chinese layout. The add label follows is_new_word, where "1" means the word is
     * already in the review list, and it must run after the handler has bound tv_play_voice and
     * image_word_voice to the Chinese views.
     */
    private void setChineseData() {
        chinese_text.setText(word);
        if("1".equals(data.getIs_new_word())){
            //已添加
            add_text_chinese.setText(R.string.had_add);
            add_icon_chinese.setVisibility(View.GONE);

        }else{//未添加
            add_text_chinese.setText(R.string.add_new);
            add_icon_chinese.setVisibility(View.VISIBLE);

        }
        List<String> contentLists = data.getContent();
        initChineseMeanLl(contentLists);
        initChineseExampleLl(data.getExample_lists());
        initChinesePinyin(data.getPinyin_list());
    }

    /**
     * Only the first pinyin entry is shown. The voice button is disabled when that entry has no
     * mp3, and an empty or null list leaves both views as they are.
     */
    private void initChinesePinyin(ArrayList<PinyinModel> pinyin_list) {
        if(pinyin_list == null || pinyin_list.size() == 0) {
            return;
        }else {
            if(TextUtils.isEmpty(pinyin_list.get(0).getMp3())) {
                image_word_voice.setImageResource(R.mipmap.voice_disable);
                image_word_voice.setOnClickListener(null);
            }else {
                image_word_voice.setImageResource(R.mipmap.voice_play);
                image_word_voice.setOnClickListener(this);
            }
            if(TextUtils.isEmpty(pinyin_list.get(0).getPinyin())) {

            }else {
                tv_play_voice.setText(pinyin_list.get(0).getPinyin());
            }
        }

    }


    // 判断一个字符串是否含有中文
    public static boolean isContainChinese(String str) {
        // True if any char falls in U+4E00..U+9FA5; find() stops at the first match, so a single
        // ideograph anywhere is enough.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }


    /**
     * Fills the English layout from data; tv_play_voice and image_word_voice must already point at
     * the English views.
     */
    private void setViewByData() {

        tv_the_word.setText(""+data.getWord());

        if("1".equals(data.getIs_new_word())){
            //已添加
            add_text.setText(R.string.had_add);
            add_icon.setVisibility(View.GONE);

        }else{//未添加
            add_text.setText(R.string.add_new);
            add_icon.setVisibility(View.VISIBLE);
        }

        mDictionaryParaphraseListAdapter = new DictionaryParaphraseListAdapter(context, data.getParaphrase_lists());
        lv_translate_list.setAdapter(mDictionaryParaphraseListAdapter);
        mDictionaryAntonymListAdapter = new DictionarySimilarListAdapter(gv_antonym_list, context, data.getAntonym());
        // Lists longer than 9 start collapsed to 9 with a down arrow; shorter lists keep the arrow
        // in its layout default state.
        if (mDictionaryAntonymListAdapter.getCount() > 9) {
            mDictionaryAntonymListAdapter.setTotalCount(9);
            iv_antonym_arrow.setVisibility(View.VISIBLE);
            iv_antonym_arrow.setImageResource(R.mipmap.down_arrow);
            mDictionaryAntonymListAdapter.notifyDataSetChanged();
        }
        gv_antonym_list.setAdapter(mDictionaryAntonymListAdapter);
        mDictionarySynonymListAdapter = new DictionarySimilarListAdapter(gv_synonym_list, context, data.getSynonym());
        if (mDictionarySynonymListAdapter.getCount() > 9) {
            mDictionarySynonymListAdapter.setTotalCount(9);
            iv_synonym_arrow.setVisibility(View.VISIBLE);
            iv_synonym_arrow.setImageResource(R.mipmap.down_arrow);
            mDictionarySynonymListAdapter.notifyDataSetChanged();
        }
        gv_synonym_list.setAdapter(mDictionarySynonymListAdapter);
        mDictionaryExampleListAdapter = new DictionaryExampleListAdapter(context, data.getExample_lists(), word);
        lv_example_list.setAdapter(mDictionaryExampleListAdapter);
        // Empty synonym or antonym lists hide their whole section instead of showing an empty
        // grid.
        if (mDictionarySynonymListAdapter.getCount() == 0) {
            ll_synonym.setVisibility(View.GONE);
        }
        if (mDictionaryAntonymListAdapter.getCount() == 0) {
            ll_antonym.setVisibility(View.GONE);
        }
        // Phonetics are shown with a region label prefix; if a phonetic is null, the literal
        // "null" appears after the label.
        tv_play_voice.setText(getString(R.string.us) + " " + data.getPhonetic_us() + "  ");
        tv_play_voice_en.setText(getString(R.string.uk) + " " + data.getPhonetic_uk() + "  ");
        Log.d(TAG, "data.getMp3_uk(): " + data.getMp3_uk()+", data.getMp3_us(): " + data.getMp3_us());
        // A voice button is clickable only when its mp3 URL is non-empty; otherwise it shows the
        // disabled icon and its listener is removed.
        if(TextUtils.isEmpty(data.getMp3_us())) {
            image_word_voice.setImageResource(R.mipmap.voice_disable);
            image_word_voice.setOnClickListener(null);
        }else {
            image_word_voice.setImageResource(R.mipmap.voice_play);
            image_word_voice.setOnClickListener(this);
        }

        if(TextUtils.isEmpty(data.getMp3_uk())) {
            image_word_voice_en.setImageResource(R.mipmap.voice_disable);
            image_word_voice_en.setOnClickListener(null);
        }else {
            image_word_voice_en.setImageResource(R.mipmap.voice_play);
            image_word_voice_en.setOnClickListener(this);
        }
        calculateWidth(tv_play_voice);
        calculateWidth(tv_play_voice_en);
    }

    private MediaPlayer player;

    /**
     * If the phonetic row's parent is wider than half the screen once 20 px are added, the play
     * row switches to vertical with full-width children. For example, on a 1080 px screen the
     * limit is 540, so a parent measured at 530 switches (530+20-540 = 10 > 0).
     */
    private void calculateWidth(TextView textView) {
        ViewGroup viewGroup = (ViewGroup) textView.getParent();

        // Measuring with 0,0 (UNSPECIFIED) gives the width the content wants, not the width it is
        // limited to.
        viewGroup.measure(0, 0);
        int width = viewGroup.getMeasuredWidth();

        WindowManager wm = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        int windorWidth = wm.getDefaultDisplay().getWidth();

        int maxWidth = windorWidth / 2;

        int sub = (width + 20) - maxWidth;
        if (sub > 0) {
            // The orientation check makes the switch happen only once, even though both phonetic
            // views call this.
            if (ll_back_word_play.getOrientation() != LinearLayout.VERTICAL) {
                ll_back_word_play.setOrientation(LinearLayout.VERTICAL);

                for (int i = 0; i < ll_back_word_play.getChildCount(); i++) {
                    View child = ll_back_word_play.getChildAt(i);
                    ViewGroup.LayoutParams lp = child.getLayoutParams();
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    child.setLayoutParams(lp);

                }

            }
        }
    }

    /**
     * 接口请求词典查单词
     */
    private void getWordDetail() {
        // The network call runs off the main thread; defSearchWord reports back only through the
        // handler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                defSearchWord();
            }
        }).start();
    }

    /**
     * Message codes for the add-to-review result; they are chosen far from the small codes above
     * so the handler's switch keeps them apart.
     */
    public static final int Success = 20161007;
    public static final int Error = 20161008;
    //判断是否可以添加生词本
    public boolean iscanaddtoreview = true;

    /**
     * Maps the service response to one handler message: "200" means parsed data, "404" means a
     * fallback dictionary URL, any other code containing "40" means no entry, and anything else,
     * including a null response, means network failure.
     */
    private void defSearchWord() {
        ParseModel model = AnswerDataManager.getDicWordDetail(context, word);
        Message msg = handler.obtainMessage();
        if (model != null && model.getCode().equals("200")) {
            Type type1 = new TypeToken<DictionaryDetailModel>() {
            }.getType();
            Gson gson = new MyGsonBuilder().createGson();
            data = gson.fromJson(model.getResult(), type1);
            Log.v("VoiceTest", "--> data");
            // Splits the raw JSON on the key name "is_new_word" and checks whether any '0' follows
            // the last occurrence. For example, a result ending in "is_new_word":"0"} leaves the
            // tail ":"0"}, so the flag becomes true.
            String[] shuzu = model.getResult().split("is_new_word");
            iscanaddtoreview = shuzu[shuzu.length-1].contains("0");
            msg.what = GET_DATA;
        } else if (model != null && model.getCode().equals("404")) {
            // A 404 response may carry a URL for another dictionary; quotes are stripped before it
            // is posted. Without a URL the lookup is treated as not found.
            DictionaryResearchModel researchModel =  ModelUtil.getModel(DictionaryResearchModel.class, model.getResult(), false);
            String url = researchModel.getUrl();
            if(!TextUtils.isEmpty(url)) {
                url = url.replace("\"", "").trim();

                msg.obj = url;
                msg.what = GET_DIC_URL;
            }
            else {
                msg.what = GET_ERROR;
            }

        } else if (model != null && model.getCode().contains("40")) {//未检测到该词语
            msg.what = GET_ERROR;
        } else{//请求失败
            msg.what = NET_ERROR;
        }
        // arg1 0 marks a lookup result; addNote sets arg1 to 1, and the handler shown does not
        // read arg1.
        msg.arg1 = 0;
        handler.sendMessage(msg);
    }

    /**
     * Created as a field, so it is bound to the main thread's looper; every view update requested
     * by the worker threads goes through here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_DATA:
                    onFirstLoadSuccess();
                    if(data != null) {
                        // The visible layout decides which views tv_play_voice and
                        // image_word_voice point at; the voice button handler later tests chinese
                        // visibility to pick the clip.
                        if(data.getIs_chinese()) {
                            english.setVisibility(View.GONE);
                            chinese.setVisibility(View.VISIBLE);
                            tv_play_voice = (TextView) getView(view, R.id.tv_play_voice_chinese);
                            image_word_voice = (ImageView) getView(view, R.id.image_word_voice_chinese);
                            setChineseData();
                        }else {
                            english.setVisibility(View.VISIBLE);
                            chinese.setVisibility(View.GONE);
                            tv_play_voice = (TextView) getView(view, R.id.tv_play_voice);
                            image_word_voice = (ImageView) getView(view, R.id.image_word_voice);
                            setViewByData();
                        }
                    }
                    break;
                case GET_ERROR:
                    // When the service has no entry, the word goes into a fixed web translation
                    // template, with its title taken from the chiba string.
                    searchWord("https://translate.google.cn/#zh-CN/en/keyword", getString(R.string.chiba));
                    break;
                case NET_ERROR:
                    onFirstLoadDataFailed();
                    break;
                case PLAY_VOICE://播放语音
                    // Only the file name is kept; for example "a/b/word.mp3" becomes
                    // VOICE_CACHE_DIR + "word.mp3". A missing cached file shows a load error toast
                    // instead of playing.
                    String[] arr = map3_path.split("/");
                    String voicePath = ConstantParam.VOICE_CACHE_DIR
                            + arr[arr.length - 1];
                    File f = new File(voicePath);
                    if (f.exists()) {
                        voice_iamge.setImageResource(R.drawable.im_voice_play);
                        // The previous player is released before a new one is made, so only one
                        // clip plays and no native player is leaked.
                        if (player != null) {
                            player.release();
                        }
                        player = new MediaPlayer();
                        try {
                            player.setDataSource(voicePath);
                            player.prepare();
                            player.start();
                            //获取动画播放
                            voiceAnimation = (AnimationDrawable) voice_iamge.getDrawable();
                            voiceAnimation.start();
                            player.setOnCompletionListener(new OnCompletionListener() {
                                public void onCompletion(MediaPlayer arg0) {

                                    voiceAnimation.stop();
                                    voice_iamge.setImageResource(R.mipmap.voice_play);


                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                            player.stop();
                            player.release();
                            player = null;
                            if (voiceAnimation != null) {
                                voiceAnimation.stop();
                            }

                        }
                    } else {
                        ToastUtils.getInstance().showToast(context, R.string.load_voice_error);
                    }
                    break;
                case ADD_NOTE:
                    Toast.makeText(DictionaryActivity.this, R.string.already_add_unfamiliar, Toast.LENGTH_SHORT).show();
                    break;
                case GET_DIC_URL:
                    String dicUrl = (String) msg.obj;

                    // When the fallback URL matches a known dictionary, that dictionary becomes
                    // current and its template is used, and the picker icon is refreshed to match.
                    // Otherwise the raw URL is loaded under the chiba title.
                    DictionaryItemModel choosedDic = DictionaryManager.getInstance().getDictionModelByUrl(dicUrl);
                    if(choosedDic != null) {
                        DictionaryManager.getInstance().updateCurrentCheckDic(choosedDic.getName());
                        updateCurrentSelectDicImage();
                        searchWord(choosedDic.url, choosedDic.name);
                    }else {
                        String baiduDicName = getString(R.string.chiba);
                        searchWord(dicUrl, baiduDicName);
                    }
                    break;
                // Success updates the add buttons in both layouts, since the user may have tapped
                // either one.
                case Success:
                    add_text.setText(R.string.had_add);
                    add_icon.setVisibility(View.GONE);
                    add_text_chinese.setText(R.string.had_add);
                    add_icon_chinese.setVisibility(View.GONE);
                    break;
                case Error:
                    Toast.makeText(DictionaryActivity.this, R.string.add_fail, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onLoad() {
        super.onLoad();
    }
    /**
     * A new page start cancels any pending finish callback, so a redirect chain reports success
     * only once, after its last page.
     */
    private void webViewLoadStart() {
        if (mWebLoadFinishPost != null) {
            mWebLoadFinishPost.removeCallbacks(mWebLoadFinishRunnable);
        }

    }

    private Runnable mWebLoadFinishRunnable = new Runnable() {
        @Override
        public void run() {
            onFirstLoadSuccess();
        }
    };
    /**
     * Debounces page-finished events: each finish cancels the earlier pending runnable and
     * schedules onFirstLoadSuccess 100 ms later, so rapid finishes lead to one call.
     */
    private void webViewLoadFinish(){
        if (mWebLoadFinishPost != null) {
            mWebLoadFinishPost.removeCallbacks(mWebLoadFinishRunnable);
        } else {
            mWebLoadFinishPost = new Handler();
        }

        mWebLoadFinishPost.postDelayed(mWebLoadFinishRunnable, 100);
    }

    /**
     * Keeps every navigation inside this WebView, and removes a page element and debounces load
     * completion after each page finishes.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("WebView", "shouldOverrideUrlLoading");
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e("WebView", "onPageStarted");
                webViewLoadStart();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("WebView", "onPageFinished ");
                // Injected script removes the div at index 37 in document order, and runs after
                // every finished page, including pages reached by following links.
                String javascriptString = "javascript:function setTop(){document.getElementsByTagName(\"div\")[37].remove();}setTop();";
                view.loadUrl(javascriptString);
                super.onPageFinished(view, url);
                webViewLoadFinish();
            }
        }

    /**
     * Back with WebView history steps back and then still finishes the activity. Volume keys
     * adjust the music stream with the system UI and a sound, and are consumed. Any other key
     * finishes the activity and returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_word_detail.canGoBack()) {
            //返回上一页面
            wv_word_detail.goBack();
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            int direction = keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER;
            audioMgr.adjustSuggestedStreamVolume(direction, AudioManager.STREAM_MUSIC,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        } else {
            finish();
            result = false;
        }

        return result;
    }

    private void setVol() {
        if (audioMgr == null) {
            audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * Requests permanent focus on the music stream; the listener does nothing, so focus changes
     * are ignored.
     */
    private void setAudio() {
        audioMgr.requestAudioFocus(new OnAudioFocusChangeListener() {

            @Override
            public void onAudioFocusChange(int focusChange) {

            }
        }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }
    /**
     * Posts ADD_NOTE on a "200" response and NET_ERROR otherwise, attaching the word as obj and
     * arg1 = 1. It needs data to be non-null before it runs.
     */
    private void addNote() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                ParseModel model = AnswerDataManager.addNote(context, data.getId());
                Message msg = handler.obtainMessage();
                if (model != null && model.getCode().equals("200")) {
                    msg.what = ADD_NOTE;
                } else {
                    msg.what = NET_ERROR;
                }
                msg.arg1 = 1;
                msg.obj = word;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Reads the current box text into word before searching, so the field always matches what the
     * user typed.
     */
    private void searchWord() {
        word = edit_search_content.getText().toString().trim();
        searchWord(word);
    }

    /**
     * Hands the word to DictionaryManager and finishes this screen when it is non-empty. The text
     * and selection are set either way, so an empty query leaves the user here with focus moved
     * off the box.
     */
    private void searchWord(String searWord){
        DictionaryManager.getInstance().searchWord(context, searWord);
        if (!Util.isEmpty(searWord)) {
            finish();
        }
        edit_search_content.setText(searWord);
        edit_search_content.setSelection(searWord.length());
        containerBaseLayout.requestFocus();
    }
    /**
     * 选择词典
     */
    private void chooseDic() {
        // Uses isShowPop instead of dicPopupWindow to decide whether to open, because the dismiss
        // listener resets the flag when the popup closes by an outside touch.
        if (!isShowPop) {
            showDicListPopup(dicPopupView);
        } else {
            hideDicListPopup();
        }
    }

    private void hideDicListPopup() {
        if (dicPopupWindow != null) {
            dicPopupWindow.dismiss();
            dicPopupWindow = null;
        }
    }

    /**
     * Duration 0 makes the arrow snap: pointing 180° while the popup is open and back to 0° when
     * it is closed.
     */
    private void setAnimation() {
        if (isShowPop) {
            ObjectAnimator.ofFloat(answer_arrow, "rotation", 0.0F, 180.0F)
                    .setDuration(0)
                    .start();
        } else {
            ObjectAnimator.ofFloat(answer_arrow, "rotation", 180.0F, 0.0F)
                    .setDuration(0)
                    .start();
        }
    }

    private void showDicListPopup(View view) {
        // The popup is 20 px wider than the picker button and drops down below the whole search
        // row.
        int width = llChooseDic.getWidth() + 20;

        dicPopupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);

        dicPopupWindow.setFocusable(true);
        dicPopupWindow.setTouchable(true);
        // A non-null background is required for outside touches to dismiss a PopupWindow on older
        // platform versions.
        dicPopupWindow.setBackgroundDrawable(new ColorDrawable(0x0));
        dicPopupWindow.setOutsideTouchable(true);
        dicPopupWindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        isShowPop = false;
                        setAnimation();
                        // The picker button's listener is restored 100 ms after dismissal, so the
                        // tap that closed the popup by touching outside cannot reopen it right
                        // away.
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                if (msg.what == 1) {
                                    llChooseDic.setOnClickListener(DictionaryActivity.this);
                                }
                            }
                        }.sendEmptyMessageDelayed(1, 100);
                    }

                });
        dicPopupWindow.update();
        dicPopupWindow.showAsDropDown(ll_word_search);
        isShowPop = true;
        setAnimation();
        // While the popup is open the button has no listener; closing happens through outside
        // touch or item selection.
        llChooseDic.setOnClickListener(null);

    }
    private void getDicList() {
        initDicList();
    }

    private void initDicList() {
        DictionaryManager.getInstance().initialGetDictionaryList(mDictionaryManagerCallback);
    }

    /**
     * DictionaryManager may call this off the main thread, so the work is moved to the UI thread.
     * The first update builds the adapter and later ones only refresh it; onDestroy unregisters
     * the callback.
     */
    private DictionaryManager.DictionaryManagerCallback mDictionaryManagerCallback = new DictionaryManager.DictionaryManagerCallback(){
        @Override
        public void onDictionaryDataUpdate() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(dictionaryListAdapter == null) {
                        setDataForDicList(DictionaryManager.getInstance().getDictionaryList());
                    }else {
                        dictionaryListAdapter.notifyDataSetChanged();
                    }
                    updateCurrentSelectDicImage();
                }
            });
        }
    };

    /**
     * The list passed in is the same one the adapter shows, so a clicked position maps straight to
     * its model.
     */
    private void setDataForDicList(final List<DictionaryNewIconModel> dictionaryIconModelList) {
        dictionaryListAdapter = new DictionaryNewListAdapter(context, dictionaryIconModelList);
        lvChooseDic.setAdapter(dictionaryListAdapter);
        lvChooseDic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                DictionaryNewIconModel model = dictionaryIconModelList.get(position);

                updateCurrentSelectDicImage(model);

                DictionaryManager.getInstance().updateCurrentCheckDic(model.name);

                // Choosing a dictionary re-runs the current query through searchWord(), which
                // finishes this screen when the text is non-empty.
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
        DictionaryNewIconModel model = DictionaryManager.getInstance().getCurrentDic();
        updateCurrentSelectDicImage(model);
    }

    /**
     * A decoded icon bitmap on the model is used directly; otherwise the icon URL from model.model
     * is loaded, with ic_dic_new as placeholder.
     */
    private void updateCurrentSelectDicImage(DictionaryNewIconModel model) {
        if(model.dictionaryIcon != null) {
            iv_ic_dic.setImageBitmap(model.dictionaryIcon);
        }else {
            ImageLoadingUtils.getImage(iv_ic_dic, model.model.icon, R.mipmap.ic_dic_new);
        }

    }

    /**
     * Both branches end with a visible cursor; on newer versions the setter is skipped when the
     * cursor is already visible.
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
     * Callback from SearchHistory when a history entry is picked; it puts the text into the box
     * and searches with it.
     */
    @Override
    public void search(String text) {
        edit_search_content.setText(text);
        searchWord();
    }

    /**
     * Exposed to page scripts as "local_obj"; showSource only logs the HTML it is given.
     */
    public class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            Log.e("HTML", "12:====================" + html);
        }
    }

    /**
     * A touch below a focused EditText first tries to hide the keyboard. If the keyboard was
     * actually hidden, the touch is consumed and focus moves to the container; otherwise the event
     * is dispatched normally, with onTouchEvent as the fallback.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = true;
        View v = getCurrentFocus();
        if (isShouldHideInputSpecial(v, ev)) {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                if (imm
                        .hideSoftInputFromWindow(v.getWindowToken(), 0)) {
                    containerBaseLayout.requestFocus();
                    return result;
                }
            }
        }
        if (!getWindow().superDispatchTouchEvent(ev)) {
          result = onTouchEvent(ev);
        }
        return result;
    }

    /**
     * True only when the focused view is an EditText and the touch Y is past its bottom edge in
     * window coordinates. For example, a box at top 100 with height 60 gives bottom 160, so Y 200
     * returns true and Y 150 returns false.
     */
    public boolean isShouldHideInputSpecial(View v, MotionEvent event) {
        boolean result = true;
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
        if (!(event.getY() > bottom)) {
            result = false;
        }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Restores the saved search text each time the screen resumes, replacing whatever the box
     * held.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String text = sp.getString("search_text", "");
        edit_search_content.setText(text);
    }

    /**
     * Sets the shared ConstantParam flag, releases the player so its native resources are freed,
     * and unregisters the DictionaryManager callback so no update reaches a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConstantParam.ANSWER_SLIDE_END_STATUS = true;
        if (player != null) {
            player.release();
            player = null;
        }
        DictionaryManager.getInstance().unregisterCallback(mDictionaryManagerCallback);
    }
}
