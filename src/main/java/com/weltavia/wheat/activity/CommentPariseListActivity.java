/*
 * Shows the users in a serializable list passed under INTENT_PARISE_LIST, one row each through
 * CommentDetailPariseListAdapter, and opens MyRankActivity for the tapped user. initView inflates
 * the layout and finds the list view. initValues then reads the intent list and binds the adapter.
 * onItemClick reads back from that same list by row position.
 */
package com.weltavia.wheat.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weltavia.wheat.R;
import com.weltavia.wheat.adapter.CommentDetailPariseListAdapter;
import com.weltavia.wheat.model.PariseUsersModel;
import com.weltavia.wheat.view.SwipeBackActivity;

import java.util.List;

public class CommentPariseListActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener {

  private ListView lv_comment_parise_listview;
  private CommentDetailPariseListAdapter adapter;
  private LayoutInflater inflater;
  List<PariseUsersModel> mPariseDataList;

  /**
   * Intent extra key under which callers must put a Serializable List of PariseUsersModel; initWid
   * casts the extra to that type.
   */
  public static final String INTENT_PARISE_LIST = "parise_list";

  @Override
  protected void initView() {
    super.initView();
    titleBaseTextView.setText(getString(R.string.comment_parise_list_title));
    View view = View.inflate(context, R.layout.activity_comment_parise, null);
    lv_comment_parise_listview = (ListView) getView(view, R.id.lv_comment_parise_listview);
    containerBaseLayout.addView(view);
    moreBaseTextView.setVisibility(View.GONE);
  }

  @Override
  protected void initValues() {
    // initWid binds the adapter to the list view that initView found, so initView has to have run
    // before this.
    initWid();
    onFirstLoadSuccess();
  }

  @Override
  protected void initListeners() {}

  /**
   * 初始化控件
   */
  private void initWid() {

    // From here on context is the application context, which is why onItemClick has to add
    // FLAG_ACTIVITY_NEW_TASK to start an activity.
    context = getApplicationContext();

    mPariseDataList = (List<PariseUsersModel>) getIntent().getSerializableExtra(INTENT_PARISE_LIST);
    adapter = new CommentDetailPariseListAdapter(CommentPariseListActivity.this, mPariseDataList);
    lv_comment_parise_listview.setAdapter(adapter);
    lv_comment_parise_listview.setOnItemClickListener(this);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) { // 在Activity获得或失去焦点时调用
    super.onWindowFocusChanged(hasFocus);

  }

  @Override
  protected void onResume() {
    super.onResume();


  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Row position indexes mPariseDataList directly, the same list the adapter was given, so the
    // list must not change after it is bound.
    Intent intent = new Intent(context, MyRankActivity.class);
    intent.putExtra("id", mPariseDataList.get(position).getUser_id());
    intent.putExtra("name", mPariseDataList.get(position).getNickname());
    intent.putExtra("photo", mPariseDataList.get(position).getAvatar());
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

}
