/*
 * Hosts a ranking screen as a ViewPager of five ranking sub-fragments, each driven by a row of
 * five tab labels in the header. initView builds the views and initValues creates the share button
 * and the pager; initListeners uses that button, so initValues must have run before it. The pager
 * starts at position 5000, and positions are reduced modulo five to pick a tab. Selecting a page,
 * a tab or resuming the fragment makes the visible sub-fragment reload its list from page 1.
 */
package com.weltavia.wheat.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.ui.frag.HHBaseDataFragment;
import com.weltavia.wheat.R;
import com.weltavia.wheat.ShareSdk.MyShareSdk;
import com.weltavia.wheat.utils.RankFragmentPagerAdapter;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class RankingListFragment extends HHBaseDataFragment implements View.OnClickListener {
    private final String TAG = "RankingListFragment";
    /**
     * The five tab labels, matched in order to sub-fragments with CLASS_ID 1 to 5 and to pages
     * whose position modulo five is 0 to 4.
     */
    private TextView tab_1, tab_2, tab_3, tab_4, tab_5;
    private ArrayList<Fragment> mFragmentList;
    private RankFragmentPagerAdapter mLinksFragmentPagerAdapter;
    private ViewPager mvpMain;
    private View titleView;
    private TextView shareTextView;
    private String language;
    private int width = 0;
    private int height = 0;
    /**
     * Tab index 0 to 4 of the page last selected, set only in onPageSelected.
     */
    private int currentposi = 0;
    private boolean isfirstcomehere = true;
    Handler handler = new Handler();

    @Override
    protected void initView(LayoutInflater inflater, Bundle savedInstanceSate) {
        // Builds the pager layout, then a header strip sized to the full screen width and height
        // from the default display.
        View view = View.inflate(context, R.layout.fragment_view_pager, null);
        mvpMain = (ViewPager) getView(view, R.id.vpMain);
        titleView = View.inflate(context, R.layout.ranking_bottom, null);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        titleView.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        mBaseView.findViewById(R.id.tv_base_top_more).setVisibility(View.GONE);
        // Index 1 places the header strip after the first child already in the base header.
        topHeaderLayout.addView(titleView, 1);
        topHeaderLayout.setPadding(0, 5, 0, 5);

        containerBaseLayout.addView(view);
        // The tabs are looked up in mBaseView, the fragment's whole view, because they belong to
        // the inflated header strip.
        tab_1 = (TextView) mBaseView.findViewById(R.id.radio_1);
        tab_2 = (TextView) mBaseView.findViewById(R.id.radio_2);
        tab_3 = (TextView) mBaseView.findViewById(R.id.radio_3);
        tab_4 = (TextView) mBaseView.findViewById(R.id.radio_4);
        tab_5 = (TextView) mBaseView.findViewById(R.id.radio_5);
        // Tab 1 starts selected to match the first page shown, position 5000, which is 0 modulo
        // five.
        changeBtStatus(true, false, false, false, false);

    }

    @Override
    protected void initValues() {
        language = UserInfoUtils.getUserInfo(context, "language");
        backBaseTextView.setVisibility(View.INVISIBLE);
        if (language.equals("1")) {
        }

        // The share button is created here and stays hidden, so its click path runs only if other
        // code makes it visible.
        shareTextView = new TextView(context);

        shareTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.main_top_sharemin, 0, 0, 0);
        shareTextView.setPadding(0, 0, DensityUtils.dip2px(context, 10.0F), 0);
        // The "share" tag lets onClick tell this button apart from the tabs, whose tags are null.
        shareTextView.setTag("share");
        shareTextView.setVisibility(View.GONE);
        moreBaseLayout.addView(shareTextView, 1);
        onFirstLoadSuccess();
        initViewPage();


    }

    @Override
    protected void initListeners() {
        moreBaseTextView.setOnClickListener(this);
        // shareTextView is assigned in initValues, so this call needs initValues to have run
        // first.
        shareTextView.setOnClickListener(this);
        tab_1.setOnClickListener(this);
        tab_2.setOnClickListener(this);
        tab_3.setOnClickListener(this);
        tab_4.setOnClickListener(this);
        tab_5.setOnClickListener(this);
    }


    private void initViewPage() {
        mFragmentList = new ArrayList<Fragment>();

        // Five sub-fragments, one per ranking class, in the same order as the tabs.
        mFragmentList.add(generaterSubFragment(1));
        mFragmentList.add(generaterSubFragment(2));
        mFragmentList.add(generaterSubFragment(3));
        mFragmentList.add(generaterSubFragment(4));
        mFragmentList.add(generaterSubFragment(5));


        mLinksFragmentPagerAdapter = new RankFragmentPagerAdapter(getChildFragmentManager());
        mLinksFragmentPagerAdapter.setView(mvpMain);
        mLinksFragmentPagerAdapter.setFragmentList(mFragmentList);
        mvpMain.setAdapter(mLinksFragmentPagerAdapter);
        mvpMain.addOnPageChangeListener(new mOnPageChangeListener());

        // A limit of five keeps neighbouring pages alive instead of destroying and rebuilding them
        // on each swipe.
        mvpMain.setOffscreenPageLimit(5);

        // 5000 is a multiple of five, so the first page shown maps to tab 1 and the user can swipe
        // both ways from the start.
        mvpMain.setCurrentItem(5000);


    }

    /**
     * Builds one sub-fragment for ranking class type (1 to 5), with a start delay of (type - 1)
     * seconds, so type 3 gets 2000 ms.
     */
    private RankingListSubFragmentNew generaterSubFragment(int type) {
        RankingListSubFragmentNew rank = new RankingListSubFragmentNew();
        Bundle b = new Bundle();
        b.putInt("CLASS_ID", type);
        b.putInt("DELAY_TIMER", (type - 1) * 1 * 1000);
        rank.setArguments(b);
        return rank;
    }

    @Override
    protected void onReloadData() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Finds the visible sub-fragment by the tag the pager adapter gave it at its current
        // position, such as 5000; if the adapter has not added it yet, the lookup gives null and
        // nothing reloads.
        RankingListSubFragmentNew f = (RankingListSubFragmentNew) getChildFragmentManager().findFragmentByTag(makeFragmentName(mvpMain.getId(), mvpMain.getCurrentItem()));
        if (f != null) {
            // Resetting pageIndex to 1 makes the reload fetch the list from its first page rather
            // than the next page.
            f.pageIndex = 1;
            f.getRankList(f.getUrl());

        }

        MobclickAgent.onPageStart("MainScreen");
        isfirstcomehere = false;


    }

    /**
     * Reloads the sub-fragment at list index currentPosi (0 to 4) at once, then reloads the other
     * four one second later.
     */
    private void refreshData(final int currentPosi) {
        RankingListSubFragmentNew current = (RankingListSubFragmentNew) mFragmentList.get(currentPosi);
        current.pageIndex = 1;
        current.getRankList(current.getUrl());
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the thread that created the Handler, after 1000 ms, and skips the index
                // that has already reloaded.
                for (int i = 0; i < mFragmentList.size(); i++) {
                    if (currentPosi != i) {
                        RankingListSubFragmentNew f = (RankingListSubFragmentNew) mFragmentList.get(i);
                        f.pageIndex = 1;
                        f.getRankList(f.getUrl());
                    }
                }
            }
        }, 1000);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    private void changeBtStatus(boolean status1, boolean status2, boolean status3, boolean status4, boolean status5) {
        tab_1.setSelected(status1);
        tab_2.setSelected(status2);
        tab_3.setSelected(status3);
        tab_4.setSelected(status4);
        tab_5.setSelected(status5);
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() == null) {
            switch (v.getId()) {
                case R.id.radio_1:
                    // Integer division rounds the current position down to the start of its block
                    // of five, so the tab keeps the user near the current position; from 5003, tab
                    // 1 goes to 5000.
                    changeFragment(mvpMain.getCurrentItem() / 5 * 5);
                    break;
                case R.id.radio_2:
                    // From 5003, tab 2 goes to 5001.
                    changeFragment(mvpMain.getCurrentItem() / 5 * 5 + 1);

                    break;
                case R.id.radio_3:
                    // From 5003, tab 3 goes to 5002, which is the page before, with no long jump.
                    changeFragment(mvpMain.getCurrentItem() / 5 * 5 + 2);

                    break;
                case R.id.radio_4:
                    changeFragment(mvpMain.getCurrentItem() / 5 * 5 + 3);

                    break;
                case R.id.radio_5:
                    changeFragment(mvpMain.getCurrentItem() / 5 * 5 + 4);

                    break;
                default:
                    break;


            }
        } else if (v.getTag().equals("share")) {
            MyShareSdk.shareInfo(context);
        }
    }

    /**
     * Moving the pager fires onPageSelected, which updates the tabs and reloads the page, so
     * onClick does neither itself.
     */
    private void changeFragment(int i) {
        mvpMain.setCurrentItem(i);
    }

    private class mOnPageChangeListener implements ViewPager.OnPageChangeListener {

        int mPosition = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


        }

        @Override
        public void onPageSelected(int position) {
            mPosition = position;
            // The newly selected page reloads from page 1 each time it is selected, whether by
            // swipe or by tab.
            RankingListSubFragmentNew f = (RankingListSubFragmentNew) getChildFragmentManager().findFragmentByTag(makeFragmentName(mvpMain.getId(), position));
            if (f != null) {
                f.pageIndex = 1;
                f.getRankList(f.getUrl());

            }


            // Maps a pager position onto tab index 0 to 4; position 5002 gives (5002 + 5) % 5 = 2,
            // so tab 3 is selected.
            switch ((mPosition + mFragmentList.size()) % mFragmentList.size()) {
                case 0:
                    changeBtStatus(true, false, false, false, false);
                    currentposi = 0;
                    break;
                case 1:
                    changeBtStatus(false, true, false, false, false);
                    currentposi = 1;
                    break;
                case 2:
                    changeBtStatus(false, false, true, false, false);
                    currentposi = 2;
                    break;
                case 3:
                    changeBtStatus(false, false, false, true, false);
                    currentposi = 3;
                    break;
                case 4:
                    changeBtStatus(false, false, false, false, true);
                    currentposi = 4;
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    // Tag under which a FragmentPagerAdapter stores the fragment of a page
    private static String makeFragmentName(int viewId, long id) {
        // For the first page this gives "android:switcher:" plus the pager's id plus ":5000".
        return "android:switcher:" + viewId + ":" + id;
    }


}
