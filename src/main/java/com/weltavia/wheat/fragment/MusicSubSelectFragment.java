/*
 * Hosts the music "select" screen: singer-category buttons, a category browser, a search entry,
 * and a three-tab pager of song lists. The singer categories are fetched in the background into
 * classifies, which the male, female and team buttons read by fixed index 0, 1 and 2 to open a
 * singer list. The radio group and the ViewPager drive each other. Picking a radio button moves
 * the pager, and swiping the pager checks the matching button and restyles the tabs.
 */
package com.weltavia.wheat.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltavia.wheat.MusicClassifyActivity;
import com.weltavia.wheat.R;
import com.weltavia.wheat.SingerListActivity;
import com.weltavia.wheat.activity.RecordSearchActivity;
import com.weltavia.wheat.data.MusicDataManager;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.SingerClassifyModel;
import com.weltavia.wheat.utils.LinksFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MusicSubSelectFragment extends Fragment implements View.OnClickListener {

    private View iv_music_class_sub_male;
    private View iv_music_class_sub_female;
    private View iv_music_class_sub_team;
    private View iv_music_class_sub_class;
    private RadioButton rb_music_class_sub_sub_hot;
    private RadioButton rb_music_class_sub_sub_new;
    private RadioButton rb_music_class_sub_sub_guest;
    private RadioGroup rg_music_class_sub_sub;
    private ViewPager vp_sub_class;
    /**
     * Holds the pager pages in tab order, hot, new, guest. The order must match the
     * radio-id-to-index mapping in onCreateView and the cases in onPageSelected.
     */
    private ArrayList<Fragment> mFragmentList;
    private View v_music_class_sub_sub_hot;
    private View v_music_class_sub_sub_new;
    private View v_music_class_sub_sub_guest;
    private LinearLayout ll_music_search;
    /**
     * Written by the background task in loadData and read on the UI thread in onClick. Stays null
     * until a reply with code "200" is parsed.
     */
    List<SingerClassifyModel> classifies;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_sub_select, null);
        iv_music_class_sub_male = view.findViewById(R.id.iv_music_class_sub_male);
        iv_music_class_sub_female = view.findViewById(R.id.iv_music_class_sub_female);
        iv_music_class_sub_team = view.findViewById(R.id.iv_music_class_sub_team);
        iv_music_class_sub_class = view.findViewById(R.id.iv_music_class_sub_class);
        rb_music_class_sub_sub_hot = (RadioButton) view.findViewById(R.id.rb_music_class_sub_sub_hot);
        rb_music_class_sub_sub_new = (RadioButton) view.findViewById(R.id.rb_music_class_sub_sub_new);
        rb_music_class_sub_sub_guest = (RadioButton) view.findViewById(R.id.rb_music_class_sub_sub_guest);
        rg_music_class_sub_sub = (RadioGroup) view.findViewById(R.id.rg_music_class_sub_sub);
        vp_sub_class = (ViewPager) view.findViewById(R.id.vp_sub_sub_class);
        v_music_class_sub_sub_hot = view.findViewById(R.id.v_music_class_sub_sub_hot);
        v_music_class_sub_sub_new = view.findViewById(R.id.v_music_class_sub_sub_new);
        v_music_class_sub_sub_guest = view.findViewById(R.id.v_music_class_sub_sub_guest);
        ll_music_search = (LinearLayout) view.findViewById(R.id.ll_music_search);
        ll_music_search.setOnClickListener(this);
        // The fetch runs asynchronously, so classifies is still null when the listeners below are
        // attached. A tap before the reply arrives finds no categories.
        loadData();
        iv_music_class_sub_male.setOnClickListener(this);
        iv_music_class_sub_female.setOnClickListener(this);
        iv_music_class_sub_team.setOnClickListener(this);
        iv_music_class_sub_class.setOnClickListener(this);
        // Maps each radio id to a pager index, 0 hot, 1 new, 2 guest. Changing the pager then
        // fires onPageSelected, which re-checks the same button and restyles the tabs.
        rg_music_class_sub_sub.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_music_class_sub_sub_hot:
                        changeFragment(0);
                        break;
                    case R.id.rb_music_class_sub_sub_new:
                        changeFragment(1);
                        break;
                    case R.id.rb_music_class_sub_sub_guest:
                        changeFragment(2);
                        break;
                }
            }
        });
        // Must run after vp_sub_class and the tab views are bound above, since it attaches the
        // adapter and reads those views in its listener.
        initViewPage();
        return view;
    }

    /**
     * Packs the tab key into the arguments. MusicSubSelectSubFragment reads it in initView to
     * choose which list endpoint it calls. A fragment made without these arguments has no key to
     * read.
     */
    private MusicSubSelectSubFragment generaterSubFragment(String id) {
        MusicSubSelectSubFragment fragment = new MusicSubSelectSubFragment();
        Bundle bundle = new Bundle();
        bundle.putString(MusicSubSelectSubFragment.EXTRAS_CLASS_STRING, id);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initViewPage() {

        MusicSubSelectSubFragment fragmentOne = generaterSubFragment(MusicSubSelectSubFragment.CLASS_STRING_HOT);
        MusicSubSelectSubFragment fragmenttTwo = generaterSubFragment(MusicSubSelectSubFragment.CLASS_STRING_NEW);
        MusicSubSelectSubFragment fragmenttThree = generaterSubFragment(MusicSubSelectSubFragment.CLASS_STRING_GUEST);

        mFragmentList = new ArrayList<>();
        mFragmentList.add(fragmentOne);
        mFragmentList.add(fragmenttTwo);
        mFragmentList.add(fragmenttThree);
        // The child fragment manager is used because the pages are nested inside this fragment
        // rather than owned by the activity.
        LinksFragmentPagerAdapter adapter = new LinksFragmentPagerAdapter(getChildFragmentManager());
        adapter.setFragmentList(mFragmentList);
        vp_sub_class.setAdapter(adapter);

        vp_sub_class.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The swipe path. Each case checks its radio button, shows only its own underline
                // view and gives only its label the selected colour. For example, a swipe to page
                // 1 shows v_music_class_sub_sub_new and hides the other two.
                switch (position) {
                    case 0:
                        rb_music_class_sub_sub_hot.setChecked(true);
                        v_music_class_sub_sub_hot.setVisibility(View.VISIBLE);
                        v_music_class_sub_sub_new.setVisibility(View.INVISIBLE);
                        v_music_class_sub_sub_guest.setVisibility(View.INVISIBLE);
                        rb_music_class_sub_sub_hot.setTextColor(getResources().getColor(R.color.music_rb_text_select));
                        rb_music_class_sub_sub_new.setTextColor(getResources().getColor(R.color.music_rb_text_normal));
                        rb_music_class_sub_sub_guest.setTextColor(getResources().getColor(R.color.music_rb_text_normal));
                        break;
                    case 1:
                        rb_music_class_sub_sub_new.setChecked(true);
                        v_music_class_sub_sub_hot.setVisibility(View.INVISIBLE);
                        v_music_class_sub_sub_new.setVisibility(View.VISIBLE);
                        v_music_class_sub_sub_guest.setVisibility(View.INVISIBLE);
                        rb_music_class_sub_sub_hot.setTextColor(getResources().getColor(R.color.music_rb_text_normal));
                        rb_music_class_sub_sub_new.setTextColor(getResources().getColor(R.color.music_rb_text_select));
                        rb_music_class_sub_sub_guest.setTextColor(getResources().getColor(R.color.music_rb_text_normal));
                        break;
                    case 2:
                        rb_music_class_sub_sub_guest.setChecked(true);
                        v_music_class_sub_sub_hot.setVisibility(View.INVISIBLE);
                        v_music_class_sub_sub_new.setVisibility(View.INVISIBLE);
                        v_music_class_sub_sub_guest.setVisibility(View.VISIBLE);
                        rb_music_class_sub_sub_hot.setTextColor(getResources().getColor(R.color.music_rb_text_normal));
                        rb_music_class_sub_sub_new.setTextColor(getResources().getColor(R.color.music_rb_text_normal));
                        rb_music_class_sub_sub_guest.setTextColor(getResources().getColor(R.color.music_rb_text_select));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Starts the pager on the hot tab.
        changeFragment(0);
    }

    private void changeFragment(int item) {
        vp_sub_class.setCurrentItem(item);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Fetches the singer categories on a background task. Only a reply with code "200" fills
     * classifies. A null reply, another code or any exception leaves it unchanged, which is null
     * on first load; the user is told, and the next tap loads again.
     */
    private void loadData() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    ParseModel model = MusicDataManager.getSingerClassify();
                    // Comparing from the literal side means a null code simply fails the test. A
                    // non-200 code leaves classifies as it was.
                    if (model != null && "200".equals(model.getCode())) {
                        Gson gson = new Gson();
                        // A TypeToken is needed so Gson knows the element type of the generic
                        // list, which erasure would otherwise hide.
                        classifies = gson.fromJson(model.getResult(), new TypeToken<List<SingerClassifyModel>>() {
                        }.getType());
                    }
                } catch (Exception e) {
                    Log.e("MusicSubSelectFragment", "Failed to load singer categories", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The fragment may have been detached while the task ran, so the toast needs a
                // live activity.
                if (classifies == null && getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.get_data_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // A singer button tapped after a failed load fetches the categories again.
        if (classifies == null) {
            loadData();
        }

        Intent singerListIntent;

        // Each singer button needs the list long enough for its index. Male needs at least 1
        // entry, female at least 2, team at least 3. If the reply holds 2 categories, the team tap
        // does nothing beyond the reload above.
        switch (v.getId()) {
            case R.id.iv_music_class_sub_male:
                if (classifies != null && classifies.size() > 0) {
                    SingerClassifyModel male = classifies.get(0);
                    singerListIntent = new Intent(getContext(), SingerListActivity.class);
                    // The server category id and a localized title go to SingerListActivity under
                    // the keys "cat_id" and "title".
                    singerListIntent.putExtra("cat_id", male.getId());
                    singerListIntent.putExtra("title", getString(R.string.music_class_title_sub_male));
                    startActivity(singerListIntent);
                }
                break;
            case R.id.iv_music_class_sub_female:
                if (classifies != null && classifies.size() > 1) {
                    SingerClassifyModel female = classifies.get(1);
                    singerListIntent = new Intent(getContext(), SingerListActivity.class);
                    singerListIntent.putExtra("cat_id", female.getId());
                    singerListIntent.putExtra("title", getString(R.string.music_class_title_sub_female));
                    startActivity(singerListIntent);
                }
                break;
            case R.id.iv_music_class_sub_team:
                if (classifies != null && classifies.size() > 2) {
                    SingerClassifyModel female = classifies.get(2);
                    singerListIntent = new Intent(getContext(), SingerListActivity.class);
                    singerListIntent.putExtra("cat_id", female.getId());
                    singerListIntent.putExtra("title", getString(R.string.music_class_title_sub_team));
                    startActivity(singerListIntent);
                }
                break;
            // The classify and search entries do not depend on classifies, so they work even
            // before the categories load.
            case R.id.iv_music_class_sub_class:
                Intent classifyIntent = new Intent(getContext(), MusicClassifyActivity.class);
                startActivity(classifyIntent);
                break;

            case R.id.ll_music_search:
                   Intent searchIntent = new Intent(getActivity(), RecordSearchActivity.class);
                    startActivity(searchIntent);
                break;
        }
    }
}
