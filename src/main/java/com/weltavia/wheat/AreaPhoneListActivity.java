/*
 * Lets the user pick an international dialling code and hands it back to the caller as the "code"
 * and "name" extras with RESULT_OK. initView inflates the list and a header of shortcut entries.
 * initValues styles the title bar and starts a background thread that reads the full list from
 * DBManager. The handler fills the indexed list once that thread signals GET_DATA. Header
 * shortcuts are resolved from a fixed table in onClick, and database rows are resolved from the
 * loaded list in onItemClick.
 */
package com.weltavia.wheat;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.utils.tools.DensityUtils;
import com.weltavia.wheat.adapter.AreaPhoneListAdapter;
import com.weltavia.wheat.db.DBManager;
import com.weltavia.wheat.imp.Indexables;
import com.weltavia.wheat.model.AreaPhoneListModel;
import com.weltavia.wheat.view.HHIndexListView;
import com.weltavia.wheat.view.SwipeBackActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 国际区号列表
 *
 */
public class AreaPhoneListActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	/**
	 * The only message the handler acts on; it means the background load has finished and list
	 * holds its result.
	 */
	private final int GET_DATA = 0;
	private HHIndexListView listView;
	/**
	 * Written by the loader thread and read on the main thread. Null means the query gave nothing
	 * back, and empty means zero rows. onItemClick indexes into it after removing the header
	 * offset.
	 */
	private List<AreaPhoneListModel> list;
	private View headerView;

	private LinearLayout chinaTextView, usaTextView, canadaTextView, britainTextView,
			hongkongTextView, taiwanTextView, singaporeTextView, australiaTextView;
	private TextView usedTextView;

	@Override
	protected void initView() {
		super.initView();
		View view = View.inflate(context, R.layout.activity_area_phone_list, null);
		headerView = View.inflate(context, R.layout.item_area_phone_header, null);
		chinaTextView = (LinearLayout) getView(headerView, R.id.tv_ap_china);
		usedTextView = (TextView) getView(headerView, R.id.tv_ap_used);
		usaTextView = (LinearLayout) getView(headerView, R.id.tv_ap_usa);
		canadaTextView = (LinearLayout) getView(headerView, R.id.tv_ap_canada);
		britainTextView = (LinearLayout) getView(headerView, R.id.tv_ap_britain);
		hongkongTextView = (LinearLayout) getView(headerView, R.id.tv_ap_hongkong);
		taiwanTextView = (LinearLayout) getView(headerView, R.id.tv_ap_taiwan);
		singaporeTextView = (LinearLayout) getView(headerView, R.id.tv_ap_singapore);
		australiaTextView = (LinearLayout) getView(headerView, R.id.tv_ap_australia);
		listView = (HHIndexListView) getView(view, R.id.listview);
		addViewToContainer(view);
	}

	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.title_area_phone);
		// The header is added before setAdapter runs in the handler, so the shortcut rows sit
		// above the database rows and shift every list position by the header count.
		listView.addHeaderView(headerView);
		// 设置指示块和索引字符串之间的padding
		listView.setTextPadding(DensityUtils.dip2px(context, 2.0f));
		topHeaderLayout.setBackgroundColor(getResources().getColor(R.color.white));
		titleBaseTextView.setTextColor(getResources().getColor(R.color.black));
		moreBaseLayout.setVisibility(View.GONE);
		backBaseTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back_black, 0, 0, 0);
		listView.setTextSelectBgColor(getResources().getColor(R.color.text_loadding_tip));
		listView.setTextColor(getResources().getColor(R.color.area_index_text));
		getAreaPhoneList();
	}

	@Override
	protected void initListeners() {
		listView.setOnItemClickListener(this);
		chinaTextView.setOnClickListener(this);
		usedTextView.setOnClickListener(this);
		australiaTextView.setOnClickListener(this);
		usaTextView.setOnClickListener(this);
		canadaTextView.setOnClickListener(this);
		britainTextView.setOnClickListener(this);
		hongkongTextView.setOnClickListener(this);
		taiwanTextView.setOnClickListener(this);
		singaporeTextView.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 获取数据
			case GET_DATA:
				// Three outcomes: null shows the load-error page, an empty list shows the no-data
				// page, and anything else shows the content and builds the adapter.
				if (list == null) {
					// 未获取到数据
					onFirstLoadDataFailed(getString(R.string.loadding_error_tip), R.mipmap.loadding_error);
				} else {
					if (list.size() == 0) {
						// 获取到0条数据
						onFirstLoadNoData();
					} else {
						// 获取到数据
						onFirstLoadSuccess();
						// Copies the models into a List<Indexables> because the adapter takes that
						// element type; order is kept, so adapter row i is list.get(i).
						List<Indexables> indexables = new ArrayList<Indexables>();
						for (AreaPhoneListModel model : list) {
							indexables.add(model);
						}
						listView.setAdapter(new AreaPhoneListAdapter(context, indexables));
					}
				}
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// Converts a ListView position to an index into list. With one header, position 0 is the
		// header (index -1, ignored) and position 3 maps to list.get(2).
		int index = position - listView.getHeaderViewsCount();
		if (index < 0) {
			return;
		}
		intent.putExtra("code", list.get(index).getPhone_code());
		intent.putExtra("name", list.get(index).getCountry_name());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Starts from China so an id with no matching case still returns a pair; the used-entry
		// shortcut gives the same pair.
		String code = "86";
		String name = getString(R.string.china);

		switch (v.getId()) {
		case R.id.tv_ap_used:
			code = "86";
			name = getString(R.string.china);
			break;
		case R.id.tv_ap_china:
			code = "86";
			name = getString(R.string.china);
			break;
		case R.id.tv_ap_usa:
			code = "1";
			name = getString(R.string.usa);
			break;
		case R.id.tv_ap_canada:
			code = "1";
			name = getString(R.string.canada);
			break;
		case R.id.tv_ap_britain:
			code = "44";
			name = getString(R.string.britain);
			break;
		case R.id.tv_ap_hongkong:
			code = "852";
			name = getString(R.string.hongkong);
			break;
		case R.id.tv_ap_taiwan:
			code = "886";
			name = getString(R.string.taiwan);
			break;
		case R.id.tv_ap_singapore:
			code = "65";
			name = getString(R.string.singapore);
			break;
		case R.id.tv_ap_australia:
			code = "61";
			name = getString(R.string.australia);
			break;
		default:
			break;
		}
		intent.putExtra("code", code);
		intent.putExtra("name", name);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 获取国际区号列表
	 */
	private void getAreaPhoneList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
                // Runs off the main thread so the database query does not block the UI; the
                // message is sent only after list is assigned, so the handler sees the new value.
                list = DBManager.getInstance(context).getAreaPhoneList(context, true);
                handler.sendEmptyMessage(GET_DATA);
			}
		}).start();
	}
}
