/*
 * Shows a paged list of comments whose data is fetched by AnswerDataManager on worker threads and
 * applied on the main thread by one Handler. Each worker posts a Message whose what is GET_DATA or
 * GET_ERROR and whose arg1 names the operation: 0 page load, 4 like, 5 delete, 6 unlike; page
 * loads also carry a sequence number in arg2. Scrolling to the end of a full page of 10 requests
 * the next pageIndex. Pull-to-refresh, and an OK result from the edit or detail screens, reload
 * page 1. Likes and deletes change detaillist in place, and the adapter shares that list.
 */
package com.weltavia.wheat;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albetia.utils.view.RefreshListView;
import com.weltavia.wheat.ShareSdk.MyShareSdk;
import com.weltavia.wheat.adapter.CommentAdapter;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.imp.OnOptionDialogClickListener;
import com.weltavia.wheat.model.CommentDetailModel;
import com.weltavia.wheat.model.CommentModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.utils.DialogUtils;
import com.weltavia.wheat.utils.ToastUtils;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.view.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论/宣传界面
 */
public class CommentActivity extends SwipeBackActivity implements
		View.OnClickListener, RefreshListView.OnRefreshListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private RefreshListView lv_comment_list;
	private LayoutInflater inflater;
	private CommentAdapter adapter;
	private LinearLayout bootom_ll;
	private ImageView iv_comment_reply, iv_comment_share;
	private TextView tv_popup_comment_reply_num;
	private TextView tv_comment_write_comment;
	private List<CommentModel> comentlist;
	/**
	 * Rows shown by the list; the same instance is handed to CommentAdapter, so changing it and
	 * calling notifyDataSetChanged updates the screen.
	 */
	private ArrayList<CommentDetailModel> detaillist;
	private CommentModel comments;

	public final int NET_ERROR = 0;// 网络错误
	private final int GET_ERROR = 1;// 获取数据错误
	private final int GET_DATA = 2;// 成功获取数据
	/**
	 * True means the next page result replaces detaillist and scrolls to the top; false means it
	 * is appended.
	 */
	private boolean isRefresh = false;
	/**
	 * pageIndex is the 1-based page to request; pageCount is the size of the last applied page,
	 * where 10 means another page may exist.
	 */
	private int pageIndex = 1;
	private int pageCount = 0;
	/**
	 * Incremented for every page request and echoed back in arg2, so the handler can tell which
	 * response is the newest.
	 */
	private int loadSeq = 0;
	/**
	 * Blocks scroll-triggered loads while a page request is pending; it is cleared only when the
	 * newest response arrives.
	 */
	private boolean isLoading = false;
	private int visibleCount = 0;
	private View footview;
	private CommentModel data;
	private View commentReplyNumPopupView;

	protected void initView() {
		super.initView();
		titleBaseTextView.setText(getString(R.string.comment_edit_title));
		View view = View.inflate(context, R.layout.activity_comment_detail,
				null);
		lv_comment_list = (RefreshListView) getView(view,
				R.id.lv_comment_listview);
		bootom_ll = (LinearLayout) getView(view, R.id.bootom_ll);
		iv_comment_reply = (ImageView) getView(view, R.id.iv_comment_reply);
		iv_comment_share = (ImageView) getView(view, R.id.iv_comment_share);
		tv_comment_write_comment = (TextView) getView(view,
				R.id.tv_comment_write_comment);
		containerBaseLayout.addView(view);
		moreBaseTextView.setVisibility(View.GONE);
		// The popup view is inflated once and reused; each page load only updates its count text.
		commentReplyNumPopupView = View.inflate(context,
				R.layout.popup_comment_num, null);
		tv_popup_comment_reply_num = (TextView) getView(
				commentReplyNumPopupView, R.id.tv_popup_comment_reply_num);

	}

	@Override
	protected void initValues() {
		initWid();
		onFirstLoadSuccess();
	}

	@Override
	protected void initListeners() {
	}

	private void initWid() {
		// From here on, toasts and sharing use the application context rather than the activity.
		context = getApplicationContext();
		detaillist = new ArrayList<CommentDetailModel>();
		comentlist = new ArrayList<CommentModel>();
		adapter = new CommentAdapter(this, detaillist);
		lv_comment_list.setAdapter(adapter);
		lv_comment_list.setOnItemClickListener(this);
		lv_comment_list.setOnRefreshListener(this);
		lv_comment_list.setOnScrollListener(this);
		iv_comment_reply.setOnClickListener(this);
		iv_comment_share.setOnClickListener(this);
		tv_comment_write_comment.setOnClickListener(this);
		// Inflated only; it is attached as a footer when a full page of 10 arrives.
		footview = View.inflate(this, R.layout.item_footer, null);

		getComment();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 修改某条评论
	 * 
	 * @param position
	 * @param id
	 * @param updateContent
	 */
	public void update(int position, String id, String updateContent) {
		// Uses the same request code 10 as writing a new comment, so a successful edit triggers a
		// refresh in onActivityResult.
		Intent intent = new Intent(this, EditCommentNewActivity.class);
		intent.putExtra("type", "update");
		intent.putExtra("pid", "" + id);
		intent.putExtra("updateContent", updateContent);
		// The nickname comes from the shown list, so position indexes detaillist.
		intent.putExtra("user_name", detaillist.get(position)
				.getUser_info().getNickname());
		intent.putExtra("title", getString(R.string.comment_item_update));
		startActivityForResult(intent, 10);
		overridePendingTransition(R.anim.anim_botomtotop,
				R.anim.anim_toptobotom);
	}

	/**
	 * 删除某条评论
	 * 
	 * @param id
	 *            评论id
	 * @param finish
	 *            是否当前页关闭
	 */
	public void delete(final String id, final boolean finish) {
		// Only the confirm button starts the network delete; both buttons dismiss the dialog.
		DialogUtils.showOptionDialogNoContent(CommentActivity.this, getResources()
				.getString(R.string.delete_comment),
				new OnOptionDialogClickListener() {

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
	 * 删除评论 联网
	 * 
	 * @param id
	 */
	public void deleteCommentDetail(final String id, final boolean finish) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Logged-in users are identified by their token, visitors by tourist_id.
				String token = UserInfoUtils.getUserInfo(context, "token");
				ParseModel model;
				if (UserInfoUtils.isLogin(CommentActivity.this)) {
					model = AnswerDataManager.deleteCommentDeatil(id,
							token);
				} else {
					model = AnswerDataManager.deleteVisiterCommentDeatil(id,
							UserInfoUtils.getUserInfo(CommentActivity.this,
									"tourist_id"));
				}
				Message msg = handler.obtainMessage();
				// Changes succeed on code "201", while a page load expects "200".
				if (model != null && model.getCode().equals("201")) {
					msg.what = GET_DATA;
				} else {
					msg.what = GET_ERROR;
				}
				// arg1 5 makes the handler remove the row whose id travels in the bundle.
				msg.arg1 = 5;
				Bundle b = new Bundle();
				b.putString("id", id);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}).start();

	}

	public void pariseCommentDetail(final String id) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String token = UserInfoUtils.getUserInfo(context, "token");
				ParseModel model;
				if (UserInfoUtils.isLogin(CommentActivity.this)) {
					model = AnswerDataManager.pariseCommentDeatil(id, token);
				} else {
					model = AnswerDataManager.pariseVisiterCommentDeatil(id,
							UserInfoUtils.getUserInfo(CommentActivity.this,
									"tourist_id"));
				}
				Message msg = handler.obtainMessage();

				if (model != null && model.getCode().equals("201")) {
					msg.what = GET_DATA;
				} else {
					msg.what = GET_ERROR;
				}
				// arg1 4 makes the handler add one to the row's like count and mark it as liked.
				msg.arg1 = 4;
				Bundle b = new Bundle();
				b.putString("id", id);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}).start();

	}

	public void removePariseCommentDetail(final String id) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String token = UserInfoUtils.getUserInfo(context, "token");
				ParseModel model;
				if (UserInfoUtils.isLogin(CommentActivity.this)) {
					model = AnswerDataManager.removePariseCommentDeatil(id,
							token);
				} else {
					model = AnswerDataManager.removePariseVisiterCommentDeatil(
							id, UserInfoUtils.getUserInfo(CommentActivity.this,
									"tourist_id"));
				}
				Message msg = handler.obtainMessage();

				if (model != null && model.getCode().equals("201")) {
					msg.what = GET_DATA;
				} else {
					msg.what = GET_ERROR;
				}
				// arg1 6 makes the handler take one from the row's like count and mark it as not
				// liked.
				msg.arg1 = 6;
				Bundle b = new Bundle();
				b.putString("id", id);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}).start();
	}

	private void getComment() {
		// The sequence number is captured before the thread starts, so this response can be
		// matched against loadSeq later.
		final int seq = ++loadSeq;
		isLoading = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				String token = UserInfoUtils.getUserInfo(CommentActivity.this, "token");
				// pageIndex is read when the worker runs, not when getComment was called.
				ParseModel model = AnswerDataManager.getCommentWithTouristid(
						CommentActivity.this, pageIndex + "", TryStartToast.getTouristId(CommentActivity.this),token);
				Message msg = handler.obtainMessage();

				if (model != null && model.getCode().equals("200")) {
					// The parsed page travels in the message and is applied by the handler on the
					// main thread.
					msg.obj = ModelUtil.getModel(CommentModel.class,
							model.getResult(), false);
					msg.what = GET_DATA;

				} else {
					msg.what = GET_ERROR;
				}
				// arg1 0 marks a page load and arg2 carries its sequence number.
				msg.arg1 = 0;
				msg.arg2 = seq;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * The handler is created with the activity and so runs on the main thread; every change to the
	 * list and views happens here.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only the latest page request is applied; older ones are dropped.
			if (msg.arg1 == 0) {
				// Example: page 3 is pending with seq 4 when a refresh starts seq 5. The page 3
				// response is dropped, and isLoading stays true until seq 5 arrives.
				if (msg.arg2 != loadSeq) {
					return;
				}
				isLoading = false;
			}

			if (!CommentActivity.this.isFinishing()) {
				// Called for every message, including likes and deletes, not only page loads.
				lv_comment_list.onRefreshComplete();
				switch (msg.what) {
				case NET_ERROR:
					// Only likes, deletes and unlikes show a toast; a failed page load stays
					// silent.
					if (msg.arg1 != 0) {
						ToastUtils.getInstance().showToast(context,
								R.string.net_error);
					}
					break;
				case GET_ERROR:
					if (msg.arg1 != 0) {
						ToastUtils.getInstance().showToast(context,
								R.string.net_error);
					} else if (!isRefresh) {
						// A failed append steps pageIndex back so the next scroll asks for the
						// same page again. Example: page 3 fails, pageIndex returns to 2, and the
						// next scroll raises it to 3 again.
						pageIndex--;
					}
					break;
				case GET_DATA:

					if (msg.arg1 == 0) {
						comments = (CommentModel) msg.obj;
						pageCount = comments.getList().size();
						if (isRefresh) {
							detaillist.clear();
						}
						detaillist.addAll(comments.getList());
						if (comments!=null&&!TextUtils.isEmpty(comments.getEvent_text())) {
							ToastUtils.getInstance().showToast(
									CommentActivity.this,
									comments.getEvent_text(), true,
									AnswerDataManager.call,
									comments.getRice());
						}
						adapter.notifyDataSetChanged();
						if (isRefresh) {
							lv_comment_list.setSelection(0);
						}
						// Exactly 10 rows means more may follow, so the footer is added, but only
						// if none is attached. Fewer than 10 means this was the last page and the
						// footer is removed. More than 10 leaves the footer as it was.
						if (pageCount == 10
								&& lv_comment_list.getFooterViewsCount() == 0) {
							lv_comment_list.addFooterView(footview);
						} else if (pageCount < 10) {
							lv_comment_list.removeFooterView(footview);
						}
						// The total comment count goes into the popup. Because of isShowPopup, the
						// popup itself appears only after the first successful load.
						tv_popup_comment_reply_num
								.setText(String.valueOf(comments.getTotal()));
						showCommentRelyNumPopup(commentReplyNumPopupView);
					} else if (msg.arg1 == 1) {

					} else if (msg.arg1 == 4) {
						AnswerDataManager.doForWheat(CommentActivity.this,
								"Comment-parise");
						String id = msg.getData().getString("id");
						ToastUtils.getInstance().showToast(context,
								R.string.comment_parise_success);
						// Linear search by id; only the first matching row is changed.
						for (int i = 0; i < detaillist.size(); i++) {
							if (id.equals(detaillist.get(i).getId())) {
								CommentDetailModel temp = detaillist.get(i);
								// 点赞次数+1
								temp.setParise_num(String.valueOf(Integer
										.parseInt(temp.getParise_num()) + 1));
								temp.setUser_parised("1");
								break;
							}
						}
						adapter.notifyDataSetChanged();
					} else if (msg.arg1 == 5) {
						String id = msg.getData().getString("id");
						for (int i = 0; i < detaillist.size(); i++) {
							if (id.equals(detaillist.get(i).getId())) {
								CommentDetailModel temp = detaillist.get(i);
								// Removes the first row with the deleted id; any other rows are
								// left as they are.
								detaillist.remove(temp);
								break;
							}
						}
						adapter.notifyDataSetChanged();
					} else if (msg.arg1 == 6) {
						String id = msg.getData().getString("id");
						ToastUtils.getInstance().showToast(context,
								R.string.comment_remove_parise_success);
						for (int i = 0; i < detaillist.size(); i++) {
							if (id.equals(detaillist.get(i).getId())) {
								CommentDetailModel temp = detaillist.get(i);
								temp.setParise_num(String.valueOf(Integer
										.parseInt(temp.getParise_num()) - 1));
								temp.setUser_parised("0");
								break;
							}
						}
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		}

	};

	@Override
	public void onClick(View v) {
		// A new top-level comment uses pid "0" and the same request code 10 as an edit.
		if (v == tv_comment_write_comment) {
			Intent intent = new Intent(this, EditCommentNewActivity.class);
			intent.putExtra("type", "comment");
			intent.putExtra("pid", "0");// 回复父评论
			intent.putExtra("title", getString(R.string.comment_edit_title));
			intent.putExtra("updateContent", "");
			startActivityForResult(intent, 10);
			overridePendingTransition(R.anim.anim_botomtotop,
					R.anim.anim_toptobotom);
		} else if (v == iv_comment_reply) {
			// The reply icon only scrolls the list back to the first row.
			lv_comment_list.setSelection(0);
		} else if (v == iv_comment_share) {
			MyShareSdk shareSdk = new MyShareSdk();
			shareSdk.setTitle(getString(R.string.share_title));
			shareSdk.setText(context.getString(R.string.share_content));
			shareSdk.setImageUrl(context, R.mipmap.share_logo);
			String s = "";
			if (TryStartToast.isLogin(context))
				s = UserInfoUtils.getUserInfo(context, "id");
			else
				s = "-" + TryStartToast.getTouristId(context);

			shareSdk.setUrl("http://wheat.app.example/apps");
			shareSdk.setSiteUrl("http://wheat.app.example/apps");
			shareSdk.setTitleUrl("http://wheat.app.example/apps");
			shareSdk.show(context);
		}
	}

	/**
	 * Set on the first show and not reset in this class, so the count popup appears at most once
	 * per activity instance.
	 */
	private boolean isShowPopup = false;

	private void showCommentRelyNumPopup(View view) {
		if (!isFinishing() && !isShowPopup) {
			final PopupWindow popupWindow;
			popupWindow = new PopupWindow(view,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// ColorDrawable(0) is a fully transparent background for the popup.
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
			isShowPopup = true;
			// 弹窗显示在回复按钮的位置
			int[] location = new int[2];
			// The popup's top-left corner is placed at the horizontal centre of the reply icon and
			// at the icon's top edge on screen.
			iv_comment_reply.getLocationOnScreen(location);

			popupWindow.showAtLocation(iv_comment_reply, Gravity.NO_GRAVITY,
					location[0] + iv_comment_reply.getWidth() / 2,
					location[1]);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: 10 rows loaded, no load pending, visibleCount 10 equals the adapter count 10,
		// and the list is idle, so page 2 is requested.
		if (pageCount == 10 && !isLoading
				&& visibleCount == adapter.getCount()
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			isRefresh = false;
			pageIndex++;
			getComment();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lv_comment_list.setFirstVisibleItem(firstVisibleItem);
		// Counts data rows up to the last visible one, leaving out header and footer. Example:
		// first 3, 8 visible, one header and one footer gives 3+8-1-1=9.
		visibleCount = firstVisibleItem + visibleItemCount
				- lv_comment_list.getFooterViewsCount()
				- lv_comment_list.getHeaderViewsCount();
	}

	// 刷新数据
	@Override
	public void onRefresh() {
		// Marks the request as a replace, so the handler clears detaillist before adding page 1.
		isRefresh = true;
		pageIndex = 1;
		getComment();
	}

	// 点击列表项时
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the list header, so data rows start at position 1. The footer's position
		// minus one equals the list size, so tapping it is ignored.
		if (position - 1 >= detaillist.size()) {
			return;
		}
		Intent intent = new Intent(this, CommentDetailActivity.class);
		intent.putExtra("pid", "" + detaillist.get(position - 1).getId());
		intent.putExtra("cuserid", "" + detaillist.get(position - 1)
				.getUser_id());
		intent.putExtra("username", ""
				+ detaillist.get(position - 1).getUser_info().getNickname());
		startActivityForResult(intent, 100);
	}

	/**
	 * Opens a comment's details from values given by the caller, under the same request code 100
	 * as tapping a row.
	 */
	public void startCommentDetail(String id, String user_id, String nickName) {
		Intent intent = new Intent(this, CommentDetailActivity.class);
		intent.putExtra("pid", id);
		intent.putExtra("cuserid", user_id);
		intent.putExtra("username", nickName);
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result from either the edit screen (10) or the detail screen (100) reloads page 1.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			onRefresh();
		}
		if (requestCode == 100 && resultCode == RESULT_OK) {
			onRefresh();
		}
	}
}
