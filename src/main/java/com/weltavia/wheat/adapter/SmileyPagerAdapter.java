/*
 * Shows a prebuilt list of LinearLayout pages in a ViewPager, attaching each page when it is
 * needed and removing it when it is destroyed.
 */
package com.weltavia.wheat.adapter;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

public class SmileyPagerAdapter extends BasePagerAdapter<LinearLayout> {

	public SmileyPagerAdapter(List<LinearLayout> data) {
		super(data);
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {

		collection.removeView(data.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LinearLayout pager = data.get(position);
		// A View can have only one parent, so a page still attached to an old container is
		// detached before addView.
		if (pager.getParent() != null) {
			((ViewGroup) pager.getParent()).removeView(pager);
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		container.addView(pager, layoutParams);
		// The page itself is returned as the key object that destroyItem later receives.
		return data.get(position);
	}

}
