package com.weltavia.wheat.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.view.CircleImageView;
import com.weltavia.wheat.R;
import com.weltavia.wheat.ShareSdk.MyShareSdk;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.model.ErrorModel;
import com.weltavia.wheat.model.MyGsonBuilder;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.RankInfoModel;
import com.weltavia.wheat.utils.CodeCompareUtils;
import com.weltavia.wheat.utils.ImageLoaderUtils;
import com.weltavia.wheat.utils.ToastUtils;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.view.SwipeBackActivity;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * @ClassName: MyRankActivity
 * @Description: 个人排行榜信息
 *
 */
@SuppressLint("HandlerLeak")
public class MyRankActivity extends SwipeBackActivity implements View.OnClickListener {

    private final String tag = MyRankActivity.class.getName();// 打印Log时的Tag
    private TextView todayTextView , nameTextView , monthTextView , totalTextView, monthTextViewUnit , totalTextViewUnit ;
    private TextView rankTextView;// 当前排名
    private Button shareTextView;// 分享按钮
    private CircleImageView imageView;//头像
    private RankInfoModel infoModel;//排行榜信息
    private TextView tv_my_rank_total_count_new;//总参与场次数
    private TextView seting;//设置按钮
    /**
     * 联网失败
     */
    private final int NET_ERROR = 0;
    /**
     * 网络请求错误
     */
    private final int GET_ERROR = 1;
    // 根据搜索条件和返回结果查看是否有数据
    private final int GET_DATA = 2;
    private String user_id;
    /**
     * 联网
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 联网失败
                case NET_ERROR:
                    onFirstLoadDataFailed(getString(R.string.loadding_error_tip), R.mipmap.loadding_error);
                    break;
                // 网络请求错误
                case GET_ERROR:
                    //取出返回数据中的errorModel对象
                    Object object = msg.obj;
                    ErrorModel model = (ErrorModel) object;
                    //获取错误信息
                    String error = model != null ? model.getMessage() : getString(R.string.loadding_error_tip);
                    //加载数据无数据
                    onFirstLoadNoData(error, R.mipmap.loadding_error);
                    break;
                case GET_DATA:
                    // 隐藏第一次加载的布局
                    onFirstLoadSuccess();
                    // 排行榜数据为空判断
                    if (infoModel == null || TextUtils.isEmpty(infoModel.toString().trim())) {
                        onFirstLoadNoData(getString(R.string.no_data), R.mipmap.loadding_error);
                    } else {
                        // 给控件设置数据
                        setValueByModel();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        super.initView();
        View view = View.inflate(context, R.layout.fragment_my, null);
        imageView = (CircleImageView) getView(view, R.id.iv_rank_info_head);
        nameTextView = (TextView) getView(view,  R.id.tv_rank_info_name);
        todayTextView = (TextView) getView(view,  R.id.tv_rank_info_today);
        monthTextView = (TextView) getView(view,  R.id.tv_rank_info_much);
        totalTextView = (TextView) getView(view,  R.id.tv_rank_info_total);
        monthTextViewUnit = (TextView) getView(view,  R.id.tv_rank_info_much_unit);
        totalTextViewUnit = (TextView) getView(view,  R.id.tv_rank_info_total_unit);
        rankTextView = (TextView) getView(view,  R.id.tv_rank_info_rank);
        shareTextView = (Button) getView(view,  R.id.tv_rank_info_share);
        tv_my_rank_total_count_new = (TextView) getView(view,  R.id.tv_my_rank_total_count_new);
        shareTextView.setOnClickListener(this);
        shareTextView.setTag("share");
        seting = new TextView(this);
        seting.setOnClickListener(this);
        seting.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.seting, 0, 0, 0);
        // This leaves 10dp of space to the right of the settings icon.
        seting.setPadding(0,0,DensityUtils.dip2px(this,10),0);
        seting.setTag("setting");

        // The settings icon replaces whatever the title bar held. It is removed again below unless
        // this is the logged-in user's own rank.
        moreBaseLayout.removeAllViews();
        moreBaseLayout.addView(seting , 0);
        containerBaseLayout.addView(view);
        // The "id" extra is required; equals below is called on it.
        user_id = getIntent().getStringExtra("id");
        //是否登陆
        String userid;
        if(TryStartToast.isLogin(context)){
            userid = UserInfoUtils.getUserID(context);
        }else {
            // Tourist ids are compared in their "-"-prefixed form, the same form getRankInfo
            // checks against.
            userid = "-"+ TryStartToast.getTouristId(context);
        }

        if (user_id.equals(userid)){
            titleBaseTextView.setText(context.getText(R.string.rank_my_my));
            if (TryStartToast.isLogin(context)){
                moreBaseTextView.setVisibility(View.VISIBLE);
            }else {
                moreBaseTextView.setVisibility(View.GONE);
                moreBaseLayout.removeAllViews();
            }

        }else {
            titleBaseTextView.setText(context.getText(R.string.rank_my_rank_title));
            moreBaseTextView.setVisibility(View.GONE);
            moreBaseLayout.removeAllViews();
        }

    }

    @Override
    protected void initValues() {
        getRankInfo();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // 在这个方法里写加载时要执行的联网操作
        getRankInfo();
    }

    /**
     * 利用接口获取排行榜内容
     *
     */
    private void getRankInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs off the main thread; the outcome reaches the UI only through the
                // handler message.
                String user_id = getIntent().getStringExtra("id");
                ParseModel model;
                //如果是游客
                if (TryStartToast.isLogin(context)){
                    model = AnswerDataManager.getRankInfo(context, user_id);
                }else {

                    // A tourist viewing their own rank requests it with an empty user id instead
                    // of the prefixed tourist id.
                    if (user_id.equals("-"+ TryStartToast.getTouristId(context))) {
                        model = AnswerDataManager.getRankInfo(context, "");
                    }else {
                        model = AnswerDataManager.getRankInfo(context, user_id);
                    }
                }

