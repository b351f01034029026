/*
 * Lists the current user's recordings a page at a time and lets the user open one for comments,
 * search recordings or delete one. loadData fetches the page named by page on a background thread.
 * Back on the main thread it merges the rows into list, moves the paging state on, switches
 * between the no-data view and the list, and refreshes MyAdapter. Pull-down and getNewData restart
 * from page 1, while pull-up and the retry callback ask for the current page. deleteRecord removes
 * a row from list only after the server reports success, and both tasks drop their result when the
 * fragment has no activity.
 */
package com.weltavia.wheat.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.albetia.utils.tools.LoggerUtils;
import com.albetia.utils.ui.frag.HHBaseDataFragment;
import com.weltavia.wheat.R;
import com.weltavia.wheat.activity.MainActivity;
import com.weltavia.wheat.activity.RecordCommentActivity;
import com.weltavia.wheat.activity.RecordSearchActivity;
import com.weltavia.wheat.data.MusicDataManager;
import com.weltavia.wheat.imp.OnOptionDialogClickListener;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.RecordInfo;
import com.weltavia.wheat.model.RecordInfos;
import com.weltavia.wheat.utils.DialogUtils;
import com.weltavia.wheat.utils.ImageLoaderUtils;
import com.weltavia.wheat.utils.ToastUtils;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.view.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户录音列表
 */
