/*
 * Shows, as a grid read from the cache, the second-level categories of one top-level category,
 * whose id arrives in the EXTRAS_CLASS_ID argument. A click notifies the parent through the
 * registered callback and saves the chosen top-level tab, position, id and name in user info. It
 * then asks MainActivity to show the class and home screens.
 */
package com.weltavia.wheat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.albetia.utils.ui.frag.HHBaseDataFragment;
import com.weltavia.wheat.R;
import com.weltavia.wheat.activity.MainActivity;
import com.weltavia.wheat.adapter.ClassGridAdapter;
import com.weltavia.wheat.model.ClassListModel;
import com.weltavia.wheat.utils.UserInfoUtils;

import java.util.List;

public class ClassGridSubFragment extends HHBaseDataFragment implements AdapterView.OnItemClickListener {

	private final String TAG = "ClassGridSubFragment";
	private String mTabId; // 一级分类
	public static final String EXTRAS_CLASS_ID = "CLASS_ID";

	private ClassGridAdapter adapter;
	private GridView classListView; // 二级分类

	@Override
	protected void initView(LayoutInflater layoutInflater, Bundle bundle) {
		View view = View.inflate(context, R.layout.fragment_class_grid, null);
		classListView = getView(view, R.id.lv_cc_classification);
		addViewToContainer(view);

		topBaseLayout.setVisibility(View.GONE);
		// The arguments must be set before the view is built, as
		// ClassGridFragment.generaterSubFragment does.
		mTabId = this.getArguments().getString(EXTRAS_CLASS_ID);
	}

	@Override
	protected void initListeners() {
		classListView.setOnItemClickListener(this);
	}

	@Override
	protected void initValues() {
		getClassificationList();
	}

	/**
	 * 获取分类数据
	 */
	private void getClassificationList() {

		List<ClassListModel> list = UserInfoUtils.getCacheSubCategoryInfo(context, mTabId);

		// A null list means the cache read failed and shows the error state, and an empty list
		// shows the no-data state. The grid adapter is created only when there are entries.
		if (list == null) {
			onFirstLoadDataFailed(getString(R.string.loadding_error_tip),R.mipmap.loadding_error);
		} else if (list.size() == 0) {
			onFirstLoadNoData();
		} else {
			onFirstLoadSuccess();
			adapter = new ClassGridAdapter(context, list);
			adapter.class_tab = String.valueOf(mTabId);
			classListView.setAdapter(adapter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Does nothing until a non-empty list has created the adapter.
	 */
	public void adapterNotify(){
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onReloadData() {
		getClassificationList();
	}

	// 点击二级分类
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The parent's callback runs first and invalidates every page's grid. This grid is then
		// marked with the clicked position and invalidated again.
		if(mCallback != null) {
			mCallback.onItemClicked();
		}
		
		adapter.positionLong = position;
		// 记录一级分类tab
		UserInfoUtils.saveUserInfo(context, "class_radio", mTabId);

		adapter.notifyDataSetInvalidated();

		// Saves class_type as the clicked position in text form, for example "3".
		UserInfoUtils.saveUserInfo(context, "class_type", position + "");

		((MainActivity) getActivity()).showclass();

		ClassListModel cm = (ClassListModel) adapter.getItem(position);

		UserInfoUtils.saveUserInfo(context, "cat_id", cm.getId());
		UserInfoUtils.saveUserInfo(context, "cat_name", cm.getName());

		((MainActivity) getActivity()).checkHomeFragment();

	}

	public void initialSelection() {
		if (adapter != null) {
			adapter.notifyDataSetInvalidated();
		}
	}
	
	public interface OnItemClickListener {
		void onItemClicked();
	}
	
	OnItemClickListener mCallback;
	
	public void registerItemClickCallback(OnItemClickListener listener) {
		mCallback = listener;
	}
}
