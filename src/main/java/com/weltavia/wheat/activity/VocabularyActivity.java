/*
 * Shows the user's current vocabulary count and a line chart of how it changed over previous days.
 * getDicWord runs on every onResume and onLoad. If the cached history already has an entry for
 * yesterday it renders at once; otherwise a worker thread fetches the history, saves it to the
 * cache and messages the main-thread handler to render. loadDataWithLocalCache always puts today's
 * entry, taken from the intent's current count, at index 0, and setChartView plots the history
 * from the last index to the first. The clear action runs another background request; on success
 * the handler sets RESULT_OK, resets the cached history and finishes.
 */
package com.weltavia.wheat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.albetia.utils.tools.DensityUtils;
import com.weltavia.wheat.R;
import com.weltavia.wheat.ShareSdk.MyShareSdk;
import com.weltavia.wheat.base.SwipeBackImageActivity;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.VocabularyCurveDataModel;
import com.weltavia.wheat.model.VocabularyModel;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.view.ChartView;
import com.weltavia.wheat.view.wheelview.DensityUtil;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 词汇积累
 */
public class VocabularyActivity extends SwipeBackImageActivity implements View.OnClickListener {

    public static final String EXTRA_DATA_CATID = "catid";
    public static final String EXTRA_DATA_CATNAME = "catname";

    //当前的词汇量
    public final static String EXTRA_DATA_CURRENT_VOCABULARY = "currentVocabulary";

    private VocabularyModel mVocabularyModel;

    private TextView shareTextView;
    private TextView tv_vocabulary_mynumber;
    private TextView tv_clear_vocabulary;
    private ChartView chartview;


    /**
     * Overwritten from the intent in initValues. getStringExtra returns null when the extra is
     * absent, and the clear request's cat_id + "" then sends the text "null".
     */
    private String cat_id = "";
    /**
     * The handler acts on GET_DATA and GET_CLEAR; GET_ERROR shows the retry view on a first load
     * and a short message otherwise.
     */
    private final int GET_DATA = 0x001;
    private final int GET_CLEAR = 0x002;
    private final int GET_ERROR = -1;

    /**
     * Holds the current count from the intent. It is drawn as today's point and parsed with
     * Integer.valueOf and Float.valueOf, so it must be a numeric string.
     */
    private String mCurrentVocabulary = "";


