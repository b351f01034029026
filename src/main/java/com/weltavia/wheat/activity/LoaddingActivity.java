/*
 * Splash screen that prepares local storage and defaults, then opens MainActivity. On Android M
 * and later it first asks PermissionsUtil: success prepares data and opens MainActivity, and
 * failure shows a dialog leading to the app settings. On older versions initData prepares the same
 * data. It then either waits two seconds when a tourist_id is stored, or runs the guest login in
 * the background first. A click on either the click view or the reload view cancels any pending
 * delayed start and runs initData again.
 */
package com.weltavia.wheat.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.weltavia.wheat.R;
import com.weltavia.wheat.constant.ConstantParam;
import com.weltavia.wheat.imp.PermissionsClickListener;
import com.weltavia.wheat.utils.DialogUtils;
import com.weltavia.wheat.utils.PermissionsUtil;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.utils.VisiterLoginUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LoaddingActivity extends NewBaseActivity implements OnClickListener {

    private final String TAG = LoaddingActivity.class.getName();
    boolean first;
    SharedPreferences sp;
    String activityUrl;
    View reloadView;

    /**
     * Any message delivered here opens MainActivity and closes the splash. The delayed Runnable
     * from initData is queued on this same handler, so removeCallbacksAndMessages cancels it as
     * well.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent(getApplication(), MainActivity.class);
            startActivity(intent);
            finish();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, an existing task was brought
        // forward, so this instance closes at once instead of showing the splash again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_start_img);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        } else {
            initData();
        }


    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    private void initData() {
        initDatas();
        // With a stored tourist_id only the two-second delay runs; without one the guest login
        // runs first.
        if (!TextUtils.isEmpty(UserInfoUtils.getUserInfo(this,
                "tourist_id"))) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getApplication(),
                            MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 2000);
        } else {
            initVisiter();
        }
    }

    private void initDatas() {
        // Reads activity_url and first from the activity_config preferences, defaulting to an
        // empty URL and true.
        sp = getSharedPreferences("activity_config", MODE_PRIVATE);
        activityUrl = sp.getString("activity_url", "");
        first = sp.getBoolean("first", true);

        reloadView = findViewById(R.id.load_view);
        findViewById(R.id.click_view).setOnClickListener(this);
        reloadView.setOnClickListener(this);

        // 创建保存语音文字的文件
        File voice_path = new File(ConstantParam.VOICE_CACHE_DIR);
        if (!voice_path.exists()) {
            voice_path.mkdirs();
        }
        // 创建保存图片的文件
        File file = new File(ConstantParam.IMAGE_SAVE_CACHE);
        if (!file.exists()) {
            file.mkdirs();
        }
        // 创建保存评论时图片的文件
        File comment_image_path = new File(ConstantParam.COMMENT_IMAGE_CACHE_DIR);
        if (!comment_image_path.exists()) {
            comment_image_path.mkdirs();
        }
        // 保存为所有分类
        if (TextUtils.isEmpty(UserInfoUtils.getUserInfo(getApplication(),
                "cat_name"))) {
            // Only when no category is stored yet does this save the all-categories string with
            // cat_id -2, so a category saved earlier is kept.
            UserInfoUtils.saveUserInfo(getApplication(), "cat_name",
                    getString(R.string.all));
            UserInfoUtils.saveUserInfo(getApplication(), "cat_id",
                    "-2");
        }

        //加载友盟在线配置参数
        MobclickAgent.updateOnlineConfig(getApplication());
        MobclickAgent.setDebugMode(true);

        //初始化字典图片到SD卡中
        initialDictionaryImageCacheFile(getApplication());
    }


    /**
     * 初始化字典图片到SD卡中
     * @param context
     */
    public static void initialDictionaryImageCacheFile(Context context) {
        AssetManager am   = context.getAssets();
        try {
            String cacheFileName ="cacheDictionaryImage";
            // Lists every file under the cacheDictionaryImage asset folder. Each is copied to
            // ConstantParam.IMAGE_SAVE_CACHE with its name appended directly, with no separator
            // added, and an existing file of that name is overwritten.
            String[] fileNames = context.getResources().getAssets().list(cacheFileName);
            for (int i = 0; i < fileNames.length; i++) {
                String fileName = fileNames[i];
                InputStream inputStream = am.open(cacheFileName + "/"+fileName);
                // The nested finally blocks close both streams even when a read or write fails.
                // The IOException then ends the loop, so files after the failing one are not
                // copied.
                try {
                    FileOutputStream fos = new FileOutputStream(ConstantParam.IMAGE_SAVE_CACHE+fileName);
                    try {
                        byte buffer[] = new byte[1024];
                        int len;
                        // Copies in 1024-byte chunks until read returns -1 at the end of the
                        // stream.
                        while ((len = inputStream.read(buffer)) != -1){
                            fos.write(buffer, 0, len);
                        }
                    } finally {
                        fos.close();
                    }
                } finally {
                    inputStream.close();
                }

            }
        }catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * 游客登录
     */
    private void initVisiter() {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                VisiterLoginUtils.visiterLogin(getApplication());
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                Intent intent = new Intent(getApplication(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        }.execute();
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
        // Hides the reload view and clears any pending delayed start before running initData
        // again, so an earlier delayed start does not also fire.
        reloadView.setVisibility(View.GONE);
        handler.removeCallbacksAndMessages(null);
        initData();
    }

    @Override
    protected void onDestroy() {
        // Removing pending work stops the delayed Runnable from starting MainActivity after this
        // screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * 检查权限
     */
    private void checkPermission() {
        PermissionsUtil.CheckPerssion(getApplication(), new PermissionsUtil.IperssionCallBack() {
            @Override
            public void isSuccess() {
                //成功则跳转
                 initDatas();
                 Intent intent = new Intent(getApplication(), MainActivity.class);
                 startActivity(intent);
                 finish();
            }

            @Override
            public void isFalure() {
                //失败则显示对应的提示
                ShowFailuerDialog();
            }
        });
    }

    /**
     *失败显示的弹窗
     */
    private void ShowFailuerDialog() {
        DialogUtils.showPerssionsDialog(getApplication(), getString(R.string.string_permission_failuer),
                getString(R.string.string_permission_content), new PermissionsClickListener() {
                    @Override
                    public void onClick() {

                        // Opens the app details settings page for this package, first naming the
                        // settings component explicitly. If that component is missing, the
                        // component is cleared so the system resolves the action itself.
                        Intent i = new Intent(
                                "android.settings.APPLICATION_DETAILS_SETTINGS");
                        String pkg = "com.android.settings";
                        String cls = "com.android.settings.applications.InstalledAppDetails";
                        i.setComponent(new ComponentName(pkg, cls));
                        i.setData(Uri.parse("package:" + getPackageName()));
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            i.setComponent(null);
                            startActivity(i);
                        }
                        // The splash closes once settings has opened; the second listener closes
                        // it without opening anything.
                        finish();
                    }
                }, new PermissionsClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                });
    }
}
