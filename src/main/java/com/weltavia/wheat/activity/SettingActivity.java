/*
 * Shows the settings screen, sends each switch change to the server as a named setting, and copies
 * an accepted value into the local user preferences. initView inflates the layout and fills the
 * cache-size and version labels, initValues sets every switch from the saved flags, and
 * initListeners wires the rows. A switch click goes through firstOnClick, secondOnClick or the
 * three-way listener to editRadioButtonState, which calls the server on a worker thread and hands
 * the reply to handler. Only a reply with code "200" makes handler store a flag. Switch tags 1 and
 * 3 to 6 pick both the handler case and the preference keys, while tag 2 changes the app language
 * and restarts at MainActivity. The static CURRENTSTATE carries the clicked tag from the click
 * handlers to the worker thread.
 */
package com.weltavia.wheat.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.albetia.utils.tools.ActivityUtils;
import com.albetia.utils.tools.AppUtils;
import com.albetia.utils.tools.TipUtils;
import com.weltavia.wheat.R;
import com.weltavia.wheat.constant.ConstantParam;
import com.weltavia.wheat.data.UserDataManager;
import com.weltavia.wheat.model.CheckVersionModelNew;
import com.weltavia.wheat.model.MyGsonBuilder;
import com.weltavia.wheat.model.ParseModel;
import com.albetia.utils.model.VersionModel;
import com.weltavia.wheat.utils.ClearUtils;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.albetia.utils.tools.VersionUtils;
import com.weltavia.wheat.view.SwipeBackActivity;
import com.weltavia.wheat.view.ThreeRadioButton;
import com.weltavia.wheat.view.TwoRadioButton;

import java.util.List;
import java.util.Locale;

/**
 * Handles row clicks through View.OnClickListener and the two-way switches through
 * TwoRadioButton's listener. The three-way playback switch gets its own anonymous listener
 * instead.
 */
