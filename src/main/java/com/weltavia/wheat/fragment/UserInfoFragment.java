/*
 * Shows a plain user info page: it adds its layout to the base container, reports the first load
 * as done at once and sets the title, with no listeners and nothing to reload.
 */
package com.weltavia.wheat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.albetia.utils.ui.frag.HHBaseDataFragment;
import com.weltavia.wheat.R;

public class UserInfoFragment extends HHBaseDataFragment {

	@Override
	protected void initView(LayoutInflater inflater, Bundle savedInstanceState) {
		View view = View.inflate(context, R.layout.fragment_userinfo, null);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		onFirstLoadSuccess();
		titleBaseTextView.setText(R.string.main_bottom_userinfo);
	}

	@Override
	protected void initListeners() {
		
	}

	@Override
	protected void onReloadData() {
		
	}

}
