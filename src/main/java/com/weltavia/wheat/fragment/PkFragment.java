/*
 * Fragment for the PK tab: it inflates its own layout into the base class container and sets the
 * title text. It reports the first load as successful at once, since it fetches no data, and its
 * reload and listener hooks are empty.
 */
package com.weltavia.wheat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.albetia.utils.ui.frag.HHBaseDataFragment;
import com.weltavia.wheat.R;

/**
 * @Package com.weltavia.wheat.fragment
 */
public class PkFragment extends HHBaseDataFragment{
    @Override
    protected void onReloadData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initValues() {
        onFirstLoadSuccess();
    }

    @Override
    protected void initView(LayoutInflater layoutInflater, Bundle bundle) {
        View view = View.inflate(context, R.layout.fragment_pk, null);
        addViewToContainer(view);
        titleBaseTextView.setText("P  K");
    }
}
