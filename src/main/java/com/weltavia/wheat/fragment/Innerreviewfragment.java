/*
 * Shows the user's review list in a pull-to-refresh list, fetching pages from AnswerDataManager on
 * background threads and applying the results on the looper thread through handler1. The field num
 * is the page cursor: pull-down, refresh, resume and successful deletes reload page 1 and replace
 * data, while loadListData increments num and appends the next page. A page shorter than 25
 * entries turns further loading off. Deleting a single word goes through a confirm dialog, and
 * both single delete and delete-all run on their own threads and reload page 1 on a successful
 * response code.
 */
package com.weltavia.wheat.fragment;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.weltavia.wheat.R;
import com.weltavia.wheat.adapter.Reviewdataadapter;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.imp.OnOptionDialogClickListener;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.ReviewBean;
import com.weltavia.wheat.model.Word;
import com.weltavia.wheat.utils.DialogUtils;
import com.weltavia.wheat.utils.PullToRefreshListViewUtils;
import com.weltavia.wheat.utils.TryStartToast;

/**
 * 错题页
 * 实现Interface LoadDataListener 自定义错误页上拉刷新接口  LoadDataListener  {@link PullToRefreshListViewUtils}
 */
public class Innerreviewfragment extends innerreviewfragemtn implements
        PullToRefreshListViewUtils.LoadDataListener {
    private Reviewdataadapter adapter;
    private ReviewBean bean;
    private PullToRefreshListViewUtils refreshListViewUtils;
    /**
     * Page cursor, starting at 1; it is passed to getReviewList as a string.
     */
    private int num = 1;
    /**
     * Bound to the looper of the thread that constructs the fragment; every UI update from the
     * worker threads is posted here.
     */
    private Handler handler1 = new Handler();
    private int currentPageCount = 0;//每页的数目

    @Override
    protected void initadapter() {
        adapter = new Reviewdataadapter(getActivity());
    }

    @Override
    protected void Initlistener() {
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // isRefresh keeps a second pull-down from starting another page-1 load while one
                // is running; initdata clears it on both success and failure.
                if (!isRefresh) {
                    isRefresh = true;
                    num = 1;
                    initdata(num);
                    // getNotebookList is empty in this class, so on pull-down only initdata does
                    // any work.
                    getNotebookList();
                }
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

            }
        });

        adapter.setdeleteClickListner(new Reviewdataadapter.ItemDeleteClick() {

            @Override
            public void clickdelte(final Word word, final ReviewBean bean) {
                showDeleteDialog(word);
            }

        });
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 is not a data row here; position n maps to data index n − 1, so the
                // valid positions run from 1 to data.size().
                if (position <= data.size() && position > 0) {
                    // The tracking event is sent only for logged-in users, but the word lookup
                    // runs either way.
                    if (TryStartToast.isLogin(context)) {
                        //埋点添加
                        AnswerDataManager.doForWheat(getActivity(), "paraphrase-word-long");
                    }
                    searchWordByDefault(data.get(position - 1));
                }
            }
        });
    }

    @Override
    protected void initlistview() {
        // Uses the last loaded bean; while nothing has loaded it is null, and the header is left
        // as it is.
        initheaderview(bean);
        listview.setAdapter(adapter);
        refreshListViewUtils = new PullToRefreshListViewUtils(listview);
        // Registers this fragment as the LoadDataListener, whose loadListData and
        // onLoadFailedCallback are implemented below.
        refreshListViewUtils.setLoadDataListener(this);
    }

    /**
     * 初始化错误页顶部信息（错误题目个数和删除按钮）
     *
     * @param review
     */
    protected void initheaderview(ReviewBean review) {
        // A null review leaves the header unchanged. A missing or empty list shows the zero-count
        // text and hides delete-all, with INVISIBLE keeping its space; otherwise the total
        // reported by the bean is shown, not the loaded row count.
        if (review != null) {
            if (null == review || null == review.getList() ||
                    review.getList().size() == 0) {
                tv_total_errornumber.setText(R.string.total_zore);
                deleteAllView.setVisibility(View.INVISIBLE);
            } else {
                tv_total_errornumber
                        .setText(String.format(
                                getString(R.string.note_book_total_error_count),
                                review.getTotal()));
                deleteAllView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 on every resume. The loading overlay appears only while num is still 1:
        // after load-more has advanced num to 3, for example, the list reloads without the
        // overlay, and num is then reset to 1 to match the page-1 load.
        onFirstLoadSuccess();
        initdata(1);
        if (num == 1) {
            loadinglayout.onLoadding(loadinglayout, listview_contain);
        }

        num = 1;
    }

    @Override
    protected void getNotebookList() {
    }

    /**
     * 获取错误页面数据并根据数据更新页面
     *
     * @param page
     */
    @Override
    protected void initdata(int page) {
        // Fetches one page on a new thread and posts the outcome to handler1, where page 1
        // replaces data and later pages append to it. A null response sends GET_ERROR to the base
        // class's handler instead.
        final int p = page;
        new Thread() {
            public void run() {

                final ParseModel mode = AnswerDataManager
                        .getReviewList(context, p +
                                "");

                if (mode == null) {
                    isRefresh = false;
                    Message m = new Message();
                    m.what = GET_ERROR;
                    handler.sendMessage(m);
                } else {
                    final Gson gson = new Gson();
                    try {
                        final ReviewBean reviewbean = gson.fromJson(
                                mode.getResult(), ReviewBean.class);

                        // bean and data are changed only inside this post, on the looper thread,
                        // so the adapter never sees data mutated from the worker thread.
                        handler1.post(new Runnable() {

                            @Override
                            public void run() {
                                bean = reviewbean;
                                if (reviewbean != null) {
                                    final int size = reviewbean.getList() == null ? 0 : reviewbean.getList().size();
                                    if (p == 1) {
                                        data.clear();
                                        if (reviewbean.getList() != null) {
                                            data.addAll(reviewbean.getList());
                                        }
                                    } else if (reviewbean.getList() != null) {
                                        data.addAll(reviewbean.getList());
                                    }

                                    // A page with fewer than 25 rows is treated as the last one:
                                    // load-more is switched off and the list allows only
                                    // pull-down. Example: pages of 25, 25 and 12 stop after the
                                    // third, while an exactly full final page leaves loading on
                                    // until a later request returns fewer rows.
                                    if (size < 25) {
                                        refreshListViewUtils.setLoadDataFlag(false);
                                        listview.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                                    } else {
                                        refreshListViewUtils.setLoadDataFlag(true);
                                    }
                                    currentPageCount = size;
                                    adapter.setdata(data);
                                    // Only a page-1 load scrolls back to the top; appended pages
                                    // keep the current scroll position.
                                    if (p == 1) {
                                        listview.setSelection(0);
                                    }

                                    loadinglayout.onLoadSuccess(loadinglayout,
                                            listview_contain);
                                    initheaderview(reviewbean);
                                } else {
                                    loadinglayout.onLoadFailed(loadinglayout, listview_contain);
                                }
                                // Ends the pull indicator whether or not parsing produced a bean.
                                listview.onRefreshComplete();
                            }
                        });
                        // Cleared on the worker thread right after posting, so a new pull-down may
                        // start before the posted update has run.
                        if (isRefresh) {
                            isRefresh = false;
                        }

                    } catch (Exception e) {
                        // Covers Gson parse errors; the UI side shows the failed state and stops
                        // the refresh indicator.
                        isRefresh = false;
                        handler1.post(new Runnable() {

                            @Override
                            public void run() {
                                loadinglayout.onLoadFailed(loadinglayout, listview_contain);
                                listview.onRefreshComplete();
                            }
                        });
                    }
                }
            }
        }.start();

    }

    @Override
    protected void DeletAll() {
        // Runs the delete-all request on a new thread; super.DeletAll() below runs immediately,
        // before the result arrives.
        new Thread() {
            public void run() {
                if (TryStartToast.isLogin(context)) {
                    //埋点添加
                    AnswerDataManager.doForWheat(context, "NewWord-removeAll");
                }
                final ParseModel mode = AnswerDataManager.deleteAllReviews(context);
                if (mode == null) {
                    // Toast必须在主线程显示
                    handler1.post(new Runnable() {

                        @Override
                        public void run() {
                            // getActivity is checked because the fragment may be detached by the
                            // time the post runs.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.delete_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    handler1.post(new Runnable() {

                        @Override
                        public void run() {
                            // Delete-all counts as successful only for codes starting with "200",
                            // so "201" fails here but would pass the single-delete check, which
                            // accepts any code starting with "2". On success the list reloads from
                            // page 1 through refresh().
                            if (mode.getCode().startsWith("200")) {
                                refresh();
                            } else if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.delete_fail, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });
                }

            }
        }.start();
        super.DeletAll();
    }

    /**
     * Builds the prompt around the word. Confirming sends a tracking event for logged-in users,
     * deletes the word and dismisses the dialog; cancelling only dismisses it.
     */
    private void showDeleteDialog(final Word word) {
        String tip = String.format(getString(R.string.note_book_sure_to_delete),
                word.getWord());
        DialogUtils.showOptionDialogNoContent(context, tip, new OnOptionDialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                if (TryStartToast.isLogin(context)) {
                    //埋点添加
                    AnswerDataManager.doForWheat(context, "NewWord-remove");
                }
                deletitem(word);
                dialog.dismiss();
            }
        }, new OnOptionDialogClickListener() {

            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        }, true);
    }

    private void deletitem(final Word word) {
        new Thread() {
            public void run() {
                // Removes one entry by word id on a new thread. Success reloads page 1 with
                // initdata, while a null response or a failing code shows a toast on the looper
                // thread.
                final ParseModel mode = AnswerDataManager.removeFromReviewList(context,
                        word.getWord_id());
                if (mode == null) {
                    // Toast必须在主线程显示
                    handler1.post(new Runnable() {

                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.delete_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    handler1.post(new Runnable() {

                        @Override
                        public void run() {
                            if (mode.getCode().startsWith("2")) {
                                initdata(1);
                            } else if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.delete_fail, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Both the reload and the failure retry restart from page 1.
     */
    @Override
    protected void onReloadData() {
        initdata(1);
    }

    @Override
    public void onLoadFailedCallback() {
        initdata(1);
    }

    @Override
    public void loadListData() {
        // Load-more advances the page cursor first and then appends that page's rows to data.
        num++;
        initdata(num);
    }

    /**
     * Resets to page 1 and reloads, replacing the current rows.
     */
    public void refresh() {
        num = 1;
        initdata(num);
    }
}