public class SettingActivity extends SwipeBackActivity implements View.OnClickListener,
        TwoRadioButton.onClickListener {
    /**
     * 网络错误提示
     */
    private final static int NET_ERROR = 0;
    /**
     * Language switch with tag 2; the order of its labels follows the system language.
     */
    private TwoRadioButton radioButtonlanguage;
    private ThreeRadioButton radioButtonSpeak;
    /**
     * Accent switch with tag 4; its saved flag check_speack is true only after the first option is
     * accepted.
     */
    private TwoRadioButton radioButtonDefSpeak;

    /**
     * Server setting name sent by each playback-switch click, with option "1", "2" or "0".
     */
    public static final String SERVICE_CHECK_AUTO_PLAY = "speech_auto_play";
    private View view;
    TextView versionTv;
    /**
     * Passed to ClearUtils both when the cache size is read and when the cache is cleared, so both
     * actions write into the same label.
     */
    TextView memoryTv;
    public static final String SERVICE_CHECK_CATEGORY = "user_show_category_name";
    public static final String SERVICE_CHECK_TODAY = "user_show_today_rice";
    public static final String SERVICE_CHECK_SPEACK = "speech_accent";
    private TwoRadioButton radioButtonTips;
    /**
     * Tag of the switch clicked last. The click handlers write it right after starting the server
     * call, and the worker thread reads it into msg.what once that call returns. It starts at
     * NET_ERROR (0) and is static, so every instance shares it.
     */
    public static int CURRENTSTATE = NET_ERROR;
    /**
     * Built during field setup, so it is bound to the looper of the thread that creates the
     * activity, and the preference writes and toasts for a worker-thread reply run there. msg.what
     * is a switch tag or NET_ERROR, and msg.arg1 is the option string turned into a number.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs for every message, success or failure, before the case is handled.
            onFirstLoadSuccess();
            switch (msg.what) {
                case NET_ERROR:
                    TipUtils.showToast(context, R.string.net_error);
                    break;
                // Tips switch: option "1" gives arg1 1 and stores true; option "-1" gives -1 and
                // stores false.
                case 1:
                    if (msg.arg1 == 1)
                        UserInfoUtils.saveUserBooleanInfo(context, "check_tips", true);
                    else
                        UserInfoUtils.saveUserBooleanInfo(context, "check_tips", false);
                    break;
                // Playback switch: arg1 1 saves auto play on and double play off, 2 saves both on,
                // and any other value, such as 0 from option "0", saves both off. initAutoSpeak
                // reads these two keys back as positions 1, 2 and 3.
                case 3:
                    if (msg.arg1 == 1) {
                        UserInfoUtils.saveUserBooleanInfo(context, "auto_play_voice", true);
                        UserInfoUtils.saveUserBooleanInfo(context, "check_double_play", false);
                    } else if (msg.arg1 == 2) {
                        UserInfoUtils.saveUserBooleanInfo(context, "auto_play_voice", true);
                        UserInfoUtils.saveUserBooleanInfo(context, "check_double_play", true);
                    } else {
                        UserInfoUtils.saveUserBooleanInfo(context, "auto_play_voice", false);
                        UserInfoUtils.saveUserBooleanInfo(context, "check_double_play", false);
                    }
                    break;
                // Accent switch: option "1" stores true, and option "2" falls to the else branch
                // and stores false.
                case 4:
                    if (msg.arg1 == 1)
                        UserInfoUtils.saveUserBooleanInfo(context, "check_speack", true);
                    else
                        UserInfoUtils.saveUserBooleanInfo(context, "check_speack", false);
                    break;
                // Category switch: option "1" stores true, option "0" stores false; the today
                // switch below follows the same rule.
                case 5:
                    if (msg.arg1 == 1)
                        UserInfoUtils.saveUserBooleanInfo(context, "check_chtegory", true);
                    else
                        UserInfoUtils.saveUserBooleanInfo(context, "check_chtegory", false);
                    break;
                case 6:
                    if (msg.arg1 == 1)
                        UserInfoUtils.saveUserBooleanInfo(context, "check_today", true);
                    else
                        UserInfoUtils.saveUserBooleanInfo(context, "check_today", false);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        super.initView();
        titleBaseTextView.setText(getString(R.string.my_setting));
        // Kept in a field because the later getView lookups in initData, the init helpers and
        // initListeners all search inside this view.
        view = View.inflate(context, R.layout.setting_activity_layout, null);
        versionTv = (TextView) getView(view, R.id.version_tv);
        memoryTv = (TextView) getView(view, R.id.memory_size);
        TextView rightSettingTv = (TextView) getView(view, R.id.tv_base_top_more);
        rightSettingTv.setVisibility(View.GONE);
        containerBaseLayout.addView(view);
        moreBaseTextView.setVisibility(View.GONE);
        // Passes the image cache path and memoryTv to ClearUtils; the clear row passes the same
        // pair, so the label follows the clear.
        ClearUtils.getInstance().getCacheSize(ConstantParam.IMAGE_SAVE_CACHE, memoryTv, this);
        // 获取版本号
        PackageInfo pckManager;
        try {
            // Flag 0 requests no extra package details, since only versionName is used. A name of
            // "1.2" is shown as "V1.2", and on NameNotFoundException the label keeps its layout
            // text.
            pckManager = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String version = pckManager.versionName;
            versionTv.setText("V" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initValues() {
        // Sets RESULT_OK at once, so the caller gets OK however the screen is left; onStop sets it
        // again.
        this.setResult(RESULT_OK);
        initData();
    }

    @Override
    protected void initListeners() {
        ((TextView) getView(view, R.id.tv_base_top_back)).setOnClickListener(this);
        ((RelativeLayout) getView(view, R.id.check_version_ll)).setOnClickListener(this);
        ((RelativeLayout) getView(view, R.id.about_ll)).setOnClickListener(this);
        ((RelativeLayout) getView(view, R.id.go_comment_ll)).setOnClickListener(this);
        ((RelativeLayout) getView(view, R.id.check_version_ll)).setOnClickListener(this);
        ((RelativeLayout) getView(view, R.id.about_ll)).setOnClickListener(this);
        ((RelativeLayout) getView(view, R.id.go_comment_ll)).setOnClickListener(this);
        ((RelativeLayout) getView(view, R.id.clear_memory_ll)).setOnClickListener(this);
    }

    /**
     * Reads the saved flags, each false when never stored, and pushes them into the switches. It
     * looks views up in view, so initView must have run first.
     */
    private void initData() {
        // 获取应用状态
        boolean isCheckCategory = UserInfoUtils.getUserBooleanInfo(context, "check_chtegory",
                false);
        boolean isCheckSpeck = UserInfoUtils.getUserBooleanInfo(context, "check_speack", false);
        boolean autoCheckToday = UserInfoUtils.getUserBooleanInfo(context, "check_today", false);
        initCategory(isCheckCategory);
        initToday(autoCheckToday);
        initDefSpeak(isCheckSpeck);
        initLanguage();
        initAutoSpeak();
        onFirstLoadSuccess();
    }

    /**
     * Tag 6 makes clicks send the user_show_today_rice setting and makes the handler's case 6 save
     * check_today.
     */
    private void initToday(boolean status) {
        TwoRadioButton radioButtonDefToday = (TwoRadioButton) getView(view, R.id.auto_today_btn);
        radioButtonDefToday.setTag(6);
        radioButtonDefToday.setTwoOnClickListener(this);
        radioButtonDefToday.setText(getString(R.string.string_on),
                getString(R.string.string_off));
        radioButtonDefToday.setSelectorStatus(status);
    }

    /**
     * Tag 5 ties this switch to the user_show_category_name setting and to handler case 5, which
     * saves check_chtegory.
     */
    private void initCategory(boolean status) {
        TwoRadioButton radioButtonCategory = (TwoRadioButton) getView(view, R.id.auto_category_btn);
        radioButtonCategory.setTag(5);
        radioButtonCategory.setTwoOnClickListener(this);
        radioButtonCategory.setText(getString(R.string.string_on),
                getString(R.string.string_off));
        radioButtonCategory.setSelectorStatus(status);
    }

    /**
     * Tag 4 ties this switch to the speech_accent setting and to handler case 4, which saves
     * check_speack.
     */
    private void initDefSpeak(boolean status) {
        radioButtonDefSpeak = (TwoRadioButton) getView(view, R.id.def_speak_btn);
        radioButtonDefSpeak.setTag(4);
        radioButtonDefSpeak.setTwoOnClickListener(this);
        radioButtonDefSpeak.setText(getString(R.string.string_american),
                getString(R.string.string_english));
        radioButtonDefSpeak.setSelectorStatus(status);
    }

    /**
     * 初始化发音的开关
     */
    private void initAutoSpeak() {
        radioButtonSpeak = (ThreeRadioButton) getView(view, R.id.auto_speak_btn);
        radioButtonSpeak.setTag(3);
        // Each option sends its value to the server and then records the number ThreeRadioButton
        // passes in. The handler stores playback flags only when that number is 3.
        radioButtonSpeak.setThreeOnClickListener(new ThreeRadioButton.onClickListener() {

            @Override
            public void firstOnClick(int radioButton) {
                editRadioButtonState("1", SERVICE_CHECK_AUTO_PLAY);
                CURRENTSTATE = radioButton;
            }

            @Override
            public void secondOnClick(int radioButton) {
                editRadioButtonState("2", SERVICE_CHECK_AUTO_PLAY);
                CURRENTSTATE = radioButton;
            }

            @Override
            public void thirdOnClick(int radioButton) {
                editRadioButtonState("0", SERVICE_CHECK_AUTO_PLAY);
                CURRENTSTATE = radioButton;
            }
        });
        radioButtonSpeak.setText(getString(R.string.string_at_one_speak),
                getString(R.string.string_at_two_speak), getString(R.string.string_mt_speak));
        // Maps the two saved flags back to a position. Double play on gives 2, otherwise auto play
        // on gives 1, otherwise 3. For example, option "2" saves both flags as true and reads back
        // as 2.
        int selectorStatus = 3;
        boolean isAuto = UserInfoUtils.getUserBooleanInfo(this, "auto_play_voice", false);
        boolean isDouble = UserInfoUtils.getUserBooleanInfo(context, "check_double_play", false);
        if (isDouble)
            selectorStatus = 2;
        else if (isAuto)
            selectorStatus = 1;
        else
            selectorStatus = 3;

        radioButtonSpeak.setSelectorStatus(selectorStatus);
    }

    /**
     * 初始化语言的开关
     */
    private void initLanguage() {
        radioButtonlanguage = (TwoRadioButton) getView(view, R.id.language_radiobutton);
        radioButtonlanguage.setTag(2);
        radioButtonlanguage.setTwoOnClickListener(this);

        // With a Chinese system language, Chinese is the first label and true is passed when the
        // app country is CN. Otherwise English comes first and true is passed when it is not CN.
        // firstOnClick and secondOnClick repeat the getSystemLuag test, so each position switches
        // to the language its label shows.
        if (getSystemLuag()) {
            radioButtonlanguage
                    .setText(getString(R.string.chinese), getString(R.string.string_en));
            if (getCurrentLuag()) {
                radioButtonlanguage.setSelectorStatus(true);
            } else {
                radioButtonlanguage.setSelectorStatus(false);
            }
        } else {
            radioButtonlanguage
                    .setText(getString(R.string.string_en), getString(R.string.chinese));
            if (getCurrentLuag()) {
                radioButtonlanguage.setSelectorStatus(false);
            } else {
                radioButtonlanguage.setSelectorStatus(true);
            }
        }
    }

    /**
     * 初始化云端提示语开关
     */
    private void initTips() {
        radioButtonTips = (TwoRadioButton) getView(view, R.id.tips_radiobutton);
        radioButtonTips = (TwoRadioButton) findViewById(R.id.tips_radiobutton);
        // Tag 1 makes clicks send user_show_tips_bar with "1" or "-1", which the handler's case 1
        // turns into check_tips.
        radioButtonTips.setTag(1);
        radioButtonTips.setTwoOnClickListener(this);
        radioButtonTips.setText(getString(R.string.string_on),
                getString(R.string.string_off));
        boolean isOnStatus = UserInfoUtils.getUserBooleanInfoTrue(this, "check_tips");
        radioButtonTips.setSelectorStatus(isOnStatus);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; rows are matched by their layout ids.
        switch (v.getId()) {
            case R.id.tv_base_top_back:
                finish();
                break;

            // 清除缓存
            case R.id.clear_memory_ll:
                ClearUtils.getInstance().clear(ConstantParam.IMAGE_SAVE_CACHE, memoryTv, this);
                break;

            // 检查版本
            case R.id.check_version_ll:
                // Anonymous VersionUtils subclass whose overridden getNewVersionInfo supplies the
                // server's answer. The subclass gets a path under the base cache directory ending
                // in ".apk", and getNewVersion is called right after.
                VersionUtils checkVersion = new VersionUtils(this,
                        ConstantParam.BASE_CACHR_DIR + ".apk", true) {

                    @Override
                    public VersionModel getNewVersionInfo() {
                        // The empty-string prefix turns a null version name into the text "null"
                        // instead of a null argument.
                        String curVersion = "" + AppUtils.getVerName(SettingActivity.this,
                                "com.weltavia.wheat");
                        ParseModel model_version = UserDataManager.checkUpdateNew(context,
                                curVersion);

                        // 版本更新模型类
                        CheckVersionModelNew checkVersionModel = null;

                        // With no server reply, checkVersionModel stays null and an empty
                        // VersionModel is returned.
                        if (model_version != null) {
                            Gson gson = new MyGsonBuilder().createGson();
                            checkVersionModel = gson.fromJson(model_version.getResult(),
                                    new TypeToken<CheckVersionModelNew>() {
                                    }.getType());
                        }
                        VersionModel versionModel = new VersionModel();
                        // Address, method and notes are filled only when the reply has a non-empty
                        // method; otherwise the returned VersionModel is empty.
                        if (checkVersionModel != null && checkVersionModel.getMethod() != null
                                && !checkVersionModel.getMethod().isEmpty()) {
                            StringBuilder stringBuilder = new StringBuilder();
                            versionModel.setAddress(checkVersionModel.getUrl());
                            versionModel
                                    .setMethod(checkVersionModel.getMethod() == null ? ""
                                            : checkVersionModel.getMethod());
                            // Each note line gets its own trailing newline, so ["Fix A", "Fix B"]
                            // becomes "Fix A\nFix B\n".
                            for (int i = 0; i < checkVersionModel.getContent().size(); i++) {
                                String os = "";
                                os = checkVersionModel.getContent().get(i);
                                stringBuilder.append(os + "\n");
                            }
                            versionModel.setUpdateContent(stringBuilder.toString());

                        }
                        return versionModel;
                    }
                };
                checkVersion.getNewVersion();
                break;

            // 去五星好评
            case R.id.go_comment_ll:
                // Opens this app's page through the market: scheme in a new task. If no installed
                // app handles the scheme, startActivity throws ActivityNotFoundException, which is
                // caught and printed.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;

            // 关于
            case R.id.about_ll:
                Intent aboutIntent = new Intent(SettingActivity.this, WebviewActivity.class);
                // switchLuag writes "2" for Chinese and "1" for English. An unset or empty value
                // is treated as "2", so the Chinese page is the default and any other value loads
                // the English page.
                String languageStr = UserInfoUtils.getUserInfo(this, "language");
                if (TextUtils.isEmpty(languageStr)) {
                    languageStr = "2";
                }
                if ("2".equals(languageStr) || languageStr == null) {
                    aboutIntent.putExtra("content_url",
                            "http://www.maker.example/about?lang=zh-cn");
                } else {
                    aboutIntent.putExtra("content_url",
                            "http://www.maker.example/about?lang=en-us");
                }
                startActivity(aboutIntent);
                break;
        }
    }

    /**
     * 第一个按钮
     */
    @Override
    public void firstOnClick(int radioButton) {
        // First position per tag: 1, 4, 5 and 6 send option "1", and 2 switches to the language
        // shown first. Tag 3 never arrives here because the three-way switch has its own listener.
        // CURRENTSTATE is set for every tag, including 2.
        switch (radioButton) {
            case 1:
                editRadioButtonState("1", "user_show_tips_bar");
                break;
            case 2:
                if (getSystemLuag()) {
                    switchLuag("chinese");
                } else {
                    switchLuag("english");
                }
                break;
            case 4:
                editRadioButtonState("1", "speech_accent");
                break;
            case 5:
                editRadioButtonState("1", "user_show_category_name");
                break;
            case 6:
                editRadioButtonState("1", "user_show_today_rice");
                break;
        }
        CURRENTSTATE = radioButton;
    }

    /**
     * 第二个按钮
     */
    @Override
    public void secondOnClick(int radioButton) {
        // Second position: tips sends "-1", accent "2", and category and today "0". The handler
        // stores true only for arg1 1, so each of these saves false.
        switch (radioButton) {
            case 1:
                editRadioButtonState("-1", "user_show_tips_bar");
                break;
            case 2:
                if (getSystemLuag()) {
                    switchLuag("english");
                } else {
                    switchLuag("chinese");
                }
                break;
            case 4:
                editRadioButtonState("2", "speech_accent");
                break;
            case 5:
                editRadioButtonState("0", "user_show_category_name");
                break;
            case 6:
                editRadioButtonState("0", "user_show_today_rice");
                break;
        }
        CURRENTSTATE = radioButton;
    }

    /**
     * 当前程序的语言
     */
    private boolean getCurrentLuag() {
        // Compares the country, not the language. Locale.CHINA has country "CN" and Locale.ENGLISH
        // has an empty country, so after switchLuag this is true only for Chinese.
        Resources resources = this.getResources();
        if ("CN".equals(resources.getConfiguration().locale.getCountry())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取本地系统语言
     */
    private boolean getSystemLuag() {
        // Reads the default locale's language rather than the app's resource configuration; "zh"
        // matches Chinese in any region.
        if (Locale.getDefault().getLanguage().equals("zh")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Changes the resource locale in place and saves the choice under "language". It then finishes
     * every live activity other than this one, matched by reference, and restarts at MainActivity
     * so screens are rebuilt in the new language.
     */
    private void switchLuag(String language) {
        Resources resources = this.getResources();// 获得res资源对象
        Configuration config = resources.getConfiguration();// 获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。
        // "language" stores 2 for Chinese and 1 for English, the key every screen reads.
        if ("chinese".equals(language)) {
            config.locale = Locale.CHINA;
            UserInfoUtils.saveUserInfo(this, "language", "2");
        } else {
            config.locale = Locale.ENGLISH;
            UserInfoUtils.saveUserInfo(this, "language", "1");
        }
        resources.updateConfiguration(config, dm);

        List<Activity> list = ActivityUtils.getInstance().getAliveActivity();
        Activity cur;
        for (int i = 0; i < list.size(); i++) {
            cur = list.get(i);
            if (cur == this)
                ;
            else
                cur.finish();

        }
        // finish only marks this activity to close, so the startActivity call below still launches
        // MainActivity from it.
        this.finish();
        /*** 语言设置完成之后关闭此页面并且重新启动 **/
        Intent intent = new Intent(this, MainActivity.class);// 直接跳转走
        startActivity(intent);
    }

    /**
     * 更新服务器上的设置项
     */
    private void editRadioButtonState(final String option, final String name) {
        // Runs the server call on a new thread and returns the outcome to the main side only
        // through handler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                ParseModel model = UserDataManager.getSettingData(context, option, name);
                Message msg = handler.obtainMessage();
                if (model != null) {
                    // Only the code "200" counts as acceptance; any other code or a null model
                    // becomes NET_ERROR with arg1 0 and shows the network-error toast.
                    if (model.getCode().equals("200")) {
                        // CURRENTSTATE is read here, after the server call, not when the thread
                        // started.
                        msg.what = CURRENTSTATE;
                        // "true" and "false" map to 1 and -1, and any other option is parsed as an
                        // integer, so "-1" gives -1 and "2" gives 2. A non-numeric option throws
                        // NumberFormatException on the worker thread, and then no message is sent.
                        if (option.equals("true")) {
                            msg.arg1 = 1;
                        } else if (option.equals("false")) {
                            msg.arg1 = -1;
                        } else {
                            msg.arg1 = Integer.valueOf(option);
                        }
                    } else {
                        msg.what = NET_ERROR;
                        msg.arg1 = 0;
                    }
                } else {
                    msg.what = NET_ERROR;
                    msg.arg1 = 0;
                }
                handler.sendMessage(msg);
            }
        }).start();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The caller always sees RESULT_OK once this screen stops.
        this.setResult(RESULT_OK);
    }
}
