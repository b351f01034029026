/*
 * Shows a paged list of comments with a composer bar, an emoji panel and a new-notice badge.
 * initView builds the views and initValues calls initWid, which sets up the list and fires the
 * first getComment. Each network call runs on its own thread and posts a Message back. Loading,
 * praise, unpraise and delete go to handler, with arg1 telling the request apart; posting a
 * comment goes to hander, which reloads from page 1 on success. detaillist, pageIndex and
 * isRefresh are shared by these paths, and the unsent draft is kept in the "config" preferences
 * between visits.
 */
package com.weltavia.wheat.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewStateUtils;
import com.github.jdsjlzx.util.RecyclerViewUtils;
import com.github.jdsjlzx.view.LoadingFooter;
import com.weltavia.wheat.R;
import com.weltavia.wheat.ShareSdk.MyShareSdk;
import com.weltavia.wheat.adapter.CommentAdapter;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.fragment.AnswerFragment;
import com.weltavia.wheat.fragment.FaceViewFragment;
import com.weltavia.wheat.imp.OnOptionDialogClickListener;
import com.weltavia.wheat.model.CommentDetailModel;
import com.weltavia.wheat.model.CommentModel;
import com.weltavia.wheat.model.MessageCountModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.utils.DialogUtils;
import com.weltavia.wheat.utils.Logger;
import com.weltavia.wheat.utils.PullToRefreshListViewUtils;
import com.weltavia.wheat.utils.ToastUtils;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.view.SwipeBackActivity;

import java.util.ArrayList;

/**
 * Two item-click paths exist: AdapterView positions count a header and are shifted by one, while
 * the adapter listener in initWid uses positions as they are.
 */
public class CommentActivity extends SwipeBackActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshListViewUtils.LoadDataListener {

	private final String TAG = CommentActivity.class.getName();

	/**
	 * Values for Message.what, read by both handlers; arg1 separately says which request a message
	 * belongs to.
	 */
	public final int NET_ERROR = 0;
	private final int GET_ERROR = 1;
	private final int GET_DATA = 2;
	private final int GET_DELETE_TIMEOUT_ERROR = 4;

	/**
	 * When true, the next successful list result replaces detaillist instead of appending to it.
	 */
	private boolean isRefresh = false;
	/**
	 * Page number sent with the next list request; starts at 1 and goes up by one after each page
	 * that loads.
	 */
	private int pageIndex = 1;
	/**
	 * Size of the last page received; 10 or more means more may follow.
	 */
	private int pageCount = 0;
	private int visibleCount = 0;

	private ImageView iv_comment_reply;
	private ImageView iv_comment_share;

	private EditText tv_comment_write_comment;
	private View commentReplyNumPopupView;
	private TextView tv_popup_comment_reply_num;

	private LRecyclerView lv_comment_list;

	private ArrayList<CommentDetailModel> detaillist;
	private CommentAdapter commentAdapter;
	private CommentModel comments;
	Context context;

	View baseView;

