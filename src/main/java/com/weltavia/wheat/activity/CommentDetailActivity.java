/*
 * Shows one comment with its hot replies, paged replies and praising users, and lets the viewer
 * praise or unpraise it, delete it, reply to it or to a reply, and pick emoji from a panel. Each
 * network call runs on its own worker thread. The thread posts a Message whose what says success
 * or failure and whose arg1 names the action, and the main-thread handler updates the shared lists
 * and the adapter from it. A full load rebuilds the header and the adapter. Page loads use
 * pageIndex and pageCount to append replies, and a pull-to-refresh clears the list first. The
 * reply draft is saved when the screen is destroyed and restored when it is built.
 */
package com.weltavia.wheat.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewStateUtils;
import com.github.jdsjlzx.util.RecyclerViewUtils;
import com.github.jdsjlzx.view.LoadingFooter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.albetia.utils.tools.DensityUtils;
import com.weltavia.wheat.R;
import com.weltavia.wheat.ShareSdk.MyShareSdk;
import com.weltavia.wheat.adapter.CommentDetailAdapter;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.data.MusicDataManager;
import com.weltavia.wheat.fragment.FaceViewFragment;
import com.weltavia.wheat.imp.OnOptionDialogClickListener;
import com.weltavia.wheat.model.CommentDetailModel;
import com.weltavia.wheat.model.CommentDetailReplyModel;
import com.weltavia.wheat.model.CommentReplyItemModel;
import com.weltavia.wheat.model.CommentReplyModel;
import com.weltavia.wheat.model.MyGsonBuilder;
import com.weltavia.wheat.model.PariseUsersModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.utils.DialogUtils;
import com.weltavia.wheat.utils.ImageLoaderUtils;
import com.weltavia.wheat.utils.Logger;
import com.weltavia.wheat.utils.ToastUtils;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.view.RoundImageView;
import com.weltavia.wheat.view.SwipeBackActivity;
import com.weltavia.wheat.view.wheelview.DensityUtil;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 评论详情
 */
