/*
 * Shows the details of the song named by the "song_id" Intent extra: a header with image, name,
 * artist and accompaniment size, plus two SongBroadFragment pages under tabs. onCreate runs
 * setContentView, initView, loadData and then addFragment in that order. initView reads songId,
 * and both later steps need it. loadData fetches the details in the background and stores
 * song_info in sm; until it arrives the record button does nothing and getSongId returns "". Tab
 * clicks move the ViewPager, and page changes move the underline through setTab.
 */
package com.weltavia.wheat.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.albetia.utils.tools.LoggerUtils;
import com.weltavia.wheat.R;
import com.weltavia.wheat.data.MusicDataManager;
import com.weltavia.wheat.fragment.SongBroadFragment;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.SingerSongModel;
import com.weltavia.wheat.model.SongInfo;
import com.weltavia.wheat.utils.ImageLoaderUtils;

public class SongInfoActivity extends NewBaseActivity implements View.OnClickListener {
    ImageView headerImgIv;
    ImageView gotoRecordIv;
    TextView singerNameSizeTv;
    TextView musicNameTv;

    View tab1ll;
    View tab2Ll;
    View line1;
    View line2;
    ViewPager pager;
    /**
     * Two slots filled by addFragment and read by position in MyPagerAdapter.
     */
    Fragment[] fragments = new Fragment[2];

    /**
     * From the Intent; sent with the detail request and given to both fragments.
     */
    String songId;
    /**
     * Stays null until a load succeeds with a non-null song_info.
     */
    SingerSongModel sm;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.song_info_activity_layout);
        initView();
        loadData();
        addFragment();
    }

    /**
     * Returns whatever the name view shows, so before loading it is the layout's initial text, not
     * data from the server.
     */
    public String getSongName() {
        return musicNameTv.getText().toString();

    }

    /**
     * Gives "" rather than null while the details are not loaded.
     */
    public String getSongId() {
        return sm == null ? "" : sm.id;
    }


    private void initView() {
        findViewById(R.id.tv_base_top_title).setVisibility(View.GONE);
        findViewById(R.id.tv_base_top_back).setOnClickListener(this);
        findViewById(R.id.ll_base_top_more).setVisibility(View.GONE);
        findViewById(R.id.rl_base_top).setBackgroundResource(R.drawable.tranlate_drawable);

        headerImgIv = (ImageView) findViewById(R.id.header_img);
        gotoRecordIv = (ImageView) findViewById(R.id.go_to_record);
        musicNameTv = (TextView) findViewById(R.id.music_name);
        singerNameSizeTv = (TextView) findViewById(R.id.singer_name);

        tab1ll = findViewById(R.id.tab1_ll);
        tab2Ll = findViewById(R.id.tab2_ll);
        line1 = findViewById(R.id.tab1_line);
        line2 = findViewById(R.id.tab2_line);
        pager = (ViewPager) findViewById(R.id.pager);

        tab1ll.setOnClickListener(this);
        tab2Ll.setOnClickListener(this);
        // Only the first underline starts visible, matching the pager's initial page 0.
        line2.setVisibility(View.INVISIBLE);

        findViewById(R.id.go_to_record).setOnClickListener(this);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    setTab(0);
                } else if (position == 1) {
                    setTab(1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });
        pager.setCurrentItem(0);

        // Read at the end of initView so that loadData and addFragment, which onCreate calls next,
        // can see it.
        songId = getIntent().getStringExtra("song_id");
    }


    private void addFragment() {
        SongBroadFragment f1 = new SongBroadFragment();
        Bundle bundle = new Bundle();
        // The pages differ only in "order": page 0 gets "listen" and page 1 gets "parise", both
        // with the same song_id.
        bundle.putString("order", "listen");
        bundle.putString("song_id", songId);
        fragments[0] = f1;
        f1.setArguments(bundle);
        SongBroadFragment f2 = new SongBroadFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("order", "parise");
        bundle2.putString("song_id", songId);
        fragments[1] = f2;
        f2.setArguments(bundle2);
        // The adapter is set only after both array slots are filled, because getItem returns
        // fragments[position] directly.
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_base_top_back:
                finish();
                break;
            case R.id.go_to_record:
                // Taps are ignored until the details have loaded and sm is set.
                if (sm != null) {
                    Intent i = new Intent(this, SongRecordActivity.class);
                    i.putExtra("song_id", sm.id);
                    i.putExtra("song_name", sm.name);
                    i.putExtra("music_img", sm.thumb);
                    startActivity(i);
                }
                break;
            case R.id.tab1_ll:
                pager.setCurrentItem(0);
                break;
            case R.id.tab2_ll:
                pager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Shows the underline for the selected tab and hides the other; positions other than 0 or 1
     * change nothing.
     */
    private void setTab(int position) {
        if (position == 0) {
            line1.setVisibility(View.VISIBLE);
            line2.setVisibility(View.INVISIBLE);
        } else if (position == 1) {
            line1.setVisibility(View.INVISIBLE);
            line2.setVisibility(View.VISIBLE);
        }
    }

    private void loadData() {
        new AsyncTask<Void, Void, SongInfo>() {
            @Override
            protected SongInfo doInBackground(Void... params) {
                SongInfo models = null;
                try {
                    ParseModel model = MusicDataManager.getKTVMusicsDetail(songId);

                    // The same rule as the keyword search: only code "200" is parsed, and
                    // otherwise the result is null.
                    if (model != null && "200".equals(model.getCode())) {
                        String json = model.getResult();
                        Gson gson = new Gson();
                        models = gson.fromJson(json, SongInfo.class);
                    }

                } catch (Exception e) {
                    LoggerUtils.d("wheat_log", "message: " + e.getMessage());
                }
                return models;
            }

            @Override
            protected void onPostExecute(SongInfo model) {
                // On failure sm and the header stay unchanged.
                if (model != null) {
                    sm = model.song_info;
                    if (sm != null) {
                        ImageLoaderUtils.getinstance(getApplication()).getImage(headerImgIv, sm.thumb, null, 1);
                        // Artist and size are joined with two spaces; for example, artist "A" and
                        // size "3M" show as "A  3M".
                        singerNameSizeTv.setText(sm.artist + "  " + sm.accompany_size);
                        musicNameTv.setText(sm.name);
                    }
                }
            }
        }.execute();


    }


    /**
     * Serves the two prebuilt fragments from the shared array rather than creating them on demand.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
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


}