	/**
	 * Main-thread receiver for list, praise, unpraise and delete results. It ignores messages once
	 * the activity is finishing, and always stops the pull-to-refresh indicator first, whatever
	 * the outcome.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!CommentActivity.this.isFinishing()) {
				lv_comment_list.refreshComplete();
				switch (msg.what) {
				case NET_ERROR:
					// arg1 0 is the list request, so a failed list load shows no toast here.
					if (msg.arg1 != 0) {
						ToastUtils.getInstance().showToast(context, R.string.net_error);
					}
					break;
				case GET_ERROR:
					// A failed list load (arg1 0) goes to the base class's first-load failure
					// handling; failed praise, unpraise or delete show a network toast.
					if (msg.arg1 == 0) {
						onFirstLoadDataFailed();
					} else {
						ToastUtils.getInstance().showToast(context, R.string.net_error);
					}
					break;
				case GET_DATA:// arg1区分请求类型：0获取列表，4点赞，5删除，6取消赞
					if (msg.arg1 == 0) {
						onFirstLoadSuccess();
						comments = (CommentModel) msg.obj;
						// Example: a page of 10 gives pageCount 10, pageIndex goes 1 to 2 and the
						// footer stays Normal; a page of 7 sets TheEnd, so onBottom stops asking.
						pageCount = comments.getList().size();
						pageIndex++;
						// The old rows are cleared only once the new page has arrived, so the list
						// stays filled while a refresh is in flight.
						if (isRefresh) {
							detaillist.clear();
						}
						detaillist.addAll(comments.getList());
						Log.i(TAG, "handleMessage: =="+comments.getList().size());
						isRefresh = false;

						// The event toast needs both the stored is_have_activity flag and a
						// non-empty event text.
						boolean isHaveActivity = UserInfoUtils.getUserBooleanInfo(context,"is_have_activity", false);
						if(!isHaveActivity){
							Logger.w(TAG, "doForWheat, no activity");
						}else{
							if (comments!=null&&!TextUtils.isEmpty(comments.getEvent_text())) {
							ToastUtils.getInstance().showToast(CommentActivity.this,comments.getEvent_text(),true,AnswerDataManager.call,comments.getRice());
							}
						}

						// 根据返回的数据来判断是否显示加载条
						if (pageCount >= 10) {
							RecyclerViewStateUtils.setFooterViewState(lv_comment_list, LoadingFooter.State.Normal);
						} else if(pageCount < 10) {
							RecyclerViewStateUtils.setFooterViewState(lv_comment_list, LoadingFooter.State.TheEnd);
						}
						adapter.notifyDataSetChanged();
						// The popup shows the server's total, not detaillist's size;
						// showCommentRelyNumPopup opens it only once per activity.
						tv_popup_comment_reply_num.setText(String.valueOf(comments.getTotal()));
						showCommentRelyNumPopup(commentReplyNumPopupView);

					} else if (msg.arg1 == 1) {
						// 无需处理
					} else if (msg.arg1 == 4) {// 点赞成功
						// Praise succeeded: the first row with the same id gets its string count
						// parsed, raised by one and written back, and is marked as praised with
						// "1". Integer.parseInt throws if the stored count is not numeric.
						if(TryStartToast.isLogin(context))
						{
						AnswerDataManager.doForWheat(CommentActivity.this,"Comment-parise");
						}
						String id = msg.getData().getString("id");
						ToastUtils.getInstance().showToast(context,R.string.comment_parise_success);
						for (int i = 0; i < detaillist.size(); i++) {
							if (id.equals(detaillist.get(i).getId())) {
								CommentDetailModel temp = detaillist.get(i);
								temp.setParise_num(String.valueOf((Integer.parseInt(temp.getParise_num())+1)));
								temp.setUser_parised("1");
								break;
							}
						}
						adapter.notifyDataSetChanged();
					} else if (msg.arg1 == 5) {//5删除成功
						// Delete succeeded: only the first row with a matching id is removed; if
						// none matches the list is just redrawn.
						String id = msg.getData().getString("id");
						for (int i = 0; i < detaillist.size(); i++) {
							if (id.equals(detaillist.get(i).getId())) {
								CommentDetailModel temp = detaillist.get(i);
								detaillist.remove(temp);
								break;
							}
						}
						adapter.notifyDataSetChanged();
					} else if (msg.arg1 == 6) {// 取消赞成功
						// Unpraise mirrors the praise case: count lowered by one and the flag set
						// back to "0".
						String id = msg.getData().getString("id");
						ToastUtils.getInstance().showToast(context, R.string.comment_remove_parise_success);
						for (int i = 0; i < detaillist.size(); i++) {
							if (id.equals(detaillist.get(i).getId())) {
								CommentDetailModel temp = detaillist.get(i);
								temp.setParise_num(String.valueOf((Integer.parseInt(temp.getParise_num())-1)));
								temp.setUser_parised("0");
								break;
							}
						}
						adapter.notifyDataSetChanged();
					}
					break;

				case GET_DELETE_TIMEOUT_ERROR:
					ToastUtils.getInstance().showToast(context, R.string.delete_timeout_error);
					break;

				default:
					break;
				}
			}
		};
	};
	/**
	 * changeIv switches between the soft keyboard and the emoji panel held in faceContainer.
	 */
	ImageView changeIv;
	TextView sendTv;
	View faceContainer;


