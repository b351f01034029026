/*
 * Lets the user pick a phone area code and returns it to the caller. A worker thread reads the
 * list from the database into the list field. A Handler on the main thread then shows the failure,
 * empty or success state and binds an indexed adapter. Tapping a row or one of the fixed header
 * shortcuts puts "code" and "name" extras into a RESULT_OK result and finishes. initView must run
 * before initValues, because initValues adds headerView to listView and both are created in
 * initView.
 */
package com.weltavia.wheat.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.utils.tools.DensityUtils;
import com.weltavia.wheat.R;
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
 * 手机区号列表
 */
public class AreaPhoneListActivity extends SwipeBackActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    private HHIndexListView listView;

    /**
     * Written by the loader thread and read on the main thread; the handler treats null as a load
     * failure and an empty list as no data.
     */
    private List<AreaPhoneListModel> list;
    private LinearLayout chinaTextView,usaTextView,britainTextView,canadaTextView,
            hongkongTextView,taiwanTextView,singaporeTextView,australiaTextView;
    private TextView usedTextView;
    /**
     * 列表头部布局
     */
    private View headerView;

    @Override
    protected void initView() {
        super.initView();
        View view = View.inflate(context, R.layout.activity_area_phone_list, null);
        // The header is inflated on its own because it is attached with addHeaderView, so its
        // shortcut views scroll with the rows.
        headerView = View.inflate(context, R.layout.item_area_phone_header,
                null);

        chinaTextView = getView(headerView, R.id.tv_ap_china);
        usedTextView = getView(headerView, R.id.tv_ap_used);
        usaTextView =getView(headerView,R.id.tv_ap_usa);
        canadaTextView = getView(headerView,R.id.tv_ap_canada);
        britainTextView = getView(headerView,R.id.tv_ap_britain);
        hongkongTextView = getView(headerView,R.id.tv_ap_hongkong);
        taiwanTextView = getView(headerView,R.id.tv_ap_taiwan);
        singaporeTextView = getView(headerView,R.id.tv_ap_singapore);
        australiaTextView =getView(headerView,R.id.tv_ap_australia);
        listView = getView(view, R.id.listview);
        addViewToContainer(view);
    }

    @Override
    protected void initValues() {
        titleBaseTextView.setText(R.string.title_area_phone);
        listView.addHeaderView(headerView);
        listView.setTextPadding(DensityUtils.dip2px(context, 2));

        // 隐藏"更多"按钮
        moreBaseLayout.setVisibility(View.GONE);
        listView.setTextSelectBgColor(getResources().getColor(
                R.color.text_loadding_tip));
        listView.setTextColor(getResources().getColor(R.color.area_index_text));

        // The load starts last, after the header and index styling are applied, so the adapter
        // arrives at a list that is already configured.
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
        // 友盟统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Header rows share position numbers with data rows; taps on them are ignored here because
        // the header's own views handle them in onClick.
        if (position < listView.getHeaderViewsCount()) {
            return;
        }
        // 返回区号和国家名称
        Intent intent = new Intent();
        // Positions count the headers, so the header count is subtracted to index into list; with
        // one header, position 3 maps to list item 2.
        intent.putExtra("code",
                String.valueOf(list.get(position-listView.getHeaderViewsCount()).getPhone_code()));
        intent.putExtra("name",list.get(position-listView.getHeaderViewsCount()).getCountry_name());
        // The extras "code", as a string, and "name" are what the caller reads back.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The only message this handler acts on, sent once by each load.
     */
    private final int GET_DATA = 0;

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views after the worker finishes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_DATA:
                    if (list == null) {
                        onFirstLoadDataFailed(
                                getString(R.string.loadding_error_tip),
                                R.mipmap.loadding_error);
                    } else if (list.size() == 0) {
                        onFirstLoadNoData();
                    } else {
                        onFirstLoadSuccess();

                        // The adapter takes a list of Indexables, so each AreaPhoneListModel is
                        // copied into a new list of that type.
                        List<Indexables> listTemp = new ArrayList<Indexables>();
                        for (AreaPhoneListModel areaListModel : list) {
                            listTemp.add(areaListModel);
                        }
                        listView.setAdapter(new AreaPhoneListAdapter(context,
                                listTemp));
                    }

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // 返回区号和国家名称
        Intent intent = new Intent();
        // Defaults to China so a view id that matches no case still returns a result; the used and
        // china shortcuts give the same values.
        String code = "86";
        String name=getString(R.string.china);
        switch (v.getId()) {
            case R.id.tv_ap_used:
                code = "86";
                name=getString(R.string.china);
                break;
            case R.id.tv_ap_china:
                code = "86";
                name=getString(R.string.china);
                break;
            case R.id.tv_ap_usa:
                // USA and Canada share code "1", so only the name tells the caller which was
                // picked.
                code = "1";
                name=getString(R.string.usa);
                break;
            case R.id.tv_ap_canada:
                code = "1";
                name=getString(R.string.canada);
                break;
            case R.id.tv_ap_britain:
                code = "44";
                name=getString(R.string.britain);
                break;
            case R.id.tv_ap_hongkong:
                code = "852";
                name=getString(R.string.hongkong);
                break;
            case R.id.tv_ap_taiwan:
                code = "886";
                name=getString(R.string.taiwan);
                break;
            case R.id.tv_ap_singapore:
                code = "65";
                name=getString(R.string.singapore);
                break;
            case R.id.tv_ap_australia:
                code = "61";
                name=getString(R.string.australia);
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
     * 拉区号列表
     */
    private void getAreaPhoneList() {
        // The database query runs off the main thread, and the result is handed back only through
        // the handler, never by touching views here.
        new Thread(new Runnable() {
            public void run() {
                list = DBManager.getInstance(AreaPhoneListActivity.this.context).getAreaPhoneList(
                        AreaPhoneListActivity.this.context, true);
                handler.sendEmptyMessage(GET_DATA);
            }
        }).start();
    }

}
