/*
 * Shows a grid of music sub-categories fetched in one background request, and opens the playlist
 * screen for the tapped one. onCreate runs initView before getData, because getData uses
 * loadinglayout and gridView at once. getData fetches on a worker thread, then on the UI thread
 * appends the results to musics, which MyMusicAdapter reads directly for its count and rows. A
 * failed load shows the LoadingLayout failure state, and its retry callback calls getData again
 * with the same page and limit.
 */
package com.weltavia.wheat;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weltavia.wheat.activity.RecordSearchActivity;
import com.weltavia.wheat.data.MusicDataManager;
import com.weltavia.wheat.model.MusicClassifyModel;
import com.weltavia.wheat.model.MusicClassifyModels;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.utils.ImageLoaderUtils;
import com.weltavia.wheat.view.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级目录列表
 */
public class MusicClassifyActivity extends FragmentActivity implements View.OnClickListener , LoadingLayout.OnClickCallbackListener{

    GridView gridView ;
    MyMusicAdapter adapter ;
    LoadingLayout loadinglayout ;

    /**
     * Page number sent with the request; nothing here assigns it, so it stays at the int default 0
     * for every request, retries included.
     */
    int page ;
    /**
     * Page size passed to getMusicClassify together with page.
     */
    int limit = 20 ;

    /**
     * Backing list for the adapter; it only grows through addAll in onPostExecute, which runs on
     * the UI thread.
     */
    List<MusicClassifyModel> musics = new ArrayList<MusicClassifyModel>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_classify_activity_layout);
        // initView must run first: getData immediately uses loadinglayout and gridView, which stay
        // null until initView assigns them.
        initView();
        getData();
    }

    private void initView() {
        gridView = (GridView)findViewById(R.id.grid_view);
        findViewById(R.id.tv_base_top_back).setOnClickListener(this);
        TextView titleTv = (TextView) findViewById(R.id.tv_base_top_title);
        titleTv.setText(R.string.music_class_title_sub_class);
        TextView moreTv = (TextView) findViewById(R.id.tv_base_top_more);
        moreTv.setOnClickListener(this);
        moreTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.search, 0, 0, 0);
        // The search button keeps its click listener and icon but is hidden on this screen.
        moreTv.setVisibility(View.GONE);

        adapter = new MyMusicAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //音乐二级分类歌单列表页
                Intent i = new Intent(MusicClassifyActivity.this , MusicClassifyDetailListActivity.class);
                // The position indexes musics directly because the grid has no header rows; "id"
                // and "name" are the extras MusicClassifyDetailListActivity reads in its onCreate.
                i.putExtra("id" , musics.get(position).getId());
                i.putExtra("name" , musics.get(position).getName());
                startActivity(i);
            }
        });

        loadinglayout = (LoadingLayout)findViewById(R.id.loadinglayout);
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

    private void getData(){
        // Shows the loading state over gridView before the request starts; each retry passes
        // through here too.
        loadinglayout.onLoadding(loadinglayout , gridView);
        new AsyncTask<Void, Void, MusicClassifyModels>(){
            @Override
            protected MusicClassifyModels doInBackground(Void... params) {
                MusicClassifyModels models = null;
                ParseModel parseModel = MusicDataManager.getMusicClassify(page,limit);
                // A null response or any code other than the string "200" leaves models null,
                // which onPostExecute treats as a failure.
                if(parseModel != null && "200".equals(parseModel.getCode())){
                    String content = parseModel.getResult();
                    Gson gson = new Gson();
                    models = gson.fromJson(content,MusicClassifyModels.class);
                }
                return models ;
            }

            @Override
            protected void onPostExecute(MusicClassifyModels models) {
                if(models != null){
                    // Appends rather than replaces; notifyDataSetChanged must follow so the grid
                    // re-reads musics.size() and redraws.
                    musics.addAll(models.getList());
                    adapter.notifyDataSetChanged();
                    loadinglayout.onLoadSuccess(loadinglayout , gridView);
                }else {
                    loadinglayout.onLoadFailed(loadinglayout , gridView);
                }
            }
        }.execute();


    }

    @Override
    public void onLoadFailedCallback() {
        // Retry hook from the failure view; it repeats the same request, since page and limit have
        // not changed.
        getData();
    }

    class MyMusicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return musics.size();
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
            if(convertView == null){
                // A row is inflated only when no recycled view is offered; the holder is stored as
                // the tag so that reused rows skip findViewById.
                convertView = View.inflate(MusicClassifyActivity.this , R.layout.music_classify_item_layout , null);
                holder = new MyHolder();
                holder.imgIv = (ImageView)convertView.findViewById(R.id.image);
                holder.nameTv = (TextView)convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            }else{
                holder = (MyHolder)convertView.getTag();
            }
            MusicClassifyModel model = musics.get(position);
            // Image and name are set on every bind, so a recycled row never keeps the previous
            // category's picture request or label.
            ImageLoaderUtils.getinstance(MusicClassifyActivity.this).getImage(holder.imgIv , model.getImg() , null , 0 );
            holder.nameTv.setText(model.getName());
            return convertView;
        }
    }

    class MyHolder {
        public ImageView imgIv ;
        public TextView nameTv ;
    }

}
