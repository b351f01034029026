/*
 * Joins a singer list, a header grid of hot singers and an index strip. The grid's layout is the
 * ListView header at position 0, so singer i sits at list position i + 1, and the click and scroll
 * handlers shift by one. Picking an index entry scrolls to the first singer with that initial. A
 * user scroll moves the highlight to the initial of the first visible singer, and isClickScroll
 * keeps the two from driving each other.
 */
package com.weltavia.wheat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weltavia.wheat.R;
import com.weltavia.wheat.model.SingerModel;
import com.weltavia.wheat.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class SortListView extends LinearLayout{
	
	ListView listView;
	SliddingView sliddingView;
	GridView gridView;
	MyAdapter otherAdapter;
	HotsAdapter hotAdapter;
	/**
	 * Both lists are held by reference by their adapters, so setLists and setHots refill them in
	 * place rather than replacing them.
	 */
	List<SingerModel> list = new ArrayList<SingerModel>();
	List<SingerModel> hots = new ArrayList<SingerModel>();
	
	public SortListView(Context context) {
		super(context);
		initView();
	}
	public SortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public SortListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}
	
	private void initView(){
		View view = View.inflate(getContext(), R.layout.sort_view_layout, null);
		listView = (ListView)view.findViewById(R.id.listview);
		sliddingView = (SliddingView)view.findViewById(R.id.slid_view);
		View headerView = View.inflate(getContext(), R.layout.k_song_header, null);
		gridView = (GridView)headerView.findViewById(R.id.grid_view);
		listView.addHeaderView(headerView);
		
		this.addView(view);
	
		otherAdapter = new MyAdapter(list);
		hotAdapter = new HotsAdapter(hots);
		listView.setAdapter(otherAdapter);
		gridView.setAdapter(hotAdapter);
		sliddingView.setListener(new SliddingView.SelectListener() {

			@Override
			public void selected(String text, int positon) {
				// Marks the scroll as index-driven, so onScroll leaves the highlight alone while
				// setSelection moves the list.
				isClickScroll = true;
				if(positon==0){
					listView.setSelection(0);
				}else{
					// Singers with initials A, A, B and a pick of "B" give index 2, which is list
					// position 3 after the header. A result of -1 means no match and no scroll.
					int selectedItem = getCurrentItem(text);
					if(selectedItem!=-1&&selectedItem+1!=0){
						listView.setSelection(selectedItem+1);
					}
					}
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// An idle list or a touch scroll ends index-driven mode, so scrolls made by the user
				// update the index again.
				if(scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL){
					isClickScroll = false;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(!isClickScroll){
					// Position 0 is the header grid, which maps to the first index entry.
					if(firstVisibleItem<=0){
						sliddingView.resetSelected(getContext().getString(R.string.music_slidding_type_hot));
					}else{
						// A first visible position of 3 reads singer 2, undoing the header offset.
						sliddingView.resetSelected(list.get(firstVisibleItem-1).getInitial());
					}
				}
			}
		});
		
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				if(listener!=null) {
					// Grid positions index hots directly, with no header.
					SingerModel model = hots.get(position);
					listener.clickListItem(position, view , model);
				}
			}
		});
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				
				// Header clicks are ignored. The reported pos still counts the header, while the
				// model comes from pos - 1.
				if(listener!=null && position>0) {
					SingerModel model = list.get(position-1);
					listener.clickListItem(position, view , model);
				}
			}
		});
		
	}
	
	/**
	 * Returns the index of the first singer whose initial equals text ignoring case, -1 when none
	 * does, and 0 when the list is empty.
	 */
	private int getCurrentItem(String text){
		if(list.size()!=0){
			for(int i = 0 ; i < list.size() ; i++){
				if(text.equalsIgnoreCase(list.get(i).getInitial())){
					return i;
				}
			}
		}else{
			return 0;
		}
		return -1;
	}
	
	public void setLists(List<SingerModel> list){
		this.list.clear();
		this.list.addAll(list);
		otherAdapter.notifyDataSetChanged();
	}
	
	public void setHots(List<SingerModel> list){
		this.hots.clear();
		this.hots.addAll(list);
		hotAdapter.notifyDataSetChanged();
	}
	/**
	 * Caches a row's child views in its tag, so recycled rows skip findViewById.
	 */
	class Holder{
		ImageView headerIv;
		TextView textTv;
		TextView zimuTv;
	}
	
	
	
	
	/**
	 * True from an index pick until the list reports idle or a touch scroll.
	 */
	boolean isClickScroll;
	class HotsAdapter extends BaseAdapter{

		List<SingerModel> lists;
		public HotsAdapter(List<SingerModel> lists){
			this.lists = lists;
		}
		
		@Override
		public int getCount() {
			return lists.size();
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
			Holder holder;
			if(convertView==null){
				holder = new Holder();
				convertView = View.inflate(getContext(), R.layout.sort_view_item_layout, null);
				holder.headerIv = (ImageView)convertView.findViewById(R.id.header);
				holder.textTv = (TextView)convertView.findViewById(R.id.text);
				holder.zimuTv = (TextView)convertView.findViewById(R.id.zimu);
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			SingerModel model = lists.get(position);

			// Hot cells always hide the initial label.
			holder.zimuTv.setVisibility(View.GONE);
			holder.textTv.setText(model.getName());
			ImageLoaderUtils.getinstance(getContext()).getImage(holder.headerIv, model.getThumb(), null, 1);
			
			return convertView;
		}
	}
	
	
	
	class MyAdapter extends BaseAdapter{

		List<SingerModel> lists;
		
		public MyAdapter(List<SingerModel> lists){
			this.lists = lists;
		}
		
		@Override
		public int getCount() {
			return lists.size();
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
			Holder holder;
			if(convertView==null){
				holder = new Holder();
				convertView = View.inflate(getContext(), R.layout.sort_view_item_layout, null);
				holder.headerIv = (ImageView)convertView.findViewById(R.id.header);
				holder.textTv = (TextView)convertView.findViewById(R.id.text);
				holder.zimuTv = (TextView)convertView.findViewById(R.id.zimu);
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			SingerModel model = lists.get(position);

			// The initial label shows only on the first singer of each run with equal initials,
			// for example A, A, B shows it at 0 and 2. This comparison is case-sensitive, unlike
			// getCurrentItem.
			if(position==0){
				holder.zimuTv.setVisibility(View.VISIBLE);
			}else{
				SingerModel preModel = lists.get(position-1);
				if(preModel.getInitial().equals(model.getInitial())){
					holder.zimuTv.setVisibility(View.GONE);
				}else{
					holder.zimuTv.setVisibility(View.VISIBLE);
				}
			}
			
			holder.zimuTv.setText(model.getInitial());
			ImageLoaderUtils.getinstance(getContext()).getImage(holder.headerIv, model.getThumb(), null, 1);
			holder.textTv.setText(model.getName());
			return convertView;
		}
		
	}
	
	ClickItemListener listener;
	public interface ClickItemListener{
		void clickListItem(int pos,View view,SingerModel model);
		void clickTopItem(int pos,View view,SingerModel model);
	}
	
	public void setClickItemListener(ClickItemListener listener){
		this.listener = listener;
	}
}