                Message msg = handler.obtainMessage();
                if (model != null) {
                    // 检查code=200 请求成功
                    if (model.getCode().equals("200")) {
                        Log.i(tag,"result我的=="+model.getResult());
                        // 获取返回数据中的result信息串
                        String gsonString = model.getResult().toString().trim();
                        // A parse failure is ignored and GET_DATA is still sent. In that case
                        // infoModel keeps its earlier value, which is null on the first load, and
                        // the handler then shows the no-data layout.
                        try {
                            Type type = new TypeToken<RankInfoModel>() {
                            }.getType();
                            Gson gson = new MyGsonBuilder().createGson();
                            infoModel = gson.fromJson(gsonString, type);
                        } catch (Exception e) {

                        }
                        msg.what = GET_DATA;
                    } else if (CodeCompareUtils.isMoreThanZero(model.getCode())) {
                        msg.what = GET_ERROR;
                    } else {
                        msg.what = NET_ERROR;
                    }
                } else {
                    msg.what = NET_ERROR;
                }
                // 发送消息
                handler.sendMessage(msg);
                }
        }).start();

    }

    /**
     * 给控件设置数据
     */
    private void setValueByModel() {
        // 加载头像
        ImageLoaderUtils.getinstance(context).getImage(imageView,getIntent().getStringExtra("photo"),null,1);
        Typeface mTypeface =  Typeface.createFromAsset(getAssets(),"fonts/ROBO.ttf");//创建字体
        todayTextView.setTypeface(mTypeface);
        String nick = getIntent().getStringExtra("name");
        if (getString(R.string.pk_tourist).equals(nick)){
            String id = user_id;
            if (!TextUtils.isEmpty(user_id)){
                // The leading "-" of a tourist id is dropped before it is appended to the name.
                // For example, id "-42" gives a suffix of "_42".
                if (user_id.startsWith("-")){
                    id =  id.substring(1, id.length());
                }
                nick = nick+"_"+id;
            }
        }

        if (infoModel!=null && !TextUtils.isEmpty(infoModel.event_text)){
            ToastUtils.getInstance().showToast(this, infoModel.event_text,true, AnswerDataManager.call, infoModel.rice);
        }

        nameTextView.setText(nick);
        String monthTemp  = infoModel.user_word_info.getMonth_rice();
        Double monthNumber = Double.valueOf(Double.parseDouble(monthTemp));
        String totalTemp = infoModel.user_word_info.getRice();
        monthTextViewUnit.setVisibility(View.GONE);
        totalTextViewUnit.setVisibility(View.GONE);
        monthTextView.setText(monthTemp);
        totalTextView.setText(totalTemp);
        String rankTemp  = infoModel.user_word_info.getMonth_rank();
        Double rankNumber = Double.valueOf(Double.parseDouble(rankTemp));
        rankTextView.setText(infoModel.user_word_info.getMonth_rank());
        todayTextView.setText(infoModel.user_word_info.getToday_rice());

        monthTextView.setTypeface(mTypeface);
        totalTextView.setTypeface(mTypeface);
        rankTextView.setTypeface(mTypeface);

        String result = "0" ;
        if (!TextUtils.isEmpty(infoModel.count.getOpened_class_num()) && !TextUtils.isEmpty(infoModel.count.getClass_num())){
            // This is the share of opened classes that were attended; getResult turns it into a
            // percentage. For example, 3 of 4 gives 0.75 and the text "75.00".
            float reuslt = Float.valueOf( infoModel.count.getClass_num()) /Float.valueOf( infoModel.count.getOpened_class_num()) ;
             result = getResult(reuslt);
        }
//总参与场次
        tv_my_rank_total_count_new.setText(String.format(context.getString(R.string.rank_my_total_count_new) , getString(infoModel.count.getTotal_rice()),infoModel.count.getClass_num(),result,infoModel.count.getOpened_class_num()));
    }

    /**
     * The value is multiplied by 100 and kept to two decimals. The pattern "#.00" prints no
     * leading zero, so 0.005 becomes ".50".
     */
    public String getResult(float mTypeface) {
        float f_result = mTypeface * 100;
        DecimalFormat df = new DecimalFormat("#.00");
        String reuslt = df.format(f_result);
        return reuslt+"";
    }



    private static String getString(String str){
        // This gives thousands grouping and no fraction, so "1234567" becomes "1,234,567". A text
        // that is not a number makes parseDouble throw.
        DecimalFormat df = new DecimalFormat("###,###");
        return df.format(Double.parseDouble(str));

    }

    /**
     * This rounds half up to the given number of decimals. Going through Double.toString keeps the
     * decimal digits as printed, so round(2.675, 2) returns 2.68 rather than 2.67. A negative
     * scale throws.
     */
    public static double round(double v, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The   scale   must   be   a   positive   integer   or   zero");
        }
        BigDecimal b = new BigDecimal(Double.toString(v));
        BigDecimal one = new BigDecimal("1");
        return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by the tag strings set in initView, not by view id, because the
        // settings view is created in code.
        if(v.getTag().equals("setting")){
            Intent intent = new Intent(this,UserInfoActivity.class);
            startActivity(intent);
        }else if (v.getTag().equals("share")){
            MyShareSdk.shareInfo(context);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(R.anim.base_window_in_right, R.anim.base_window_in_right);
    }
}
