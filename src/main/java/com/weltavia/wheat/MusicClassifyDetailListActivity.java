/*
 * Lists the songs of one music sub-category, chosen by the "id" and "name" extras, with pull-down
 * refresh and pull-up paging. getData requests a page on a worker thread using pager, limit and
 * id. Then onPostExecute clears songs when pager is 1, appends the results, advances pager and
 * decides whether pull-up stays enabled. isRefresh decides whether the full loading state is
 * shown: a pull sets it so that the list's own indicator is used instead, and the failure retry
 * clears it. Tapping a row opens song info, and the row's sing button opens recording for that
 * song.
 */
package com.weltavia.wheat;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weltavia.wheat.activity.RecordSearchActivity;
import com.weltavia.wheat.activity.SongInfoActivity;
import com.weltavia.wheat.activity.SongRecordActivity;
import com.weltavia.wheat.data.MusicDataManager;
import com.weltavia.wheat.model.ClassifySongModel;
import com.weltavia.wheat.model.ClassifySongModels;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.utils.ImageLoaderUtils;
import com.weltavia.wheat.view.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 二级目录歌单列表
 */
public class MusicClassifyDetailListActivity  extends FragmentActivity implements View.OnClickListener , LoadingLayout.OnClickCallbackListener{

    PullToRefreshListView listView ;
    /**
     * Category id taken from the previous screen and sent with every page request.
     */
    String id ;
    String name ;

    LoadingLayout loadinglayout ;

    /**
     * Page to request next. It starts at 0 and is incremented after each successful load. Example:
     * the first load requests 0 and leaves pager at 1, so a pull-up then requests 1, and the next
     * requests 2.
     */
    int pager ;
    /**
     * Page size; onPostExecute compares the returned count with 10, the same value, to decide
     * whether more pages may exist.
     */
    int limit = 10 ;

    MyMusciAdapter adapter ;

    List<ClassifySongModel> songs = new ArrayList<ClassifySongModel>();

