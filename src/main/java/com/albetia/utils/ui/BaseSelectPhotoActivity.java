/*
 * Photo picker screen built on the loading and content frame. initValues reads the select mode
 * from the launching Intent, plus the maximum count in multi mode. A background thread then reads
 * the system photo list through SystemUtils, keeps only entries whose file exists, and posts
 * GET_SYSTEM_IMAGE. The Handler switches to the content state and builds a SelectPhotoAdapter
 * wrapped in a MultiItemRowListAdapter with three items per row. In single mode a tap returns that
 * photo at once; in multi mode taps toggle selection in selectList and the header confirm text
 * returns it, both via setResult(RESULT_OK) and finish.
 */
package com.albetia.utils.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.albetia.utils.adapter.MultiItemRowListAdapter;
import com.albetia.utils.adapter.SelectPhotoAdapter;
import com.albetia.utils.model.SystemPhotoModel;
import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.tools.SystemUtils;
import com.albetia.utils.tools.TipUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：选择系统图片的界面<br/>
 */

@SuppressLint("HandlerLeak")
public class BaseSelectPhotoActivity extends BaseDataActivity {
    private static final String tag = BaseSelectPhotoActivity.class.getName();
    /**
     * list is written by the loader thread and read by the handler and click code; selectList
     * exists only in multi mode.
     */
    private List<SystemPhotoModel> list,selectList;
    private Handler handler;
    private final static int GET_SYSTEM_IMAGE = 0;

    /**单选模式*/
    public static final int SELECT_MODE_SINGLE = 0;
    /**多选模式*/
    public static final int SELECT_MODE_MULTI = 1;
    /**
     * Intent extra keys for callers: SELECT_MODE takes SELECT_MODE_SINGLE or SELECT_MODE_MULTI,
     * and MULTI_PICTURE_NUMBER is required in multi mode.
     */
    public static final String SELECT_MODE = "select_mode";
    public static final String MULTI_PICTURE_NUMBER = "select_count";
    private int selectMode = SELECT_MODE_SINGLE;
    /**
     * -1 means no limit was supplied; initValues throws when multi mode is left at this value.
     */
    private int selectCount = -1;
    //存放多选标题的字符串id
    private int moreTextID;

    private ListView listView;

    private MultiItemRowListAdapter adapter;
    private int itemRowCount = 3;

