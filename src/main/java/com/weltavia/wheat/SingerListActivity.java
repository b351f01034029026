/*
 * Shows the singers of one category, chosen by the "cat_id" extra, in a SortListView that takes a
 * hot section and a full list separately. loadData fetches on a worker thread and passes each part
 * to the view only when the response contains it. Taps in the hot section send only the singer
 * name to SingerSongActivity, while taps in the full list also send the singer id. A failed load
 * shows the failure state, whose retry calls loadData again.
 */
package com.weltavia.wheat;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weltavia.wheat.activity.SingerSongActivity;
import com.weltavia.wheat.data.MusicDataManager;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.SingerModel;
import com.weltavia.wheat.model.SingerModels;
import com.weltavia.wheat.view.LoadingLayout;
import com.weltavia.wheat.view.SortListView;

/**
 * 歌手列表
 */
public class SingerListActivity extends FragmentActivity implements View.OnClickListener, LoadingLayout.OnClickCallbackListener {

    SortListView listView ;

    String catId ;
    LoadingLayout loadinglayout ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hot_music_activity_layout);
        listView = (SortListView)findViewById(R.id.sort_view);
        loadinglayout = (LoadingLayout)findViewById(R.id.loadinglayout);
        // Read before loadData below, which sends catId with the request.
        catId = getIntent().getStringExtra("cat_id");

        findViewById(R.id.tv_base_top_back).setOnClickListener(this);
        TextView titleTv = (TextView)findViewById(R.id.tv_base_top_title);
        // The title comes straight from the "title" extra, so the calling screen decides the text.
        titleTv.setText(getIntent().getStringExtra("title"));
        findViewById(R.id.ll_base_top_more).setVisibility(View.GONE);

        loadData();

        // Registering after loadData starts still works: onPostExecute runs on the main thread
        // only after onCreate has returned.
        loadinglayout.setonClickCallbackListener(this);

        listView.setClickItemListener(new SortListView.ClickItemListener() {
            @Override
            public void clickTopItem(int position, View itemView, SingerModel itemModel) {
                // Hot entries pass only the singer name; list entries below also pass "singer_id".
                Intent i = new Intent(SingerListActivity.this , SingerSongActivity.class);
                i.putExtra("singer" , itemModel.getName());
                startActivity(i);
            }

            @Override
            public void clickListItem(int position, View itemView, SingerModel itemModel) {
                Intent i = new Intent(SingerListActivity.this , SingerSongActivity.class);
                i.putExtra("singer" , itemModel.getName());
                i.putExtra("singer_id" , itemModel.getId());
                startActivity(i);
            }
        });

    }

    private void loadData(){

        loadinglayout.onLoadding(loadinglayout,listView);
        new AsyncTask<Void, Void, SingerModels>(){

            @Override
            protected SingerModels doInBackground(Void... params) {
                SingerModels models = null ;
                // Any exception from the request or from JSON parsing is swallowed, which leaves
                // models null so the screen shows the failure state.
                try{
                    ParseModel model = MusicDataManager.getSingerList(SingerListActivity.this,catId);
                    if(model != null && "200".equals(model.getCode())){
                        String json = model.getResult();
                        Gson gson = new Gson();
                        models = gson.fromJson(json,SingerModels.class);
                    }
                }catch (Exception e){}
                return models ;
            }

            @Override
            protected void onPostExecute(SingerModels models) {
                if(models != null){
                    loadinglayout.onLoadSuccess(loadinglayout, listView);
                    // Each section is set only when present, so a response that lacks one still
                    // fills the other.
                    if(models.getHot() != null){
                        listView.setHots(models.getHot());
                    }
                    if(models.getList() != null){
                        listView.setLists(models.getList());
                    }
                }else {
                    loadinglayout.onLoadFailed(loadinglayout,listView);
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_base_top_back:
                finish();
                break;
            default:break;
        }
    }


    /** 加载失败时候回调 */
    @Override
    public void onLoadFailedCallback() {
        // Retry from the failure view; it repeats the same request for catId.
        loadData();
    }
}
