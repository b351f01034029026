/*
 * Shows the user's notebook words as a paged pull-to-refresh list, with a search box and a popup
 * for choosing a dictionary. Fetching a page, deleting one word and clearing the notebook each run
 * AnswerDataManager on a new worker thread. Each worker then sends a Message to the shared
 * handler, which updates data, the adapter, the total label and the loading layout on the UI
 * thread. pageIndex is the shared paging state: reloads set it to 1, loadListData increments it,
 * and each worker reads it when building its request. Search text is kept in MainActivity's sp
 * under "search_text", and search history is saved as JSON in the "search_history" preferences.
 */
package com.weltavia.wheat.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.albetia.hhbaseutils.HHViewHelper;
import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.tools.ScreenUtils;
import com.albetia.utils.ui.frag.HHBaseDataFragment;
import com.weltavia.wheat.R;
import com.weltavia.wheat.ShareSdk.MyShareSdk;
import com.weltavia.wheat.activity.DictionaryActivity;
import com.weltavia.wheat.activity.MainActivity;
import com.weltavia.wheat.activity.NoteBookSubActivity;
import com.weltavia.wheat.adapter.DictionaryNewListAdapter;
import com.weltavia.wheat.adapter.NoteBookAdapter;
import com.weltavia.wheat.adapter.NoteBookAdapter.ItemDeleteClick;
import com.weltavia.wheat.app.WordWheatApplication;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.imp.OnOptionDialogClickListener;
import com.weltavia.wheat.model.DictionaryNewIconModel;
import com.weltavia.wheat.model.NotebookListModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.Word;
import com.weltavia.wheat.utils.DialogUtils;
import com.weltavia.wheat.utils.DictionaryManager;
import com.weltavia.wheat.utils.DictionaryManager.DictionaryManagerCallback;
import com.weltavia.wheat.utils.ImageLoadingUtils;
import com.weltavia.wheat.utils.PullToRefreshListViewUtils;
import com.weltavia.wheat.utils.PullToRefreshListViewUtils.LoadDataListener;
import com.weltavia.wheat.utils.SearchHistory;
import com.weltavia.wheat.utils.SearchHistory.SearchListener;
import com.weltavia.wheat.utils.ToastUtils;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.view.CursorLinearLayout;
import com.weltavia.wheat.view.DeleteTipDialog;
import com.weltavia.wheat.view.LoadingLayout;
import com.weltavia.wheat.view.LoadingLayout.OnClickCallbackListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives callbacks through its interfaces: clickdelte for a row's delete button, deleteWord and
 * hide for the delete dialog, search for a picked history entry, onLoadFailedCallback for the
 * retry button, and loadListData for paging. initListeners uses refreshListViewUtils, which only
 * initlistview creates, so initValues must run before initListeners.
 */
public class NoteBookFragment extends HHBaseDataFragment implements ItemDeleteClick, OnClickListener, DeleteTipDialog.DeleteListner, SearchListener, OnClickCallbackListener, LoadDataListener {

    private final String TAG = NoteBookFragment.class.getName();

    /**
     * Values for Message.what. The handler's switch acts on NET_ERROR, GET_ERROR, GET_DATA,
     * DELETE_FROM_LIST and DELETE_ALL. Every message, whatever its code, still closes dialogs,
     * ends the refresh animation and updates the delete-all button.
     */
    public final int NET_ERROR = 0;
    private final int GET_ERROR = 1, GET_DATA = 2, GET_DEFAULT_DATA = 3,
            GET_ANSWER = 4, GET_SINGLE_QUESTION_DATA = 5, ANSWER_REACH_END = 6,
            SET_AUTO_DELETE_DIC = 7, DELETE_FROM_LIST = 8, DELETE_ALL = 9;

