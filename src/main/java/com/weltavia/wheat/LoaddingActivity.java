/*
 * A start-up screen that prepares local state and then hands off to MainActivity. It reads the
 * activity_config preferences and creates the image, voice and comment-image cache folders if they
 * are missing. It seeds a default category if none is stored and starts the MobclickAgent online
 * config. It then opens MainActivity straight away when a tourist_id is stored; otherwise it first
 * runs a visitor login on a background task. A tap on the reload or click view hides the reload
 * view and repeats that check.
 */
package com.weltavia.wheat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.albetia.utils.ui.BaseActivity;
import com.weltavia.wheat.constant.ConstantParam;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.utils.VisiterLoginUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class LoaddingActivity extends BaseActivity implements
        View.OnClickListener {


    String activityUrl;
    View clickView;
    boolean hasPicture;
    boolean hasUser;
    View reloadView;
    SharedPreferences sp;
    boolean first;
    private final String TAG = LoaddingActivity.class.getName();

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent(context, MainActivity.class);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void initView() {

        View view = View.inflate(context, R.layout.activity_start_img, null);
        addViewToContainer(view);
    }

    @Override
    protected void initValues() {
        // Private preferences file activity_config; activity_url defaults to "" and first defaults
        // to true when the keys are absent.
        sp = getSharedPreferences("activity_config", MODE_PRIVATE);
        activityUrl = sp.getString("activity_url", "");
        first = sp.getBoolean("first", true);
        topBaseLayout.setVisibility(View.GONE);
        reloadView = findViewById(R.id.load_view);
        findViewById(R.id.click_view).setOnClickListener(this); // 无网点击
        reloadView.setOnClickListener(this);
        // Each cache folder is created only when missing; mkdirs also creates any missing parent
        // folders.
        File file = new File(ConstantParam.IMAGE_SAVE_CACHE);
        if (!file.exists()) {
            file.mkdirs();
        }
        File voice_path = new File(ConstantParam.VOICE_CACHE_DIR);
        if (!voice_path.exists()) {
            voice_path.mkdirs();
        }
        File comment_image_path = new File(ConstantParam.COMMENT_IMAGE_CACHE_DIR);
        if (!comment_image_path.exists()) {
            comment_image_path.mkdirs();
        }
        // Seeds a default category only when no cat_name is stored: the localized "all" string as
        // name and "-2" as id, so later screens always find a value.
        if (TextUtils.isEmpty(UserInfoUtils.getUserInfo(context, "cat_name"))) {
            UserInfoUtils.saveUserInfo(context, "cat_name", getString(R.string.all));
            UserInfoUtils.saveUserInfo(context, "cat_id", "-2");
        }
        MobclickAgent.updateOnlineConfig(context);
        // Turns on MobclickAgent debug logging for every launch.
        MobclickAgent.setDebugMode(true);
        initData();
    }

    /**
     * Picks the route by whether a visitor id is stored: a non-empty tourist_id goes straight to
     * MainActivity, otherwise initVisiter runs first.
     */
    private void initData() {
        String tourist_id = UserInfoUtils.getUserInfo(this, "tourist_id");
        if (!TextUtils.isEmpty(tourist_id)) {
            Intent intent = new Intent(context, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            initVisiter();
        }
    }

    private void initVisiter() {
        // The visitor login runs in doInBackground, off the UI thread; onPostExecute runs on the
        // UI thread and opens MainActivity whatever the login returned, because the returned
        // Boolean is always null and never checked.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                VisiterLoginUtils.visiterLogin(context);
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }.execute();
    }

    @Override
    protected void initListeners() {
        ;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        reloadView.setVisibility(View.GONE);
        initData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
