/*
 * Hosts the review tab's two child pages in a ViewPager and keeps a radio group in step with it:
 * checking a button moves the pager, and swiping checks the matching button. Page 0 is the mistake
 * notebook and page 1 the new-word list. The notebook's first page is loaded from here, not by
 * that fragment itself: a lifecycle callback triggers it when the notebook resumes, and onResume
 * triggers it when this tab is shown again.
 */
package com.weltavia.wheat.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
 * 复习页（主界面第四个标签）：错题本和生词本两页
 */
public class ReviewFragment extends Fragment {
    private ArrayList<Fragment> mFragmentList;
    private NoteBookFragment noteBookFragment;
    private Innerreviewfragment innerreviewfragment;
    private ViewPager vp_review;
    private RadioButton rb_review_notebook, rb_review_new_word;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_review, null);
        rb_review_notebook = (RadioButton) view.findViewById(R.id.rb_review_notebook);
        rb_review_new_word = (RadioButton) view.findViewById(R.id.rb_review_new_word);
        RadioGroup rg_review = (RadioGroup) view.findViewById(R.id.rg_review);
        vp_review = (ViewPager) view.findViewById(R.id.vp_review);

        rg_review.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the new-word button, including -1 when the group is cleared,
                // maps to page 0.
                vp_review.setCurrentItem(checkedId == R.id.rb_review_new_word ? 1 : 0);
            }
        });

        mFragmentList = new ArrayList<>();
        noteBookFragment = new NoteBookFragment();
        innerreviewfragment = new Innerreviewfragment();
        mFragmentList.add(noteBookFragment);//错题本
        mFragmentList.add(innerreviewfragment);//生词本
        // 错题本每次onResume只显示加载中，由这里取第一页
        getChildFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                if (f == noteBookFragment) {
                    noteBookFragment.refresh(getActivity());
                }
            }
        }, false);
        // The child fragment manager ties the pages' lifecycle to this fragment rather than to the
        // activity.
        LinksFragmentPagerAdapter adapter = new LinksFragmentPagerAdapter(getChildFragmentManager());
        adapter.setFragmentList(mFragmentList);
        vp_review.setAdapter(adapter);
        vp_review.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                (position == 1 ? rb_review_new_word : rb_review_notebook).setChecked(true);
            }
        });
        return view;
    }

    /**
     * 再次切到本标签时MainActivity直接调用onResume，子页面仍是resumed、不会再onResume，两页都重新取第一页；
     * 随Activity恢复时子页面随后自己onResume（错题本由上面的回调刷新）
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only pages already resumed are refreshed here; a page still on its way to resumed loads
        // through its own onResume or the callback above, so it is not loaded twice.
        if (noteBookFragment != null && noteBookFragment.isResumed()) {
            noteBookFragment.refresh(getActivity());
        }
        if (innerreviewfragment != null && innerreviewfragment.isResumed()) {
            innerreviewfragment.refresh();
        }
    }
}