    //创建处理图片加载结果的Handler
    public BaseSelectPhotoActivity(){
        // A Handler built without a Looper binds to the constructing thread's Looper; activities
        // are constructed on the main thread, so handleMessage can touch views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case GET_SYSTEM_IMAGE:
                        onFirstLoadSuccess();
                        Log.i(tag, "开始显示图片");
                        SelectPhotoAdapter tempAdapter = new SelectPhotoAdapter(context, list, selectMode);
                        adapter = new MultiItemRowListAdapter(context, tempAdapter, itemRowCount, DensityUtils.dip2px(context, 5), new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Log.i(tag, "开始执行点击事件");
                                switch (selectMode) {
                                    case SELECT_MODE_SINGLE:
                                        SystemPhotoModel model = list.get(position);
                                        Intent intent = new Intent();
                                        // The caller reads the extras "path", "size", "model" and
                                        // "mode" from the result Intent.
                                        intent.putExtra("path",model.getFilePath());
                                        intent.putExtra("size",model.getSize());
                                        intent.putExtra("model",model);
                                        intent.putExtra("mode",selectMode);
                                        setResult(RESULT_OK,intent);
                                        finish();
                                        break;
                                    case SELECT_MODE_MULTI:
                                        onMultiPhotoSelect(position);
                                        break;
                                }
                            }
                        });
                        listView.setAdapter(adapter);
                        break;
                }
            }
        };
    }

    @Override
    protected void initView() {
        int layoutID = SystemUtils.getResourceID(context, "activity_select_photo", "layout");
        int gridViewID = SystemUtils.getResourceID(context,"lv_select_photo","id");
        View view = View.inflate(context,layoutID,null);
        // The ListView is found in the inflated view before that view is added to the container.
        listView = getView(view, gridViewID);
        Log.i("devtag","添加师徒======="+view);
        addViewToContainer(view);
    }

    @Override
    protected void initValues() {
        int titleID = SystemUtils.getResourceID(context,"select_photo_title","string");
        titleBaseTextView.setText(titleID);
        selectMode = getIntent().getIntExtra(SELECT_MODE,SELECT_MODE_SINGLE);
        moreTextID = SystemUtils.getResourceID(context, "select_photo_sure", "string");
        moreBaseTextView.setText(moreTextID);
        moreBaseTextView.setTextColor(Color.WHITE);
        moreBaseTextView.setTextSize(18);
        int padding = DensityUtils.dip2px(context,10);
        moreBaseTextView.setPadding(padding,padding/2,padding,padding/2);
        // Any mode value other than SELECT_MODE_SINGLE is treated as multi select.
        if(selectMode != SELECT_MODE_SINGLE){

            moreBaseTextView.setVisibility(View.VISIBLE);
            // The confirm text stays disabled until at least one photo is selected.
            moreBaseTextView.setEnabled(false);
            selectList = new ArrayList<>();
            selectCount = getIntent().getIntExtra(MULTI_PICTURE_NUMBER,-1);
            // The label combines the confirm string with a counter, e.g. "(0/9)" when
            // MULTI_PICTURE_NUMBER is 9.
            moreBaseTextView.setText(getString(moreTextID)+"(0/"+selectCount+")");
            if(selectCount == -1){
                // A missing count aborts creation with a RuntimeException.
                throw new RuntimeException("please set select max count.");
            }
        }else{
            moreBaseTextView.setVisibility(View.INVISIBLE);
        }
        // Loading starts last, after selectMode and selectList are set, because the handler and
        // the click code read them.
        getImageFromSystem();
    }

    @Override
    protected void initListeners() {
        moreBaseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // In single mode selectList is null, but this text is invisible there.
                intent.putExtra("select_photos",(Serializable)selectList);
                intent.putExtra("mode", selectMode);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }


    /**
     * 功能描述：获取手机里面的图片<br/>
     */
    private void getImageFromSystem() {
        //耗时操作，都需要异步完成
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<SystemPhotoModel> tempList = SystemUtils.getSystemPhotoList(context);
                // A fresh list replaces the previous one on each run.
                list = new ArrayList<>();
                for(SystemPhotoModel model:tempList){
                    File file = new File(model.getFilePath());
                    // Entries whose file is not on disk are dropped before display.
                    if(file.exists()){
                        list.add(model);
                    }
                }
                Log.i(tag, "结束获取图片=======" + list);
                // Display is handed to the handler so adapter and view work runs on the main
                // thread.
                handler.sendEmptyMessage(GET_SYSTEM_IMAGE);
            }
        }).start();
    }

    /**
     * 功能描述：多选模式下切换图片的选中状态<br/>
     * <p/>
     * 注意事项：已选数量达到上限时只提示，不再选中
     *
     * @param position 图片所在位置
     */
    public void onMultiPhotoSelect(int position) {
        // isSelect is the state the photo would switch to.
        boolean isSelect = !list.get(position).isSelect();
        // Deselecting always works; selecting works only while fewer than selectCount are chosen,
        // e.g. with selectCount 3 and three selected, a fourth tap shows the toast.
        if(selectCount>selectList.size() || !isSelect){
            list.get(position).setSelect(isSelect);
            if(isSelect){
                selectList.add(list.get(position));
            }else{
                // List.remove(Object) removes the first entry equal to this model.
                selectList.remove(list.get(position));
            }
            if (selectList.size() > 0) {
                moreBaseTextView.setEnabled(true);
            } else {
                moreBaseTextView.setEnabled(false);
            }
            // The adapter is refreshed so the changed selection state of the photo is redrawn.
            adapter.notifyDataSetChanged();
            moreBaseTextView.setText(getString(moreTextID) + "("+selectList.size()+"/" + selectCount + ")");
        } else{
            // The select_photo_count string is formatted with the limit passed as a string
            // argument.
            TipUtils.showToast(context,String.format(getString(SystemUtils.getResourceID(context,"select_photo_count","string")),selectCount+""));
        }
    }

}
