package com.weltavia.wheat.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.List;

/**
 * ViewPager adapter over a list of page objects. Subclasses add and remove the pages in
 * instantiateItem/destroyItem; each page object is also the key that instantiateItem returns.
 */
public abstract class BasePagerAdapter<T> extends PagerAdapter {

    protected List<T> data;

    public BasePagerAdapter(List<T> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
