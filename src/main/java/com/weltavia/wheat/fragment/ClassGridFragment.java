/*
 * Shows a three-tab category screen: each tab is a top-level category, and a ViewPager below it
 * holds one ClassGridSubFragment grid per category. The categories come from the user-info cache
 * through getTopCategoryList, which runs on the first load, on reload and whenever the class sync
 * broadcast arrives. That method names the tabs, builds the pages and restores the tab saved by
 * the last sub-category click. Tab checks and page swipes drive each other: onCheckedChanged moves
 * the pager, and onPageSelected checks the matching tab. With
 * ConstantParam.secondVieaPagerLoopFlag set, the pages wrap around, and every page index is
 * shifted by one.
 */
package com.weltavia.wheat.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.ui.frag.HHBaseDataFragment;
import com.weltavia.wheat.R;
import com.weltavia.wheat.ShareSdk.MyShareSdk;
import com.weltavia.wheat.activity.UserInfoActivity;
import com.weltavia.wheat.constant.ConstantParam;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.model.ClassTopListModel;
import com.weltavia.wheat.utils.LinksFragmentPagerAdapter;
import com.weltavia.wheat.utils.Logger;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.utils.ViewPagerPositonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 
 * 分类页面: 一级分类tab + 二级分类网格
 *
 */
