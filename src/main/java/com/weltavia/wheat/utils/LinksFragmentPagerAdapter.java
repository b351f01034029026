/*
 * Feeds a ViewPager with fragments from a list that the caller owns and may change in place. Pages
 * are identified by fragment identity rather than by position. After notifyDataSetChanged, the
 * pager drops fragments no longer in the list and moves the ones that shifted. clear removes the
 * listed fragments from the manager before the pages are rebuilt.
 */
package com.weltavia.wheat.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.Log;

import java.util.ArrayList;

/**
 * ViewPager 的 Fragment 适配器，页面就是 setFragmentList 传入的列表
 * 列表可以在外面增删，改完后调用 notifyDataSetChanged
 */
public class LinksFragmentPagerAdapter extends FragmentPagerAdapter {
    private static final String TAG = "LinksFragmentPager";

    private ArrayList<Fragment> mFragmentList = new ArrayList<>();
    private FragmentManager mFragmentManager;

    public LinksFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        mFragmentManager = fm;
    }

    public LinksFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
        this(fm);
        setFragmentList(fragmentList);
    }

    /**
     * 设置页面列表（直接使用传入的列表，不复制）
     */
    public void setFragmentList(ArrayList<Fragment> fragmentList) {
        // A null list becomes an empty one, so getItem and getCount need no null checks later.
        mFragmentList = fragmentList == null ? new ArrayList<Fragment>() : fragmentList;
        notifyDataSetChanged();
    }

    /**
     * 把列表中的 Fragment 从 FragmentManager 中移除，重建页面前调用
     */
    public void clear() {
        if (mFragmentList == null || mFragmentList.isEmpty() || mFragmentManager == null) {
            return;
        }
        try {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            boolean hasFragment = false;
            for (Fragment fragment : mFragmentList) {
                // Only fragments attached to this same manager are removed; unattached ones and
                // fragments of another manager are skipped.
                if (fragment != null && fragment.getFragmentManager() == mFragmentManager) {
                    transaction.remove(fragment);
                    hasFragment = true;
                }
            }
            // An empty transaction is never committed. Allowing state loss lets clearing go ahead
            // after the host has saved its state.
            if (hasFragment) {
                transaction.commitAllowingStateLoss();
            }
        } catch (IllegalStateException e) {
            // 宿主已销毁时无需移除
            Log.w(TAG, "clear: " + e.getMessage());
        }
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList == null ? 0 : mFragmentList.size();
    }

    /**
     * 以 Fragment 对象区分页面，新建的适配器不会复用 FragmentManager 里旧 Fragment
     */
    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags stored fragments with this id. Two different fragment objects
        // at the same position therefore get different tags, and the new one is not swapped for an
        // old instance.
        return System.identityHashCode(mFragmentList.get(position));
    }

    /**
     * 页面移动或被移出列表后，notifyDataSetChanged 能刷新 ViewPager
     */
    @Override
    public int getItemPosition(Object object) {
        // For a fragment missing from the list, POSITION_NONE tells the pager to destroy its page;
        // a fragment still present reports its current index.
        int index = mFragmentList == null ? -1 : mFragmentList.indexOf(object);
        return index >= 0 ? index : PagerAdapter.POSITION_NONE;
    }
}