    /** 是否正在进行刷新操作  */
    private boolean isRefresh ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_classify_detail_list_activity_layout);
        // Read before initView, because initView puts name into the title bar.
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        initView();
        getData();
    }

    private void initView() {

        listView = (PullToRefreshListView)findViewById(R.id.list_view);
        loadinglayout = (LoadingLayout)findViewById(R.id.loadinglayout);
        findViewById(R.id.tv_base_top_back).setOnClickListener(this);
        TextView titleTv = (TextView) findViewById(R.id.tv_base_top_title);
        titleTv.setText(name);
        TextView moreTv = (TextView) findViewById(R.id.tv_base_top_more);
        moreTv.setOnClickListener(this);
        moreTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.search, 0, 0, 0);
        moreTv.setVisibility(View.GONE);

        // Both pull directions start enabled; a short page later limits the list to pull-down.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page 1; onPostExecute clears songs when pager is 1, so
                // the refreshed page replaces the old list.
                pager = 1 ;
                isRefresh = true ;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps the current pager, which was already advanced past the last page
                // that loaded.
                isRefresh = true ;
                getData();
            }
        });

        adapter = new MyMusciAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplication(),SongInfoActivity.class);
                // Subtracts one because this list's click positions count a header row ahead of
                // the songs, so tapping the first song gives position 1 and reads songs.get(0).
                intent.putExtra("song_id", songs.get(position - 1).getId());
                startActivity(intent);
            }
        });

        loadinglayout.setonClickCallbackListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_base_top_back:
                finish();
                break;
            case R.id.tv_base_top_more:
                Intent intent = new Intent(this, RecordSearchActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /** 加载失败时候回调 */
    @Override
    public void onLoadFailedCallback() {
        // Clears isRefresh so the retry shows the full loading state again instead of relying on a
        // pull indicator.
        isRefresh = false ;
        getData();
    }

    private void getData(){
        // During a pull the list's own refresh indicator is already showing, so the full loading
        // state is skipped.
        if(!isRefresh){
            loadinglayout.onLoadding(loadinglayout, listView);
        }
        new AsyncTask<Void, Void, ClassifySongModels>(){
            @Override
            protected ClassifySongModels doInBackground(Void... params) {
                ClassifySongModels models = null;
                ParseModel model = MusicDataManager.getMusicClassifyList(pager, limit, id);
                if(model != null && "200".equals(model.getCode())){
                    String json = model.getResult();
                    Gson gson = new Gson();
                    models = gson.fromJson(json,ClassifySongModels.class);
                }
                return models ;
            }

            @Override
            protected void onPostExecute(ClassifySongModels models) {
                // Ends the pull animation whether the load succeeded or failed, before the result
                // is examined.
                listView.onRefreshComplete();
                if(models != null){
                    // Clears songs whenever the request used pager 1. That covers a pull-down
                    // reset and also the first pull-up after the initial page-0 load.
                    if(pager == 1){
                        songs.clear();
                    }
                    songs.addAll(models.getList());
                    loadinglayout.onLoadSuccess(loadinglayout, listView);
                    // A page shorter than 10 is taken as the last one, so pull-up is turned off.
                    // For example, 7 items leave only pull-down, while a full 10 re-enables both
                    // directions.
                    if(models.getList().size()<10){
                        listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                    }else {
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    // Advanced only on success, so after a failure the retry requests the same
                    // page again.
                    pager ++;
                    adapter.notifyDataSetChanged();
                }else {
                    loadinglayout.onLoadFailed(loadinglayout, listView);
                }
            }
        }.execute();
    }

    class MyMusciAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return songs.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyHolder holder ;
            // The holder is created only with a newly inflated row and stored as its tag, so
            // recycled rows reuse the looked-up views.
            if(convertView == null){
                holder = new MyHolder();
                convertView = View.inflate(MusicClassifyDetailListActivity.this , R.layout.listview_item_music_list , null);
                holder.imgIv = (ImageView)convertView.findViewById(R.id.iv_music_icon);
                holder.titleTv = (TextView)convertView.findViewById(R.id.tv_music_name);
                holder.scoreTv = (TextView)convertView.findViewById(R.id.tv_make_score);
                holder.nameTv = (TextView)convertView.findViewById(R.id.tv_music_author);
                holder.sizeTv = (TextView)convertView.findViewById(R.id.tv_song_num);
                holder.kTv = (TextView)convertView.findViewById(R.id.tv_start_song);
                convertView.setTag(holder);
            }else{
                holder = (MyHolder)convertView.getTag();
            }
            // Final so that the click listener below can capture the model for this row.
            final ClassifySongModel model = songs.get(position);
            holder.titleTv.setText(model.getName());
            holder.nameTv.setText(model.getAritst());
            ImageLoaderUtils.getinstance(MusicClassifyDetailListActivity.this).getImage(holder.imgIv, model.getThumb(), null, 0);
            // Inserts the song's sing count into the pattern from the string resource.
            holder.sizeTv.setText(String.format(getString(R.string.music_song_num_format), model.getSing_num()));
            // A new listener is attached on every bind, so a recycled row's button opens recording
            // for the song shown now, passing its id, name and thumbnail.
            holder.kTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(MusicClassifyDetailListActivity.this,SongRecordActivity.class);
                    i.putExtra("song_id" , model.getId());
                    i.putExtra("song_name" , model.getName());
                    i.putExtra("music_img", model.getThumb());
                    startActivity(i);
                }
            });

            return convertView;
        }
    }

    class MyHolder {
        public ImageView imgIv;
        public TextView titleTv;
        /** 制谱分数 */
        public TextView scoreTv;
        /** 歌曲歌手 */
        public TextView nameTv;


        /** 歌曲录制次数 */
        public TextView sizeTv;
        /** 制作K歌 */
        public TextView kTv;
    }

}
