/*
 * Shows past search strings in a drop-down popup anchored under a view. The popup, its adapter and
 * its click handlers are built on the first showPop call that has a non-empty list, and are reused
 * after that. Tapping an entry passes its text to the SearchListener and closes the popup. The
 * clear button asks for confirmation through DialogUtils before emptying the list. Width settings
 * are read only while the popup is first built, so setWidth and setGravity must be called before
 * that.
 */
package com.weltavia.wheat.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.weltavia.wheat.R;
import com.weltavia.wheat.adapter.SearchHistorAdapter;
import com.weltavia.wheat.imp.OnOptionDialogClickListener;

import java.util.ArrayList;
import java.util.List;

public class SearchHistory {
	private View showView;
	private Context context;
	private List<String> list = new ArrayList<String>();
	private SearchHistorAdapter adapter;
	ListView listView;
	PopupWindow pop;
	boolean gravity = true;
	int width = 0 ;
	/**
	 * The caller's list is kept by reference, so later changes to it appear on the next showPop or
	 * notifydata.
	 */
	public SearchHistory(View view,List<String> list,Context context) {
		this.list = list;
		this.context = context;
		this.showView = view;
	}
	public void setGravity(boolean gravity) {
		this.gravity = gravity;
	}
	SearchListener listener;
	public interface SearchListener{
		public void search(String value);
	}
	public void setSearchListener(SearchListener listener)
	{
		this.listener = listener;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public void showPop()
	{
		// An empty history shows nothing and does not create the popup yet.
		if(list.size() == 0)return;
		if(pop == null)
		{
			View view = View.inflate(context, R.layout.search_history_layout, null);
			pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Together with the background drawable set below, this lets a tap outside the popup
			// dismiss it.
			pop.setOutsideTouchable(true);
			pop.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.tranlate_drawable));

			View llView = view.findViewById(R.id.ll);
			// A fixed width wins; otherwise match the anchor's width when gravity is set
			if (0 != width) {
				LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(width,
						LayoutParams.WRAP_CONTENT);
				llView.setLayoutParams(llParams);
			} else if (gravity) {
				// getWidth returns 0 while the anchor has not been laid out, and this width is
				// never recomputed on later shows.
				LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(showView.getWidth(),
						LayoutParams.WRAP_CONTENT);
				llView.setLayoutParams(llParams);
			}
			listView = (ListView) view.findViewById(R.id.list_view);
			adapter = new SearchHistorAdapter(list, context);
			adapter.listener = new SearchHistorAdapter.DeleteListener() {
				@Override
				public void textClick(int position)
				{
					if(listener != null)
					{
						listener.search(list.get(position));
					}
					pop.dismiss();
				}
				@Override
				public void delete()
				{
					// Closes the popup only once the list has become empty, for example after its
					// last entry is deleted.
					if(list.size() == 0)
					{
						pop.dismiss();
					}
				}
			};
			listView.setAdapter(adapter);
			View clearView = view.findViewById(R.id.clear_history);
			clearView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtils.showOptionDialogNoContent(context, context.getResources().
							getString(R.string.delete_search_history), new OnOptionDialogClickListener() {
						@Override
						public void onClick(Dialog dialog, View view) {
							// Clears the caller's list in place and refreshes the adapter before
							// closing both the popup and the dialog.
							list.clear();
							adapter.notifyDataSetChanged();
							pop.dismiss();
							dialog.dismiss();
						}
					}, new OnOptionDialogClickListener() {
						@Override
						public void onClick(Dialog dialog, View view) {
							dialog.dismiss();
						}
					}, true);
				}
			});
		}
		
		pop.showAsDropDown(showView);
	}
	public boolean isShowing()
	{
		if(pop != null)
		{
			return pop.isShowing();
		}
		else {
			return false;
		}
	}
	public void notifydata()
	{
		// Before the popup is first built there is no adapter, so this does nothing.
		if(adapter != null)
		adapter.notifyDataSetChanged();
	}
	public void hidePop()
	{
		if(pop != null)
		{
			pop.dismiss();
		}
	}
}
