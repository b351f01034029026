/*
 * Lists the users who liked a comment and opens MyRankActivity for a tapped user. The list is not
 * loaded here: the caller passes it as a serialized extra under INTENT_PARISE_LIST, and the
 * adapter and the click handler both read that same list.
 */
package com.weltavia.wheat;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weltavia.wheat.adapter.CommentDetailPariseListAdapter;
import com.weltavia.wheat.model.PariseUsersModel;
import com.weltavia.wheat.view.SwipeBackActivity;

import java.util.List;

public class CommentPariseListActivity extends SwipeBackActivity implements
		AdapterView.OnItemClickListener {
	private ListView lv_comment_parise_listview;
	private LayoutInflater inflater;
	private CommentDetailPariseListAdapter adapter;

	List<PariseUsersModel> mPariseDataList;

	/**
	 * Extra key under which the starting screen must put the serialized list of users who liked
	 * the comment.
	 */
	public static final String INTENT_PARISE_LIST = "parise_list";

	protected void initView() {
		super.initView();
		titleBaseTextView.setText(getString(R.string.comment_parise_list_title));
		View view = View
				.inflate(context, R.layout.activity_comment_parise, null);
		lv_comment_parise_listview = (ListView) getView(view,
				R.id.lv_comment_parise_listview);
		containerBaseLayout.addView(view);
		moreBaseTextView.setVisibility(View.GONE);
	}

	@Override
	protected void initValues() {
		initWid();
		onFirstLoadSuccess();
	}

	@Override
	protected void initListeners() {
	}

	private void initWid() {
		context = getApplicationContext();
		// The list is taken as it came in the intent and shared with the adapter; no copy is made
		// here.
		mPariseDataList = (List<PariseUsersModel>) getIntent()
				.getSerializableExtra(INTENT_PARISE_LIST);
		adapter = new CommentDetailPariseListAdapter(this, mPariseDataList);
		lv_comment_parise_listview.setAdapter(adapter);
		lv_comment_parise_listview.setOnItemClickListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(context, MyRankActivity.class);
		// This is a plain ListView with no header, so position indexes mPariseDataList directly.
		intent.putExtra("id", mPariseDataList.get(position).getUser_id());
		intent.putExtra("name", mPariseDataList.get(position).getNickname());
		intent.putExtra("photo", mPariseDataList.get(position).getAvatar());
		// context was replaced with the application context in initWid, and Android requires
		// FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
