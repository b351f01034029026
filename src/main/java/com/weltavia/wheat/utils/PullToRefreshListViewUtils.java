package com.weltavia.wheat.utils;

import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/***
 * PullToRefreshListView的工具类
 * */
public class PullToRefreshListViewUtils {
	private static final String TAG="PullToRefreshListViewUtils";
	
	public PullToRefreshListViewUtils(PullToRefreshListView l) {
		l.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				boolean scrolledDown = firstVisibleItem > lastFirstVisibleItem;
				lastFirstVisibleItem = firstVisibleItem;
				if(loaddataFlag && scrolledDown){
					// Fires once the list has scrolled down and 14 or fewer items are left below the
					// last visible one, e.g. 1+6 >= 20-14. A fling that skips past that point still loads.
					if (firstVisibleItem + visibleItemCount >= totalItemCount-14) {
						
						Logger.i(TAG, 
								"onScroll="+firstVisibleItem+"+"+visibleItemCount+
								"=="+totalItemCount+"-"+visibleItemCount);
						
						//防止多次加载数据
						loaddataFlag=false;
						mListener.loadListData();
					}
				}
			}
		});
	}
	
	/***
	 * 是否允许刷新数据
	 * */
	private boolean loaddataFlag=true;
	private int lastFirstVisibleItem=0;
	/**
	 * After each load set this back to true, or no further loads will fire.
	 */
	public void setLoadDataFlag(boolean b){
		loaddataFlag=b;
	}
	
	/**
	 * 加载数据监听器
	 * */
	public interface LoadDataListener{
		public void loadListData();
	}
	private LoadDataListener mListener;
	/**
	 * Must be set before scrolling reaches the threshold, since the scroll callback calls it
	 * without a check.
	 */
	public void setLoadDataListener(LoadDataListener l){
		mListener=l;
	}
}
