/*
 * Searches users by keyword page by page and lists them, with the base top bar replaced by a
 * search bar; tapping a row opens MyRankActivity with that user's id, nickname and avatar. The
 * search button, the Enter key and a header pull start again from page 1 with isRefresh set, while
 * a footer pull advances searchPage to append. search captures the request state, fetches on a
 * background thread and posts one message to handler. handler ends the pull animation and then
 * replaces, extends or clears the list shared with the adapter.
 */
package com.weltavia.wheat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.albetia.utils.tools.SystemUtils;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.ui.BaseDataActivity;
import com.weltavia.wheat.adapter.RankSearchAdapter;
import com.weltavia.wheat.data.GetPostUtil;
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.data.MyGsonBuilder;
import com.weltavia.wheat.model.ErrorModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.SearchModel;
import com.weltavia.wheat.utils.CodeCompareUtils;
import com.weltavia.wheat.utils.SystemUtil;
import com.weltavia.wheat.utils.ToastUtils;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.view.PullToRefreshView;
import com.tencent.open.utils.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 查询列表
 * 
 */
public class SearchListActivity extends BaseDataActivity implements
		View.OnClickListener {
	private final String tag = SearchListActivity.class.getName();
	private ListView listView;
	private RankSearchAdapter adapter;
	/**
	 * Same list instance the adapter was built on, so handler edits it in place and calls
	 * notifyDataSetChanged.
	 */
	private List<SearchModel> list;

	/** 搜索栏 */
	private View searchView;
	private EditText searchEditText;
	/** 后退 */
	private TextView backTextView;
	/** 搜索 */
	private TextView searchTextView;

	/**
	 * Values for Message.what in handler; NET_ERROR is 0, which is also the what of a freshly
	 * obtained Message.
	 */
	private final int NET_ERROR = 0, GET_ERROR = 1, GET_DATA = 2;
	/**
	 * true means the next result replaces the list, false means it is appended; search reads it
	 * when it builds the request.
	 */
	private boolean isRefresh = true;
	/** 用于更新个人信息 */
	private final int GET_PERSONAL_INFO_YEW = 3;

	private String language;

	private Handler mHander = new Handler();
	private PullToRefreshView refreshView;

	/**
	 * Page number sent to the server, starting at 1; searchPageCount is the page size.
	 */
	private int searchPage = 1;
	private int searchPageCount = 10;

	private ImageView image_clear_phonenumber;

	@Override
	protected void initView() {
		onFirstLoadSuccess();

		View view = View.inflate(context, R.layout.activity_search_list, null);
		listView = (ListView) getView(view, R.id.lv_search_list);
		// 搜索栏
		searchView = View.inflate(context, R.layout.include_layout_search_top,
				null);
		backTextView = (TextView) getView(searchView, R.id.tv_search_back);
		searchEditText = (EditText) getView(searchView, R.id.et_search_content);
		searchTextView = (TextView) getView(searchView, R.id.tv_search_more);
		/** 删除手机号号码 */
		image_clear_phonenumber = (ImageView) getView(searchView,
				R.id.image_clear_phonenumber);
		/** 刷新 */
		refreshView = (PullToRefreshView) getView(view, R.id.ptr_search);

		containerBaseLayout.addView(view);
	}

	@Override
	protected void initValues() {
		/** 清空按钮默认隐藏 */
		image_clear_phonenumber.setVisibility(View.INVISIBLE);

		list = new ArrayList<SearchModel>();
		adapter = new RankSearchAdapter(context, list);
		listView.setAdapter(adapter);
		language = UserInfoUtils.getUserInfo(context, "language");
		onFirstLoadSuccess();

		addViewToTop();
		backTextView.setVisibility(View.VISIBLE);

		SystemUtil.showSystemKeyBoard(context, searchEditText);
	}

	@Override
	protected void initListeners() {
		backTextView.setOnClickListener(this);
		searchTextView.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the row by position from list, which holds the same rows the adapter
				// shows.
				Intent intent = new Intent(context, MyRankActivity.class);
				intent.putExtra("id", list.get(position).getId());
				intent.putExtra("name", list.get(position).getNickname());
				intent.putExtra("photo", list.get(position).getAvatar());
				startActivity(intent);
			}
		});

		/** 添加键盘监听事件 */
		searchEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 如果是回车键去掉系统键盘
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					InputMethodManager imm = (InputMethodManager) searchEditText
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					// Enter always restarts from page 1, even with an empty keyword, unlike the
					// search button.
					isRefresh = true;
					searchPage = 1;
					search(searchEditText.getText().toString().trim());

				}
				return false;
			}
		});

		/** 对输入框进行监听 */
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String ss = s.toString().trim();
				if (Util.isEmpty(ss)) {
					image_clear_phonenumber.setVisibility(View.INVISIBLE);
				} else {
					image_clear_phonenumber.setVisibility(View.VISIBLE);
				}
			}
		});
		/** 删除输入框输入的字符串 */
		image_clear_phonenumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				searchEditText.setText("");
				image_clear_phonenumber.setVisibility(View.INVISIBLE);
			}
		});

		// A header pull reloads page 1 and replaces the list; a footer pull asks for the next page
		// and appends.
		refreshView.setOnHeaderRefreshListener(
				new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh() {
						isRefresh = true;
						searchPage = 1;
						String namePhone = searchEditText.getText().toString()
								.trim();
						search(namePhone);
					}
				}, 0);
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh() {
				isRefresh = false;
				searchPage++;
				String namePhone = searchEditText.getText().toString().trim();
				search(namePhone);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search_more:
			// The search button refuses a blank keyword with a hint.
			if (TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
				TipUtils.showToast(context, R.string.hint_search_content);
			} else {
				isRefresh = true;
				searchPage = 1;
				search(searchEditText.getText().toString().trim());
			}
			break;
		case R.id.tv_search_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		// Loads with whatever keyword is currently in the field.
		search(searchEditText.getText().toString().trim());
	}

	/**
	 * Swaps the base top bar for the search bar, sized to the height_base_top dimension looked up
	 * by name.
	 */
	private void addViewToTop() {
		topBaseLayout.removeAllViews();
		int topHeightID = SystemUtils.getResourceID(context,
				"height_base_top", "dimen");
		topBaseLayout.addView(searchView, ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(topHeightID));
	}

	/**
	 * Builds the query from the keyword and current page, e.g. keyword "ab" on page 2 gives
	 * keyword=ab&page=2&size=10, with Uri.encode escaping spaces and reserved characters.
	 * isRefresh is copied to refresh before the thread starts, so later changes do not affect how
	 * this reply is merged.
	 */
	private void search(final String name) {
		UserInfoUtils.getUserInfo(context, "id");
		final String token = UserInfoUtils.getUserInfo(context, "token");
		final boolean refresh = isRefresh;
		final String url = "https://api.service.example/v1/users/search?keyword="
				+ Uri.encode(name) + "&page=" + searchPage + "&size=" + searchPageCount;
		new Thread(new Runnable() {
			@Override
			public void run() {
				ParseModel model = GetPostUtil.getDataByGet(url, token);
				Message msg = handler.obtainMessage();
				if (model != null) {
					if (model.getCode().equals("200")) {
						Type type = new TypeToken<List<SearchModel>>() {
						}.getType();
						Gson gson = new MyGsonBuilder().createGson();
						List<SearchModel> result = gson.fromJson(
								model.getResult(), type);
						// A non-empty page is sent with arg1 1 for a refresh or 0 for load-more.
						// An empty first page becomes GET_ERROR with arg1 1 so the old rows are
						// cleared; an empty later page is sent as a normal result with arg1 0 so
						// handler steps searchPage back.
						if (result.size() > 0) {
							/** 把搜索出来的人员添加到list中 */
							msg.what = GET_PERSONAL_INFO_YEW;
							msg.obj = result;
							msg.arg1 = refresh ? 1 : 0;
						} else if (refresh) {
							ErrorModel errorModel = ModelUtil.getModel(
									ErrorModel.class, model.getResult(), false);
							msg.what = GET_ERROR;
							msg.obj = errorModel;
							msg.arg1 = 1;
						} else {
							msg.what = GET_PERSONAL_INFO_YEW;
							msg.obj = result;
						}

						Log.e("搜索", model.getResult());
					} else if (CodeCompareUtils.isMoreThanZero(model.getCode())) {
						ErrorModel errorModel = ModelUtil.getModel(
								ErrorModel.class, model.getResult(), false);
						msg.what = GET_ERROR;
						msg.obj = errorModel;
					}
				} else {
					msg.what = NET_ERROR;
				}

				handler.sendMessage(msg);
			}
		}).start();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			TipUtils.dismissProgressDialog();
			// Ends the pull animation that matches the request: the header for page 1, otherwise
			// the footer.
			if (searchPage == 1) {
				refreshView.onHeaderRefreshComplete();
			} else {
				refreshView.onFooterRefreshComplete();
			}

			super.handleMessage(msg);
			switch (msg.what) {
			case NET_ERROR:
				ToastUtils.getInstance().showToast(context, R.string.net_error);
			break;
			case GET_PERSONAL_INFO_YEW:
				onFirstLoadSuccess();
				List<SearchModel> result = (List<SearchModel>) msg.obj;
				// arg1 1 replaces the list. For load-more, an empty page undoes the increment: if
				// page 3 returns nothing, searchPage goes back to 2 and the next footer pull asks
				// for page 3 again.
				if (msg.arg1 == 1) {
					list.clear();
				} else if (result.isEmpty()) {
					searchPage--;
				}
				list.addAll(result);
				adapter.notifyDataSetChanged();
			break;
			case GET_ERROR:
				// Only a failed or empty refresh clears the rows; a load-more error keeps them.
				if (msg.arg1 == 1) {
					list.clear();
					adapter.notifyDataSetChanged();
				}
			break;
			default:
			break;
			}
		}
	};
}
