/*
 * Shows the user's notebook of saved words as a paged, pull-to-refresh list fetched from the
 * server, with a search box, a dictionary chooser popup and per-word deletion. getNotebookList
 * fetches one page on a worker thread, parses it into a NotebookListModel and posts the list
 * change to handler before sending a message. The handler runs those steps in queue order, so the
 * adapter is refreshed after data already holds the new page. Deletes follow the same
 * thread-then-message path and then reload from page 1. The last search text is kept in
 * MainActivity's preferences, and search history is saved as JSON in the "search_history"
 * preferences. The protected hooks initadapter, DeletAll, initheaderview, Initlistener and
 * initdata are empty here and can be overridden.
 */
package com.weltavia.wheat.fragment;

import android.animation.ObjectAnimator;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.imp.OnOptionDialogClickListener;
import com.weltavia.wheat.model.DictionaryNewIconModel;
import com.weltavia.wheat.model.NotebookListModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.Word;
import com.weltavia.wheat.utils.DialogUtils;
import com.weltavia.wheat.utils.DictionaryManager;
import com.weltavia.wheat.utils.ImageLoadingUtils;
import com.weltavia.wheat.utils.Logger;
import com.weltavia.wheat.utils.SearchHistory;
import com.weltavia.wheat.utils.ToastUtils;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.view.CursorLinearLayout;
import com.weltavia.wheat.view.DeleteTipDialog;
import com.weltavia.wheat.view.LoadingLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class innerreviewfragemtn extends HHBaseDataFragment implements
        NoteBookAdapter.ItemDeleteClick, View.OnClickListener,
        DeleteTipDialog.DeleteListner, SearchHistory.SearchListener, LoadingLayout.OnClickCallbackListener {
    /**
     * Log tag taken from NoteBookFragment's class name, so this fragment's log lines appear under
     * that name.
     */
    private final String TAG = NoteBookFragment.class.getName();

    /**
     * Values for Message.what, read by handler's switch; each worker thread sets exactly one of
     * them before sending.
     */
    protected final int NET_ERROR = 0;
    protected final int GET_ERROR = 1;
    protected final int GET_DATA = 2;
    protected final int GET_NEW = 3;
    /**
     * Shares the value 3 with GET_NEW, so any message with what == 3 is handled by the GET_NEW
     * branch.
     */
    private final int GET_DEFAULT_DATA = 3;
    private final int GET_ANSWER = 4;
    private final int GET_SINGLE_QUESTION_DATA = 5;
    private final int ANSWER_REACH_END = 6;
    private final int SET_AUTO_DELETE_DIC = 7;
    private final int DELETE_FROM_LIST = 8;
    private final int DELETE_ALL = 9;

    /**
     * Request code for NoteBookSubActivity; onActivityResult acts only on this code.
     */
    private static final int REQUEST_HISTORY = 1;
    private final int DIRECTION_LEFT = 0;
    private final int DIRECTION_MIDDLE = 1;
    private final int DIRECTION_RIGHT = 2;

    /**
     * Compared by equals against ParseModel.getCode(); any other code is handled as NET_ERROR.
     */
    private final String CODE_SUCC = "200";

    protected PullToRefreshListView listview;
    View deleteAllView;


    SearchHistory searchHistory;


    private String DIC_DEFAULT_NAME;
    private String DIC_BAIDU_NAME;
    private String DIC_YOUDAO_NAME;
    private String DIC_BING_NAME;
    private String DIC_GOOGLE_NAME;

    private int freshsource = 0;

    protected LoadingLayout loadinglayout;

    LinearLayout listview_contain;
    RelativeLayout bootm_rr_notebook;
    /**
     * Backing list of the NoteBookAdapter. It is created once in initValues and then only changed
     * on the main thread, through handler posts and handler messages.
     */
    public List<Word> data;
    /**
     * Total count shown in tv_total_errornumber. It is set from the server total on each load and
     * lowered by one on each single delete.
     */
    private int errornumber;
    protected TextView tv_total_errornumber;
    private ClipboardManager clipboardManager;
    private NoteBookAdapter adapter;
    /**
     * Word picked in clickdelte; both the confirm button and deleteWord pass it to deleteDic.
     */
    private Word deletword;

    // Add view
    private EditText edit_search_content;
    /**
     * Last trimmed search text, written by searchWord() and by the dictionary chooser.
     */
    private String word;

    private View dicPopupView;
    private PopupWindow dicPopupWindow;
    private LinearLayout ll_word_search;

    private ImageView image_clear_content;

    private LinearLayout llChooseDic;
    private ImageView answer_arrow;
    private ImageView iv_ic_dic;
    private ListView lvChooseDic;

    private ImageView iamge_search_notebook;
    /**
     * Next page to request. It starts at 1, is reset to 1 before every full reload and becomes the
     * loaded page + 1 after GET_DATA.
     */
    private int pageIndex = 1;
    private int pageCount = 0;
    private int visibleCount = 0;

    protected boolean isRefresh = false;

    private NotebookListModel notebookListModel;
    private DeleteTipDialog deleteDialog;

    private String language;

    /**
     * Built with no Looper argument, so it handles messages on the thread that constructs the
     * fragment. Each message first closes any dialog and ends the pull-to-refresh animation, then
     * branches on what, then shows or hides the delete-all button by the size of data.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dismissProgressDialog();
            listview.onRefreshComplete();
            switch (msg.what) {
                case NET_ERROR:
                    // Both failure codes switch the loading layout to its failed state over the
                    // list container.
                    loadinglayout.onLoadFailed(loadinglayout,listview_contain);
                    break;
                case GET_ERROR:
                    loadinglayout.onLoadFailed(loadinglayout,listview_contain);
                    break;
                case GET_DATA: {
                    // The event toast is shown only when the stored flag is_have_activity is true,
                    // an activity is attached and the page model has non-empty event text.
                    boolean isHaveActivity = UserInfoUtils.getUserBooleanInfo(
                            context, "is_have_activity", false);
                    if (isHaveActivity && getActivity() != null &&
                            notebookListModel != null &&
                            !TextUtils.isEmpty(notebookListModel.getEvent_text())) {
                        ToastUtils.getInstance().showToast(getActivity(),
                                notebookListModel.getEvent_text(), true, AnswerDataManager.call,
                                notebookListModel.getRice());
                    }

                    onFirstLoadSuccess();

                    adapter.notifyDataSetChanged();
                    // arg2 carries the page that was requested, so after loading page 2, pageIndex
                    // becomes 3 for the next request.
                    pageIndex = msg.arg2 + 1;
                    // The total arrives as a string; it is parsed for the counter, and the
                    // original string is shown in the label.
                    errornumber = Integer.valueOf(notebookListModel.getTotal());
                    tv_total_errornumber.setText(String.format(
                            getString(R.string.note_book_total_error_count),
                            notebookListModel.getTotal()));
                    break;
                }
                // Same updates as GET_DATA, except that it logs when the flag is off and leaves
                // pageIndex unchanged.
                case GET_NEW: {
                    boolean isHaveActivity = UserInfoUtils.getUserBooleanInfo(
                            context, "is_have_activity", false);
                    if (!isHaveActivity) {
                        Logger.w(TAG, "doForWheat, no activity");
                    } else if (getActivity() != null &&
                            notebookListModel != null &&
                            !TextUtils.isEmpty(notebookListModel.getEvent_text())) {
                        ToastUtils.getInstance().showToast(getActivity(),
                                notebookListModel.getEvent_text(), true, AnswerDataManager.call,
                                notebookListModel.getRice());
                    }

                    onFirstLoadSuccess();

                    adapter.notifyDataSetChanged();
                    errornumber = Integer.valueOf(notebookListModel.getTotal());
                    tv_total_errornumber.setText(String.format(
                            getString(R.string.note_book_total_error_count),
                            notebookListModel.getTotal()));
                    break;
                }
                case DELETE_FROM_LIST:
                    ToastUtils.getInstance().showToast(context, R.string.note_book_remove_success);
                    // msg.obj is the Word that deleteDic sent, so this removes the first element
                    // equal to that Word.
                    data.remove(msg.obj);
                    adapter.notifyDataSetChanged();
                    // The count drops right away, for example from 12 to 11, before the reload
                    // below brings the server total back.
                    errornumber--;
                    tv_total_errornumber.setText(String.format(getString(R.string.note_book_total_error_count),
                            "" + errornumber));
                    // Paging restarts at page 1: the server's pages have moved up by one, so
                    // paging on would skip the word that moved onto a page already listed.
                    pageIndex = 1;
                    getNotebookList();
                    break;

                // Empties the list, scrolls to the top and zeroes the counter, so the next fetch
                // starts again from page 1.
                case DELETE_ALL:
                    ToastUtils.getInstance().showToast(context, R.string.note_book_remove_success);
                    data.clear();
                    adapter.notifyDataSetChanged();
                    listview.setSelection(0);
                    pageIndex = 1;

                    errornumber = 0;
                    tv_total_errornumber.setText(String.format(getString(R.string.note_book_total_error_count),
                            "" + errornumber));
                    deleteAllView.setVisibility(View.GONE);
                    break;
            }

            // Runs after every message, including errors, so the delete-all button matches
            // whatever data holds now.
            if (data.size() == 0) {
                deleteAllView.setVisibility(View.GONE);
            } else {
                deleteAllView.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Wait dialog created by showDialog and closed at the start of every handler message.
     */
    private Dialog dialog;
    /**
     * Search history loaded by initHistoryList, given to SearchHistory when that is created, and
     * written back to preferences in onDestroyView.
     */
    List<String> historyList = new ArrayList<>();
    /**
     * Makes the touch listener act only on the first touch-up in the search box.
     */
    boolean first = true;
    private DictionaryNewListAdapter dictionaryListAdapter;
    /**
     * True while the dictionary popup is shown; the popup's dismiss listener sets it back to
     * false.
     */
    private boolean isShowPop;
    /**
     * Called by DictionaryManager when the dictionary data is ready. The work is moved onto the UI
     * thread: the first call builds the popup's adapter, later calls only refresh it, and each
     * call updates the chooser icon.
     */
    private DictionaryManager.DictionaryManagerCallback mDictionaryManagerCallback = new DictionaryManager.DictionaryManagerCallback() {
        @Override
        public void onDictionaryDataUpdate() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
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

    @Override
    protected void initView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflates the notebook layout and looks up its views; the fragment needs the layout's
        // root to be a CursorLinearLayout (see the cast below).
        View view = View.inflate(context, R.layout.fragment_notebook, null);
        listview = (PullToRefreshListView) getView(view, R.id.list_view);
        loadinglayout = (LoadingLayout) getView(view, R.id.loaddinglayout);
        listview_contain = (LinearLayout) getView(view, R.id.listview_contain);
        bootm_rr_notebook = (RelativeLayout) getView(view, R.id.bootm_rr_notebook);
        language = UserInfoUtils.getUserInfo(context,"language");

        iamge_search_notebook = getView(view, R.id.iamge_search_notebook);
        image_clear_content = (ImageView) getView(view, R.id.image_clear_content);
        image_clear_content.setVisibility(View.GONE);
        deleteAllView = getView(view, R.id.delete_all);
        tv_total_errornumber = (TextView) getView(view, R.id.tv_total_errornumber);

        // Hides the base fragment's header bar, since this layout carries its own search bar.
        topHeaderLayout.setVisibility(View.GONE);

        addViewToContainer(view);

        backBaseTextView.setVisibility(View.INVISIBLE);

        answer_arrow = (ImageView) getView(view, R.id.iv_answer_arrow);
        llChooseDic = (LinearLayout) getView(view, R.id.ll_dic_choose);
        iv_ic_dic = (ImageView) getView(view, R.id.iv_ic_dic);

        // Default dictionary icon, shown until updateCurrentSelectDicImage replaces it.
        Bitmap srcBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_dic_new);

        iv_ic_dic.setImageBitmap(srcBitmap);

        ll_word_search = (LinearLayout) getView(view, R.id.ll_word_search);

        // The popup content is inflated once here and reused by every popup that shwoDicListPopup
        // creates.
        dicPopupView = View.inflate(context, R.layout.layout_choose_dic, null);
        lvChooseDic = (ListView) getView(dicPopupView, R.id.lv_choose_dic);

        edit_search_content = (EditText) getView(view, R.id.edit_search_content);

        // The cast throws ClassCastException unless the root of fragment_notebook is a
        // CursorLinearLayout.
        CursorLinearLayout cursorLinearLayout = (CursorLinearLayout) view;
        cursorLinearLayout.setRectView(edit_search_content);

        // History must be loaded before the first touch in the search box creates SearchHistory
        // with this list.
        initHistoryList();
        deleteAllView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        edit_search_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            // Emptying the box removes "search_text" so onResume does not restore it; the clear
            // icon is shown only while there is text. It needs the host activity to be a
            // MainActivity.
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
        initadapter();
    }

    protected void initadapter() {
    }

    /**
     * Asks for confirmation; the confirm button calls the DeletAll hook and then closes the
     * dialog, and the cancel button only closes it.
     */
    private void showDeleteDialog() {
        DialogUtils.showOptionDialogNoContent(context, getString(R.string.delete_all_content), new OnOptionDialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                DeletAll();
                dialog.dismiss();
            }
        }, new OnOptionDialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        }, true);
    }

    protected void DeletAll() {
    }


    private void deleteAll() {

        // Clears the whole notebook on the server on a worker thread, using the stored tourist_id.
        // On success the wheat action is posted to the main thread for logged-in users and
        // DELETE_ALL is sent; a null model or a non-success code sends NET_ERROR.
        new Thread(new Runnable() {

            @Override
            public void run() {
                ParseModel model = AnswerDataManager.deleteAllNoteBookListWord(
                        context, UserInfoUtils.getUserInfo(getActivity(),
                                "tourist_id"));
                Message msg = handler.obtainMessage();
                if (model != null) {
                    if (model.getCode().equals(CODE_SUCC)) {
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
     * Reload after a failed load: resets paging to page 1 and fetches again.
     */
    @Override
    protected void onReloadData() {
        switchTolist();
        getNotebookList();
    }

    /**
     * Reads a JSON string array stored under "note_history"; an empty or missing value adds
     * nothing. Entries are appended, so each call adds to whatever historyList already holds.
     */
    private void initHistoryList() {
        SharedPreferences sp = getActivity().getSharedPreferences("search_history",
                Context.MODE_PRIVATE);

        String note_book = sp.getString("note_history", "");
        if (!TextUtils.isEmpty(note_book)) {
            Gson gson = new Gson();
            List<String> tempList = gson.fromJson(note_book, new TypeToken<List<String>>() {
            }.getType());
            if (tempList != null) {
                historyList.addAll(tempList);
            }
        }

    }

    protected void initheaderview() {
    }

    /**
     * Must run after adapter exists; initValues creates the adapter before calling this.
     */
    protected void initlistview() {
        listview.setAdapter(adapter);
    }


    @Override
    protected void initListeners() {

        loadinglayout.setonClickCallbackListener(this);

        Initlistener();

        // Data rows start at position 1, so position - 1 indexes data. The start position passed
        // on is one-based.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0 && position <= data.size()) {
                    // 单词详情
                    Intent intent = new Intent(context, NoteBookSubActivity.class);
                    intent.putExtra("DEFAULT_WORD_ID", data.get(position - 1).getWord_id());
                    intent.putExtra("DEFAULT_START_POSITION", position);
                    startActivityForResult(intent, REQUEST_HISTORY);
                }
            }
        });

        // Long-press uses the same one-based position check as the click listener. It opens the
        // dictionary for that word and returns true, which consumes the event so no click follows.
        listview.getRefreshableView().setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(
                            AdapterView<?> parent, View view, int position, long id) {
                        if ((position <= data.size()) && (position > 0)) {
                            if (TryStartToast.isLogin(context)) {
                                AnswerDataManager.doForWheat(getActivity(), "paraphrase-word-long");
                            }
                            searchWordByDefault(data.get(position - 1));
                            return true;
                        }
                        return false;
                    }
                });

        image_clear_content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edit_search_content.setText("");
            }
        });

        edit_search_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                s.toString().trim().length();
            }
        });

        // The caret stays hidden until the first touch, click or focus on the box calls setCursor.
        edit_search_content.setCursorVisible(false);
        edit_search_content.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On the first touch-up the caret is shown and SearchHistory is created lazily
                // over ll_word_search. Returning false lets the EditText still handle the touch.
                if (first) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        first = false;
                        setCursor();
                        if (searchHistory == null) {
                            searchHistory = new SearchHistory(ll_word_search,
                                    historyList, getActivity());

                            searchHistory.setSearchListener(innerreviewfragemtn.this);
                        }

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
                    searchHistory = new SearchHistory(ll_word_search,
                            historyList, getActivity());
                    searchHistory.setSearchListener(innerreviewfragemtn.this);
                }
            }
        });
        llChooseDic.setOnClickListener(this);

        edit_search_content.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is acted on only on key down, so a single key press runs one search and
                // then hides the history popup.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    searchWord();
                    searchHistory.hidePop();
                    return true;
                }
                return false;
            }
        });

        edit_search_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus the soft keyboard is requested for the box and the caret is
                // shown.
                if (hasFocus) {
                    InputMethodManager inputManager = (InputMethodManager) edit_search_content
                            .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(edit_search_content, 0);
                    setCursor();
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

    protected void Initlistener() {
    }

    /**
     * isCursorVisible exists only from API 16, so older devices set the caret visible without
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
     * Saves the word as "search_text" so onResume puts it back in the box, then opens
     * DictionaryActivity for it with netSearch set to false.
     */
    public void searchWordByDefault(Word dic) {
        ((MainActivity) getActivity()).sp.edit().putString("search_text", dic.getWord()).commit();
        Intent intent = new Intent(context, DictionaryActivity.class);
        intent.putExtra("word", dic.getWord());
        intent.putExtra("word_id", dic.getWord_id());
        intent.putExtra("netSearch", false);
        startActivity(intent);
    }

    @Override
    protected void initValues() {
        // Creates data and its adapter before initlistview attaches them, then resets paging and
        // asks for the dictionary list. It also replaces the base "more" area with a share button.
        onFirstLoadSuccess();

        clipboardManager = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
        data = new ArrayList<Word>();

        adapter = new NoteBookAdapter(context, data);
        adapter.setdeleteClickListner(this);

        initlistview();

        switchTolist();
        getDicList();

        moreBaseLayout.removeAllViews();
        View avater = View.inflate(context, R.layout.notebook_fragment_share, null);
        shareView = (ImageView) avater.findViewById(R.id.share);

        shareView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                share();
            }
        });

        moreBaseLayout.addView(avater, 0);
    }

    private void getDicList() {
        initDicList();
    }

    private void share() {
        MyShareSdk.shareInfo(context);
    }

    private void initDicList() {
        DictionaryManager.getInstance().initialGetDictionaryList(mDictionaryManagerCallback);
    }

    /**
     * Stores the trimmed box text in word and searches with it.
     */
    private void searchWord() {
        word = edit_search_content.getText().toString().trim();
        searchWord(word);
    }

    /**
     * Passes the query to DictionaryManager, writes the trimmed text back with the caret at its
     * end, and requests focus for the base container.
     */
    private void searchWord(String searWord) {

        DictionaryManager.getInstance().searchWord(context, searWord);
        edit_search_content.setText(searWord);
        edit_search_content.setSelection(searWord.length());

        containerBaseLayout.requestFocus();
    }

    /**
     * Toggles the popup by isShowPop: shows it when closed, dismisses it when open.
     */
    private void chooseDic() {
        if (!isShowPop) {
            shwoDicListPopup(dicPopupView);
        } else {
            hideDicListPopup();
        }
    }

    /**
     * Dismissing fires the popup's dismiss listener, which resets isShowPop. Clearing the field
     * means the next show builds a new PopupWindow.
     */
    private void hideDicListPopup() {
        if (dicPopupWindow != null) {
            dicPopupWindow.dismiss();
            dicPopupWindow = null;
        }
    }

    /**
     * Zero duration makes the arrow snap: 180 degrees while the popup is open, 0 when it is
     * closed.
     */
    private void setAnimation() {
        if (isShowPop) {
            ObjectAnimator
                    .ofFloat(answer_arrow, "rotation", 0f, 180f)
                    .setDuration(0).start();
        } else {
            ObjectAnimator
                    .ofFloat(answer_arrow, "rotation", 180f, 0f)
                    .setDuration(0).start();
        }
    }

    private void shwoDicListPopup(View popupView) {
        // The popup is 20 px wider than the chooser, for example 220 px for a 200 px chooser.
        int width = llChooseDic.getWidth() + 20;
        dicPopupWindow = new PopupWindow(popupView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a background set, so a tap outside closes the popup
        // and runs the dismiss listener.
        dicPopupWindow.setFocusable(true);
        dicPopupWindow.setTouchable(true);
        dicPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dicPopupWindow.setOutsideTouchable(true);
        dicPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowPop = false;
                setAnimation();

                // Re-enable the chooser click shortly after dismissal so the closing tap does not reopen it
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 1) {
                            llChooseDic.setOnClickListener(innerreviewfragemtn.this);
                        }
                    }
                }.sendEmptyMessageDelayed(1, 100);
            }
        });
        dicPopupWindow.update();
        dicPopupWindow.showAsDropDown(ll_word_search);
        isShowPop = true;
        setAnimation();
        // The chooser's click listener is removed while the popup is open; the dismiss listener
        // restores it 100 ms later.
        llChooseDic.setOnClickListener(null);
    }

    /**
     * Builds the adapter over the manager's list. A tap selects that entry's dictionary, tells
     * DictionaryManager, repeats the search if the box has text, and closes the popup. Positions
     * index the list directly, because this plain ListView has no header rows.
     */
    private void setDataForDicList(final List<DictionaryNewIconModel> dictionaryIconModelList) {
        dictionaryListAdapter = new DictionaryNewListAdapter(context, dictionaryIconModelList);
        lvChooseDic.setAdapter(dictionaryListAdapter);

        lvChooseDic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                DictionaryNewIconModel currentDic = dictionaryIconModelList.get(position);
                updateCurrentSelectDicImage(currentDic);
                DictionaryManager.getInstance().updateCurrentCheckDic(currentDic.name);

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
        // Reads the currently selected dictionary from DictionaryManager and shows its icon.
        DictionaryNewIconModel currentDicInfo = DictionaryManager.getInstance().getCurrentDic();
        updateCurrentSelectDicImage(currentDicInfo);
    }

    private void updateCurrentSelectDicImage(DictionaryNewIconModel currentDicInfo) {
        // Uses the dictionary's cached bitmap when it has one; otherwise the icon is loaded from
        // the model's icon URL, with ic_dic_new as the fallback.
        if (currentDicInfo.dictionaryIcon != null) {
            iv_ic_dic.setImageBitmap(currentDicInfo.dictionaryIcon);
        } else {
            ImageLoadingUtils.getImage(iv_ic_dic,
                    currentDicInfo.model.icon, R.mipmap.ic_dic_new);
        }
    }

    /**
     * Hides the bottom bar and the back text and restarts paging at page 1; a fetch is not started
     * here.
     */
    private void switchTolist() {
        bootm_rr_notebook.setVisibility(View.INVISIBLE);
        backBaseTextView.setVisibility(View.INVISIBLE);
        pageIndex = 1;
    }

    /**
     * Restores the last searched word and reloads from page 1 on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        String searchText = ((MainActivity) getActivity()).sp.getString("search_text", "");
        edit_search_content.setText(searchText);
        MobclickAgent.onPageStart("MainScreen");
        pageIndex = 1;
        getNotebookList();
    }

    /**
     * Pairs with onPageStart in onResume for the analytics page, and closes the popup so it does
     * not stay on screen while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
        hideDicListPopup();
    }

    protected void getNotebookList() {
        // Captures pageIndex once, so a later reset cannot change which page this result is filed
        // under.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final int requestPage = pageIndex;
                ParseModel model = AnswerDataManager.getNoteBookList(context, "" + requestPage);

                Message msg = handler.obtainMessage();
                if (model != null) {
                    if (model.getCode().equals(CODE_SUCC)) {
                        // notebookListModel is written on this worker thread and read by the
                        // handler; pageModel keeps the posted Runnable tied to this page's result.
                        notebookListModel = ModelUtil.getModel(
                                NotebookListModel.class, model.getResult(), false);
                        final NotebookListModel pageModel = notebookListModel;
                        if (pageModel != null) {
                            // Posted before the message below, so the list update runs first. Page
                            // 1 replaces the list; any later page is appended.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (requestPage == 1) {
                                        data.clear();
                                    }
                                    data.addAll(pageModel.getList());
                                }
                            });
                            pageCount = pageModel.getList().size();

                            msg.what = GET_DATA;
                        } else {
                            msg.what = GET_ERROR;
                        }
                    } else {
                        msg.what = NET_ERROR;
                    }
                } else {
                    msg.what = NET_ERROR;
                }

                // arg2 carries the requested page, which GET_DATA uses to work out the next
                // pageIndex.
                msg.arg1 = 0;
                msg.arg2 = requestPage;
                handler.sendMessage(msg);
            }
        }).start();
        // Runs right after the thread starts, without waiting for the fetch to finish.
        initdata(1);
    }

    protected void initdata(int mark) {
    }

    /**
     * Deletes one word on the server by its id and text on a worker thread. The wheat action is
     * triggered from that thread for logged-in users. The Word goes in msg.obj so DELETE_FROM_LIST
     * can remove that exact entry.
     */
    private void deleteDic(final Word deletword) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                ParseModel model = AnswerDataManager.deleteNoteBookListWord(
                        context, deletword.getWord_id(), deletword.getWord());
                Message msg = handler.obtainMessage();
                if (model != null) {
                    if (model.getCode().equals(CODE_SUCC)) {
                        if (TryStartToast.isLogin(context)) {
                            AnswerDataManager.doForWheat(getActivity(), "WrongQuestion-remove");
                        }
                        msg.what = DELETE_FROM_LIST;
                    } else {
                        msg.what = NET_ERROR;
                    }
                } else {
                    msg.what = NET_ERROR;
                }

                msg.arg1 = 1;
                msg.obj = deletword;
                handler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Share button added to the base "more" area in initValues.
     */
    ImageView shareView;

    /**
     * Called by the adapter's delete control. It shows the word inside the confirmation text and
     * keeps it in deletword, which the confirm button passes to deleteDic.
     */
    @Override
    public void clickdelte(Word word) {
        String content = String.format(getString(R.string.note_book_sure_to_delete), word.getWord());
        deletword = word;

        DialogUtils.showOptionDialogNoContent(context, content, new OnOptionDialogClickListener() {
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
     * Measures the adapter's first row with an unspecified spec (0, 0) and returns that single row
     * height; it returns 0 when the list has no adapter.
     */
    public static int getListViewChildrenHeight(ListView listView) {
        int height = 0;
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            View childView = listAdapter.getView(0, null, listView);
            childView.measure(0, 0);
            height = childView.getMeasuredHeight();
        }
        return height;
    }

    @Override
    public void onClick(View v) {
        // Only views without a tag are handled, and only the dictionary chooser has an action.
        if (v.getTag() == null) {
            switch (v.getId()) {
                case R.id.ll_dic_choose:
                    chooseDic();
                    break;
            }
        }
    }

    /**
     * Maker 0 shows the answer-wait text and any other value shows the loading text. The width is
     * the screen width minus 60 dp, and the dialog cannot be cancelled by the user; handler closes
     * it.
     */
    private void showDialog(int maker) {

        dialog = new Dialog(context, R.style.new_answer_dialog);
        View view = View.inflate(context, R.layout.dialog_answer, null);
        TextView tv_answer_dialog_content = HHViewHelper.getViewByID(view,
                R.id.tv_answer_dialog_content);

        if (maker == 0) {
            tv_answer_dialog_content.setText(R.string.new_hint_answer_wait);
        } else {
            tv_answer_dialog_content.setText(R.string.loadding);
        }
        dialog.setContentView(view);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ScreenUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 60);

        dialog.getWindow().setAttributes(params);

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * DeleteTipDialog callback: deletes the word last picked in clickdelte and closes
     * deleteDialog.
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
     * Called by SearchHistory when an entry is picked: puts it in the box and searches it.
     */
    @Override
    public void search(String s) {
        edit_search_content.setText(s);
        searchWord();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Saves the in-memory history as JSON under "note_history", where initHistoryList reads it
        // back.
        SharedPreferences sp = getActivity().getSharedPreferences("search_history",
                Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String his = gson.toJson(historyList);
        sp.edit().putString("note_history", his).commit();

        // Unregistering stops DictionaryManager from calling back into this fragment once its
        // views are gone.
        DictionaryManager.getInstance().unregisterCallback(mDictionaryManagerCallback);
    }

    @Override
    public void onLoadFailedCallback() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + resultCode);
        // For REQUEST_HISTORY, an OK result reloads only when RETURN_IS_CHANGED is true. Any other
        // result code always reloads. Each reload scrolls to the top if there are rows and fetches
        // page 1 again.
        switch (requestCode) {
            case REQUEST_HISTORY:
                if (resultCode == Activity.RESULT_OK) {
                    boolean isChanged = data.getBooleanExtra("RETURN_IS_CHANGED", false);
                    Log.d(TAG, "onActivityResult, isChanged: " + isChanged);
                    if (isChanged) {
                        if (listview.getChildCount() > 0) {
                            listview.setSelection(0);
                        }
                        pageIndex = 1;
                        getNotebookList();
                    }
                } else {
                    if (listview.getChildCount() > 0) {
                        listview.setSelection(0);
                    }
                    pageIndex = 1;
                    getNotebookList();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