    @Override
    protected void initView() {
        super.initView();
        initTopView();
        View view = View.inflate(context, R.layout.activity_vocabulary, null);
        tv_vocabulary_mynumber = getView(view, R.id.tv_vocabulary_mynumber);
        tv_clear_vocabulary = getView(view, R.id.tv_clear_vocabulary);
        chartview = getView(view, R.id.chartview);
        containerBaseLayout.addView(view);
        // The share icon is built in code at 18 dp square with 10 dp right padding, and it
        // replaces whatever the base header's extra area held.
        shareTextView = new TextView(context);
        Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.new_share_icon);
        drawable.setBounds(0, 0, DensityUtils.dip2px(context, 18), DensityUtils.dip2px(context, 18));
        shareTextView.setCompoundDrawables(drawable, null, null, null);
        shareTextView.setPadding(0, 0, DensityUtils.dip2px(context, 10), 0);
        shareTextView.setTag("share");
        moreBaseLayout.removeAllViews();
        moreBaseLayout.addView(shareTextView, 0);
    }

    @Override
    protected void initValues() {

        cat_id = getIntent().getStringExtra(EXTRA_DATA_CATID);
        mCurrentVocabulary = getIntent().getStringExtra(EXTRA_DATA_CURRENT_VOCABULARY);
    }

    @Override
    protected void initListeners() {
        shareTextView.setOnClickListener(this);
        tv_clear_vocabulary.setOnClickListener(this);
    }

    private void initTopView() {
        titleBaseTextView.setText(R.string.vocabulary_title);
        backBaseTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back, 0, 0, 0);
    }


    @Override
    protected void onImageSelectFinish(String picFilePath, Intent data) {

    }

    // 用途:点击 积累词汇进入界面,进行词汇信息请求,装载进内存
    private void getDicWord(){
        // 缓存中有昨天的数据时直接使用缓存，否则从服务器获取并保存
        VocabularyModel temp = UserInfoUtils.getCacheVocabularyInfo(context);
        // The cache path runs on the calling main thread and renders immediately. Only the network
        // path needs the handler to get back onto the main thread.
        if (checkCacheVocabularyDateValid(temp))
        {
            loadDataWithLocalCache();
            onFirstLoadSuccess();
            setView();
        }else
        {
            //开启线程
            new Thread( new Runnable() {
                public void run() {
                    // Fails unless a model comes back with the code string "200"; a null result is
                    // treated as an error.
                    ParseModel parseModel = AnswerDataManager.getDicWord(VocabularyActivity.this);
                    Message msg = handler.obtainMessage();
                    if (parseModel!=null&& parseModel.getCode().equals("200")){
                        //加载数据
                        UserInfoUtils.saveCacheVocabularyInfo(context, parseModel.getResult());
                        // mVocabularyModel is set on the worker thread before the message is sent.
                        // The handler's setView therefore finds the data, and the GET_ERROR branch
                        // can tell a first load from a later one.
                        loadDataWithLocalCache();
                        //数据已经加载进缓存，可以放心读
                        msg.what = GET_DATA;
                    }
                    //失败了
                    else
                    {
                        msg.what = GET_ERROR;
                    }
                    // arg1 of 0 marks a first load, the only case in which the GET_DATA branch
                    // renders; both workers always send 0.
                    msg.arg1 = 0;
                    handler.sendMessage(msg);
                }
            }).start();
        }
    }

    private void loadDataWithLocalCache(){
        // The history is re-read from the cache on each call before today's entry is prepended, so
        // index 0 is always today.
        VocabularyModel temp = UserInfoUtils.getCacheVocabularyInfo(context);
        mVocabularyModel=temp;

        // Dates use eight digits in year-month-day order; setChartView relies on this when it
        // slices characters 4–6 and 6–8 into "MM-dd" axis labels.
        SimpleDateFormat formatSimple = new SimpleDateFormat("yyyyMMdd");
        String todayDate=formatSimple.format(new Date());

        //加入今天的新数据
        VocabularyCurveDataModel lastCurveDataModel=new VocabularyCurveDataModel();
        lastCurveDataModel.setDate(todayDate);
        lastCurveDataModel.setVocabulary(mCurrentVocabulary);
        mVocabularyModel.getVocabulary_curve_data().add(0,lastCurveDataModel);
    }

    //检查缓存的词汇数据，只通过时间来判断有效性
    private boolean checkCacheVocabularyDateValid(VocabularyModel temp){
        // The cache counts as valid only if some entry is dated exactly yesterday. A null model or
        // a null history list is invalid, so the data is fetched.
        boolean isValid=false;
        if (temp!=null&&temp.getVocabulary_curve_data()!=null){
            SimpleDateFormat formatSimple = new SimpleDateFormat("yyyyMMdd");
            Calendar date = Calendar.getInstance();
            // Calendar.add moves across month and year boundaries, so the first of a month yields
            // the last day of the previous month.
            date.add(Calendar.DATE, -1);
            String yesterDay=formatSimple.format(date.getTime());
            for (VocabularyCurveDataModel vocabularyCurveDataModel:temp.getVocabulary_curve_data()){
                if (vocabularyCurveDataModel.getDate().equals(yesterDay)){
                    isValid=true;
                    break;
                }
            }
        }
        return isValid;
    }


    // 清除词汇测试
    private void clearDicWord(){
        new Thread(new Runnable() {
            public void run() {
                //category，用户输入分类ID，积累哪一个分类
                ParseModel parseModel = AnswerDataManager.clearDicWord(VocabularyActivity.this, cat_id + "");
                Message msg = handler.obtainMessage();
                if (parseModel!=null&&parseModel.getCode().equals("200")){
                    msg.what = GET_CLEAR;
                }
                else {
                    msg.what = GET_ERROR;
                }
                msg.arg1 = 0;
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Together with onLoad this can start more than one fetch thread; each one delivers its
        // own message to the handler.
        getDicWord();
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        getDicWord();
    }


    private void setView() {
        // The big number shows the intent's count directly, not a value from the cached history.
        tv_vocabulary_mynumber.setText(mCurrentVocabulary);
        NumberFormat nf = NumberFormat.getPercentInstance();
        nf.setMinimumFractionDigits(2);
        nf.setRoundingMode(RoundingMode.HALF_UP);
        setChartView();
    }

    private void setChartView() {
        // 字体大小
        chartview.setLeftTextSize(DensityUtils.dip2px(context, 10));
        chartview.setChartLineColor(Color.parseColor("#5d740d"));
        // 左边文本的宽度
        chartview.setyTextWidth(DensityUtils.dip2px(context, 10));
        // 左右间距
        chartview.setChartLeftPadding(DensityUtils.dip2px(context, 16));
        chartview.setChartRightPadding(DensityUtils.dip2px(context, 16));
        chartview.setyTextpaddingleft(DensityUtils.dip2px(context, 18));

        List<ChartView.ChartData> datas = new ArrayList<ChartView.ChartData>();

        int max = 0;


        // Every history value, today's included, is parsed as an int. The list is never empty
        // because loadDataWithLocalCache always adds today's entry, so Collections.max does not
        // throw.
        ArrayList<Integer> vocabularyArray=new ArrayList<>();
        for (int ii=0;ii<mVocabularyModel.getVocabulary_curve_data().size();ii++) {
            vocabularyArray.add(Integer.valueOf(mVocabularyModel.getVocabulary_curve_data().get(ii).getVocabulary()));
        }
        max = Collections.max(vocabularyArray);

        //最大值增大五分之一
        max += (max/5);

        // Six axis labels at sixths of the padded maximum; with max 300 they read 50, 100, 150,
        // 200, 250 and 300.
        String[] yvalue1 = {(max / 6) + "",
                (max * 2 / 6) + "", (max * 3 / 6) + "",
                (max * 4 / 6) + "", (max * 5 / 6) + "",
                (max * 6 / 6) + ""};

        // 点的序号，从最早的数据算起
        int k = 0;
        // Walks from the last index to index 0, so the oldest entry is plotted first and today's
        // last. k numbers the points from 0.
        for (int i = mVocabularyModel.getVocabulary_curve_data().size()-1; i >= 0; i--) {
            if (i== mVocabularyModel.getVocabulary_curve_data().size()-1){
                //最早的一个点
                float yDraw = (float) 0.0;
                // The oldest point is scaled without adjustment and passed as 1 minus its
                // fraction; for example, 150 with max 300 gives 0.5. Its index argument is the
                // literal 0, which equals k on this first pass.
                yDraw = Float.valueOf(mVocabularyModel.getVocabulary_curve_data().get(i).getVocabulary()) / max;
                datas.add(new ChartView.ChartData(1 - yDraw, "a", mVocabularyModel.getVocabulary_curve_data().get(i).getDate().substring(4,6)+"-"+mVocabularyModel.getVocabulary_curve_data().get(i).getDate().substring(6,8),0,0));
            }
            else {
                float yDraw = (float) 0.0;
                if (Float.valueOf(mVocabularyModel.getVocabulary_curve_data().get(i).getVocabulary())!=0) {
                    //非零值减2
                    yDraw = (Float.valueOf(mVocabularyModel.getVocabulary_curve_data().get(i).getVocabulary())-2) / max;
                } else {
                    yDraw = Float.valueOf(mVocabularyModel.getVocabulary_curve_data().get(i).getVocabulary()) / max;
                }
                datas.add(new ChartView.ChartData(1 - yDraw, "a", mVocabularyModel.getVocabulary_curve_data().get(i).getDate().substring(4,6)+"-"+mVocabularyModel.getVocabulary_curve_data().get(i).getDate().substring(6,8),k,0));
            }
            k++;
        }

        // The chart is a surface view; putting it on top with a transparent pixel format lets the
        // layout behind it show through.
        chartview.setZOrderOnTop(true);
        chartview.getHolder().setFormat(PixelFormat.TRANSPARENT);
        // y轴最大刻度值为100
        chartview.setYMaxValue(100);
        // y轴最小刻度值为0
        chartview.setYMinValue(0);
        // 要显示的折线的条数
        chartview.setLines(1);
        chartview.setBottomTextSize(DensityUtil.dip2px(context,10));
        chartview.setYvalue(yvalue1);
        chartview.setData(datas);
        chartview.startChart();
    }

    /**
     * Created with the no-argument Handler constructor on the main thread, so messages from the
     * worker threads are handled there, where views may be touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_DATA:
                    // 首次加载成功
                    if (msg.arg1 == 0) {
                        onFirstLoadSuccess();
                        setView();
                    }
                    break;
                case GET_CLEAR:
                    // Success reports RESULT_OK to the caller and resets the cached history before
                    // closing, so the next visit fetches fresh data.
                    setResult(RESULT_OK);
                    UserInfoUtils.restartCacheVacabularyInfo(context);
                    finish();
                    break;
                case GET_ERROR:
                    // A failed clear after the chart is shown only raises the toast; the screen
                    // stays open.
                    if (mVocabularyModel == null) {
                        onFirstLoadDataFailed();
                    } else {
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        // The views are compared by identity because the share view is created in code.
        if (v == shareTextView) {
            MyShareSdk.shareInfo(context);
        } else if (v == tv_clear_vocabulary) {
            clearDicWord();
        }
    }
}
