/*
 * Pages ranking fragments in one of two modes chosen by ConstantParam.secondVieaPagerLoopFlag. In
 * loop mode it reports Integer.MAX_VALUE pages and builds a new RankingListSubFragmentNew for each
 * position, with CLASS_ID cycling through 1 to 5. Otherwise it serves fragments from the list
 * given to setFragmentList. destroyItem also removes each destroyed fragment from the
 * FragmentManager through reflection, on top of the detach done by the base class.
 */
package com.weltavia.wheat.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.weltavia.wheat.constant.ConstantParam;
import com.weltavia.wheat.fragment.RankingListSubFragmentNew;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class RankFragmentPagerAdapter extends FragmentPagerAdapter{
	ArrayList<Fragment>  mList=new ArrayList<Fragment>();
	FragmentManager fm;
	public RankFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
		this.fm=fm;
		}
	View view;
	public void setView(View view){
		this.view=view;
	}
	public void clear() {
		
	}
	@Override
	public Fragment getItem(int index) {
     	
		Fragment fragment;
		if(ConstantParam.secondVieaPagerLoopFlag){
			// Positions repeat every five pages, e.g. index 7 gives (7+5)%5=2 and CLASS_ID 3.
			int position=(index + 5) %5;
		 
			fragment= new RankingListSubFragmentNew();
			Bundle bundle=new Bundle();
			bundle.putInt("CLASS_ID", position+1);
		 
			fragment.setArguments(bundle);
		}else{
			// Non-loop mode returns the stored instance, so the list must hold one fragment per
			// page.
			fragment=mList.get(index);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		// In loop mode a count of Integer.MAX_VALUE makes the pager appear endless.
		return ConstantParam.secondVieaPagerLoopFlag ? Integer.MAX_VALUE : mList.size();
	}
	public void setFragmentList(ArrayList<Fragment> mList){
		this.mList=mList;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	    super.destroyItem(container, position, object);
	    try {
	        // If the reflective lookup or call fails, the error is only printed and the page stays
	        // detached as the base class left it.
	        Class<?> finalentManager = Class.forName("android.support.v4.app.FragmentManagerImpl");
	        Method removefinalent = finalentManager.getDeclaredMethod("removeFragment", Fragment.class);
	        removefinalent.setAccessible(true);
	        removefinalent.invoke(fm, object);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
}
