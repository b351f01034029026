/*
 * Hosts three child pages in a ViewPager (song selection, selected songs and local recordings, at
 * indices 0, 1 and 2) and keeps them in step with a RadioGroup of three buttons. Checking a button
 * moves the pager. Swiping the pager checks the matching button, which fires the check listener
 * again, but that only asks for the page already shown. The page list and the pager exist only
 * after onCreateView, so setCurrent and setUpData must not be called before it.
 */
package com.weltavia.wheat.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.weltavia.wheat.R;
import com.weltavia.wheat.utils.LinksFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 描述：我要唱
 */
public class MusicFragment extends Fragment {
    /**
     * Child pages in pager order; the indices in both switch statements and in setUpData depend on
     * this order.
     */
    private ArrayList<Fragment> mFragmentList;
    private ViewPager vp_sub_class;
    private RadioButton rb_music_select, rb_music_selected, rb_music_local;
    private RadioGroup rg_music_class;

    public void setCurrent(int pos) {
        vp_sub_class.setCurrentItem(pos);
    }

    /**
     * 本地 三级界面 传入地址直接显示点击上传按钮
     */
    public void setUpData(String path) {
        // Index 2 is the local-recording page, added third in initViewPage; the cast fails if that
        // order changes.
        MusicSubLocalFragment mf = (MusicSubLocalFragment) mFragmentList.get(2);
        mf.setUpData(path);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_layout, null);

        rb_music_select = (RadioButton) view.findViewById(R.id.rb_music_select);
        rb_music_selected = (RadioButton) view.findViewById(R.id.rb_music_selected);
        rb_music_local = (RadioButton) view.findViewById(R.id.rb_music_local);

        rg_music_class = (RadioGroup) view.findViewById(R.id.rg_music_class);
        vp_sub_class = (ViewPager) view.findViewById(R.id.vp_sub_class);

        rg_music_class.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_music_select:
                        changeFragment(0);
                        break;
                    case R.id.rb_music_selected:
                        changeFragment(1);
                        // Opening the selected tab also asks that page to reload, so its list is
                        // refreshed each time the button is checked.
                        MusicSubSelectedFragment sf = (MusicSubSelectedFragment) mFragmentList.get(1);
                        sf.getNewData();
                        break;
                    case R.id.rb_music_local:
                        changeFragment(2);
                        break;
                    default:
                        break;
                }
            }
        });
        // The pages and the pager's listener are built after the radio listener is attached,
        // ending on page 0.
        initViewPage();
        return view;

    }

    private void initViewPage() {
        MusicSubSelectFragment fragmentOne = new MusicSubSelectFragment();//点歌
        MusicSubSelectedFragment fragmenttTwo = new MusicSubSelectedFragment();//所选
        MusicSubLocalFragment fragmenttThree = new MusicSubLocalFragment();//本地录音
        mFragmentList = new ArrayList<>();
        mFragmentList.add(fragmentOne);
        mFragmentList.add(fragmenttTwo);
        mFragmentList.add(fragmenttThree);
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // hosting activity.
        LinksFragmentPagerAdapter adapter = new LinksFragmentPagerAdapter(getChildFragmentManager());
        adapter.setFragmentList(mFragmentList);
        vp_sub_class.setAdapter(adapter);

        vp_sub_class.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Checking a button raises onCheckedChanged, which calls setCurrentItem with the
                // page already selected, so the two listeners don't loop.
                switch (position) {
                    case 0:
                        rb_music_select.setChecked(true);
                        break;
                    case 1:
                        rb_music_selected.setChecked(true);
                        break;
                    case 2:
                        rb_music_local.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        changeFragment(0);
    }

    private void changeFragment(int item) {
        vp_sub_class.setCurrentItem(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