    private final int DIRECTION_LEFT = 0;
    private final int DIRECTION_MIDDLE = 1;
    private final int DIRECTION_RIGHT = 2;
    /**
     * Compared with ParseModel.getCode() to decide whether a server call succeeded; any other
     * code, or a null model, counts as a failure.
     */
    private final String CODE_SUCC = "200";
    protected PullToRefreshListView listView;
    private PullToRefreshListViewUtils refreshListViewUtils;
    /**
     * The same list instance is handed to NoteBookAdapter in initValues, so it is changed only in
     * the handler on the UI thread, and each change is followed by notifyDataSetChanged.
     */
    private List<Word> data = new ArrayList<Word>();  //接受的数据
    private int freshsource = 0;
    /**
     * One-based page number sent to the server; a value of 1 tells the GET_DATA branch to replace
     * the list instead of appending to it.
     */
    public int pageIndex = 1;
    /**
     * Size of the last page fetched. It is written on the worker thread before the message is sent
     * and read by the handler to decide whether more pages may exist.
     */
    private int pageCount = 0;
    private int visibleCount = 0;
    /**
     * Total word count shown in tv_total_errornumber. It is parsed from the server's total on
     * GET_DATA, lowered by one on each single delete and set to 0 on delete-all.
     */
    private int errornumber;
    private NoteBookAdapter adapter;
    protected LoadingLayout loadinglayout;
    private String word;
    private boolean isRefresh = false;
    /**
     * 全部删除的view
     */
    View deleteAllView;

    /**
     * 删除dialog
     */
    private DeleteTipDialog deleteDialog;

    /**
     * 当前选择的删除单词
     */
    private Word deletword;
    /**
     * Blocking dialog created by showDialog; the handler dismisses it when the next worker message
     * arrives.
     */
    private Dialog dialog;

    private ImageView answer_arrow;
    protected TextView tv_total_errornumber;
    /**
     * Written by the worker thread in getNotebookList and read by the handler for the event toast
     * and the total, so it holds the most recently parsed page.
     */
    private NotebookListModel notebookListModel;
    /**
     * Makes the touch listener's setup (cursor plus SearchHistory) run only on the first
     * ACTION_UP.
     */
    boolean first = true;
    /**
     * 背部 搜索框，字典选择区域 view
     */
    RelativeLayout bootm_rr_notebook;
    ImageView shareView;
    LinearLayout listview_contain;
    private EditText edit_search_content;
    /**
     * Loaded from preferences in initView, shared with SearchHistory, and written back as JSON in
     * onDestroyView.
     */
    List<String> historyList = new ArrayList<>();
    private ImageView image_clear_content, iamge_search_notebook;
    SearchHistory searchHistory;
    private LinearLayout ll_word_search, llChooseDic;
    private ImageView iv_ic_dic;
    private ListView lvChooseDic;
    private DictionaryNewListAdapter dictionaryListAdapter;
    private ClipboardManager clipboardManager;
    /**
     * True while the dictionary popup is shown; chooseDic uses it to toggle the popup and
     * setAnimation uses it to choose the arrow angle.
     */
    private boolean isShowPop;
    private String language;
    /**
     * Null whenever the popup is not shown, because hideDicListPopup clears it after dismissing.
     */
    private PopupWindow dicPopupWindow;
    private View dicPopupView;
    private boolean mPageSelectedFlag = false;