public class CommentDetailActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Tag passed to Logger when the "is_have_activity" flag is off during a full load.
     */
    private final String TAG = CommentDetailActivity.class.getName();
    /**
     * When source equals this value, every request uses the record endpoints and praise updates
     * match list items by comment_id instead of id.
     */
    public static final int RECORD_SOURCE = 1;
    /**
     * Read from the "source" intent extra in initwid, with 0 as the default, and copied to the
     * adapter after each full load.
     */
    int source = 0;

    /**
     * Message codes shared by both handlers: NET_ERROR is handled only by hander, GET_ERROR and
     * GET_DELETE_TIMEOUT_ERROR only by handler, and GET_DATA by both, with a different meaning of
     * arg1 in each.
     */
    private final int NET_ERROR = 0;
    private final int GET_ERROR = 1;
    private final int GET_DATA = 2;
    private final int GET_DELETE_TIMEOUT_ERROR = 4;

    /**
     * Bottom bar of the inflated activity_comment layout, looked up in initView.
     */
    private LinearLayout bootom_ll_commentdetail;
    /**
     * ListView
     **/
    LRecyclerView lv_commentdetail_list;
    /**
     * adapter
     **/
    LRecyclerViewAdapter adapter;
    /**
     * 底部加载更多视图
     **/
    private View footview;

    /**
     * Send button and emoji toggle. onClick matches the send button by view id and the toggle by
     * reference.
     */
    TextView sendTv;
    ImageView changeIv;

    /**
     * Reply input. Its hint names who the next reply goes to, and its text is saved as a draft in
     * onDestroy and restored in initwid.
     */
    private EditText tv_comment_write_comment;
    /**
     * Delete label added to the title bar. initwid shows it when cuserid matches the logged-in
     * user or tourist ID, and a full load hides it again when the loaded comment's user_id differs
     * from the logged-in user ID.
     */
    private TextView tv_write_back; //删除
    private ImageView iv_comment_parise_image;
    /**
     * Loading label inside footview. It is shown when a refresh or bottom load starts, and handler
     * hides it at the end of every message it processes.
     */
    private TextView tv_answer_loding;
    private LayoutInflater inflater;
    private int pid = 0;
    /**
     * Set by a pull-to-refresh so that the next page result replaces the reply list instead of
     * being appended to it.
     */
    private Boolean isRefresh = false;

    /**
     * Model of the last reply page, parsed on the worker thread in getChildrenCommentDeatil.
     */
    private CommentReplyModel childrenmodel;
    /**
     * Parsed comment detail. It is written on the worker thread before the GET_DATA message is
     * sent and read by handler when arg1 is 0.
     */
    private CommentReplyItemModel comment;

    /**
     * Record id from the "record_id" extra. commitComment sends it only for record-source replies.
     */
    private String recordId;


    private CommentDetailAdapter detailAdapter; //  推荐/对比/最新评论 adapter
    /**
     * Author id of the comment from the "cuserid" extra. initwid strips a leading '-' before
     * comparing it with the current user.
     */
    private String cuserid;
    /**
     * Comment id from the "pid" extra. It is the target of the detail fetch, of the header praise
     * toggle and of the whole-comment delete.
     */
    private String id = null;

    private String username;
    /**
     * 下一次加载的页码
     **/
    private int pageIndex = 2;

    /**
     * 本次加载的条数
     **/
    private int pageCount = 0;

    private int visibleCount = 0;


    /**
     * ====	处理更新UI==================================================================
     **/
    private boolean isNeedRefreshData = false;


    /**
     * Created as a field of the activity with no Looper argument, so it runs its messages on the
     * thread that built the activity. It applies the results of the detail, page, delete and
     * praise requests.
     */
    Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // adapter stays null until the first successful full load, so the pull-to-refresh
            // indicator is only stopped after the list has been set up.
            if (adapter != null) {
                lv_commentdetail_list.refreshComplete();
            }
            // GET_DATA branches on arg1: 0 full load, 1 page load, 2 delete and close, 3 delete
            // one reply, 4 praise, 6 remove praise. A failure arrives as GET_ERROR and shows a
            // toast. A failed page load also returns the footer to Normal.
            switch (msg.what) {
                case GET_ERROR:
                    ToastUtils.getInstance().showToast(context, R.string.net_error);
                    if (msg.arg1 == 1) {
                        RecyclerViewStateUtils.setFooterViewState(lv_commentdetail_list, LoadingFooter.State.Normal);
                    }
                    break;
                case GET_DATA:
                    // Refills the three lists in place, so the adapter built below, or an earlier
                    // one, sees the new data.
                    if (msg.arg1 == 0) {
                        mAllCommentDataList.clear();
                        mAllCommentDataList.addAll(comment.getChildren().getList());
                        mHotCommentDataList.clear();
                        mHotCommentDataList.addAll(comment.getHot_reply_list());
                        mPariseDataList.clear();
                        mPariseDataList.addAll(comment.getParise_user_list());
                        //自定义活动 评论详情
                        onFirstLoadSuccess();
                        // With the "is_have_activity" flag on and a non-empty event text, the text
                        // is shown as a special toast together with the comment's rice value.
                        boolean isHaveActivity = UserInfoUtils.getUserBooleanInfo(context, "is_have_activity", false);
                        if (!isHaveActivity)
                            Logger.w(TAG, "doForWheat, no activity");
                        else {
                            if(comment != null && !TextUtils.isEmpty(comment.getEvent_text()))
                                ToastUtils.getInstance().showToast(CommentDetailActivity.this, comment.getEvent_text(), true, AnswerDataManager.call, comment.getRice());
                        }
                        // This check compares only with the logged-in user ID, not with the
                        // tourist ID used in initwid.
                        if (!comment.getUser_id().equals(UserInfoUtils.getUserID(context))) {
                            tv_write_back.setVisibility(View.GONE);
                        }
                        // The header copies the loaded fields, but its id is the intent "pid". The
                        // header praise toggle and the id match in praise results therefore use
                        // the same id the detail was fetched with.
                        CommentDetailModel headerModel = new CommentDetailModel();
                        headerModel.setCreated(comment.getCreated());
                        headerModel.setUser_info(comment.getUser_info());
                        headerModel.setUser_id(comment.getUser_id());
                        headerModel.setContent(comment.getContent());
                        headerModel.setParise_num(comment.getParise_num());
                        headerModel.setUser_parised(comment.getUser_parised());
                        headerModel.setId(id);
                        mHeaderComment = headerModel;
                        // "1" marks a comment the current user has already praised. Any other
                        // value shows the plain icon.
                        if (comment.getUser_parised().equals("1")) {
                            iv_comment_parise_image.setImageResource(R.mipmap.icon_parise_white_parised);
                        } else {
                            iv_comment_parise_image.setImageResource(R.mipmap.icon_parise_white);
                        }
                        // initListViewAdapter builds a new adapter on every full load, so the
                        // header model just built reaches the list.
                        initListViewAdapter(); //初始化ListView的Adapter
                        // The list now holds page 1 again (a reload after a like or a reply), so the
                        // next bottom load asks for page 2.
                        pageIndex = 2;
                        detailAdapter.source = source;
                        adapter.notifyDataSetChanged();
                        lv_commentdetail_list.smoothScrollToPosition(0);
                        // A full load makes the main comment the reply target again. The hint
                        // shows its author, and commitId is reset to id.
                        tv_comment_write_comment.setHint(getString(R.string.comment_reply) + " " + mHeaderComment.getUser_info().getNickname() + ":");
                        commitId = id;
                    } else if (msg.arg1 == 1) {
                        // arg1 1 is a page from getChildrenCommentDeatil, with the reply list in
                        // msg.obj.
                        if (isRefresh) {
                            mAllCommentDataList.clear();
                        }
                        isRefresh = false;
                        mAllCommentDataList.addAll((List<CommentDetailReplyModel>) msg.obj);
                        // pageIndex only moves on when the page held replies. For example, after a
                        // refresh sets it to 1, a page of 10 makes it 2, while an empty page
                        // leaves it at 1 and the same page is asked for again.
                        if (pageCount > 0) {
                            //每次成功加载后pageIndex +1
                            pageIndex = pageIndex + 1;
                        }
                        // A short page (fewer than 10) ends paging only once the adapter holds
                        // more than 10 items. For example, 7 new replies with 25 items shown gives
                        // TheEnd, while 7 with 8 shown keeps the footer at Normal.
                        if (pageCount < 10 && adapter.getItemCount() > 10) {
                            RecyclerViewStateUtils.setFooterViewState(lv_commentdetail_list, LoadingFooter.State.TheEnd);
                        } else {
                            RecyclerViewStateUtils.setFooterViewState(lv_commentdetail_list, LoadingFooter.State.Normal);
                        }
                        adapter.notifyDataSetChanged();

                    } else if (msg.arg1 == 2) {
                        // arg1 2 follows a successful delete of the whole comment: the caller gets
                        // RESULT_OK, the saved input is cleared and the screen closes.
                        setResult(RESULT_OK);
                        clearLastComment();
                        finish();
                    } else if (msg.arg1 == 3) {
                        // arg1 3 removes the first reply with the deleted id from each list. Each
                        // loop breaks right after the removal, so the index shift it causes is
                        // never used.
                        String id = msg.getData().getString("id");
                        for (int i = 0; i < mAllCommentDataList.size(); i++) {
                            if (id.equals(mAllCommentDataList.get(i).getId())) {
                                CommentDetailReplyModel temp = mAllCommentDataList.get(i);
                                mAllCommentDataList.remove(temp);
                                break;
                            }
                        }
                        for (int i = 0; i < mHotCommentDataList.size(); i++) {
                            if (id.equals(mHotCommentDataList.get(i).getId())) {
                                CommentDetailReplyModel temp = mHotCommentDataList.get(i);
                                mHotCommentDataList.remove(temp);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else if (msg.arg1 == 4) {
                        // arg1 4 follows a successful praise. The id in the bundle is the one sent
                        // to pariseCommentDetail.
                        String id = msg.getData().getString("id");
                        ToastUtils.getInstance().showToast(context, R.string.comment_parise_success);
                        if (TryStartToast.isLogin(context)){
                            AnswerDataManager.doForWheat(CommentDetailActivity.this, "Comment-parise");
                        }
                        //更新list
                        for (int i = 0; i < mAllCommentDataList.size(); i++) {
                            if ((source != RECORD_SOURCE && id.equals(mAllCommentDataList.get(i).getId()))
                                    || (source == RECORD_SOURCE && id.equals(mAllCommentDataList.get(i).getComment_id()))) {
                                CommentDetailReplyModel temp = mAllCommentDataList.get(i);
                                // Praise counts are stored as strings, so each count is parsed,
                                // incremented and written back. For example, "4" becomes "5".
                                temp.setParise_num(String.valueOf(Integer.parseInt(temp.getParise_num()) + 1));
                                temp.setUser_parised("1");
                                break;
                            }
                        }
                        for (int i = 0; i < mHotCommentDataList.size(); i++) {
                            if ((source != RECORD_SOURCE && id.equals(mHotCommentDataList.get(i).getId()))
                                    || (source == RECORD_SOURCE && id.equals(mHotCommentDataList.get(i).getComment_id()))) {
                                CommentDetailReplyModel temp = mHotCommentDataList.get(i);
                                temp.setParise_num(String.valueOf(Integer.parseInt(temp.getParise_num()) + 1));
                                temp.setUser_parised("1");
                                break;
                            }
                        }
                        // Only a praise of the main comment changes the header and the bottom
                        // icon, and marks the data as changed for the caller.
                        if (id.equals(mHeaderComment.getId())) {
                            mHeaderComment.setParise_num(String.valueOf(Integer.parseInt(mHeaderComment.getParise_num()) + 1));
                            mHeaderComment.setUser_parised("1");
                            iv_comment_parise_image.setImageResource(R.mipmap.icon_parise_white_parised);
                            // Makes the back button, back press and swipe-back return RESULT_OK to
                            // the caller.
                            isNeedRefreshData = true;
                        }
                        // The lists are updated on the spot and then the detail is fetched again,
                        // so the server's counts replace the local ones.
                        adapter.notifyDataSetChanged();
                        //更新当前数据
                        getCommentDetail();
                    } else if (msg.arg1 == 6) {
                        // arg1 6 mirrors arg1 4 for a removed praise: counts go down by one and
                        // user_parised becomes "0".
                        String id = msg.getData().getString("id");
                        ToastUtils.getInstance().showToast(context, R.string.comment_remove_parise_success);
                        //更新list
                        for (int i = 0; i < mAllCommentDataList.size(); i++) {
                            if ((source != RECORD_SOURCE && id.equals(mAllCommentDataList.get(i).getId()))
                                    || (source == RECORD_SOURCE && id.equals(mAllCommentDataList.get(i).getComment_id()))) {
                                CommentDetailReplyModel temp = mAllCommentDataList.get(i);
                                // For example, a count of "5" becomes "4" after the praise is
                                // removed.
                                temp.setParise_num(String.valueOf(Integer.parseInt(temp.getParise_num()) - 1));
                                temp.setUser_parised("0");
                                break;
                            }
                        }
                        for (int i = 0; i < mHotCommentDataList.size(); i++) {
                            if ((source != RECORD_SOURCE&& id.equals(mHotCommentDataList.get(i).getId()))
                                    || (source == RECORD_SOURCE && id.equals(mHotCommentDataList.get(i).getComment_id()))) {
                                CommentDetailReplyModel temp = mHotCommentDataList.get(i);
                                temp.setParise_num(String.valueOf(Integer.parseInt(temp.getParise_num()) - 1));
                                temp.setUser_parised("0");
                                break;
                            }
                        }
                        if (id.equals(mHeaderComment.getId())) {
                            mHeaderComment.setParise_num(String.valueOf(Integer.parseInt(mHeaderComment.getParise_num()) - 1));
                            mHeaderComment.setUser_parised("0");
                            iv_comment_parise_image.setImageResource(R.mipmap.icon_parise_white);
                            isNeedRefreshData = true;
                        }
                        adapter.notifyDataSetChanged();
                        //更新当前数据
                        getCommentDetail();
                    }
                    break;
                // Sent by deleteCommentDetail when the server answers with code "400".
                case GET_DELETE_TIMEOUT_ERROR:
                    ToastUtils.getInstance().showToast(context, R.string.delete_timeout_error);
                    break;
            }
            // Runs after every message, whatever its outcome.
            tv_answer_loding.setVisibility(View.GONE);
        }

    };

    /**
     * Builds the body from activity_comment inside the base container, adds the delete label to
     * the title bar, and sets up the emoji panel, the focus and touch hooks and the default reply
     * target.
     */
    @Override
    protected void initView() {
        super.initView();
        // Clears the "last_input_comment" value when the screen is built.
        clearLastComment();
        titleBaseTextView.setText(getString(R.string.comment_detail_title));
        View view = View.inflate(context, R.layout.activity_comment, null);
        bootom_ll_commentdetail = (LinearLayout) getView(view, R.id.bootom_ll_commentdetail);
        lv_commentdetail_list = (LRecyclerView) getView(view, R.id.lv_commentdetail_list);
        tv_comment_parise = (TextView) getView(view, R.id.tv_comment_parise);
        iv_comment_share = (ImageView) getView(view, R.id.iv_comment_share);
        iv_comment_parise_image = (ImageView) getView(view, R.id.iv_comment_parise_image);
        tv_comment_write_comment = (EditText) getView(view, R.id.tv_comment_write_comment);
        baseView = findViewById(R.id.ll_base_parent);
        containerBaseLayout.addView(view);
        // The delete label is created in code with 10 dp of right padding converted to pixels,
        // then inserted at position 1 of the title bar's extra area.
        tv_write_back = new TextView(context);
        tv_write_back.setText(R.string.comment_item_delete);
        tv_write_back.setTextColor(getResources().getColor(R.color.default_green_title));
        tv_write_back.setPadding(0, 0, DensityUtils.dip2px(context, 10), 0);
        tv_write_back.setTextSize(18);

        tv_write_back.setVisibility(View.GONE);
        tv_write_back.setOnClickListener(this);
        moreBaseLayout.addView(tv_write_back, 1);

        moreBaseTextView.setVisibility(View.GONE);

        //表情展示区
        sendTv = (TextView) view.findViewById(R.id.send);
        changeIv = (ImageView) view.findViewById(R.id.emotion);
        faceContainer = view.findViewById(R.id.face_ll);
        sendTv.setOnClickListener(this);
        changeIv.setOnClickListener(this);
        // The fragment is bound to the reply input, so the emoji picked in it go into that field.
        // It lives in face_ll, which starts hidden.
        FaceViewFragment faceViewFragment = FaceViewFragment.newInstance(tv_comment_write_comment);
        faceViewFragment.setEdittv(tv_comment_write_comment);
        getSupportFragmentManager().beginTransaction().add(R.id.face_ll, faceViewFragment).commit();

        faceContainer.setVisibility(View.GONE);

        // Focusing the input hides the emoji panel. lockHigh and unLockHigh keep the list from
        // changing height while the panel goes away.
        tv_comment_write_comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    lockHigh();
                    faceContainer.setVisibility(View.GONE);
                    unLockHigh();
                }
            }
        });

        // Touching the list hides the emoji panel. Returning false leaves the touch to the list,
        // so scrolling still works.
        lv_commentdetail_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (faceContainer.getVisibility() == View.VISIBLE) {
                    faceContainer.setVisibility(View.GONE);
                }
                return false;
            }
        });

        // Replies go to the opened comment until a list item or a full load changes commitId.
        commitId = getIntent().getStringExtra("pid");
    }

    /**
     * Delegates to initwid, which reads the extras and starts the first detail request.
     */
    @Override
    protected void initValues() {
        initwid();
    }

    /**
     * Requests the comment detail again each time the base class calls onLoad.
     */
    @Override
    protected void onLoad() {
        super.onLoad();
        getCommentDetail();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * 初始化部分控件
     */
    private void initwid() {
        // All later requests use these extras. The "pid" extra becomes both id and the default
        // commitId.
        cuserid = getIntent().getStringExtra("cuserid");
        recordId = getIntent().getStringExtra("record_id");
        id = getIntent().getStringExtra("pid");
        username = getIntent().getStringExtra("username");
        source = getIntent().getIntExtra("source", 0);

        // Replaces the label text set in initView. The label stays hidden unless the owner check
        // below shows it.
        tv_write_back.setText(R.string.notebook_item_delete);
        tv_write_back.setVisibility(View.GONE);
        // replace removes every '-', not only the first. For example, "-123" becomes "123".
        if (cuserid.startsWith("-")) {
            cuserid = cuserid.replace("-", "");
        }
        // A logged-in viewer is matched by user ID and a guest by tourist ID. Only the owner of
        // the comment sees the delete label.
        if (TryStartToast.isLogin(context)) {
            if (!cuserid.equals(UserInfoUtils.getUserID(context))) {
            } else {
                tv_write_back.setVisibility(View.VISIBLE);
            }
        } else {
            if (!cuserid.equals(TryStartToast.getTouristId(this))) {
            } else {
                tv_write_back.setVisibility(View.VISIBLE);
            }
        }
        // The lists must exist before the first full load, because handler clears them and refills
        // them in place.
        mAllCommentDataList = new ArrayList<>();
        mHotCommentDataList = new ArrayList<>();
        mPariseDataList = new ArrayList<>();

        tv_comment_parise.setOnClickListener(this);
        iv_comment_share.setOnClickListener(this);
        iv_comment_parise_image.setOnClickListener(this);


        inflater = LayoutInflater.from(this);
        // Of this footer layout only its loading label is used, as tv_answer_loding.
        footview = inflater.inflate(R.layout.item_myfooter, null);
        tv_answer_loding = (TextView) footview.findViewById(R.id.tv_answer_loding);

        getCommentDetail();

        // The title back button acts like onBackPressed: it returns RESULT_OK when a praise or
        // edit changed data, clears the saved input and closes the screen.
        backBaseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNeedRefreshData) {
                    setResult(RESULT_OK);
                }
                clearLastComment();
                finish();
            }
        });

        // Restores the draft that onDestroy saved under "detail_content" in the "config"
        // preferences, and puts the cursor after the text.
        String content = getSharedPreferences("config", MODE_PRIVATE).getString("detail_content", "");
        if (!TextUtils.isEmpty(content)) {
            tv_comment_write_comment.setText(content);
            tv_comment_write_comment.setSelection(content.length());
        }

        //添加列表的滚动事件
        lv_commentdetail_list.setLScrollListener(new LRecyclerView.LScrollListener() {
            // A pull-to-refresh asks for page 1 and sets isRefresh, so handler clears the reply
            // list before adding that page.
            @Override
            public void onRefresh() {
                //刷新时
                isRefresh = true;
                pageIndex = 1;
                tv_answer_loding.setVisibility(View.VISIBLE);
                getChildrenCommentDeatil();
            }

            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }

            // Loads only when the footer is Normal. Setting it to Loading right away blocks repeat
            // loads until handler sets it back to Normal or TheEnd.
            @Override
            public void onBottom() {
                //到底部自动加载
                if (RecyclerViewStateUtils.getFooterViewState(lv_commentdetail_list) == LoadingFooter.State.Normal) {
                    RecyclerViewStateUtils.setFooterViewState(lv_commentdetail_list, LoadingFooter.State.Loading);
                    isRefresh = false;
                    tv_answer_loding.setVisibility(View.VISIBLE);
                    getChildrenCommentDeatil();
                }
            }

            @Override
            public void onScrolled(int distanceX, int distanceY) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 显示评论内容
     */
    private void initListViewAdapter() {
        // The adapter keeps references to these three lists. The handler refills them in place
        // with clear and addAll, so assigning new list objects would cut them off from the
        // adapter.
        detailAdapter = new CommentDetailAdapter(this, mHeaderComment, mAllCommentDataList, mHotCommentDataList, mPariseDataList);
        // Wraps the comment adapter in the library adapter that adds pull-to-refresh and footer
        // support. The wrapper is what handler notifies.
        adapter = new LRecyclerViewAdapter(this, detailAdapter);
        lv_commentdetail_list.setAdapter(adapter);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        lv_commentdetail_list.setLayoutManager(mLayoutManager);

        lv_commentdetail_list.setRefreshProgressStyle(22);
        lv_commentdetail_list.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        // The LoadingFooter is the view whose Normal, Loading and TheEnd states handler and
        // onBottom switch through RecyclerViewStateUtils.
        View footer = new LoadingFooter(this);

        RecyclerViewUtils.setFooterView(lv_commentdetail_list, footer);

        // Item clicks are routed by view type: 1 opens the praise user list, 0 (the header) and 3
        // or 5 (replies) make that item the reply target.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (detailAdapter.getItemViewType(position) == 1) {
                    // 点赞列表
                    Intent it = new Intent(context, CommentPariseListActivity.class);
                    // The cast works because mPariseDataList is created as an ArrayList in
                    // initwid.
                    it.putExtra("parise_list", (Serializable) mPariseDataList);
                    context.startActivity(it);
                } else if (detailAdapter.getItemViewType(position) == 0) {
                    // 评论回复
                    CommentDetailModel beanHeader = (CommentDetailModel) detailAdapter.getItem(position);
                    // A header whose author has no nickname gets a hint for guest users instead.
                    if (beanHeader.getUser_info().getNickname() == null || "".equals(beanHeader.getUser_info().getNickname())) {
                        tv_comment_write_comment.setHint(R.string.comment_tourist);
                    } else {
                        tv_comment_write_comment.setHint(beanHeader.getUser_info().getNickname());
                    }
                    // The next send goes to the clicked header, the input is cleared and the soft
                    // keyboard is toggled.
                    commitId = beanHeader.getId() + "";
                    tv_comment_write_comment.setText("");
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, 2);
                } else if (detailAdapter.getItemViewType(position) == 5
                        || detailAdapter.getItemViewType(position) == 3) {
                    // 评论回复
                    CommentDetailReplyModel model = (CommentDetailReplyModel) detailAdapter.getItem(position);
                    tv_comment_write_comment.setText("");
                    tv_comment_write_comment.setHint(model.getUser_info().getNickname());
                    // Clicking a reply makes it the reply target for the next send.
                    commitId = model.getId() + "";
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    /**
     * 异步获取评论信息
     */
    private void getCommentDetail() {
        // Fetches the detail of id on a worker thread from the record or the comment endpoint,
        // depending on source. Code "200" means success, and the result is parsed into a
        // CommentReplyItemModel with the app's Gson setup.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //1、从网络获取json数据
                ParseModel model;
                if (source == RECORD_SOURCE) {
                    model = AnswerDataManager.getRecordCommentDetail(CommentDetailActivity.this, id);
                } else {
                    model = AnswerDataManager.getCommentDetail(CommentDetailActivity.this, id);
                 }
                //2、子线程发送处理后的消息到主界面处理
                Message msg = handler.obtainMessage();
                // A null model and any code other than "200" are both treated as failure, so
                // handler shows the network error toast.
                if (model != null && model.getCode().equals("200")) {
                    //子线程解析json数据
                    Type type = new TypeToken<CommentReplyItemModel>() {
                    }.getType();
                    Gson gson = new MyGsonBuilder().createGson();
                    comment = gson.fromJson(model.getResult(), type);

                    // The lists are cleared and refilled on the main thread by the handler, before
                    // it notifies the adapter.
                    // pageCount holds the size of the first page of replies that comes with the
                    // detail. The next request starts at page 2.
                    pageCount = Integer.valueOf(comment.getChildren().getList().size());

                    //处理数据，讲数据设置给adapter
                    msg.what = GET_DATA;
                } else {
                    msg.what = GET_ERROR;
                }
                // arg1 is 0 on both paths. A failed full load therefore does not touch the footer,
                // which GET_ERROR only resets for arg1 1.
                msg.arg1 = 0;
                //主线程更新UI,传递的是接收到的信息msg
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 删除评论
     */
    public void deleteCommentDetail(final String id, final boolean finish) {
        // Deletes a comment or reply on a worker thread. "201" means success and "400" gets its
        // own timeout toast. finish picks arg1 2 (close the screen) or arg1 3 (remove one reply,
        // id in the bundle).
        new Thread(new Runnable() {
            @Override
            public void run() {
                ParseModel model;
                if (source == RECORD_SOURCE) {
                    model = AnswerDataManager.deleteRecordCommentDeatil(context, id);
                } else {
                    model = AnswerDataManager.deleteCommentDeatil(context, id);
                }
                Message msg = handler.obtainMessage();
                if (model != null && model.getCode().equals("201")) {
                    msg.what = GET_DATA;
                } else if (model != null && model.getCode().equals("400")) {
                    msg.what = GET_DELETE_TIMEOUT_ERROR;
                } else {
                    msg.what = GET_ERROR;
                }
                // arg1 is set whatever the outcome. On failure handler only shows the toast,
                // because it reads arg1 only under GET_DATA.
                if (finish) {
                    msg.arg1 = 2;
                } else {
                    msg.arg1 = 3;
                    Bundle bundle = new Bundle();
                    bundle.putString("id", id);
                    msg.setData(bundle);
                }

                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 点赞
     */
    public void pariseCommentDetail(final String id) {
        // Praises on a worker thread. The record endpoint is called with an empty flag, and
        // removePariseCommentDetail calls it with "1". Code "201" means success, and the id goes
        // in the bundle so handler can find the item.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ParseModel model;
                if (source == RECORD_SOURCE) {
                    model = MusicDataManager.recordParise(context, id, "");
                } else {
                model = AnswerDataManager.pariseCommentDeatil(context, id);
                }
                Message msg = handler.obtainMessage();
                if (model != null && model.getCode().equals("201")) {
                    msg.what = GET_DATA;
                } else {
                    msg.what = GET_ERROR;
                }
                msg.arg1 = 4;
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 取消点赞
     */
    public void removePariseCommentDetail(final String id) {
        // Removes a praise through the record endpoint with flag "1" or through the comment
        // endpoint. The reply is sent with arg1 6 and the id in the bundle.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ParseModel model;
                if (source == RECORD_SOURCE) {
                    model = MusicDataManager.recordParise(context, id, "1");
                } else {
                    model = AnswerDataManager.removePariseCommentDeatil(context, id);
                }
                Message msg = handler.obtainMessage();
                if (model != null && model.getCode().equals("201")) {
                    msg.what = GET_DATA;
                } else {
                    msg.what = GET_ERROR;
                }
                msg.arg1 = 6;
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Asks for reply page pageIndex, read when the thread runs, from the record or the comment
     * endpoint. pageCount is set here so handler can decide whether to advance the page and which
     * footer state to show.
     */
    private void getChildrenCommentDeatil() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ParseModel model;
                if (source == RECORD_SOURCE) {
                    model = AnswerDataManager.getRecordChildrenCommentDetail(context, pageIndex + "", id);
                } else {
                    model = AnswerDataManager.getChildrenCommentDetail(context, pageIndex + "", id);
                }

                //2、子线程发送处理后的消息到主界面处理
                Message msg = handler.obtainMessage();
                if (model != null && model.getCode().equals("200")) {
                    childrenmodel = ModelUtil.getModel(CommentReplyModel.class, model.getResult(), false);
                    // The handler applies the page to the list on the main thread.
                    msg.obj = childrenmodel.getList();
                    pageCount = Integer.valueOf(childrenmodel.getList().size());

                    //处理数据，讲数据设置给adapter
                    msg.what = GET_DATA;
                } else {
                    msg.what = GET_ERROR;
                }
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }
        }).start();
    }


    /**
     * 异步下载图片
     *
     * @param headImageView 图片imageView
     * @param path          下载路径
     */
    private void loadImage(RoundImageView headImageView, String path) {
        // 异步下载图片
        ImageLoaderUtils.getinstance(context).getImage(headImageView, path, null, 1);
    }

    /**
     * Dispatches clicks on the delete label, the praise text and icon, share, send and the emoji
     * toggle by comparing view references, with send matched by view id.
     */
    @Override
    public void onClick(View v) {
        if (v == tv_comment_write_comment) {
            lockHigh();
            faceContainer.setVisibility(View.GONE);
            unLockHigh();
            if (mHeaderComment == null) {

            } else {

            }
        } else if (v == tv_write_back) {
            // Confirms and then deletes the whole comment. On success handler closes the screen
            // with RESULT_OK.
            delete(id, true);
        } else if (v == tv_comment_parise || v == iv_comment_parise_image) {
            // Praise toggles on the header's state and does nothing until the first full load has
            // set mHeaderComment.
            if (mHeaderComment != null) {
                if (mHeaderComment.getUser_parised().equals("1")) {
                    removePariseCommentDetail(id);
                } else {
                    pariseCommentDetail(id);
                }
            }
        } else if (v == iv_comment_share) {
            MyShareSdk.shareInfo(context);
        } else if (R.id.send == v.getId()) {
            // Sends the input text as a reply to commitId, which is the main comment unless a list
            // item was clicked.
            commitComment(commitId);
        } else if (changeIv == v) {
            // The toggle works both ways. An open panel is hidden and the keyboard reopened.
            // Otherwise the keyboard is closed at once and the panel slides in from the bottom 200
            // ms later, with lockHigh and unLockHigh pinning the list height meanwhile.
            lockHigh();
            if (faceContainer.getVisibility() == View.VISIBLE) {
                faceContainer.setVisibility(View.GONE);
                changeIv.setImageResource(R.mipmap.change_em);
                openKeybord();
            } else {
                changeIv.setImageResource(R.mipmap.change_board);
                hander.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(getApplication(), R.anim.anim_botomtotop);
                        faceContainer.startAnimation(animation);
                        faceContainer.setVisibility(View.VISIBLE);
                    }
                }, 200);
                closeKeybord();
            }

            unLockHigh();
        }

    }

    /**
     * Asks the input method to show the keyboard for the reply input with SHOW_FORCED, then
     * toggles it as well.
     */
    public void openKeybord() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(tv_comment_write_comment, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);//打开软键盘
    }

    /**
     * Hides the soft keyboard using the reply input's window token. Called from the emoji toggle
     * and from onDestroy.
     */
    public void closeKeybord() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tv_comment_write_comment.getWindowToken(), 0);//关闭软键盘
    }

    ImageView iv_comment_share;
    TextView tv_comment_parise;
    /**
     * All replies, filled by full loads and extended by page loads. The adapter holds these same
     * list objects.
     */
    List<CommentDetailReplyModel> mAllCommentDataList;
    /**
     * Hot replies, replaced on each full load and edited in place by delete and praise results.
     */
    List<CommentDetailReplyModel> mHotCommentDataList;
    List<PariseUsersModel> mPariseDataList; //点赞人数数据
    CommentDetailModel mHeaderComment;  //评论回复中的 头部信息（评论内容）

    /**
     * Shows a confirmation dialog. Only the first button starts deleteCommentDetail, and both
     * buttons close the dialog.
     */
    public void delete(final String id, final boolean finish) {
        DialogUtils.showOptionDialogNoContent(this, getResources().getString(R.string.delete_comment), new OnOptionDialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        deleteCommentDetail(id, finish);
                        dialog.dismiss();
                    }
                }, new OnOptionDialogClickListener() {

                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                    }
                }, true
        );
    }

    /**
     * Opens the edit screen in update mode with request code 11. onActivityResult reloads the
     * replies when it returns RESULT_OK.
     */
    public void update(final String id, final String updateContent) {

        Intent intent = new Intent(this, EditCommentNewActivity.class);
        intent.putExtra("type", "update");
        intent.putExtra("pid", id + "");
        // Needs mHeaderComment, so it is only valid after a full load.
        intent.putExtra("user_name", mHeaderComment.getUser_info().getNickname());
        intent.putExtra("updateContent", updateContent);
        intent.putExtra("title", getString(R.string.comment_item_update));
        startActivityForResult(intent, 11);
    }

    /**
     * Same steps as the list's pull-to-refresh: page 1, clear on arrival, loading label shown.
     */
    public void onRefresh() {
        //刷新时
        isRefresh = true;
        pageIndex = 1;
        tv_answer_loding.setVisibility(View.VISIBLE);
        getChildrenCommentDeatil();

    }

    /**
     * 发表评论界面返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful edit marks the data as changed for the caller and reloads the replies from
        // page 1.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            isNeedRefreshData = true;
            onRefresh();
        }
    }

    /**
     * Back press returns RESULT_OK when a praise or edit changed data, and clears the saved input.
     */
    @Override
    public void onBackPressed() {
        if (isNeedRefreshData) {
            setResult(RESULT_OK);
        }
        clearLastComment();
        super.onBackPressed();
    }

    /**
     * Swiping the screen away does the same as back: result when changed, saved input cleared.
     */
    @Override
    public void onPanelOpened(View view) {
        if (isNeedRefreshData) {
            setResult(RESULT_OK);
        }
        clearLastComment();
        super.onPanelOpened(view);
    }

    /**
     * Stores an empty "last_input_comment" value. This is separate from the "detail_content" draft
     * written in onDestroy.
     */
    public void clearLastComment() {
        UserInfoUtils.saveUserInfo(context, "last_input_comment", "");
    }

    /**
     * Sends the input text as a reply to the given id. Empty text only shows a toast. On success
     * hander shows a toast, reloads the detail and clears the input.
     */
    private void commitComment(final String id) {
        final String content = tv_comment_write_comment.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.getInstance().showToast(context, R.string.comment_reply_should_not_be_null);
        } else {
            UserInfoUtils.saveUserInfo(context, "last_input_comment", "");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UserInfoUtils.getUserInfo(context, "token");
                    ParseModel model;
                    // Record-source replies also send recordId, with the id as the parent comment.
                    if (source == RECORD_SOURCE) {
                        model = MusicDataManager.commitComments(context, recordId, id, content);
                    } else {
                        model = AnswerDataManager.commitComment(context, content, id);
                    }
                    // Code "201" means success. Any other answer is sent to hander as NET_ERROR.
                    Message msg = new Message();
                    if (model != null && model.getCode().equals("201")) {
                        msg.what = GET_DATA;
                    } else {
                        msg.what = NET_ERROR;
                    }
                    msg.arg1 = 0;
                    hander.sendMessage(msg);
                }
            }).start();
        }
    }

    /**
     * Id the next reply is sent to: "pid" at start, changed by clicks on list items, reset to id
     * after each full load.
     */
    String commitId;

    /**
     * Estimates the keyboard height from the visible window frame and sizes the emoji panel to
     * match. Example: baseView 1800 px, frame top 60, bottom 1100, 10 dp as 30 px gives 1800 -
     * 1100 + 60 - 30 = 730.
     */
    private void getKeyBoardHeight() {
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //BaseView在这里是我的layout
                int screenHeight = baseView.getHeight();
                int heightDifference = screenHeight - r.bottom + r.top - DensityUtil.dip2px(CommentDetailActivity.this, 10);
                Log.i("keyboard_debug", "Size: " + heightDifference);
                // Zero means no keyboard, and a value equal to the panel height needs no change,
                // so both return early.
                if (heightDifference == 0 || heightDifference == faceContainer.getHeight()) {
                    return;
                }
                // Only heights above a third of the window are taken. With a 1920 px window the
                // limit is 640, so 730 would be used.
                if (heightDifference > getWindow().getDecorView().getHeight() / 3) {
                    faceContainer.getLayoutParams().height = heightDifference;
                }
            }
        });
    }

    /**
     * Saves the input text as the "detail_content" draft with commit, so it is written before
     * returning, and closes the keyboard.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        String content = tv_comment_write_comment.getText().toString();
        SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
        sp.edit().putString("detail_content", content).commit();
        closeKeybord();
    }


    /**
     * List height recorded by the first lockHigh call. 0 means it has not been recorded yet.
     */
    private int orginHeigh = 0;

    /**
     * On the first call it only records the height. On later calls, if the height has changed, it
     * pins the list to its current height with weight 0, so it does not resize while the panel or
     * keyboard changes.
     */
    private void lockHigh() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lv_commentdetail_list.getLayoutParams();
        if (orginHeigh == 0) {
            orginHeigh = lv_commentdetail_list.getHeight();
        } else if (orginHeigh != lv_commentdetail_list.getHeight()) {
            params.height = lv_commentdetail_list.getHeight();
            params.weight = 0;
        }
    }

    /**
     * Restores weight 1 after 200 ms, giving the panel or keyboard change time to finish.
     * params.height keeps the pinned value.
     */
    private void unLockHigh() {
        hander.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lv_commentdetail_list.getLayoutParams();
                params.weight = 1;
            }
        }, 200);
    }

    /**
     * Second main-thread handler, used only by commitComment. It treats NET_ERROR as failure and
     * GET_DATA with arg1 0 as a posted reply.
     */
    Handler hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NET_ERROR:
                    Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
                case GET_DATA:
                    if (msg.arg1 == 0) {
                        // With type holding "update" the update toast is shown, and otherwise the
                        // reply toast.
                        if (type.equals("update")) {
                            Toast.makeText(context, R.string.comment_update_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, R.string.comment_reply_success, Toast.LENGTH_SHORT).show();
                        }
                        // Reloads the detail through handler, which rebuilds the lists and resets
                        // the reply target, then clears the input and hides the emoji panel.
                        getCommentDetail();
                        tv_comment_write_comment.setText("");
                        faceContainer.setVisibility(View.GONE);
                        if (TryStartToast.isLogin(context)){
                            AnswerDataManager.doForWheat(CommentDetailActivity.this, "Comment-submit");
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Read by hander to pick the success toast. It starts as "".
     */
    String type = "";
}