	@Override
	protected void initView() {
		super.initView();
		// The application context is kept for toasts, data calls and inflation, so views inflated
		// with it don't take the activity theme.
		context = this.getApplicationContext();
		titleBaseTextView.setText(getString(R.string.comment_edit_title));
		// The screen's own layout is inflated separately and placed inside containerBaseLayout
		// from the base class.
		View contentView = View.inflate(context,R.layout.activity_comment_detail,null);
		lv_comment_list = (LRecyclerView) getView(contentView, R.id.lv_comment_listview);
		baseView = (View) getView(R.id.ll_base_parent);
		iv_comment_reply = (ImageView) getView(contentView, R.id.iv_comment_reply);
		iv_comment_share = (ImageView) getView(contentView, R.id.iv_comment_share);
		tv_comment_write_comment = (EditText) getView(contentView, R.id.tv_comment_write_comment);

		containerBaseLayout.addView(contentView);
		moreBaseTextView.setVisibility(View.GONE);
		commentReplyNumPopupView = View.inflate(context, R.layout.popup_comment_num, null);
		tv_popup_comment_reply_num = (TextView) getView(commentReplyNumPopupView, R.id.tv_popup_comment_reply_num);
		commentReplyNumPopupView.setVisibility(View.GONE);

		//下方表情键盘
		sendTv = (TextView) getView(contentView, R.id.send);
		changeIv = (ImageView) getView(contentView, R.id.emotion);
		faceContainer = (View) getView(contentView, R.id.face_ll);

		sendTv.setOnClickListener(this);
		changeIv.setOnClickListener(this);
		//表情区域
		FaceViewFragment faceViewFragment = FaceViewFragment
				.newInstance(tv_comment_write_comment);
		faceViewFragment.setEdittv(tv_comment_write_comment);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.face_ll, faceViewFragment).commit();
		faceContainer.setVisibility(View.GONE);
		// Gaining focus hides the emoji panel and opens the keyboard, with the list height pinned
		// during the switch.
		tv_comment_write_comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if(b){
					faceContainer.setVisibility(View.GONE);
					lockHigh();
					openKeybord();
					unLockHigh();
				}
			}
		});
		getKeyBoardHeight();

		// Touching the list hides the emoji panel; returning false lets the list still scroll and
		// click.
		lv_comment_list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(faceContainer.getVisibility()==View.VISIBLE){
					faceContainer.setVisibility(View.GONE);
				}
				return false;
			}
		});
		//恢复缓存
		SharedPreferences sp = getSharedPreferences("config",
				MODE_PRIVATE);
		String content = sp.getString("content", "");
		if(!TextUtils.isEmpty(content)){
			tv_comment_write_comment.setText(content);
			tv_comment_write_comment.setSelection(content.length());
		}
		//消息提醒
		noticeLl = View.inflate(this,R.layout.comment_tip,null);
		noticeTv = (TextView) noticeLl.findViewById(R.id.new_notice);
		moreBaseLayout.addView(noticeLl);
		noticeLl.setOnClickListener(this);
		messageCountModel = AnswerFragment.messageCountModel;
		initNoticeBroadReceiver();
	}


	@Override
	protected void initValues() {
		initWid();

	}


	@Override
	protected void initListeners() {

	}

	/**
	 * Opens the edit screen for an existing comment with request code 10; position indexes
	 * detaillist directly. A RESULT_OK return reloads the list.
	 */
	public void update(int position, String id, final String updateContent) {
		Intent intent = new Intent(this,EditCommentNewActivity.class);
		intent.putExtra("type","update");
		intent.putExtra("pid", "" + id);
		intent.putExtra("updateContent",updateContent);
		intent.putExtra("user_name",detaillist.get(position).getUser_info().getNickname());
		intent.putExtra("title",getString(R.string.comment_item_update));
		this.startActivityForResult(intent, 10);
		overridePendingTransition(R.anim.base_window_in_right, R.anim.base_window_in_right);
	}

	/**
	 * Asks for confirmation first; only the confirm button runs the deletion, and both buttons
	 * close the dialog.
	 */
	public void delete(final String id,final boolean finish) {
		DialogUtils.showOptionDialogNoContent(this,  getResources().getString(R.string.delete_comment),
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
	 * Response code "201" means deleted and "400" gets its own timeout message; anything else,
	 * including null, is a general error. Every outcome carries arg1 5 and the id, so handler can
	 * find the row.
	 */
	public void deleteCommentDetail(final String id,final boolean finish) {
		if (TryStartToast.isLogin(context)) {
			AnswerDataManager.doForWheat(context,"Comment-del");
		}
		new Thread(new Runnable() {
			@Override
			public void run() {

				ParseModel scores = AnswerDataManager.deleteCommentDeatil(context, id);
				Message msg = handler.obtainMessage();
				if (scores != null && scores.getCode().equals("201")) {
					msg.what = GET_DATA;
				}else if(scores!=null&&scores.getCode().equals("400")){
					msg.what = GET_DELETE_TIMEOUT_ERROR;
				}else {
					msg.what = GET_ERROR;

				}
				msg.arg1 = 5;// 删除
				Bundle b = new Bundle();
				b.putString("id", id);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}).start();
	}

	// 点赞
	public void pariseCommentDetail(final String id) {
			new Thread(new Runnable() {
				@Override
				public void run() {

					ParseModel scores = AnswerDataManager.pariseCommentDeatil(context, id);
					Message msg = handler.obtainMessage();
					if (scores != null && scores.getCode().equals("201")) {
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
			}).start();
	}

	// 取消赞
	public void removePariseCommentDetail(final String id) {
			new Thread(new Runnable() {
				@Override
				public void run() {

					ParseModel scores = AnswerDataManager.removePariseCommentDeatil(context, id);
					Message msg = handler.obtainMessage();
					if (scores != null && scores.getCode().equals("201")) {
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
			}).start();
	}

	//获取评论
	private void getComment() {
		new Thread(new Runnable() {
			public void run() {

				ParseModel scores = AnswerDataManager.getComment(CommentActivity.this,
						pageIndex + "");
				Message msg = handler.obtainMessage();

				if (scores != null&& scores.getCode().equals("200")) {
					CommentModel result = ModelUtil.getModel(CommentModel.class,
							scores.getResult(), false);
					// A "200" response that yields no model or no list leaves what at 0, so it
					// arrives as NET_ERROR with arg1 0 and is dropped without a toast.
					if (result!=null&&result.getList()!=null) {
						msg.obj = result;
						msg.what = GET_DATA;
					}
				} else {
					msg.what = GET_ERROR;
				}
				msg.arg1 = 0;
				handler.sendMessage(msg);
			}
		}).start();

	}
	MessageCountModel messageCountModel;
	TextView noticeTv;

	/**
	 * Dispatches by view identity, except the send button, which is matched by its id.
	 */
	@Override
	public void onClick(View v) {
		if (v == tv_comment_write_comment) {
			lockHigh();
			faceContainer.setVisibility(View.GONE);
			unLockHigh();
		} else if (v == iv_comment_reply) {
			lv_comment_list.smoothScrollToPosition(0);
		} else if(v==iv_comment_share){
			MyShareSdk.shareInfo(context);
		}else if(R.id.send == v.getId()){
			commitComment();
		}else if (changeIv == v) {
			if (faceContainer.getVisibility() == View.VISIBLE) {
				lockHigh();
				faceContainer.setVisibility(View.GONE);
				changeIv.setImageResource(R.mipmap.change_em);
				openKeybord();
				unLockHigh();
			} else {
				lockHigh();
				faceContainer.setVisibility(View.VISIBLE);
				changeIv.setImageResource(R.mipmap.change_board);
				Animation ta = AnimationUtils.loadAnimation(getApplication(), R.anim.anim_botomtotop);
				faceContainer.startAnimation(ta);
				closeKeybord();
				unLockHigh();
			}
		} else if (noticeLl == v) {
			Intent i = new Intent(this,MyNoticeActivity.class);
			startActivity(i);
		}
	}

	//切换软键盘和表情时暂时固定列表高度
	int orginHeigh = 0;
	/**
	 * The first call only records the list height. Later calls pin the height when it has changed:
	 * e.g. recorded 800, keyboard shrinks it to 500, so height is fixed at 500 with weight 0 to
	 * stop further resizing.
	 */
	private void lockHigh(){
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lv_comment_list.getLayoutParams();
		if(orginHeigh==0){
			orginHeigh =  lv_comment_list.getHeight() ;
		}else if(orginHeigh != lv_comment_list.getHeight()){
			params.height = lv_comment_list.getHeight();
			params.weight = 0f;
		}
	}

	/**
	 * Restores weight 1 after 200 ms through hander; any fixed height set by lockHigh stays in the
	 * params.
	 */
	private void unLockHigh(){
		hander.postDelayed(new Runnable() {
			@Override
			public void run() {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lv_comment_list.getLayoutParams();
				params.weight = 1.0f;
			}
		},200);

	}

	/**
	 * Keeps the comment-count popup to one showing per activity.
	 */
	private boolean isShowPopup = false;
	/**
	 * Picks the success toast in hander; at its initial empty value the reply toast is shown.
	 */
	String type = "";
	/**
	 * Receives comment-post results and also runs unLockHigh's delayed task. A successful post
	 * resets to page 1 with isRefresh, reloads, clears the input and hides the emoji panel.
	 */
	Handler hander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NET_ERROR:
				Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT)
						.show();
				break;

			case GET_DATA:
				if (msg.arg1 == 0) {
					if (type.equals("update")) {
						Toast.makeText(context, R.string.comment_update_success, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(context, R.string.comment_reply_success, Toast.LENGTH_SHORT)
								.show();
					}
					pageIndex=1;
					isRefresh=true;
					getComment();
					tv_comment_write_comment.setText("");
					faceContainer.setVisibility(View.GONE);
					if(TryStartToast.isLogin(context))
					{
					AnswerDataManager.doForWheat(CommentActivity.this,"Comment-submit");
					}
				}
				break;

			default:
				break;
			}
		};
	};

	//显示评论总数弹窗
	private void showCommentRelyNumPopup(View view) {
		// Anchors the popup at the horizontal middle of the reply icon and at its top edge on
		// screen.
		if(!this.isFinishing() && isShowPopup == false){
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			//设置背景透明
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			isShowPopup = true;
			final int[] location = new int[2];
			iv_comment_reply.getLocationOnScreen(location);
			popupWindow.showAtLocation(iv_comment_reply, Gravity.NO_GRAVITY, location[0]+iv_comment_reply.getWidth()/2, location[1]);
		}
	}

	private PopupWindow popupWindow;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}            

	//刷新消息提醒数
	@Override
	protected void onResume() {
		super.onResume();
			// Redraws the badge from the shared count each time the screen returns.
			if(messageCountModel!=null&&messageCountModel.getTotal()>0){
				noticeTv.setVisibility(View.VISIBLE);
				noticeTv.setText(""+messageCountModel.getTotal());
			}else{
				noticeTv.setVisibility(View.GONE);
			}
		}

	/**
	 * Reload from page 1; isRefresh makes the result replace the current rows.
	 */
	public void onRefresh() {
		isRefresh=true;
		pageIndex=1;
		getComment();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
		if(TryStartToast.isLogin(context))
		{
	AnswerDataManager.doForWheat(context,"Comment-detail");
		}
		Intent intent = new Intent(this, CommentDetailActivity.class);
		intent.putExtra("pid", "" + detaillist.get(pos - 1).getId());
		intent.putExtra("cuserid", "" + detaillist.get(pos-1).getUser_id());
		intent.putExtra("username", "" + detaillist.get(pos-1).getUser_info().getNickname());
		startActivityForResult(intent, 100);
	}

	/**
	 * Same as the item click, but the caller passes id, user id and nickname directly.
	 */
	public void startCommentDetail(String id,String user_id,String nickName){
		if(TryStartToast.isLogin(context))
		{
	AnswerDataManager.doForWheat(context,"Comment-detail");
		}
		Intent intent = new Intent(this, CommentDetailActivity.class);
		intent.putExtra("pid", id);
		intent.putExtra("cuserid", user_id);
		intent.putExtra("username", nickName);
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the edit screen (10) and the detail screen (100) trigger a full reload when they
		// return RESULT_OK.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			this.onRefresh();
		}
		if (requestCode == 100 && resultCode == RESULT_OK) {
			this.onRefresh();
		}
	}

	/**
	 * An empty field only shows a toast. Otherwise it clears the "last_input_comment" entry and
	 * posts the text; "201" means success, and any other result reaches hander as NET_ERROR, which
	 * shows a network toast.
	 */
	private void commitComment() {
		final String content = tv_comment_write_comment.getText().toString();
		if (TextUtils.isEmpty(content)) {
			ToastUtils.getInstance().showToast(context, R.string.comment_reply_should_not_be_null);
		} else {

			UserInfoUtils.saveUserInfo(context, "last_input_comment", "");
			new Thread(new Runnable() {
				@Override
				public void run() {

					UserInfoUtils.getUserInfo(context, "token");

					ParseModel scores = AnswerDataManager.commitComment(
							context, content,"0");
					Message msg = new Message();
					if (scores != null && scores.getCode().equals("201")) {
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
	 * Must run after initView, which finds lv_comment_list and the buttons used here. It wraps
	 * CommentAdapter in the library adapter, adds the load-more footer, and ends with the first
	 * page request.
	 */
	private void initWid() {
		detaillist = new ArrayList<CommentDetailModel>();
		commentAdapter = new CommentAdapter(this,detaillist);
		adapter = new LRecyclerViewAdapter(this, commentAdapter);
		lv_comment_list.setAdapter(adapter);

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		lv_comment_list.setLayoutManager(mLayoutManager);

		//设置下拉刷新样式(系统默认样式)
		lv_comment_list.setRefreshProgressStyle(-1);

		lv_comment_list.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);//设置下拉刷新箭头

		// 加载更多的底部view
		View footer = new LoadingFooter(this);
		RecyclerViewUtils.setFooterView(lv_comment_list, footer);

		//点击事件
		adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if(TryStartToast.isLogin(context))
				{
		AnswerDataManager.doForWheat(context,"Comment-detail");
				}
				Intent intent = new Intent(CommentActivity.this, CommentDetailActivity.class);
				intent.putExtra("pid","" + detaillist.get(position).getId());
				intent.putExtra("cuserid","" + detaillist.get(position).getUser_id());
				intent.putExtra("username","" + detaillist.get(position).getUser_info().getNickname());
				startActivityForResult(intent, 100);
			}


			@Override
			public void onItemLongClick(View view, int position) {

			}
		});

		lv_comment_list.setLScrollListener(new LRecyclerView.LScrollListener() {

			@Override
			public void onScrollUp() {
			}

			@Override
			public void onScrollDown() {
			}

			@Override
			public void onRefresh() {
				pageIndex=1;
				isRefresh=true;
				getComment();
			}


			// Loads the next page only when the footer is Normal. Setting it to Loading first
			// blocks repeat loads until handler sets Normal or TheEnd.
			@Override
			public void onBottom() {
				//到底部时加载更多
				LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(lv_comment_list);
				if(state == LoadingFooter.State.Normal ) {
					RecyclerViewStateUtils.setFooterViewState(lv_comment_list, LoadingFooter.State.Loading);
					getComment();
				}
			}
			@Override
			public void onScrolled(int distanceX, int distanceY) {

			}
		});

		iv_comment_reply.setOnClickListener(this);
		iv_comment_share.setOnClickListener(this);
		tv_comment_write_comment.setOnClickListener(this);

		getComment();
	}

	private void getKeyBoardHeight() {
	}

	/**
	 * 打开软件盘
	 */
	public void openKeybord() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(tv_comment_write_comment, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * 关闭软键盘
	 */
	public void closeKeybord() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(tv_comment_write_comment.getWindowToken(), 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(popupWindow!=null) {
			popupWindow.dismiss();
		}
		//保存未发送的输入
		String content = tv_comment_write_comment.getText().toString();
		SharedPreferences sp = getSharedPreferences("config",MODE_PRIVATE);
		sp.edit().putString("content",content).commit();
		unregisterReceiver(noticeReceiver);
	}

	@Override
	public void loadListData() {
		getComment();
	}

	/**
	 * On a "new_notice" broadcast, shows the shared count when above zero and hides the badge
	 * otherwise; a null model leaves the badge as it is.
	 */
	BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(messageCountModel!=null){
				if(messageCountModel.getTotal()>0){
					String total = ""+messageCountModel.getTotal();
					noticeTv.setText(total);
					noticeTv.setVisibility(View.VISIBLE);
				}else{
					noticeTv.setVisibility(View.GONE);
				}
			}

		}
	};
	View noticeLl;
	LRecyclerViewAdapter adapter;

	private void initNoticeBroadReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("new_notice");
		//注册广播
		registerReceiver(noticeReceiver, myIntentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeKeybord();
	}

}