@SuppressWarnings("deprecation")
public class ClassGridFragment extends HHBaseDataFragment
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private final String TAG = "ClassGridFragment";
	// 数据
	ArrayList<ClassTopListModel> mClassTopListModels;
	private TextView shareTextView;
	// 一级分类
	private RadioButton tab_1; 
	private RadioButton tab_2;
	private RadioButton tab_3;
	private ViewPager mvpMain;

	/**
	 * Pages in pager order: three sub-fragments, or five when the loop flag is set; the list is
	 * rebuilt on each initViewPage call.
	 */
	private ArrayList<Fragment> mFragmentList;
	private LinksFragmentPagerAdapter mLinksFragmentPagerAdapter;

	private View titleView;
	/**
	 * Screen size in pixels, filled in by initValues and used only to size titleView.
	 */
	int width = 0;
	 int height = 0;
	@Override
	protected void initView(LayoutInflater layoutInflater, Bundle bundle) {
		View view = View.inflate(context, R.layout.fragment_view_pager, null);
		// main content
		mvpMain = getView(view, R.id.vpMain);

		// header
		mBaseView.findViewById(R.id.tv_base_top_more).setVisibility(View.GONE);

		addViewToContainer(view);
		
	}

	/**
	 * Registered in onCreateView and unregistered in onDestroy; on the class sync broadcast it
	 * rereads the cached categories and rebuilds the tabs and pages.
	 */
	private SyncInfoUpdateBroadCastReceiver mSyncInfoUpdateBroadCastReceiver = new SyncInfoUpdateBroadCastReceiver();

	public class SyncInfoUpdateBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BROADCAST_ACTION_SYNC_INFO_CLASS")) {
				Logger.i(TAG, "SyncInfoUpdateBroadCastReceiver, onReceive, intent.getAction(): " + intent.getAction());
				// Skips the reload when the fragment is detached, because getTopCategoryList needs
				// getActivity() to post the tab setup.
				if (getActivity() != null) {
					getTopCategoryList();
				}
			}
		}
	}

	private void registerSyncInfoBroadcast() {
		IntentFilter dynamic_filter = new IntentFilter("BROADCAST_ACTION_SYNC_INFO_CLASS");
		context.registerReceiver(mSyncInfoUpdateBroadCastReceiver, dynamic_filter);
	}

	private void unregisterSyncInfoBroadcast() {
		context.unregisterReceiver(mSyncInfoUpdateBroadCastReceiver);
	}

	@Override
	protected void initValues() {
		// header
		backBaseTextView.setVisibility(View.INVISIBLE);
		
		
		titleView = View.inflate(context, R.layout.class_title, null);
		
		DisplayMetrics dm = new DisplayMetrics();
		
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		// titleView is given the full screen width and height in pixels as its layout size.
		titleView.setLayoutParams(new LinearLayout.LayoutParams(width,	height ));
		
		
		shareTextView = new TextView(context);
		Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.new_share_icon);
		// setCompoundDrawables draws nothing unless the bounds are set, so the icon is sized here
		// to an 18dp square.
		drawable.setBounds(0, 0, DensityUtils.dip2px(context, 18), DensityUtils.dip2px(context, 18));
		shareTextView.setCompoundDrawables(drawable, null, null, null);
		shareTextView.setPadding(0, 0, DensityUtils.dip2px(context, 10), 0);
		// The tag lets onClick tell the share view apart from untagged views.
		shareTextView.setTag("share");

		topHeaderLayout.addView(titleView, 1);
		// 上下10的距离
		topHeaderLayout.setPadding(0, 10, 0, 10);
		moreBaseLayout.addView(shareTextView, 1);

		// 初始化tab
		tab_1 = (RadioButton) mBaseView.findViewById(R.id.radio_1);
		tab_2 = (RadioButton) mBaseView.findViewById(R.id.radio_2);
		tab_3 = (RadioButton) mBaseView.findViewById(R.id.radio_3);
	}

	// 初始化viewpager
	private void initViewPage(ArrayList<ClassTopListModel> list) {
		// On a rebuild, after a sync broadcast or a reload, the old adapter and page list are
		// emptied before the new pages are made.
		if (mFragmentList != null){
			mLinksFragmentPagerAdapter.clear();
			mFragmentList.clear();
		}
		mFragmentList = new ArrayList<>();
		// The loop layout wraps the three categories as [2,0,1,2,0]: a copy of the last category
		// at the front and a copy of the first at the end. Swiping past either end lands on a
		// copy, and onPageSelected then jumps back to the real page.
		if (ConstantParam.secondVieaPagerLoopFlag) {
			mFragmentList.add(generaterSubFragment(list.get(2).getId()));
			mFragmentList.add(generaterSubFragment(list.get(0).getId()));
			mFragmentList.add(generaterSubFragment(list.get(1).getId()));
			mFragmentList.add(generaterSubFragment(list.get(2).getId()));
			mFragmentList.add(generaterSubFragment(list.get(0).getId()));
		} else {
			mFragmentList.add(generaterSubFragment(list.get(0).getId()));
			mFragmentList.add(generaterSubFragment(list.get(1).getId()));
			mFragmentList.add(generaterSubFragment(list.get(2).getId()));
		}
		mLinksFragmentPagerAdapter = new LinksFragmentPagerAdapter(getChildFragmentManager());
		mLinksFragmentPagerAdapter.setFragmentList(mFragmentList);
		mvpMain.setAdapter(mLinksFragmentPagerAdapter);

		mvpMain.clearOnPageChangeListeners();
		mvpMain.addOnPageChangeListener(new mOnPageChangeListener());
		// Keeps each page within three of the current one alive; with three pages, or five with
		// the current page between 1 and 3, that is every page.
		mvpMain.setOffscreenPageLimit(3);
		// Shows tab 1's category first; resetTab may then move the pager to the saved tab.
		changeFragment(0);
	}

	private ClassGridSubFragment generaterSubFragment(String id) {
		ClassGridSubFragment fragment = new ClassGridSubFragment();
		Bundle args = new Bundle();
		args.putString(ClassGridSubFragment.EXTRAS_CLASS_ID, id);
		fragment.setArguments(args);
		
		// Any sub-category click in any page reaches initialSubClassSelection, which redraws every
		// page's grid.
		fragment.registerItemClickCallback(new ClassGridSubFragment.OnItemClickListener() {
			@Override
			public void onItemClicked() {
				initialSubClassSelection();
			}
		});

		return fragment;
	}

	@Override
	protected void initListeners() {
		moreBaseLayout.setOnClickListener(this);
		shareTextView.setOnClickListener(this);

		tab_1.setOnCheckedChangeListener(this);
		tab_2.setOnCheckedChangeListener(this);
		tab_3.setOnCheckedChangeListener(this);

		// Loading runs after the tab listeners are set, so that resetTab's setChecked calls reach
		// onCheckedChanged and move the pager.
		getTopCategoryList();
	}
	
	public void getTopCategoryList() {
		mClassTopListModels = UserInfoUtils.getCacheTopClassInfo(context);
		// Any count other than exactly three, for example two, shows the error state and builds no
		// tabs, because the tabs and pages index entries 0 to 2.
		if (mClassTopListModels.size() != 3) {
			Log.e(TAG, "Class top list model counter is: " + mClassTopListModels.size() + ", less to 3.");
			onFirstLoadNoData(getString(R.string.loadding_error_tip),R.mipmap.loadding_error);
		} else {
			onFirstLoadSuccess();
			// The tab and pager setup is posted to the UI thread, since it changes views.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initialClassTab(mClassTopListModels);
				}
			});
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Skips the refresh before the first successful load, when no pages exist yet.
		if(mFragmentList != null && mFragmentList.size() > 0){
			//通知所有当前显示的fragment
			notifyChild();
		}
		// 友盟
		MobclickAgent.onPageStart("MainScreen");

	}
	
	private void notifyChild() {
		// In the looped five-page layout tab 1's category is at pages 1 and 4, tab 2's at page 2
		// and tab 3's at page 3. Without the loop tab n is at page n-1.
		int offset = ConstantParam.secondVieaPagerLoopFlag ? 1 : 0;
		if (tab_1.isChecked()) {
			ClassGridSubFragment f = (ClassGridSubFragment) mFragmentList.get(offset);
			f.adapterNotify();				
			
			// The loop's copy at page 4 also shows tab 1's category, so it is refreshed too.
			if (ConstantParam.secondVieaPagerLoopFlag) {
				ClassGridSubFragment f1 = (ClassGridSubFragment) mFragmentList.get(4);	
				f1.adapterNotify();				
			}
		} else if (tab_2.isChecked()) {
			ClassGridSubFragment f = (ClassGridSubFragment) mFragmentList.get(1 + offset);
			f.adapterNotify();
		} else {
			ClassGridSubFragment f = (ClassGridSubFragment) mFragmentList.get(2 + offset);
			f.adapterNotify();
		}
	
	}
	
	private void resetTab(){
		if(mClassTopListModels!=null){
			// class_radio holds the top-level id that ClassGridSubFragment saves on a sub-category
			// click. An id matching neither of the first two categories selects tab 3.
			String strTab = UserInfoUtils.getUserInfo(context, "class_radio");	
			if(strTab.equals(mClassTopListModels.get(0).getId())){					
				// Checking a tab fires onCheckedChanged, which moves the pager to that tab's page.
				tab_1.setChecked(true);	
				tab_2.setChecked(false);
				tab_3.setChecked(false);
				  
			}else if(strTab.equals(mClassTopListModels.get(1).getId())){				
				tab_2.setChecked(true); 
				tab_1.setChecked(false);
				tab_3.setChecked(false);
			}else{			
				tab_3.setChecked(true);	
				tab_2.setChecked(false);
				tab_1.setChecked(false);
			}
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");

	}

	@Override
	protected void onReloadData() {
		getTopCategoryList();
	}

	@Override
	public void onClick(View v) {
		// Views without a tag open the user info screen, while the tagged share view starts
		// sharing.
		if (v.getTag() == null) {
			Intent intent = new Intent(context, UserInfoActivity.class);
			startActivity(intent);
		} else if (v.getTag().equals("share")) {
			MyShareSdk.shareInfo(context);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Radio buttons also report being unchecked, so only the newly checked button acts.
		if (isChecked) {
			// The wheat action for "Category-lists" is recorded only for logged-in users.
			if (TryStartToast.isLogin(context)) {
				AnswerDataManager.doForWheat(getActivity(), "Category-lists");
			}
			switch (buttonView.getId()) {
			case R.id.radio_1:

				changeFragment(0);
				break;
			case R.id.radio_2:

				changeFragment(1);
				break;
			case R.id.radio_3:
				changeFragment(2);
				break;

			default:
				break;
			}
		}
	}

	// 切换分类
	private void changeFragment(int item) {
		int i = item;
		// In the looped layout the real pages are shifted by one, so item 1 (tab 2) maps to page
		// 2.
		if (ConstantParam.secondVieaPagerLoopFlag) {
			i = item+1;
		}
		mvpMain.setCurrentItem(i);
	}

	/**
	 * Runs when any sub-category is clicked: every page's grid adapter is invalidated, so each
	 * grid redraws its selection.
	 */
	private void initialSubClassSelection() {
		if (mLinksFragmentPagerAdapter != null) {
			for (int i = 0; i < mLinksFragmentPagerAdapter.getCount(); i++) {
				((ClassGridSubFragment)mLinksFragmentPagerAdapter.getItem(i)).initialSelection();
			}
		}
	}
	
	private void initialClassTab(ArrayList<ClassTopListModel> list) {
		tab_1.setText(list.get(0).getName());
		tab_2.setText(list.get(1).getName());
		tab_3.setText(list.get(2).getName());
		// Pages are built before resetTab runs, so its tab change has a pager to move.
		initViewPage(list);
		resetTab();
    }

	/**
	 * View pager滚动监听器
	 */

	private class mOnPageChangeListener implements ViewPager.OnPageChangeListener { 

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageSelected(int position) {
			// Maps the selected page to a tab. In the looped layout,
			// ViewPagerPositonUtil.getRealPosition converts the page using the real page count,
			// size - 2 = 3.
			int mPosition = position;
			if (ConstantParam.secondVieaPagerLoopFlag) {
				mPosition = ViewPagerPositonUtil.getRealPosition(position, mFragmentList.size() - 2);
				
				// Landing on the front copy (page 0) jumps without animation to page 3, which
				// holds the same last category. Landing on the end copy (page 4) jumps to page 1.
				// The tab is then checked from mPosition.
				if (position == 0) {
					mvpMain.setCurrentItem(mFragmentList.size() - 2, false);
				} else if (position == mFragmentList.size() - 1) {
					mvpMain.setCurrentItem(1, false);
				}
			}
			switch (mPosition) {
			case 0:
				tab_1.setChecked(true);
				break;
			case 1:
				tab_2.setChecked(true);
				break;
			case 2:
				tab_3.setChecked(true);
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Paired with the unregister in onDestroy.
		registerSyncInfoBroadcast();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterSyncInfoBroadcast();
	}
}
