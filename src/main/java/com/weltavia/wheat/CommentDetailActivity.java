/*
 * Shows one comment with its replies, hot replies and parise users in a RefreshListView, and lets
 * the viewer reply, delete, parise, unparise or share. Each network call runs on a new Thread
 * against AnswerDataManager and then sends a Message to the shared handler, where msg.what is
 * GET_DATA or GET_ERROR and msg.arg1 names the action: 0 first load, 1 reply page, 2 delete and
 * finish, 3 delete one reply, 4 parise, 6 unparise. The handler builds or refreshes
 * CommentDetailAdapter from the three lists and mHeaderComment on the main thread. initwid reads
 * the intent extras and starts the first load. Pull to refresh and scroll paging load reply pages,
 * and editors started with request code 11 trigger a reload and set isNeedRefreshData, which
 * decides whether leaving returns RESULT_OK.
 */
package com.weltavia.wheat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.view.RefreshListView;
import com.weltavia.wheat.ShareSdk.MyShareSdk;
import com.weltavia.wheat.adapter.CommentDetailAdapter;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.data.MyGsonBuilder;
import com.weltavia.wheat.imp.OnOptionDialogClickListener;
import com.weltavia.wheat.model.CommentDetailModel;
import com.weltavia.wheat.model.CommentItemModel;
import com.weltavia.wheat.model.CommentModel;
import com.weltavia.wheat.model.PariseUsersModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.utils.DialogUtils;
import com.weltavia.wheat.utils.ImageLoaderUtils;
import com.weltavia.wheat.utils.ToastUtils;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.view.RoundImageView;
import com.weltavia.wheat.view.SwipeBackActivity;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CommentDetailActivity extends SwipeBackActivity implements
		OnClickListener, RefreshListView.OnRefreshListener, OnScrollListener {
	private LinearLayout bootom_ll_commentdetail;
	/**
	 * Main list; its header and footer rows shift adapter positions, which onItemClick and
	 * onScroll both correct for.
	 */
	RefreshListView lv_commentdetail_list;
	/**
	 * tv_write_back is built in initView and placed in the title bar as the delete action;
	 * tv_answer_loding lives in footview and is shown while a reply page loads.
	 */
	private TextView tv_comment_parise,  tv_answer_loding,tv_write_back;
	private ImageView iv_comment_share, iv_comment_parise_image;
	private TextView tv_comment_write_comment;

	/**
	 * Lists passed to CommentDetailAdapter: replies, hot replies and parise users, filled from
	 * server responses and edited in place by the handler.
	 */
	List<CommentDetailModel> mAllCommentDataList;
	List<CommentDetailModel> mHotCommentDataList;
	List<PariseUsersModel> mPariseDataList;

	private View footview;
	private LayoutInflater inflater;
	private CommentDetailAdapter adapter;
	/**
	 * Values for msg.what; arg1 carries the specific action.
	 */
	private final int NET_ERROR = 0;
	private final int GET_ERROR = 1;
	private final int GET_DATA = 2;
	private int pid = 0;

	/**
	 * Full parsed response of getCommentDetail, read by the handler when arg1 is 0.
	 */
	private CommentItemModel comment;

	private CommentModel childrenmodel;
	/**
	 * Header row model, built only in the arg1 0 branch, so it is null until the first load
	 * succeeds; onClick checks for null before using it.
	 */
	CommentDetailModel mHeaderComment;

	/**
	 * True for pull to refresh, false for scroll paging; decides whether the reply list is cleared
	 * before a page is added.
	 */
	private Boolean isRefresh = false;
	/**
	 * Id of the shown comment, taken from the "pid" extra; used for every request and as the
	 * header model's id.
	 */
	private String id = null;
	private String cuserid;

	/**
	 * Paging state: pageIndex starts at 1, pageCount is the size of the last reply page received,
	 * and a size of exactly 10 is treated as a full page after which more may exist.
	 */
	private int pageIndex = 1;
	private int pageCount = 0;
	private int visibleCount = 0;
	private String username;
	/**
	 * Set once the header's parise state changes or an editor returns OK; each exit path then
	 * reports RESULT_OK to the caller.
	 */
	private boolean isNeedRefreshData = false;

	@Override
	protected void initView() {
		super.initView();
		// Empties the stored "last_input_comment" value before the screen is built.
		clearLastComment();
		titleBaseTextView.setText(getString(R.string.comment_detail_title));
		View view = View.inflate(context, R.layout.activity_comment, null);

		bootom_ll_commentdetail = (LinearLayout) getView(view,
				R.id.bootom_ll_commentdetail);
		lv_commentdetail_list = (RefreshListView) getView(view,
				R.id.lv_commentdetail_list);
		tv_comment_parise = (TextView) getView(view, R.id.tv_comment_parise);
		iv_comment_share = (ImageView) getView(view, R.id.iv_comment_share);
		iv_comment_parise_image = (ImageView) getView(view,
				R.id.iv_comment_parise_image);
		tv_comment_write_comment = (TextView) getView(view,
				R.id.tv_comment_write_comment);

		containerBaseLayout.addView(view);

		// The delete action is created in code and inserted at index 1 of moreBaseLayout,
		// replacing moreBaseTextView, which is hidden.
		tv_write_back = new TextView(context);
		tv_write_back.setText(R.string.comment_item_delete);
		tv_write_back.setTextColor(getResources().getColor(R.color.default_green_title));
		tv_write_back.setPadding(0, 0, DensityUtils.dip2px(context, 10), 0);
		tv_write_back.setTextSize(18);
		tv_write_back.setVisibility(View.VISIBLE);
		tv_write_back.setOnClickListener(this);
		moreBaseLayout.addView(tv_write_back, 1);
		moreBaseTextView.setVisibility(View.GONE);
	}

	@Override
	protected void initValues() {
		// initwid must run first: it fills the lists, wires listeners and starts the first load.
		initwid();
		onFirstLoadSuccess();
	}

	@Override
	protected void initListeners() {

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private void initwid() {
		cuserid = getIntent().getStringExtra("cuserid");
		id = getIntent().getStringExtra("pid");
		username = getIntent().getStringExtra("username");

		// The delete action starts hidden and is shown only when the viewer owns the comment.
		tv_write_back.setText(R.string.notebook_item_delete);
		tv_write_back.setVisibility(View.GONE);
		// Owner ids may carry a leading "-"; replace strips every "-", so "-123" becomes "123" and
		// can be compared with the plain tourist id.
		if(cuserid.startsWith("-")){
			cuserid = cuserid.replace("-","");
		}
		// Logged-in users are matched on their stored "id", others on their tourist id.
		if (TryStartToast.isLogin(context)) {
			if (cuserid.equals(UserInfoUtils.getUserInfo(context, "id"))) {
				tv_write_back.setVisibility(View.VISIBLE);
			}
		} else {
			if (cuserid.equals(TryStartToast.getTouristId(this))) {
				tv_write_back.setVisibility(View.VISIBLE);
			}
		}

		tv_comment_write_comment.setText(getString(R.string.comment_reply) + " "
				+ username + ":");

		mAllCommentDataList = new ArrayList<CommentDetailModel>();

		mHotCommentDataList = new ArrayList<CommentDetailModel>();

		mPariseDataList = new ArrayList<PariseUsersModel>();

        
		tv_comment_parise.setOnClickListener(this);
		iv_comment_share.setOnClickListener(this);
		iv_comment_parise_image.setOnClickListener(this);
		tv_comment_write_comment.setOnClickListener(this);
		
		lv_commentdetail_list.setOnRefreshListener(this);
		lv_commentdetail_list.setOnScrollListener(this);

		inflater = LayoutInflater.from(this);
		// Footer row holding the loading text; it is added or removed by the handler depending on
		// page size.
		footview = inflater.inflate(R.layout.item_myfooter, null);
		tv_answer_loding = (TextView) footview
				.findViewById(R.id.tv_answer_loding);


		// Starts the background load; the handler later creates the adapter, so adapter stays null
		// until that message arrives.
		getCommentDetail();
		
		lv_commentdetail_list
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position is reduced by one for the list's header row before asking the
						// adapter for the view type. Type 1 opens the parise user list; types 5, 3
						// and 0 open the reply editor for that reply.
						if (adapter.getItemViewType(position - 1) == 1) {
							Intent it = new Intent(context,
									CommentPariseListActivity.class);
							it.putExtra("parise_list",
									(Serializable) mPariseDataList);
							context.startActivity(it);
						} else if (adapter.getItemViewType(position - 1) == 5
								|| adapter.getItemViewType(position - 1) == 3
								|| adapter.getItemViewType(position - 1) == 0) {
							CommentDetailModel model = (CommentDetailModel) adapter
									.getItem(position - 1);
							Intent intent = new Intent(CommentDetailActivity.this,
									EditCommentNewActivity.class);
							intent.putExtra(
									"type",
									"comment");
							intent.putExtra("pid", "" + model.getId());
							intent.putExtra(
									"title",
									getString(R.string.comment_reply_title));
							intent.putExtra("user_name", model.getUser_info()
									.getNickname());
							intent.putExtra("updateContent", "");
							// Request code 11 makes onActivityResult reload the replies on
							// success.
							startActivityForResult(intent,
									11);
							overridePendingTransition(R.anim.anim_botomtotop,
									R.anim.anim_toptobotom);
						}
					}
				});

		backBaseTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back text mirrors onBackPressed: report a change, clear the stored draft,
				// finish.
				if(isNeedRefreshData){
					CommentDetailActivity.this.setResult(Activity.RESULT_OK);
				}
				clearLastComment();
				CommentDetailActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Loads the whole comment. On code "200" it parses the result with Gson, adds replies, hot
	 * replies and parise users, and sets pageCount from the first reply page. Only the reply list
	 * is cleared, and only when isRefresh is true.
	 */
	private void getCommentDetail() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String userToken = UserInfoUtils.getUserInfo(context, "token");
				ParseModel model = AnswerDataManager
						.getCommentDeatilWithTouristId(
								CommentDetailActivity.this, id,
								TryStartToast.getTouristId(CommentDetailActivity.this),
								userToken);
				Message msg = handler.obtainMessage();
				if (model != null && model.getCode().equals("200")) {
					Type type = new TypeToken<CommentItemModel>() {
					}.getType();
					Gson gson = new MyGsonBuilder().createGson();
					comment = gson.fromJson(model.getResult(), type);
					if (isRefresh) {
						mAllCommentDataList.clear();
					}
					mAllCommentDataList.addAll(comment.getChildren().getList());
					mHotCommentDataList.addAll(comment.getHot_reply_list());
					mPariseDataList.addAll(comment.getParise_user_list());
					pageCount = Integer
							.valueOf(comment.getChildren().getList().size());
					msg.what = GET_DATA;
				} else {
					msg.what = GET_ERROR;
				}
				// arg1 0 tells the handler to build the header and a new adapter.
				msg.arg1 = 0;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Ends the pull-to-refresh state for every message, success or error.
			lv_commentdetail_list.onRefreshComplete();
			switch (msg.what) {
			case GET_ERROR:
				// Errors only show a toast for any action, so a failed delete does not finish and
				// a failed parise leaves counts unchanged.
				ToastUtils.getInstance().showToast(context, R.string.net_error);
				break;
			case GET_DATA:
				if (msg.arg1 == 0) {
					if(comment != null && !TextUtils.isEmpty(comment.getEvent_text())){
						 // Shows the response's event text, when present, with its rice value.
						 ToastUtils.getInstance().showToast(CommentDetailActivity.this, comment.getEvent_text(), true, AnswerDataManager.call, comment.getRice());
					}
					// The header reuses the reply model type, filled from the parent comment, with
					// the intent id so parise results can be matched to it by id.
					CommentDetailModel headerModel = new CommentDetailModel();
					headerModel.setCreated(comment.getCreated());
					headerModel.setUser_info(comment.getUser_info());
					headerModel.setUser_id(comment.getUser_id());
					headerModel.setContent(comment.getContent());
					headerModel.setParise_num(comment.getParise_num());
					headerModel.setUser_parised(comment.getUser_parised());
					headerModel.setId(id);
					mHeaderComment = headerModel;
					// user_parised is "1" when the viewer has parised; the bottom icon reflects
					// that state.
					if (comment.getUser_parised().equals("1")) {
						iv_comment_parise_image
								.setImageResource(R.mipmap.icon_parise_white_parised);
					} else {
						iv_comment_parise_image
								.setImageResource(R.mipmap.icon_parise_white);
					}
					// Exactly 10 replies means a full page, so the footer is added once (the count
					// check avoids adding it twice); fewer than 10, e.g. 7, removes it and stops
					// paging.
					if (pageCount == 10
							&& lv_commentdetail_list.getFooterViewsCount() == 0) {
						lv_commentdetail_list.addFooterView(footview);
					} else if (pageCount < 10) {
						lv_commentdetail_list.removeFooterView(footview);
					}
					// A new adapter is created on each first-load message, wrapping the same list
					// objects the later branches edit.
					adapter = new CommentDetailAdapter(
							CommentDetailActivity.this, mHeaderComment,
							mAllCommentDataList, mHotCommentDataList,
							mPariseDataList);
					lv_commentdetail_list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					lv_commentdetail_list.setSelection(0);
				} else if (msg.arg1 == 1) {
					if (pageCount == 10
							&& lv_commentdetail_list.getFooterViewsCount() == 0) {
						lv_commentdetail_list.addFooterView(footview);
					} else if (pageCount < 10) {
						lv_commentdetail_list.removeFooterView(footview);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}else if (msg.arg1 == 2) {
					CommentDetailActivity.this.setResult(Activity.RESULT_OK);
					clearLastComment();
					CommentDetailActivity.this.finish();
				}else if (msg.arg1 == 3) {
					String id = msg.getData().getString("id");
					for (int i = 0; i < mAllCommentDataList.size(); i++) {
						if (id.equals(mAllCommentDataList.get(i).getId())) {
							CommentDetailModel temp = mAllCommentDataList
									.get(i);
							mAllCommentDataList.remove(temp);
							break;
						}
					}
					for (int i = 0; i < mHotCommentDataList.size(); i++) {
						if (id.equals(mHotCommentDataList.get(i).getId())) {
							CommentDetailModel temp = mHotCommentDataList
									.get(i);
							mHotCommentDataList.remove(temp);
							break;
						}
					}
					adapter.notifyDataSetChanged();
				}else if (msg.arg1 == 4) {
					String id = msg.getData().getString("id");
					ToastUtils
							.getInstance()
							.showToast(context, R.string.comment_parise_success);

					// Reports the parise action under the "Comment-parise" key.
					AnswerDataManager.doForWheat(CommentDetailActivity.this, "Comment-parise");
					for (int i = 0; i < mAllCommentDataList.size(); i++) {
						if (id.equals(mAllCommentDataList.get(i).getId())) {
							CommentDetailModel temp = mAllCommentDataList
									.get(i);
							temp.setParise_num("" + (Integer.parseInt(temp.getParise_num()) + 1));
							temp.setUser_parised("1");
							break;
						}
					}
					for (int i = 0; i < mHotCommentDataList.size(); i++) {
						if (id.equals(mHotCommentDataList.get(i).getId())) {
							CommentDetailModel temp = mHotCommentDataList
									.get(i);
							temp.setParise_num("" + (Integer.parseInt(temp.getParise_num()) + 1));
							temp.setUser_parised("1");
							break;
						}
					}
					// Only a change to the header itself updates the bottom icon and marks the
					// caller for refresh.
					if(id.equals(mHeaderComment.getId())){
						mHeaderComment.setParise_num("" + (Integer.parseInt(mHeaderComment.getParise_num()) + 1));
						mHeaderComment.setUser_parised("1");
						iv_comment_parise_image
								.setImageResource(R.mipmap.icon_parise_white_parised);
						isNeedRefreshData = true;
					}
					adapter.notifyDataSetChanged();
				}else if (msg.arg1 == 6) {
					String id = msg.getData().getString("id");
					ToastUtils
							.getInstance()
							.showToast(context, R.string.comment_remove_parise_success);
					for (int i = 0; i < mAllCommentDataList.size(); i++) {
						if (id.equals(mAllCommentDataList.get(i).getId())) {
							CommentDetailModel temp = mAllCommentDataList
									.get(i);
							temp.setParise_num("" + (Integer.parseInt(temp.getParise_num()) - 1));
							temp.setUser_parised("0");
							break;
						}
					}
					for (int i = 0; i < mHotCommentDataList.size(); i++) {
						if (id.equals(mHotCommentDataList.get(i).getId())) {
							CommentDetailModel temp = mHotCommentDataList
									.get(i);
							temp.setParise_num("" + (Integer.parseInt(temp.getParise_num()) - 1));
							temp.setUser_parised("0");
							break;
						}
					}
					if (id.equals(mHeaderComment.getId())) {
						mHeaderComment.setParise_num(""
								+ (Integer.parseInt(mHeaderComment
										.getParise_num()) - 1));
						mHeaderComment.setUser_parised("0");
						iv_comment_parise_image
								.setImageResource(R.mipmap.icon_parise_white);
						isNeedRefreshData = true;
					}
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
			// The loading text is hidden after every message, whatever its result.
			tv_answer_loding.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Deletes a comment as user (token) or tourist (tourist_id); only code "201" counts as
	 * success. finish picks arg1 2 to close the screen, otherwise arg1 3 with the id in a bundle
	 * to drop one reply.
	 */
	public void deleteCommentDetail(final String id, final boolean finish) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String token = UserInfoUtils.getUserInfo(context, "token");
				ParseModel model;
				if (UserInfoUtils.isLogin(CommentDetailActivity.this)) {
					 model = AnswerDataManager.deleteCommentDeatil(id, token);
				} else {
					 model = AnswerDataManager.deleteVisiterCommentDeatil(id,
							UserInfoUtils.getUserInfo(CommentDetailActivity.this,
									"tourist_id"));
				}
				Message msg = handler.obtainMessage();
				if (model != null && model.getCode().equals("201")) {
					msg.what = GET_DATA;
				} else {
					msg.what = GET_ERROR;
				}
				if (finish) {
					msg.arg1 = 2;
				} else {
					msg.arg1 = 3;
					Bundle b = new Bundle();
					b.putString("id", id);
					msg.setData(b);
				}
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}


	/**
	 * Parises a comment on a background thread; success is code "201", and the id is bundled so
	 * the handler can find every copy.
	 */
	public void pariseCommentDetail(final String id) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String token = UserInfoUtils.getUserInfo(context, "token");
				ParseModel model;
				if (UserInfoUtils.isLogin(CommentDetailActivity.this)) {
					 model = AnswerDataManager.pariseCommentDeatil(
							id, token);
				} else {
					model = AnswerDataManager.pariseVisiterCommentDeatil(id,
							UserInfoUtils.getUserInfo(CommentDetailActivity.this,
									"tourist_id"));
				}
				Message msg = handler.obtainMessage();
				if (model != null && model.getCode().equals("201")) {
					msg.what = GET_DATA;
				} else {
					msg.what = GET_ERROR;
				}
				msg.arg1 = 4;
				Bundle b = new Bundle();
				b.putString("id", id);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * Same flow as pariseCommentDetail but removes the parise and reports arg1 6.
	 */
	public void removePariseCommentDetail(final String id) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String token = UserInfoUtils.getUserInfo(context, "token");
				ParseModel model;
				if (UserInfoUtils.isLogin(CommentDetailActivity.this)) {
					 model = AnswerDataManager.removePariseCommentDeatil(
							id, token);
				} else {
					model = AnswerDataManager.removePariseVisiterCommentDeatil(id,
							UserInfoUtils.getUserInfo(CommentDetailActivity.this,
									"tourist_id"));
				}
				Message msg = handler.obtainMessage();
				if (model != null && model.getCode().equals("201")) {
					msg.what = GET_DATA;
				} else {
					msg.what = GET_ERROR;
				}
				msg.arg1 = 6;
				Bundle b = new Bundle();
				b.putString("id", id);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}

	/**
	 * Loads reply page pageIndex, sent as a string. Success is code "200"; arg1 1 asks the handler
	 * to update the footer and adapter.
	 */
	private void getChildrenCommentDeatil() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String userToken = UserInfoUtils.getUserInfo(context, "token");
				ParseModel model = AnswerDataManager
						.getChildrenCommentDeatilWithTouristId("" + pageIndex, id,
								TryStartToast.getTouristId(CommentDetailActivity.this),
								userToken);
				Message msg = handler.obtainMessage();
				if (model != null && model.getCode().equals("200")) {
					childrenmodel = ModelUtil.getModel(CommentModel.class,
							model.getResult(), false);
					// isRefresh and the page are captured now, so the posted runnable uses the
					// values of this request.
					final boolean clearFirst = isRefresh;
					final List<CommentDetailModel> page = childrenmodel.getList();
					// The reply list backs the adapter, so it is changed on the main thread,
					// ahead of the message below.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (clearFirst) {
								mAllCommentDataList.clear();
							}
							mAllCommentDataList.addAll(page);
						}
					});
					// pageCount is the size of this page; 10 keeps paging possible.
					pageCount = Integer
							.valueOf(childrenmodel.getList().size());
					msg.what = GET_DATA;
				} else {
					msg.what = GET_ERROR;
				}
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	private void loadImage(RoundImageView headImageView, String path) {
		ImageLoaderUtils.getinstance(context).getImage(headImageView, path,
				null, 1);
	}

	@Override
	public void onClick(View v) {
		// Replies to the header comment; needs mHeaderComment, so it does nothing before the first
		// load.
		if (v == tv_comment_write_comment) {
			if (mHeaderComment != null) {
				Intent intent = new Intent(this,
						EditCommentNewActivity.class);
				intent.putExtra("type", "comment");
				intent.putExtra("pid", "" + id);
				intent.putExtra("user_name", mHeaderComment.getUser_info()
						.getNickname());
				intent.putExtra("updateContent", "");
				intent.putExtra("title", getString(R.string.comment_reply_title));
				startActivityForResult(intent,
						11);
				overridePendingTransition(R.anim.anim_botomtotop,
						R.anim.anim_toptobotom);
			}
		} else if (v == tv_write_back) {
			// Deleting the shown comment passes finish true, closing the screen on success.
			delete(id, true);
		} else if (v == tv_comment_parise || v == iv_comment_parise_image) {
			if(mHeaderComment!=null){
				// Chooses unparise or parise from the header's current user_parised value.
				if (mHeaderComment.getUser_parised().equals("1")) {
					removePariseCommentDetail(id);
				} else {
					pariseCommentDetail(id);
				}
			}
		} else if (v == iv_comment_share) {
			// Share panel with fixed title, text, logo and URLs.
			MyShareSdk shareSdk = new MyShareSdk();
			shareSdk.setTitle(getString(R.string.share_title));
			shareSdk.setText(context.getString(R.string.share_content));
			shareSdk.setImageUrl(context, R.mipmap.share_logo);
			String user_id ;
			if(TryStartToast.isLogin(context)){
				user_id = UserInfoUtils.getUserInfo(context, "id");
			}else{
				user_id = "-"+TryStartToast.getTouristId(context);
			}
			shareSdk.setUrl("http://app.wheat.example/apps");
			shareSdk.setSiteUrl("http://app.wheat.example/apps");
			shareSdk.setTitleUrl("http://app.wheat.example/apps");
			shareSdk.show(context);
		}
	}

	/**
	 * Asks for confirmation first: the first listener deletes and dismisses, the second only
	 * dismisses.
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
		}, true);
	}

	/**
	 * Opens the editor in "update" mode with the existing text; reads the header nickname, so
	 * mHeaderComment must be set.
	 */
	public void update(String id, String updateContent) {
		Intent intent = new Intent(this, EditCommentNewActivity.class);
		intent.putExtra("type", "update");
		intent.putExtra("pid", "" + id);
		intent.putExtra("user_name", mHeaderComment.getUser_info()
				.getNickname());
		intent.putExtra("updateContent", updateContent);
		intent.putExtra("title", getString(R.string.comment_item_update));
		startActivityForResult(intent, 11);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lv_commentdetail_list.setFirstVisibleItem(firstVisibleItem);
		// visibleCount is the data position just past the last visible row, e.g. first 5 plus 8
		// visible, minus 1 footer and 1 header, gives 11.
		visibleCount = (firstVisibleItem + visibleItemCount - lv_commentdetail_list
				.getFooterViewsCount())
				- lv_commentdetail_list.getHeaderViewsCount();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when the last page was full, the last data row is on screen
		// (visibleCount equals the adapter count) and scrolling has stopped.
		if (pageCount == 10 && visibleCount == adapter.getCount()
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// Paging appends, so the reply list is not cleared.
			isRefresh = false;
			pageIndex++;
			tv_answer_loding.setVisibility(View.VISIBLE);
			getChildrenCommentDeatil();
		}
	}

	@Override
	public void onRefresh() {
		// Resets to page 1 and clears on arrival; only replies are reloaded, while the header, hot
		// replies and parise users keep their first-load data.
		isRefresh = true;
		pageIndex = 1;
		tv_answer_loding.setVisibility(View.VISIBLE);
		getChildrenCommentDeatil();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only editor results from request 11 that end with RESULT_OK trigger the reload.
		if (requestCode == 11
				&& resultCode == Activity.RESULT_OK) {
			isNeedRefreshData = true;
			onRefresh();
		}
	}


	@Override
	public void onBackPressed() {
		// Reports a change only if one happened here, then clears the stored draft.
		if(isNeedRefreshData){
			CommentDetailActivity.this.setResult(Activity.RESULT_OK);
		}
		clearLastComment();
		super.onBackPressed();
	}

	@Override
	public void onPanelOpened(View view) {
		// The base class calls this when the swipe-back panel opens; same exit handling as the
		// back button.
		if(isNeedRefreshData){
			CommentDetailActivity.this.setResult(Activity.RESULT_OK);
		}
		clearLastComment();
		super.onPanelOpened(view);
	}

	/**
	 * Overwrites the stored "last_input_comment" value with an empty string.
	 */
	public void clearLastComment(){
		UserInfoUtils.saveUserInfo(context,"last_input_comment","");
	}
}
