/*
 * Shows one page of a ranking list, picked by the tab id in the arguments, with a header row for
 * the current user. The first load is posted on mLoadingHandler after a delay, and getPKRankList
 * fetches a page on a worker thread. That thread fills data, tempList and pageCount, then sends a
 * message to handler. On the main thread, handler ends the pull animation and chooses the error,
 * empty or list state; setValueByModel replaces rows for page 1 and appends them for later pages.
 * Pulling down resets to page 1, and pulling up asks for the next page only after a full page of
 * 10 rows.
 */
package com.weltavia.wheat.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.ui.frag.HHBaseDataFragment;
import com.albetia.utils.view.CircleImageView;
import com.weltavia.wheat.R;
import com.weltavia.wheat.ShareSdk.MyShareSdk;
import com.weltavia.wheat.adapter.RkListAdapter;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.model.MyGsonBuilder;
import com.weltavia.wheat.model.ErrorModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.RankListModel;
import com.weltavia.wheat.model.RankModel;
import com.weltavia.wheat.model.SearchModel;
import com.weltavia.wheat.utils.CodeCompareUtils;
import com.weltavia.wheat.utils.ImageLoaderUtils;
import com.weltavia.wheat.utils.SystemUtil;
import com.weltavia.wheat.utils.ToastUtils;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.view.PullToRefreshNoFooterView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RKListSubFragment extends HHBaseDataFragment implements
		View.OnClickListener, RkListAdapter.Itemclick {
	
	private final String TAG = "RKListSubFragment";
	/**
	 * Message codes sent by the worker thread; a non-positive, non-"200" response code leaves what
	 * at its default 0, which is NET_ERROR.
	 */
	private static final int NET_ERROR = 0x00;// 网络错误
	private static final int GET_ERROR = 0x01;// 返回错误
	private static final int GET_DATA = 0x02;// 获取到数据
	/**
	 * Set only by refreshData; it makes a failed reload show a toast and keep the list on screen.
	 */
	private boolean isRefresh = false;
	/**
	 * Page number sent to the server, starting at 1; page 1 replaces the list, higher pages append
	 * to it.
	 */
	private int pageIndex = 1;
	private ListView listView;
	/**
	 * Row count of the last response; exactly 10 is read as a full page, so more may follow.
	 */
	private int pageCount = 0;
	private int visibleCount = 0;

	/**
	 * Last parsed response, written on the worker thread and read in handler and the posted header
	 * task.
	 */
	private RankModel data;

	private List<SearchModel> item;

	private PullToRefreshNoFooterView refreshView;
	private RkListAdapter adapter;

	private View headview;

	private TextView tv_lc_rankings_my;
	private TextView tv_lc_nick_name_my;
	private TextView tv_lc_wheat_num_my;
	private TextView img_lever_my;
	private CircleImageView img_lc_head_image_my;

	private ImageView iv_search;
	private EditText searchEditText;

	private ScrollView scrRankList;

	private LinearLayout ll_rank_list_my;
	private RelativeLayout rl_rank_search;
	private LinearLayout ll_no_data;
	private View footerView; 
	
	private String language;
	/**
	 * Backing list of the adapter that collects all pages loaded since the last page-1 load.
	 */
	private List<RankListModel> list;
	/**
	 * Rows of the last response only, or null when it carried no rank_list.
	 */
	private List<RankListModel> tempList;

	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * worker results are handled on that thread.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Page 1 comes from the first load or a pull-down, later pages from a pull-up, so only
			// the matching animation is ended; the footer is added back later if the page is full.
			if (pageIndex == 1) {
				refreshView.onHeaderRefreshComplete();
			} else {
				refreshView.onFooterRefreshComplete();
				listView.removeFooterView(footerView);
			}
			switch (msg.what) {
			case NET_ERROR:// 网络错误
				// A user refresh or a failed load-more only shows a toast and keeps the list already
				// shown; a first load with nothing on screen switches to the full-page failure state.
				if (isRefresh || pageIndex != 1) {
					isRefresh = false;
					if (pageIndex != 1) {
						// Steps back so the same page is asked for again; for example, if page 3
						// fails, pageIndex returns to 2 and the next pull-up requests 3.
						pageIndex--;
					}
					TipUtils.showToast(context, R.string.net_error);
				} else {
					onFirstLoadDataFailed(context.getString(R.string.loadding_error_tip),
							R.mipmap.loadding_error);
				}
				break;
			case GET_ERROR:// 返回错误
				if (isRefresh) {
					isRefresh = false;
					TipUtils.showToast(context, R.string.net_error);
				} else {
					// For GET_ERROR the worker puts the parsed ErrorModel in obj.
					ErrorModel errorModel = (ErrorModel) msg.obj;
					onFirstLoadNoData(errorModel.getMessage(),
							R.mipmap.loadding_error);
				}
				break;
			case GET_DATA:// 获取到数据
				isRefresh = false;
				RankModel model = (RankModel) msg.obj;
					onFirstLoadSuccess();
					// This reads the field data, which is the same object sent as msg.obj. The
					// empty view shows only when the user's rice is 0 and the first page brought no
					// rows.
					if(data.user_rank != null && (data.user_rank.getRice() + "").equals("0") && pageIndex == 1 && (tempList == null || tempList.size() == 0)){
						ll_no_data.setVisibility(View.VISIBLE);
						scrRankList.setVisibility(View.GONE);
					}else{
						ll_no_data.setVisibility(View.GONE);
						scrRankList.setVisibility(View.VISIBLE);
						setValueByModel(model);
					}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Adds tempList to the list; callers must have set pageIndex, tempList and pageCount from the
	 * same response.
	 */
	private void setValueByModel(RankModel model) {
		loadImage(0);
		if(UserInfoUtils.getUserInfo(context, "nickname").equals("")){
		}
		
		if (!language.equals("1")) {
			loadImage(1);
		}
		
		if (language.equals("1")) {
		}
	
		if (tempList == null) {
			return;
		}
		// An empty first page leaves the current rows in place; an empty later page only shows the
		// no-more-data toast.
		if (tempList.size() == 0) {
			if (pageIndex != 1) {
				TipUtils.showToast(context,
						R.string.no_more_data);
			}
		} else {
			// 是否是更多数据
			if (pageIndex == 1) {
				// A new list and adapter drop the rows shown before, so a refresh starts from a
				// clean list.
				list = new ArrayList<RankListModel>();
				list.addAll(tempList);
				adapter = new RkListAdapter(context, list);
				adapter.setOnItemclick(this);
				listView.setAdapter(adapter);
			} else {
				// Later pages go into the same list the adapter holds, and the
				// notifyDataSetChanged call below shows them.
				list.addAll(tempList);
			}
			// The footer count check stops a second copy of the footer from being added.
			if (pageCount == 10
					&& listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footerView);
			} else if (pageCount < 10) {
				listView.removeFooterView(footerView);
			} 
			
			// Sets the list height to the sum of its rows, so the list itself has nothing left to
			// scroll.
			setListViewHeightBasedOnChildren(listView);
			adapter.notifyDataSetChanged();
		}
	
	}
	
	private void loadImage(int mark) {
	}

	/*
	 * 返回ListView第一个子项的测量高度
	 */
	public static int getListViewChildrenHeight(ListView listView) {
		int totalHeight = 0;
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			View listItem = listAdapter.getView(0, null, listView);
			listItem.measure(0, 0);
			totalHeight = listItem.getMeasuredHeight();
		}
		return totalHeight;
	}

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			// Each row is built fresh (no convertView), given MATCH_PARENT and WRAP_CONTENT params
			// and measured, so header and footer rows in the wrapped adapter count as well.
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, listView);
				listItem.getLayoutParams();
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				listItem.setLayoutParams(lp);
				listItem.measure(0, 0);// 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Adds one divider per gap; for example, 3 rows of 100px with a 2px divider give 300 +
			// 2 * 2 = 304.
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
		}
	}

	// 获取PK排行榜列表
	private void getPKRankList() {
		UserInfoUtils.getUserInfo(context, "id");
		// The network call runs off the main thread. Results go back through handler, or through
		// a handler post for the header.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Maps the tab to the server's range name; see getTypeStringByTapId.
				final String type = getTypeStringByTapId(mTabId);
				final String token = UserInfoUtils.getUserInfo(context, "token");

				final ParseModel model = AnswerDataManager
						.getPkListWithTouristId(type, "zh-cn",pageIndex,TryStartToast.getTouristId(getActivity()),token);
				Message msg = handler.obtainMessage();
				if (model != null) {
					if (model.getCode().equals("200")) {
						Type type2 = new TypeToken<RankModel>() {
						}.getType();
						Gson gson = new MyGsonBuilder().createGson();
						// data is replaced before the header task and the message are queued, so
						// both read this response.
						data = gson.fromJson(model.getResult(), type2);
						
						handler.post(new Runnable() {  //设置UI
							
							@Override
							public void run() {
								// The header is filled only while the nickname view is still
								// empty, and that view is then set to rank_my_my, so later pages
								// and refreshes leave the header as it is.
								if ((data.user_rank != null) && !"".equals(data.user_rank) && (TextUtils.isEmpty(tv_lc_nick_name_my.getText().toString()))) {
									try {
										tv_lc_rankings_my
												.setText(data.user_rank.getRank() + "");
										tv_lc_wheat_num_my
												.setText(data.user_rank.getScore() + "");
										tv_lc_nick_name_my.setText(R.string.rank_my_my);
										// The score id is kept as a tag; the img_lever_my click
										// listener forwards it to mCallback.
										img_lever_my.setTag(data.user_rank.getScore_id());
										img_lever_my.setVisibility(View.INVISIBLE);
										Log.i("abcd1",UserInfoUtils.getUserInfo(context, "nickname"));
										Log.i("abcd2",UserInfoUtils.getUserInfo(context, "head_img"));
								
										String headerUrl = UserInfoUtils
												.getUserInfo(context, "avatar");
										ImageLoaderUtils.getinstance(context).getImage(img_lc_head_image_my,
										 headerUrl +"",	null, 1);	
									} catch (Exception e) {
									}
	
								}
								
							}
						});
						// tempList and pageCount are set here, before the message is sent, because
						// handler and setValueByModel read these fields and not msg.obj.
						tempList = data.rank_list == null ? null : data.rank_list.list;
						pageCount = tempList == null ? 0:tempList.size();
						msg.what = GET_DATA;
						msg.obj = data;
					} else if (CodeCompareUtils.isMoreThanZero(model.getCode())) {// 返回错误
						ErrorModel errorModel = ModelUtil.getModel(
								ErrorModel.class, model.getResult(), false);
						msg.what = GET_ERROR;
						msg.obj = errorModel;
					}
				} else {// 网络错误
					msg.what = NET_ERROR;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Host callback for row and header taps and for the answer button.
	 */
	public interface OnItemClickListener {
		public void onItemClicked(String name);
		public void switchToPk1(); 		
	}
	
	OnItemClickListener mCallback;
	
	/**
	 * Called by RkListAdapter when a row is tapped; it forwards the value only when a callback has
	 * been registered.
	 */
	@Override
	public void onItemclick(String score) {
		
		if (mCallback != null) {
			mCallback.onItemClicked(score);
		}
		
	}


	public void registerItemClickCallback(OnItemClickListener mCallback2) {
		this.mCallback = mCallback2;
	}

	public static final String EXTRAS_CLASS_ID = "CLASS_ID";
	public static final String EXTRAS_DELAY_TIMER = "DELAY_TIMER";

	private Button bt_toanswer;
	
	/**
	 * Tab id from arguments; 1 to 4 map to today, month, year and all, and any other value gives
	 * today.
	 */
	int mTabId;
	/**
	 * Delay in milliseconds before the first load.
	 */
	int mDelayTimer;
	boolean isFirstLoading;

	/**
	 * Scrolls to the top, goes back to page 1 and marks the load as a refresh, so a failure shows
	 * a toast and does not replace the page.
	 */
	public void refreshData() {
		if (listView.getCount() > 0) {
			scrRankList.scrollTo(0, 0);
		}
		isRefresh = true;
		pageIndex = 1;
		getPKRankList();
	}

	@Override
	protected void initView(LayoutInflater inflater, Bundle savedInstanceState) {
		View view = View.inflate(context, R.layout.fragment_sub_ranking_list,
				null);
		listView = getView(view, R.id.lv_lc_list);
		scrRankList = getView(view, R.id.scrRankList);

		refreshView = getView(view, R.id.rfv_rank);
		iv_search = getView(view, R.id.iv_search);// 搜索button
		searchEditText = getView(view, R.id.et_search_content);// 搜索内容输入框
		footerView = View.inflate(context, R.layout.item_footer, null);

		
		// Only the main layout joins the base container; headview is attached as a list header in
		// initValues.
		containerBaseLayout.addView(view);

		headview = inflater.inflate(R.layout.listview_pk_head, null);
		ll_rank_list_my = getView(headview, R.id.ll_rank_list_my);
		tv_lc_rankings_my = getView(headview, R.id.tv_lc_rankings_my);
		tv_lc_nick_name_my = getView(headview, R.id.tv_lc_nick_name_my);
		tv_lc_wheat_num_my = getView(headview, R.id.tv_lc_wheat_num_my);
		img_lc_head_image_my = getView(headview, R.id.img_lc_head_image_my);
		rl_rank_search = getView(headview, R.id.rl_rank_search);
		rl_rank_search.setVisibility(View.GONE);
		img_lever_my = getView(headview, R.id.img_lever_my);
		ll_no_data = getView(view, R.id.ll_no_data);// 没数据
		bt_toanswer = getView(view, R.id.bt_toanswer);// 回答问题

		topBaseLayout.setVisibility(View.GONE);
		
		// getArguments() must return a Bundle here, or this line throws; missing keys give 0.
		mTabId = getArguments().getInt(EXTRAS_CLASS_ID);
		mDelayTimer = getArguments().getInt(EXTRAS_DELAY_TIMER);
	}

	@Override
	protected void initValues() {
		// language must not be null, because setValueByModel calls equals on it.
		language = UserInfoUtils.getUserInfo(context, "language");

		backBaseTextView.setVisibility(View.INVISIBLE);
		if (language.equals("1")) {
		}

		// 添加头布局
		listView.addHeaderView(headview);

		// Starts the first load after mDelayTimer milliseconds.
		startLoadingTimer(mDelayTimer);
	}

	@Override
	protected void initListeners() {
		bt_toanswer.setOnClickListener(this);
		img_lever_my.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mCallback != null) {
					mCallback.onItemClicked("" + v.getTag());
				}
			}
		});
		iv_search.setOnClickListener(this);
		ll_rank_list_my.setOnClickListener(this);

		refreshView.setOnHeaderRefreshListener(
				new PullToRefreshNoFooterView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh() {
						refreshData();
					}
				}, 0);

		refreshView.setOnFooterRefreshListener(new PullToRefreshNoFooterView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh() {
				// 加载更多
				if (pageCount == 10) {
					pageIndex++;
					getPKRankList();
				} else {
					ToastUtils.getInstance().showToast(context, R.string.pull_refresh_no_data);
					refreshView.onFooterRefreshComplete();
					listView.removeFooterView(footerView);
				}
			}
		});
		rl_rank_search.setOnClickListener(this);

		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true for the send action or Enter, so the editor consumes those keys.
				boolean sent = false;
				// 按发送键或回车键时触发
				if ((actionId == EditorInfo.IME_ACTION_SEND) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String string = searchEditText.getText().toString();
				
					sent = true;

				}
			
				return sent;
			}
		});
	}

	@Override
	protected void onReloadData() {
		// A reload works like a pull-down: page 1 with isRefresh set.
		refreshData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loadImage(0);
		if(UserInfoUtils.getUserInfo(context, "nickname").equals("")){
		}
		// Page tracking started here is ended in onPause.
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}
	
	 @Override
	 public void onPause() {
		 super.onPause();
		 MobclickAgent.onPageEnd("MainScreen");
	 }
	 
	 

	@Override
	public void onClick(View view) {
		// Untagged views are handled by id; a view tagged "share" opens the share panel.
		if (view.getTag() == null) {
			switch (view.getId()) {
			case R.id.iv_search:// 搜索
				String string = searchEditText.getText().toString();
			
				break;
			case R.id.bt_toanswer:// 回答
				if (mCallback != null) {
					mCallback.switchToPk1();
				}
				break;
			case R.id.ll_rank_list_my:
				TipUtils.showToast(context, R.string.pk_with_own);
				break;
		
			// Shows the keyboard for the search box, then reaches default and breaks.
			case R.id.rl_rank_search:
				// 弹出键盘
				SystemUtil.showSystemKeyBoard(context, searchEditText);
				
			default:
				break;
			}
		} else {
			if (view.getTag().equals("share")) { // 分享
					MyShareSdk shareSdk = new MyShareSdk();
					shareSdk.setTitle(context.getString(R.string.share_title));
					shareSdk.setText(context.getString(R.string.share_content));
					shareSdk.setImageUrl(context, R.mipmap.share_logo);
					shareSdk.setUrl("http://app.example/apps");
					shareSdk.setSiteUrl("http://app.example/apps");
					shareSdk.setTitleUrl("http://app.example/apps");
					shareSdk.show(context);	
			}
			
		}
	}

	/**
	 * Maps tab ids to range names, defaulting to "today".
	 */
	private String getTypeStringByTapId(int id) {

		String type = "today";
		if (id == 1) {
			type = "today";
		} else if (id == 2) {
			type = "month";
		} else if (id == 3) {
			type = "year";
		} else if (id == 4) {
			type = "all";
		}
		return type;
	}
	
	  /* 启动加载定时器 */
	  private void startLoadingTimer(int delay) {
	    isFirstLoading = true;
	    synchronized (mLoadingHandler) {
	      mLoadingHandler.postDelayed(mLoadingSuperTask, delay);
	    }
	  }

	  /* 停止加载定时器 */
	  private void stopLoadingTimer() {
	    synchronized (mLoadingHandler) {
	      mLoadingHandler.removeCallbacks(mLoadingSuperTask);
	    }
	  }
	  
	  final Handler mLoadingHandler = new Handler() ;

	  Runnable mLoadingSuperTask = new Runnable() {
	      @Override
	      public void run() {
	         startLoading() ; 
	      }
	  };

	  /**
	   * Cancels any pending timer task and loads only while isFirstLoading is set, so further
	   * calls do nothing until the timer is started again.
	   */
	  public void startLoading() {
		    stopLoadingTimer();
		    
		    if (isFirstLoading) {
		      getPKRankList();
		      isFirstLoading = false;
		    }
		  }

}