    /**
     * DictionaryManager may call this off the UI thread, so the work is posted with runOnUiThread.
     * The first update builds the adapter; later updates only notify it. The selected-dictionary
     * icon is refreshed every time.
     */
    private DictionaryManagerCallback mDictionaryManagerCallback = new DictionaryManagerCallback() {

        @Override
        public void onDictionaryDataUpdate() {

            // When the fragment has no activity, the update is dropped.
            if (NoteBookFragment.this.getActivity() != null) {
                NoteBookFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dictionaryListAdapter == null) {
                            setDataForDicList(DictionaryManager.getInstance().getDictionaryList());
                        } else {
                            dictionaryListAdapter.notifyDataSetChanged();
                        }
                        updateCurrentSelectDicImage();
                    }
                });
            }

        }
    };

    /**
     * Inflates the notebook layout, looks up its views and wires the delete-all button and the
     * search text watcher. Listeners that depend on the adapter and refreshListViewUtils are set
     * later, in initListeners.
     */
    @Override
    protected void initView(LayoutInflater layoutInflater, Bundle savedInstanceState) {
        View view = View.inflate(context, R.layout.fragment_notebook, null);
        language = UserInfoUtils.getUserInfo(getActivity(), "language");
        listView = (PullToRefreshListView) getView(view, R.id.list_view);
        listView.setMode(Mode.BOTH);
        loadinglayout = (LoadingLayout) getView(view, R.id.loaddinglayout);
        listview_contain = (LinearLayout) getView(view, R.id.listview_contain);
        bootm_rr_notebook = (RelativeLayout) getView(view, R.id.bootm_rr_notebook);
        iamge_search_notebook = (ImageView) getView(view, R.id.iamge_search_notebook);
        onFirstLoadSuccess();
        image_clear_content = (ImageView) getView(view, R.id.image_clear_content);
        image_clear_content.setVisibility(View.GONE);
        deleteAllView = (View) getView(view, R.id.delete_all);
        tv_total_errornumber = (TextView) getView(view, R.id.tv_total_errornumber);
        topHeaderLayout.setVisibility(View.GONE);
        addViewToContainer(view);
        backBaseTextView.setVisibility(View.INVISIBLE);
        answer_arrow = (ImageView) getView(view, R.id.iv_answer_arrow);
        llChooseDic = (LinearLayout) getView(view, R.id.ll_dic_choose);
        iv_ic_dic = (ImageView) getView(view, R.id.iv_ic_dic);
        language = UserInfoUtils.getUserInfo(context, "language");
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_dic_new);
        iv_ic_dic.setImageBitmap(bitmap);
        ll_word_search = (LinearLayout) getView(view, R.id.ll_word_search);
        // The popup's content view is inflated once here and reused each time showDicListPopup
        // builds a new PopupWindow.
        dicPopupView = View.inflate(context, R.layout.layout_choose_dic, null);
        lvChooseDic = (ListView) getView(dicPopupView, R.id.lv_choose_dic);
        edit_search_content = (EditText) getView(view, R.id.edit_search_content);
        ((CursorLinearLayout) view).setRectView(edit_search_content);
        initHistoryList();
        // 全部删除
        deleteAllView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showDeleteDialog();
            }
        });

        // When the box becomes empty, "search_text" is removed, so onResume has nothing to
        // restore. The clear icon is shown only while the box has text.
        edit_search_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    ((MainActivity) getActivity()).sp.edit().remove("search_text").commit();
                }
                if (!TextUtils.isEmpty(s.toString())) {
                    image_clear_content.setVisibility(View.VISIBLE);
                } else {
                    image_clear_content.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Asks for confirmation first; only the positive button calls deleteAll, and both buttons
     * dismiss the dialog.
     */
    private void showDeleteDialog() {
        DialogUtils.showOptionDialogNoContent(context, getString(R.string.delete_all_content), new OnOptionDialogClickListener() {

            @Override
            public void onClick(Dialog dialog, View view) {
                deleteAll();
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
     * 清空生词本
     */
    private void deleteAll() {
        // Runs the clear request off the UI thread. On success, the analytics call is posted to
        // the handler before DELETE_ALL is sent, so it runs first on the main looper. Any failure
        // is reported as NET_ERROR.
        new Thread(new Runnable() {

            @Override
            public void run() {
                ParseModel model = AnswerDataManager.deleteAllNoteBookListWord(context, UserInfoUtils.getUserInfo(context, "tourist_id"));
                Message msg = handler.obtainMessage();
                if (model != null && model.getCode().equals(CODE_SUCC)) {
                    msg.what = DELETE_ALL;
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (TryStartToast.isLogin(context)) {
                                AnswerDataManager.doForWheat(getActivity(), "WrongQuestion-removeAll");
                            }
                        }
                    });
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
     * Called for a full reload: returns to page 1, hides the bottom bar and fetches the first page
     * again.
     */
    @Override
    protected void onReloadData() {
        pageIndex = 1;
        switchTolist();
        getNotebookList();
    }

    /**
     * Appends the saved JSON array of strings to historyList. A missing or empty "note_history"
     * value, or a null parse result, leaves the list as it is. Nothing is read when the fragment
     * has no activity.
     */
    private void initHistoryList() {
        if (this.getActivity() != null) {
            SharedPreferences sh = this.getActivity().getSharedPreferences("search_history", Activity.MODE_PRIVATE);
            String dictionaryArray = sh.getString("note_history", "");
            if (!TextUtils.isEmpty(dictionaryArray)) {
                Gson gson = new Gson();
                List<String> savedHistory = gson.fromJson(dictionaryArray, new TypeToken<List<String>>() {
                }.getType());
                if (savedHistory != null) {
                    historyList.addAll(savedHistory);
                }
            }
        }
    }

    /**
     * Sets up pull-down refresh, row click and long-click, and the search box's touch, click, key
     * and focus behaviour, and the search and dictionary buttons.
     */
    @Override
    protected void initListeners() {

        loadinglayout.setonClickCallbackListener(this);
        refreshListViewUtils.setLoadDataListener(this);
        listView.setMode(Mode.BOTH);
        //后台 更新数据
        listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                pageIndex = 1;
                isRefresh = true;
                getNotebookList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions are offset by one: position 1 maps to data index 0, and position 0 or
                // any position past data.size() is not a word row, so it is ignored.
                if (position > data.size() || position <= 0) {
                    return;
                }
                if (TryStartToast.isLogin(context)) {
                    AnswerDataManager.doForWheat(context, "WrongQuestion-redo");
                }
                Intent intent = new Intent(context, NoteBookSubActivity.class);
                intent.putExtra("DEFAULT_WORD_ID", data.get(position - 1).getWord_id());
                intent.putExtra("DEFAULT_START_POSITION", position - 1);
                // REQUEST_HISTORY routes the result to onActivityResult, which may reload page 1.
                startActivityForResult(intent, REQUEST_HISTORY);

            }

        });

        // A long press looks the word up in the dictionary. Returning true consumes the long
        // press, so the row's normal click does not also open NoteBookSubActivity.
        listView.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                if (position > data.size() || position <= 0) {
                    return false;
                }
                if (TryStartToast.isLogin(context)) {
                    AnswerDataManager.doForWheat(getActivity(), "paraphrase-word-long");
                }
                searchWord(data.get(position - 1).getWord());
                return true;
            }
        });

        // Clearing the text fires the first text watcher, which hides this icon and removes
        // "search_text".
        image_clear_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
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
                s.toString().trim().length();
            }
        });

        // The cursor stays hidden until the user touches, clicks or focuses the box; setCursor
        // then shows it.
        edit_search_content.setCursorVisible(false);
        edit_search_content.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the EditText handle the touch itself, so focus and the
                // click listener still run after this setup.
                if (first && event.getAction() == MotionEvent.ACTION_UP) {
                    first = false;
                    setCursor();
                    if (searchHistory == null) {
                        searchHistory = new SearchHistory(ll_word_search, historyList, getActivity());
                        searchHistory.setSearchListener(NoteBookFragment.this);
                    }
                }
                return false;
            }
        });

        // Same lazy creation of SearchHistory as in the touch listener, so either path creates it
        // only once.
        edit_search_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCursor();
                if (searchHistory == null) {
                    searchHistory = new SearchHistory(ll_word_search, historyList, getActivity());
                    searchHistory.setSearchListener(NoteBookFragment.this);
                }

            }
        });


        llChooseDic.setOnClickListener(this);
        edit_search_content.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_DOWN is acted on, so one Enter press runs a single search. Returning
                // true keeps the key from reaching the EditText.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

                    searchWord();
                    searchHistory.hidePop();
                    return true;
                }
                return false;
            }
        });

        edit_search_content.setOnFocusChangeListener(new OnFocusChangeListener() {


            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Gaining focus opens the soft keyboard; losing focus changes nothing.
                if (hasFocus) {
                    InputMethodManager inputManager =
                            (InputMethodManager)
                                    edit_search_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(edit_search_content, 0);

                    setCursor();
                }
            }
        });
        // Logs analytics only for logged-in users, then searches whatever text is in the box.
        iamge_search_notebook.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (TryStartToast.isLogin(context)) {
                    AnswerDataManager.doForWheat(getActivity(), "paraphrase-word");
                }
                searchWord();

            }
        });
    }

    /**
     * isCursorVisible exists only from API 16, so older versions set the cursor visible without
     * checking first.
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
     * Saves the word as "search_text" so onResume restores it, then opens DictionaryActivity with
     * netSearch set to false.
     */
    private void searchWordByDefault(String word) {
        ((MainActivity) getActivity()).sp.edit().putString("search_text", word).commit();
        Intent intent = new Intent(context, DictionaryActivity.class);
        intent.putExtra("word", word);
        intent.putExtra("netSearch", false);
        startActivity(intent);
    }

    /**
     * Builds the adapter over the shared data list and creates refreshListViewUtils through
     * initlistview, then requests the dictionary list. It replaces whatever moreBaseLayout held
     * with a single share button.
     */
    @Override
    protected void initValues() {

        this.clipboardManager = (ClipboardManager) context
                .getSystemService(context.CLIPBOARD_SERVICE);
        adapter = new NoteBookAdapter(this.context, data);
        adapter.setdeleteClickListner(this);
        initlistview();
        switchTolist();
        getDicList();
        moreBaseLayout.removeAllViews();

        View avatarView = View.inflate(context, R.layout.notebook_fragment_share, null);
        shareView = (ImageView) avatarView.findViewById(R.id.share);
        shareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });
        moreBaseLayout.addView(avatarView, 0);
    }

    private void getDicList() {
        initDicList();
    }

    private void share() {
        MyShareSdk.shareInfo(this.context);
    }

    /**
     * The callback gets the list later through onDictionaryDataUpdate; it is unregistered in
     * onDestroyView.
     */
    private void initDicList() {
        DictionaryManager.getInstance().initialGetDictionaryList(mDictionaryManagerCallback);
    }

    /**
     * Stores the trimmed box text in word before searching it, so a box holding only spaces
     * searches an empty string.
     */
    private void searchWord() {
        word = edit_search_content.getText().toString().trim();
        searchWord(word);
    }

    /**
     * Writes the searched word back into the box and puts the caret at its end; the index is valid
     * because it is the length of the text just set. Focus then moves to containerBaseLayout, away
     * from the box.
     */
    private void searchWord(final String searWord) {
        DictionaryManager.getInstance().searchWord(context, searWord);
        edit_search_content.setText(searWord);
        edit_search_content.setSelection(searWord.length());
        containerBaseLayout.requestFocus();
    }

    /**
     * A toggle: one tap on the dictionary area opens the popup and the next closes it.
     */
    private void chooseDic() {
        if (!isShowPop) {
            showDicListPopup(dicPopupView);
        } else {
            hideDicListPopup();
        }
    }

    /**
     * Dismissing fires the popup's OnDismissListener, which resets isShowPop and the arrow.
     * Clearing the field makes later calls do nothing.
     */
    private void hideDicListPopup() {
        if (dicPopupWindow != null) {
            dicPopupWindow.dismiss();
            dicPopupWindow = null;
        }
    }

    /**
     * Duration 0 makes the arrow jump straight to its angle: 180 degrees while the popup is open,
     * 0 when it is closed.
     */
    private void setAnimation() {
        if (isShowPop) {
            ObjectAnimator
                    .ofFloat(answer_arrow, "rotation", 0, 180)
                    .setDuration(0).start();
        } else {
            ObjectAnimator
                    .ofFloat(answer_arrow, "rotation", 180, 0)
                    .setDuration(0).start();
        }
    }


    /**
     * The popup is 20 px wider than llChooseDic, so a 300 px area gives a 320 px popup, and it is
     * anchored below ll_word_search. Being focusable with a transparent background and outside
     * touch lets a tap outside dismiss it. While it is shown, llChooseDic has no click listener,
     * which is restored 100 ms after dismissal, so taps on it in between do nothing.
     */
    private void showDicListPopup(View view) {
        int width = llChooseDic.getWidth() + 20;
        dicPopupWindow = new PopupWindow(view, width, LayoutParams.WRAP_CONTENT);
        dicPopupWindow.setFocusable(true);
        dicPopupWindow.setTouchable(true);
        dicPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dicPopupWindow.setOutsideTouchable(true);
        dicPopupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {

                isShowPop = false;
                setAnimation();
                // This Handler is created inside onDismiss, on the thread that dismisses the
                // popup, and delays restoring the listener by 100 ms.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 1) {
                            llChooseDic.setOnClickListener(NoteBookFragment.this);
                        }
                    }
                }.sendEmptyMessageDelayed(1, 100);
            }
        });
        dicPopupWindow.update();
        dicPopupWindow.showAsDropDown(ll_word_search);
        isShowPop = true;
        setAnimation();
        llChooseDic.setOnClickListener(null);
    }

    /**
     * Creates the adapter once over the given list. Picking a row updates the icon and the current
     * dictionary by name, searches again if the box is not empty, and closes the popup.
     */
    private void setDataForDicList(final List<DictionaryNewIconModel> dictionaryIconModelList) {
        dictionaryListAdapter = new DictionaryNewListAdapter(context, dictionaryIconModelList);
        lvChooseDic.setAdapter(dictionaryListAdapter);
        lvChooseDic.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DictionaryNewIconModel model = dictionaryIconModelList.get(position);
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
     * A cached bitmap on the model is used directly; otherwise the icon is loaded from
     * model.model.icon, with ic_dic_new as the fallback image.
     */
    private void updateCurrentSelectDicImage(DictionaryNewIconModel model) {
        if (model.dictionaryIcon != null) {
            iv_ic_dic.setImageBitmap(model.dictionaryIcon);
        } else {
            ImageLoadingUtils.getImage(iv_ic_dic, model.model.icon, R.mipmap.ic_dic_new);
        }
    }

    /**
     * refreshListViewUtils wraps the same listView, and onLoadDataListener callbacks from it reach
     * loadListData.
     */
    protected void initlistview() {
        listView.setAdapter(adapter);
        refreshListViewUtils = new PullToRefreshListViewUtils(listView);
    }

    protected void initchilddata() {
    }

    /**
     * INVISIBLE hides the bottom bar but keeps its layout space. Resetting pageIndex makes the
     * next fetch replace the list.
     */
    private void switchTolist() {

        bootm_rr_notebook.setVisibility(View.INVISIBLE);
        backBaseTextView.setVisibility(View.INVISIBLE);
        pageIndex = 1;
    }

    /**
     * Restores the saved search text; that setText also runs the text watcher. The loading state
     * is shown only when on page 1, and any open dictionary popup is closed.
     */
    @Override
    public void onResume() {
        super.onResume();

        String text = ((MainActivity) getActivity()).sp.getString("search_text", "");
        edit_search_content.setText(text);
        MobclickAgent.onPageStart("MainScreen");// 统计Activity页面
        hideDicListPopup();
        if (loadinglayout != null && pageIndex == 1)
            loadinglayout.onLoadding(loadinglayout, listview_contain);
    }

    /**
     * Swaps in the caller's context before fetching, so the worker thread and the handler's toasts
     * use that context from here on.
     */
    public void refresh(Context context) {

        this.context = context;
        pageIndex = 1;
        getNotebookList();
        hideDicListPopup();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");

        hideDicListPopup();
    }

    /**
     * 获取生词本列表
     */
    private void getNotebookList() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                ParseModel model = AnswerDataManager.getNoteBookList(context, pageIndex + "");
                Message msg = handler.obtainMessage();
                if (model != null) {
                    if (model.getCode().equals(CODE_SUCC)) {
                        notebookListModel = ModelUtil.getModel(NotebookListModel.class, model.getResult(), false);
                        if (notebookListModel != null) {
                            // The page and its index go to the handler, which updates data on the
                            // UI thread.
                            msg.obj = notebookListModel.getList();
                            msg.arg2 = pageIndex;
                            pageCount = notebookListModel.getList().size();
                            msg.what = GET_DATA;
                        } else {
                            msg.what = NET_ERROR;
                        }
                    } else {
                        msg.what = NET_ERROR;
                    }
                } else {
                    msg.what = NET_ERROR;
                }
                msg.arg1 = 0;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 从生词本中删除一个词
     */
    private void deleteDic(final Word word) {

        new Thread(new Runnable() {

            @Override
            public void run() {

                ParseModel model = AnswerDataManager.deleteNoteBookListWord(context, word.getWord_id(), word.getWord());
                Message msg = handler.obtainMessage();
                if (model != null && model.getCode().equals(CODE_SUCC)) {
                    // Unlike deleteAll, this analytics call runs directly on the worker thread
                    // instead of being posted to the handler.
                    if (TryStartToast.isLogin(context)) {
                        AnswerDataManager.doForWheat(getActivity(), "WrongQuestion-remove");
                    }
                    msg.what = DELETE_FROM_LIST;
                } else {
                    msg.what = NET_ERROR;
                }
                msg.arg1 = 1;
                msg.obj = word;
                handler.sendMessage(msg);

            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages from worker threads can arrive after the view is gone; the work runs only
            // when the fragment is added and the list view still exists.
            if (isAdded() && listView != null) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dismissProgressDialog();
                listView.onRefreshComplete();
                switch (msg.what) {
                    case NET_ERROR:
                        // Restores both pull directions, since an earlier short page may have
                        // limited the list to pull-down only, then shows the failed state with its
                        // retry.
                        listView.setMode(Mode.BOTH);
                        loadinglayout.onLoadFailed(loadinglayout, listview_contain);
                        break;
                    case GET_ERROR:
                        listView.setMode(Mode.BOTH);
                        loadinglayout.onLoadFailed(loadinglayout, listview_contain);
                        break;
                    case GET_DATA:
                        List<Word> pageList = (List<Word>) msg.obj;
                        // Page 1 replaces the list; any later page is appended. For example, page
                        // 2's 25 words follow the first 25.
                        if (msg.arg2 == 1) {
                            data.clear();
                        }
                        data.addAll(pageList);
                        loadinglayout.onLoadSuccess(loadinglayout, listview_contain);
                        boolean isHaveActivity = UserInfoUtils.getUserBooleanInfo(context, "is_have_activity", false);
                        if (isHaveActivity) {
                            if (getActivity() != null && notebookListModel != null
                                    && !TextUtils.isEmpty(notebookListModel.getEvent_text())) {
                                ToastUtils.getInstance().showToast(getActivity(), notebookListModel.getEvent_text(), true, AnswerDataManager.call, notebookListModel.getRice());
                            }
                        }
                        // A page with fewer than 25 words counts as the last one: with 24, paging
                        // stops and only pull-down stays; with exactly 25, another page is
                        // allowed.
                        if (pageCount < 25) {
                            refreshListViewUtils.setLoadDataFlag(false);// 不在加载更多数据
                            listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
                        } else {
                            refreshListViewUtils.setLoadDataFlag(true);// 允许加载更多数据数据
                        }
                        adapter.notifyDataSetChanged();
                        // Scrolls to the top only when the current pageIndex is 1; this reads the
                        // field, not msg.arg2.
                        if (pageIndex == 1) {
                            listView.setSelection(0);
                        }
                        errornumber = Integer.valueOf(notebookListModel.getTotal());
                        // The label shows the server's total string as given, while errornumber
                        // holds the same value as an int for later decrements.
                        tv_total_errornumber.setText(String.format(WordWheatApplication.instance.getString(R.string.note_book_total_error_count), notebookListModel.getTotal()));
                        break;
                    case DELETE_FROM_LIST:
                        ToastUtils.getInstance().showToast(context, R.string.note_book_remove_success);
                        // 删除完成更新列表
                        data.remove(msg.obj);
                        adapter.notifyDataSetChanged();
                        errornumber--;
                        tv_total_errornumber.setText(String.format(getString(R.string.note_book_total_error_count), "" + errornumber));
                        // Page 1 is fetched again: the server's pages have moved up by one, so
                        // paging on would skip the word that moved onto a page already listed.
                        pageIndex = 1;
                        getNotebookList();
                        break;
                    // Clears everything locally without asking the server for a page again; the
                    // count becomes 0 and the delete-all button is hidden.
                    case DELETE_ALL:
                        ToastUtils.getInstance().showToast(context, R.string.note_book_remove_success);
                        // 删除完成更新列表
                        data.clear();
                        adapter.notifyDataSetChanged();
                        listView.setSelection(0);
                        pageIndex = 1;
                        errornumber = 0;
                        tv_total_errornumber.setText(String.format(getString(R.string.note_book_total_error_count), "" + errornumber));
                        deleteAllView.setVisibility(View.GONE);
                        break;
                }
                // Runs after every message, including errors, so the delete-all button stays
                // visible on failure as long as words are still listed.
                if (data.size() == 0) {

                    deleteAllView.setVisibility(View.GONE);
                } else {

                    deleteAllView.setVisibility(View.VISIBLE);

                }
            }
        }
    };

    /**
     * 点击删除弹窗
     */
    @Override
    public void clickdelte(Word word) {

        String tip = String.format(getString(R.string.note_book_sure_to_delete), word.getWord());
        deletword = word;
        DialogUtils.showOptionDialogNoContent(context, tip, new OnOptionDialogClickListener() {

            @Override
            public void onClick(Dialog dialog, View view) {
                deleteDic(deletword);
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
     * Measures only the first item, with unspecified size (measure(0, 0)), so it returns one row's
     * height, not the height of the whole list. It returns 0 when the list has no adapter.
     */
    public static int getListViewChildrenHeight(ListView listView) {
        int measured = 0;
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            View listItem = listAdapter.getView(0, null, listView);
            listItem.measure(0, 0);
            measured = listItem.getMeasuredHeight();
        }
        return measured;
    }

    /**
     * Any view carrying a tag is ignored; among untagged views, only ll_dic_choose does anything,
     * toggling the dictionary popup.
     */
    @Override
    public void onClick(View view) {

        if (view.getTag() != null)
            return;
        switch (view.getId()) {
            case R.id.ll_dic_choose:
                chooseDic();
                break;
        }
    }

    /**
     * Tag 0 shows the waiting text; any other tag shows the loading text. The width is the screen
     * width minus 60 dp, so on a 1080 px screen at density 3 it is about 900 px. The dialog cannot
     * be cancelled by the user and stays until the handler dismisses it.
     */
    private void showDialog(int tag) {
        dialog = new Dialog(context, R.style.new_answer_dialog);
        View view;
        view = View.inflate(context, R.layout.dialog_answer, null);
        TextView tv_dialog_content = (TextView) HHViewHelper.getViewByID(view, R.id.tv_answer_dialog_content);
        if (tag == 0) {
            tv_dialog_content.setText(R.string.new_hint_answer_wait);
        } else {
            tv_dialog_content.setText(R.string.loadding);
        }
        dialog.setContentView(view);
        LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = ScreenUtils.getScreenWidth(context)
                - DensityUtils.dip2px(context, 60);
        dialog.getWindow().setAttributes(attributes);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Request code used when opening NoteBookSubActivity; onActivityResult reloads the list only
     * for this code.
     */
    private final static int REQUEST_HISTORY = 1;

    /**
     * DeleteTipDialog callback: deletes the remembered word and closes deleteDialog.
     */
    @Override
    public void deleteWord() {
        deleteDic(deletword);
        deleteDialog.cancel();
    }

    @Override
    public void hide() {
        deleteDialog.cancel();
    }

    /**
     * Called when a history entry is picked: the text is put in the box first, because searchWord
     * reads it back from there.
     */
    @Override
    public void search(String text) {
        edit_search_content.setText(text);
        searchWord();
    }

    /**
     * Saves historyList as JSON under "note_history" with a synchronous commit, and unregisters
     * the dictionary callback so it cannot act on a destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SharedPreferences sh = getActivity().getSharedPreferences("search_history", Activity.MODE_PRIVATE);
        Gson gson = new Gson();
        String dictionaryArray = gson.toJson(historyList);
        sh.edit().putString("note_history", dictionaryArray).commit();
        DictionaryManager.getInstance().unregisterCallback(mDictionaryManagerCallback);
    }

    /**
     * The Intent parameter hides the data field here. With RESULT_OK, page 1 is reloaded only if
     * RETURN_IS_CHANGED is true; any other result code always reloads. setSelection(0) runs at
     * once, before the new page arrives.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + resultCode);
        boolean isChanged;
        switch (requestCode) {
            case REQUEST_HISTORY:
                //浏览单词
                if (resultCode == Activity.RESULT_OK) {
                    isChanged = data.getBooleanExtra("RETURN_IS_CHANGED", false);
                    if (isChanged) {
                        pageIndex = 1;
                        getNotebookList();
                        listView.setSelection(0);
                    }
                } else {
                    pageIndex = 1;
                    getNotebookList();
                    listView.setSelection(0);
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The loading layout's retry button reloads from page 1.
     */
    @Override
    public void onLoadFailedCallback() {
        onReloadData();
    }

    /**
     * Moves to the next page before fetching; because that page number is not 1, the handler
     * appends its words. After page 1, for example, page 2 is requested.
     */
    @Override
    public void loadListData() {
        pageIndex++;
        getNotebookList();
    }
}
