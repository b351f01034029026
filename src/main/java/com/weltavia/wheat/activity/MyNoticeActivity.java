package com.weltavia.wheat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.weltavia.wheat.R;
import com.weltavia.wheat.fragment.AnswerFragment;
import com.weltavia.wheat.fragment.CommentsFragment;
import com.weltavia.wheat.fragment.PriceFragment;
import com.weltavia.wheat.model.MessageCountModel;

/**
 * 我的消息
 */
public class MyNoticeActivity extends NewBaseActivity implements View.OnClickListener {

	View commentView, priceView, noticeView;
	ViewPager pager;
	MyFragmentAdapter adaoter;
	TextView bt1, bt2;

	MessageCountModel model;

	/**
	 * The adapter's page count is this array's length, so the pager holds two pages even though
	 * three tabs are wired to it.
	 */
	Fragment[] fragments = new Fragment[2];

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_notice_activity_layout);
		initView();
	}

	private void initView() {
		findViewById(R.id.tv_base_top_back).setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.pager);
		commentView = findViewById(R.id.comment_tab);
		priceView = findViewById(R.id.price_tab);
		noticeView = findViewById(R.id.notice_tab);
		commentView.setOnClickListener(this);
		priceView.setOnClickListener(this);
		noticeView.setOnClickListener(this);
		bt1 = (TextView) findViewById(R.id.bt1);
		bt2 = (TextView) findViewById(R.id.bt2);
		// The counts come from the static model shared through AnswerFragment. The praise badge is
		// shown only when that count is nonzero.
		if (AnswerFragment.messageCountModel!=null && AnswerFragment.messageCountModel.getParise()!=0){
			bt2.setText(AnswerFragment.messageCountModel.getParise()+"");
		}else {
			bt2.setVisibility(View.GONE);
		}

		//初始化红点
		model = AnswerFragment.messageCountModel;
		//点击查看所有信息时，设置为无新消息
		if (model!=null){
			// The screen opens on page 0, the comment page, so its count is cleared and the total
			// keeps only the praise count. For example, comment 3 and praise 2 become comment 0
			// and total 2.
			model.setTotal(model.getParise());
			model.setComment(0);
		}

		//处理红点信息
		if (model != null) {
			bt1.setText(model.getComment() + "");
			bt1.setVisibility(View.GONE);
			if (model.getParise() != 0) {
				bt2.setText(model.getParise() + "");
			}else {
				bt2.setVisibility(View.GONE);
			}
		}

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}

			@Override
			public void onPageSelected(int i) {
				// Selecting a page clears that page's count and sets the total to the count that
				// remains. The model is the same object AnswerFragment holds, so screens reading
				// it see the change.
				if (i == 0) {
					resetTab(true,false,false);
					bt1.setVisibility(View.GONE);
					if (model!=null){
						model.setComment(0);
						model.setTotal(model.getParise());
					}
				} else if (i == 1) {
					resetTab(false, true, false);
					bt2.setVisibility(View.GONE);
					if (model!=null){
						model.setParise(0);
						model.setTotal(model.getComment());
					}
				} else if (i == 2) {
					resetTab(false, false, true);
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
		initFragment();
		initNoticeBroadReceiver();
	}

	private void initFragment() {
		fragments[0] = new CommentsFragment();
		fragments[1] = new PriceFragment();
		adaoter = new MyFragmentAdapter(getSupportFragmentManager());
		pager.setAdapter(adaoter);
		pager.setCurrentItem(0);
		resetTab(true, false, false);

	}

	private void resetTab(boolean selected1, boolean selected2, boolean selected3) {
		commentView.setSelected(selected1);
		priceView.setSelected(selected2);
		noticeView.setSelected(selected3);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.tv_base_top_back:
			finish();
			break;
		case R.id.comment_tab:
			pager.setCurrentItem(0);
			break;
		case R.id.price_tab:
			pager.setCurrentItem(1);
			break;
		case R.id.notice_tab:
			pager.setCurrentItem(2);
			break;
		}
	}

	private void initNoticeBroadReceiver() {

		IntentFilter filter = new IntentFilter();
		filter.addAction("new_notice");
		registerReceiver(noticeReceiver, filter);

	}

	BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Counts are not reloaded here; the badges are redrawn from values already in the
			// model, and only when its total is above zero. On page 1 the inner check always
			// holds, so the comment badge is the one redrawn.
			if (model != null && model.getTotal() > 0) {
				String total = model.getTotal() + "";

				if (pager.getCurrentItem() != 1) {
					if (model.getParise() > 0) {
						bt2.setVisibility(View.VISIBLE);
						bt2.setText(model.getParise() + "");
					}
				} else {
					if (pager.getCurrentItem() != 0) {
						if (model.getComment() > 0) {
							bt1.setVisibility(View.VISIBLE);
							bt1.setText(model.getComment() + "");
						}
					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registration made from initView during onCreate.
		unregisterReceiver(noticeReceiver);
	}

	class MyFragmentAdapter extends FragmentPagerAdapter {

		public MyFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public int getCount() {
			return fragments.length;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the screen repeats the clearing for the visible page. Page 0 clears
		// comments, and any other page clears praise.
		if (pager.getCurrentItem()==0){
			if (model!=null){
				model.setTotal(model.getParise());
				model.setComment(0);
			}
		}else {
			if (model!=null){
				model.setTotal(model.getComment());
				model.setParise(0);
			}
		}
	}
}