public class MusicSubSelectedFragment extends HHBaseDataFragment implements
		LoadingLayout.OnClickCallbackListener {

	/**
	 * Page number sent with the next request; it starts at 1, goes back to 1 on pull-down, and
	 * moves on only after a full page arrives.
	 */
	int page = 1;
	private PullToRefreshListView lv_list;
	View noData;
	LoadingLayout loadinglayout;
	FrameLayout flContent;
	/**
	 * Rows behind MyAdapter, shared by loadData, deleteRecord and the click handlers; it is
	 * changed only in onPostExecute, on the main thread.
	 */
	List<RecordInfo> list = new ArrayList<RecordInfo>();
	MyAdapter adapter;
	/**
	 * True while a pull or getNewData load is running, which keeps loadData from covering the
	 * content with the loading state; onPostExecute sets it back to false.
	 */
	boolean isRefresh;
	String userId;

	@Override
	protected void initListeners() {
		loadinglayout.setonClickCallbackListener(this);
	}

	@Override
	protected void initValues() {
		adapter = new MyAdapter();
		lv_list.setAdapter(adapter);
		loadData();
	}

	/**
	 * Restarts from the first page without the loading state; the null check makes a call made
	 * before initView has run do nothing.
	 */
	public void getNewData() {
		if (lv_list != null) {
			page = 1;
			isRefresh = true;
			loadData();
		}
	}

	@Override
	protected void initView(LayoutInflater inflater, Bundle savedInstanceState) {
		View view = View.inflate(context, R.layout.fragment_music_sub_selected,
				null);
		lv_list = (PullToRefreshListView) view.findViewById(R.id.list_view);
		noData = view.findViewById(R.id.rl_no_data);
		loadinglayout = (LoadingLayout) view.findViewById(R.id.loadinglayout);
		flContent = (FrameLayout) view.findViewById(R.id.flContent);

		view.findViewById(R.id.tv_no_data).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								MainActivity.class);
						intent.putExtra("position", 0);
						startActivity(intent);
					}
				});

		addViewToContainer(view);
		topBaseLayout.setVisibility(View.GONE);
		view.findViewById(R.id.ll_music_search).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						RecordCommentActivity.class);
				Gson gson = new Gson();
				// position is one higher than the index into list, because the list view's first
				// row is a header.
				RecordInfo info = gson.fromJson(gson.toJson(list.get(position - 1)), RecordInfo.class);
				// Every row is the current user's recording. The title moves to songName, and name
				// and thumb take the user's nickname and avatar for the comment screen. A copy is
				// changed, so the entry held in list keeps its values.
				info.songName = info.name;
				info.name = UserInfoUtils.getUserNickName(getActivity());
				info.thumb = UserInfoUtils.getUserImage(getActivity());
				intent.putExtra("record_info", info);
				
				startActivity(intent);
			}
		});

		// Pull-down resets page to 1, so onPostExecute clears list before adding. Pull-up keeps
		// page, which already points past the last full page, so its rows are appended.
		lv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				isRefresh = true;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = true;
				loadData();
			}
		});
		view.findViewById(R.id.ll_music_search).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent searchIntent = new Intent(getActivity(), RecordSearchActivity.class);
						startActivity(searchIntent);
					}
				});
		
	}

	@Override
	protected void onReloadData() {

	}

	@Override
	public void onResume() {
		super.onResume();
		onFirstLoadSuccess();
	}

	/**
	 * Fetches the page named by page for the current user; only calls with isRefresh false put the
	 * content under the loading state.
	 */
	private void loadData() {

		if (!isRefresh) {
			loadinglayout.onLoadding(loadinglayout, flContent);
		}

		new AsyncTask<Void, Void, RecordInfos>() {

			@Override
			protected RecordInfos doInBackground(Void... params) {
				RecordInfos models = null;
				try {
					// Anything other than a model with code "200" whose result parses, including a
					// thrown exception, returns null, and onPostExecute treats that as a failure.
					ParseModel model = MusicDataManager.getRecordList(UserInfoUtils.getUserID(getActivity()),
							page);
					if (model != null && "200".equals(model.getCode())) {
						String json = model.getResult();
						Gson gson = new Gson();
						models = gson.fromJson(json, RecordInfos.class);
					}
				} catch (Exception e) {
					LoggerUtils.d("wheat_debug", "message: " + e.getMessage());
				}
				return models;
			}

			@Override
			protected void onPostExecute(RecordInfos model) {
				// Nothing is updated when the fragment has no activity by the time the request
				// ends.
				if (getActivity() != null) {
					lv_list.onRefreshComplete();
					isRefresh = false;
					// A first-page result replaces the rows. This runs before the null check, so a
					// failed first-page load leaves list empty and shows the no-data view.
					if (page == 1) {
						list.clear();
					}
					if (model != null) {
						
						List<RecordInfo> tempList = model.list;
						
						if (tempList != null && tempList.size() >= 0) {
							list.addAll(tempList);
							// A page shorter than limit means there is no more. With a limit of
							// 20, a page of 20 moves page on and allows pull-up, while a later
							// page of 7 keeps page and leaves only pull-down.
							if (tempList.size() < model.limit) {
								lv_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								page++;
								lv_list.setMode(PullToRefreshBase.Mode.BOTH);
							}
							
							if (list.size() == 0) {
								noData.setVisibility(View.VISIBLE);
								lv_list.setVisibility(View.GONE);
							} else {
								noData.setVisibility(View.GONE);
								lv_list.setVisibility(View.VISIBLE);
							}
						}
					} else {
						// On failure the rows already held stay, and only the visibility is worked
						// out again.
						if (list.size() == 0) {
							noData.setVisibility(View.VISIBLE);
							lv_list.setVisibility(View.GONE);
						} else {
							noData.setVisibility(View.GONE);
							lv_list.setVisibility(View.VISIBLE);
						}
					}
					// The loading state is ended on success and on failure alike.
					loadinglayout.onLoadSuccess(loadinglayout, flContent);
					adapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

	/**
	 * Asks the server to delete the recording with id. The row is removed only when the result
	 * string is "true"; any other reply, a non-200 code or an exception leaves list unchanged.
	 */
	private void deleteRecord(final String id) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = null;
				try {
					ParseModel model = MusicDataManager.deleteRecord(getActivity(), id);
					if (model != null) {
						if("200".equals(model.getCode())) {
							result = model.getResult();
						}
					}
				} catch (Exception e) {
					LoggerUtils.d("wheat_debug", "message: " + e.getMessage());
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (getActivity() != null) {
					if("true".equals(result)){
						ToastUtils.getInstance().showToast(getActivity(), getString(R.string.music_record_delete_success));
						RecordInfo deleteInfo = null;
						// The search stops at the first row whose id matches, so only that one
						// entry is removed.
						for(int i = 0; i < list.size(); i++){
							RecordInfo info = list.get(i);
							if(info.id.equals(id)){
								deleteInfo = info;
								break;
							}
						}
						list.remove(deleteInfo);
						adapter.notifyDataSetChanged();
						if(list.size() == 0){
							noData.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}.execute();
	}

	/**
	 * Builds each row from the entry of list at the same index, reusing inflated rows through
	 * Holder.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.fragment_recordlist_item_layout, null);
				holder = new Holder();
				holder.headerIv = (ImageView)convertView.findViewById(R.id.header);
				holder.songNameTv = (TextView) convertView.findViewById(R.id.song_name);
				holder.timeTv = (TextView) convertView.findViewById(R.id.time);
				holder.deleteTv = (TextView) convertView.findViewById(R.id.delete);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// info is captured on each bind, and the delete listener is replaced every time, so a
			// recycled row deletes the recording it currently shows.
			final RecordInfo info = list.get(position);
			holder.songNameTv.setText(info.name);
			// Created time and duration share one text view, joined by two spaces.
			holder.timeTv.setText(info.created + "  "
					+ info.duration);
			ImageLoaderUtils.getinstance(getContext()).getImage(holder.headerIv, info.thumb, null, 1);
			holder.deleteTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// deleteRecord runs only after the user confirms in the option dialog.
					DialogUtils.showOptionDialogNoContent(getActivity(), getString(R.string.music_record_delete_dialog), 
						new OnOptionDialogClickListener() {
						
						@Override
						public void onClick(Dialog dialog, View view) {
							deleteRecord(info.id);
						}
					}, null, true);
				}
			});
			return convertView;
		}
	}

	class Holder {
		public ImageView headerIv;
		public TextView songNameTv;
		public TextView timeTv;
		public TextView deleteTv;
	}

	/**
	 * A retry from the loading layout's failure state reloads with page unchanged.
	 */
	@Override
	public void onLoadFailedCallback() {
		loadData();
	}
}
