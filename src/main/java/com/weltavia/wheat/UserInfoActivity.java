/*
 * Shows the signed-in user's profile and lets them edit it, change the avatar, clear the image
 * cache, check for an update, and log out. The base activity calls initView to build the screen,
 * initValues to fill the labels and start the first profile fetch, and initListeners to send every
 * row tap to onClick. Each network call runs on a fresh worker thread. The thread posts a Message
 * to handler, which runs on the main thread, dismisses the progress dialog, and updates the views
 * according to msg.what. The fields gender and birthday are set on the main thread before the edit
 * thread starts, and the edit thread and handler then read them. Nickname, phone, linker and email
 * are edited in child activities whose results come back through onActivityResult with request
 * codes 1 to 4.
 */
package com.weltavia.wheat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.albetia.hhbaseutils.HHImageUtils;
import com.albetia.utils.model.VersionModel;
import com.albetia.utils.tools.AppUtils;
import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.tools.FormatUtils;
import com.albetia.utils.tools.ScreenUtils;
import com.albetia.utils.tools.SystemUtils;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.tools.VersionUtils;
import com.albetia.utils.view.CircleImageView;
import com.weltavia.wheat.constant.ConstantParam;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.data.UserDataManager;
import com.weltavia.wheat.db.UserInfoManager;
import com.weltavia.wheat.model.CheckVersionModel;
import com.weltavia.wheat.model.ErrorModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.UserProfileModel;
import com.weltavia.wheat.model.UsersModel;
import com.weltavia.wheat.utils.ActivityUtils;
import com.weltavia.wheat.utils.ClearUtils;
import com.weltavia.wheat.utils.CodeCompareUtils;
import com.weltavia.wheat.utils.ImageLoaderUtils;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.view.SwipeBackImageActivity;
import com.weltavia.wheat.wheelview.TimePopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;

/**
 *
 * 个人资料
 *
 */
public class UserInfoActivity extends SwipeBackImageActivity implements View.OnClickListener {

    /**
     * Values of msg.what that the worker threads send and handler switches on; a worker and
     * handler must agree on each value.
     */
    private final int NET_ERROR = 0;
    private final int GET_ERROR = 1;
    private final int GET_USER_INFO = 2;
    private final int EDIT_SEX = 4;
    private final int EDIT_BIRTHDAY = 5;
    /**
     * Path of the compressed avatar file. It is empty until the avatar row is tapped, which builds
     * a new path before the picker opens; onImageSelectFinish later writes to it.
     */
    private String smallPath = "";
    private final int EDIT_IMG = 6;
    /**
     * Filled by the getUserInfo worker thread and read on the main thread only after the
     * GET_USER_INFO message arrives.
     */
    private UsersModel usersModel;
    /**
     * Stays null until a profile has loaded; showChooseSexDialog presets the radio buttons only
     * when it is non-null.
     */
    private UserProfileModel userProfileModel;
    private LinearLayout imageLayout;
    private CircleImageView headImageView;
    private TextView nickNameTextView;
    private TextView telTextView;
    private TextView lingKeTextView;
    private TextView sexTextView;
    private TextView birthdayTextView;
    private TextView bindEmailTextView;
    private TextView editLoginTextView;
    private TextView clearTextView;
    private TextView updateTextView;
    private final String TAG = UserInfoActivity.class.getName();

    /**
     * Holds the value last loaded or chosen; editSex sends it, and the EDIT_SEX branch of handler
     * reads it to pick the label.
     */
    private String gender = "1";// 性别，1为男，2为女

    /**
     * Holds a "yyyy-MM-dd" string from the time picker, which editBirthday sends and handler then
     * shows.
     */
    private String birthday = "";// 生日

    private Dialog sexDialog;
    private RadioGroup radioGroup;
    private RadioButton boyRadioButton;
    private RadioButton girlRadioButton;
    private TextView cancelTextView;
    private WordWheatApplication app;
    private TextView tv_ui_exchange_langugue;//中英语言转换

    /**
     * Caption views for each row; initValues sets their text from string resources.
     */
    private TextView tv_user_head;
    private TextView tv_nikename;
    private TextView tv_phone_number;
    private TextView tv_link;
    private TextView tv_sex;
    private TextView tv_birthday;
    private TextView tv_email;
    private TextView tv_cache;
    private TextView tv_new_version;
    private TextView tv_change_language;
    /**
     * Language preference read from stored user info; the value "1" makes the language row read 中文
     * and any other value makes it read English.
     */
    private String language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only signed-in users trigger the "user-center" call to AnswerDataManager.
        if (TryStartToast.isLogin(context)) {
            AnswerDataManager.doForWheat(UserInfoActivity.this, "user-center");
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // The profile layout is inflated and appended to the base activity's container, so the
        // inherited header stays above it.
        View view = View.inflate(context, R.layout.activity_user_info, null);
        imageLayout = (LinearLayout) getView(view, R.id.ll_user_info_image);
        headImageView = (CircleImageView) getView(view, R.id.img_ui_head_image);
        nickNameTextView = (TextView) getView(view, R.id.tv_ui_nick_name);
        telTextView = (TextView) getView(view, R.id.tv_ui_tel);
        lingKeTextView = (TextView) getView(view, R.id.tv_ui_ling_ke);
        sexTextView = (TextView) getView(view, R.id.tv_ui_sex);
        birthdayTextView = (TextView) getView(view, R.id.tv_ui_birthday);
        bindEmailTextView = (TextView) getView(view, R.id.tv_ui_bind_email);
        editLoginTextView = (TextView) getView(view, R.id.tv_ui_edit);
        clearTextView = (TextView) getView(view, R.id.tv_ui_clear);
        updateTextView = (TextView) getView(view, R.id.tv_ui_update);
        tv_ui_exchange_langugue = (TextView) getView(view, R.id.tv_ui_exchange_langugue);

        tv_user_head = (TextView) getView(view, R.id.tv_user_head);
        tv_nikename = (TextView) getView(view, R.id.tv_nikename);
        tv_phone_number = (TextView) getView(view, R.id.tv_phone_number);
        tv_link = (TextView) getView(view, R.id.tv_link);
        tv_sex = (TextView) getView(view, R.id.tv_sex);
        tv_birthday = (TextView) getView(view, R.id.tv_birthday);
        tv_email = (TextView) getView(view, R.id.tv_email);
        tv_cache = (TextView) getView(view, R.id.tv_cache);
        tv_new_version = (TextView) getView(view, R.id.tv_new_version);
        tv_change_language = (TextView) getView(view, R.id.tv_change_language);
        containerBaseLayout.addView(view);
    }

    @Override
    protected void initValues() {
        // Labels are set here rather than in the layout, so they follow the current string
        // resources.
        language = UserInfoUtils.getUserInfo(context, "language");
        titleBaseTextView.setText(R.string.user_info);

        tv_user_head.setText(R.string.head_image);
        tv_nikename.setText(R.string.nick_name);
        tv_phone_number.setText(R.string.tel);
        tv_link.setText(R.string.ling_ke);

        tv_sex.setText(R.string.sex);
        tv_birthday.setText(R.string.birthday);
        tv_email.setText(R.string.bind_email);
        tv_cache.setText(R.string.clear);
        tv_new_version.setText(R.string.update);
        tv_change_language.setText(R.string.switch_languge);
        editLoginTextView.setText(R.string.edit_login);

        if (language.equals("1")) {
            tv_ui_exchange_langugue.setText("中文");
        } else {
            tv_ui_exchange_langugue.setText("English");
        }

        // Hides the base header's extra button and restyles the header: white background, black
        // title and a black back arrow.
        moreBaseLayout.setVisibility(View.GONE);
        topHeaderLayout.setBackgroundColor(getResources().getColor(R.color.white));
        titleBaseTextView.setTextColor(getResources().getColor(R.color.black));
        backBaseTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back_black, 0, 0, 0);

        // Works out the size of the image cache directory and writes it into the clear row.
        ClearUtils.getInstance().getCacheSize(ConstantParam.IMAGE_SAVE_CACHE, clearTextView, context);
        // First load: its failures arrive with arg1 = 0, so handler replaces the page with an
        // error or empty state instead of showing a toast.
        getUserInfo();

    }

    @Override
    protected void initListeners() {
        imageLayout.setOnClickListener(this);
        nickNameTextView.setOnClickListener(this);
        telTextView.setOnClickListener(this);
        lingKeTextView.setOnClickListener(this);
        sexTextView.setOnClickListener(this);
        birthdayTextView.setOnClickListener(this);
        bindEmailTextView.setOnClickListener(this);
        editLoginTextView.setOnClickListener(this);
        clearTextView.setOnClickListener(this);
        updateTextView.setOnClickListener(this);
        tv_ui_exchange_langugue.setOnClickListener(this);
    }

    @Override
    protected void onImageSelectFinish(String imagePath, Intent data) {
        Log.i("wen","onImageSelectFinish==");
        // The picked file is compressed with 300 passed as both size limits and 70 as the last
        // argument, and the result is written to smallPath.
        int valus = 300;
        boolean flag = HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).compressImageFile(imagePath, valus,
                valus, smallPath, 70);
        Log.i("wen","flag=="+flag);

        // Uploads only when compression reports success; on failure nothing is uploaded and no
        // message is shown.
        if (flag) {
            editImage(smallPath);
        }
    }

    protected void onResume() {
        super.onResume();
        // Umeng session tracking; onResume and onPause must stay paired so each session is closed.
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onLoad() {
        // The base class's reload hook runs the same fetch as the first load, so failures again
        // replace the page.
        super.onLoad();
        getUserInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes match those used in onClick: 1 nickname, 2 phone, 3 linker, 4 email. A
        // view changes only on RESULT_OK, so a cancelled edit leaves the old text.
        String nick_name, tel, linkers, email;
        switch (requestCode) {
            case 1:// 昵称
                if (resultCode == Activity.RESULT_OK) {
                    nick_name = data.getStringExtra("nick_name");
                    nickNameTextView.setText(nick_name);
                }
                break;
            case 2:// 电话
                if (resultCode == Activity.RESULT_OK) {
                    tel = data.getStringExtra("tel");
                    telTextView.setText(tel);
                }
                break;
            case 3:// 领客
                if (resultCode == Activity.RESULT_OK) {
                    linkers = data.getStringExtra("linkers");
                    lingKeTextView.setText(linkers);
                }
                break;
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    email = data.getStringExtra("email");
                    bindEmailTextView.setText(email);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 保存资料
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The six visible values are saved under fixed keys, and onRestoreInstanceState reads the
        // same keys back; renaming a key on one side only would lose that value.
        outState.putString("name", nickNameTextView.getText().toString().trim());
        outState.putString("tel", telTextView.getText().toString().trim());
        outState.putString("linker", lingKeTextView.getText().toString().trim());
        outState.putString("sex", sexTextView.getText().toString().trim());
        outState.putString("birthday", birthdayTextView.getText().toString().trim());
        outState.putString("email", bindEmailTextView.getText().toString().trim());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        nickNameTextView.setText(savedInstanceState.getString("name"));
        telTextView.setText(savedInstanceState.getString("tel"));
        lingKeTextView.setText(savedInstanceState.getString("linker"));
        sexTextView.setText(savedInstanceState.getString("sex"));
        birthdayTextView.setText(savedInstanceState.getString("birthday"));
        bindEmailTextView.setText(savedInstanceState.getString("email"));
        super.onRestoreInstanceState(savedInstanceState);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Every message dismisses the progress dialog first. This includes the first-load
            // fetch, which never showed one.
            TipUtils.dismissProgressDialog();
            switch (msg.what) {
                case NET_ERROR:// 网络错误
                    // An arg1 of 0 marks the first load, which gets a full-page failure state; an
                    // arg1 of 1 marks an edit, which gets only a toast.
                    if (msg.arg1 == 0) {
                        onFirstLoadDataFailed(UserInfoActivity.this.getString(R.string.loadding_error_tip), R.mipmap.loadding_error);
                    } else {
                        TipUtils.showToast(context, R.string.net_error);
                    }
                    break;

                case GET_ERROR:// 业务逻辑错误
                    // The obj of a GET_ERROR message is the ErrorModel parsed from the server
                    // result.
                    ErrorModel model = (ErrorModel) msg.obj;

                    if (msg.arg1 == 0) {
                        onFirstLoadNoData(model.getMessage(), R.mipmap.loadding_no_data);
                    } else {
                        TipUtils.showToast(context, model.getMessage());
                    }
                    break;

                case GET_USER_INFO:// 获取个人资料
                    // Marks the page as loaded, caches the nickname in stored user info, and then
                    // fills the views from usersModel.
                    onFirstLoadSuccess();
                    UserInfoUtils.saveUserInfo(context, "nickname", usersModel.getNickname());
                    setValuByModel();
                    break;

                case EDIT_SEX:// 性别修改结果
                    TipUtils.showToast(context, getString(R.string.update_su));
                    // gender was set before editSex started, so the label shows the value the user
                    // just chose; any value other than "1" shows girl.
                    if (gender.equals("1")) {
                        sexTextView.setText(R.string.boy);
                    } else {
                        sexTextView.setText(R.string.girl);
                    }
                    break;

                case EDIT_BIRTHDAY:// 生日修改结果
                    TipUtils.showToast(context, getString(R.string.update_su));
                    birthdayTextView.setText(birthday);
                    break;
                case EDIT_IMG:
                    // A null obj means the upload response could not be parsed, so a network error
                    // is shown. Otherwise the server message is shown and the avatar is reloaded
                    // from the address returned in the response.
                    ErrorModel errorModel = (ErrorModel) msg.obj;
                    if (errorModel != null) {
                        TipUtils.showToast(context, errorModel.getMessage());
                        ImageLoaderUtils.getinstance(context).getImage(headImageView, errorModel.getAvatar(), null, 1);
                    } else {
                        TipUtils.showToast(context, R.string.net_error);
                    }
                default:
                    break;
            }
        }

        ;
    };

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_user_info_image:// 头像
                // Each pick gets file names based on the current time, so earlier files are not
                // overwritten; savePath is the base class field used by the camera and album flow.
                smallPath = ConstantParam.IMAGE_SAVE_CACHE + System.currentTimeMillis() + ".jpg";
                savePath = ConstantParam.IMAGE_SAVE_CACHE + System.currentTimeMillis() + ".jpg";
                showSelectPhotoWindowWithSwipeBack();
                break;
            case R.id.tv_ui_nick_name:// 昵称
                intent = new Intent(context, EditNickNameActivity.class);
                intent.putExtra("nick_name", nickNameTextView.getText().toString().trim());
                // A mark of 0 opens EditNickNameActivity for the nickname; the linker branch below
                // reuses the same activity with a mark of 1.
                intent.putExtra("mark", 0);
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_ui_tel:// 电话
                intent = new Intent(context, EditTelActivity.class);
                startActivityForResult(intent, 2);
                break;
            case R.id.tv_ui_ling_ke:
                // The linker can be set only while it is empty; once it has a value, tapping the
                // row does nothing.
                if (TextUtils.isEmpty(lingKeTextView.getText().toString().trim())) {// 领客
                    intent = new Intent(context, EditNickNameActivity.class);
                    intent.putExtra("mark", 1);
                    startActivityForResult(intent, 3);
                }
                break;
            case R.id.tv_ui_sex:// 性别
                showChooseSexDialog();
                break;
            case R.id.tv_ui_birthday:// 生日
                showSelectTimeWindow(birthdayTextView);
                break;
            case R.id.tv_ui_bind_email:// 绑定有效邮箱
                intent = new Intent(context, BindEmailActivity.class);
                startActivityForResult(intent, 4);
                break;
            case R.id.tv_ui_clear:
                // Deletes the image cache and refreshes the size shown in the clear row.
                ClearUtils.getInstance().clear(ConstantParam.IMAGE_SAVE_CACHE, clearTextView, context);
                break;
            case R.id.tv_ui_update:
                // VersionUtils drives the update check and download, with the package file path
                // under BASE_CACHR_DIR; this subclass only supplies the latest version's details.
                new VersionUtils(context, ConstantParam.BASE_CACHR_DIR + ".apk", true) {

                    @Override
                    public VersionModel getNewVersionInfo() {
                        // Sends the installed version code of the package as a string, together
                        // with the stored user id.
                        String versionCode = AppUtils.getVerCode(context, "com.weltavia.wheat") + "";
                        ParseModel checkUpdate = UserDataManager.checkUpdate(
                                UserInfoUtils.getUserInfo(context, "id"), versionCode);
                        CheckVersionModel versionModel = null;
                        if (checkUpdate != null) {
                            versionModel = ModelUtil.getModel(CheckVersionModel.class, checkUpdate.getResult(), false);
                        }
                        // When the request or the parsing fails, an empty VersionModel is returned
                        // rather than null.
                        VersionModel model = new VersionModel();
                        if (versionModel != null) {
                            model.setAddress(versionModel.getUpdate_url());
                            model.setEditionNum(versionModel.getApp_version());
                            model.setUpdateContent(versionModel.getUpdate_content());
                        }
                        return model;
                    }
                }.getNewVersion();
                break;
            case R.id.tv_ui_exchange_langugue:
                // Tells the user that switching is not supported, yet stores language "1", so the
                // next initValues shows 中文 on this row.
                Toast.makeText(context,R.string.user_info_not_support_switch_lang,Toast.LENGTH_LONG).show();
                UserInfoUtils.saveUserInfo(context,"language","1");
                break;
            case R.id.tv_ui_edit:
                // Logout clears the stored category and token and resets stored user info. It then
                // empties the tracked activity list and starts MainActivity with CLEAR_TASK and
                // NEW_TASK, so the old back stack is replaced.
                UserInfoUtils.saveUserInfo(context, "cat_id", "");
                UserInfoUtils.saveUserInfo(context, "cat_name", "");
                //清除token
                UserInfoUtils.saveUserInfo(context, "token", "");

                // 清空用户信息表
                UserInfoUtils.resetUserInfo(context);
                // 清除所有已打开的界面
                ActivityUtils.getInstance().getAliveActivity().clear();
                Intent intent2 = new Intent(context, MainActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
                break;
            default:
                break;
        }

    }

    /** 获取用户信息 */
    private void getUserInfo() {
        // Reads id and token from stored user info and requests the profile. Code "200" parses a
        // UsersModel; a code that CodeCompareUtils counts as above zero parses an ErrorModel as
        // GET_ERROR; any other code, or a null response, becomes NET_ERROR.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String user_id = UserInfoUtils.getUserInfo(context, "id");
                new UserInfoManager(context);
                String token = UserInfoUtils.getUserInfo(context, "token");
                ParseModel parseModel = UserDataManager.users(user_id, token);
                Message msg = handler.obtainMessage();
                if (parseModel != null) {
                    if (parseModel.getCode().equals("200")) {
                        usersModel = ModelUtil.getModel(UsersModel.class, parseModel.getResult(), false);
                        msg.what = GET_USER_INFO;
                    } else if (CodeCompareUtils.isMoreThanZero(parseModel.getCode())) {
                        ErrorModel errorModel = ModelUtil.getModel(ErrorModel.class, parseModel.getResult(), false);
                        msg.what = GET_ERROR;
                        msg.obj = errorModel;
                    } else {
                        msg.what = NET_ERROR;
                    }
                } else
                    msg.what = NET_ERROR;
                // Always 0 here, so handler treats every outcome of this fetch as a first load.
                msg.arg1 = 0;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /** 修改性别 */
    private void editSex() {
        // The progress dialog is shown on the main thread before the worker starts, and handler
        // dismisses it whatever the outcome.
        TipUtils.showProgressDialog(context, R.string.editing);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String user_id = UserInfoUtils.getUserInfo(context, "id");
                String token = UserInfoUtils.getUserInfo(context, "token");
                ParseModel parseModel = UserDataManager.editSexWithInteger(user_id, gender, token);
                Message msg = handler.obtainMessage();
                if (parseModel != null) {
                    if (parseModel.getCode().equals("200")) {
                        msg.what = EDIT_SEX;
                    } else if (CodeCompareUtils.isMoreThanZero(parseModel.getCode())) {
                        ErrorModel errorModel = ModelUtil.getModel(ErrorModel.class, parseModel.getResult(), false);
                        msg.what = GET_ERROR;
                        msg.obj = errorModel;
                        // All failure paths of an edit set arg1 to 1, so handler shows a toast and
                        // keeps the page.
                        msg.arg1 = 1;
                    } else {
                        msg.what = NET_ERROR;
                        msg.arg1 = 1;
                    }
                } else {
                    msg.what = NET_ERROR;
                    msg.arg1 = 1;
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    /** 修改生日 */
    private void editBirthday() {
        // Follows the same flow as editSex, except that it sends the birthday field set by the
        // time picker.
        TipUtils.showProgressDialog(context, R.string.editing);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String user_id = UserInfoUtils.getUserInfo(context, "id");
                String token = UserInfoUtils.getUserInfo(context, "token");
                ParseModel parseModel = UserDataManager.editBirthday(user_id, birthday, token);
                Message msg = handler.obtainMessage();
                if (parseModel != null) {
                    if (parseModel.getCode().equals("200")) {
                        msg.what = EDIT_BIRTHDAY;
                    } else if (CodeCompareUtils.isMoreThanZero(parseModel.getCode())) {
                        ErrorModel errorModel = ModelUtil.getModel(ErrorModel.class, parseModel.getResult(), false);
                        msg.what = GET_ERROR;
                        msg.obj = errorModel;
                        msg.arg1 = 1;
                    } else {
                        msg.what = NET_ERROR;
                        msg.arg1 = 1;
                    }
                } else {
                    msg.what = NET_ERROR;
                    msg.arg1 = 1;
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    /** 上传头像 */
    private void editImage(final String path) {
        // The upload returns a raw string that is parsed into an ErrorModel whatever the outcome.
        // No code is checked here; handler decides only by whether the model is null.
        TipUtils.showProgressDialog(context, R.string.editing);
        new Thread(new Runnable() {

            @Override
            public void run() {
                String user_id = UserInfoUtils.getUserInfo(context, "id");
                String token = UserInfoUtils.getUserInfo(context, "token");
                String result = UserDataManager.uploadHeadImage(user_id, path, token);
                ErrorModel error = ModelUtil.getModel(ErrorModel.class, result, false);
                Message msg = handler.obtainMessage();
                msg.what = EDIT_IMG;
                msg.obj = error;
                handler.sendMessage(msg);
            }
        }).start();

    }

    /** 显示性别选择框 */
    private void showChooseSexDialog() {
        // The dialog is built once and reused; the click listeners below are attached again on
        // each show and replace the previous ones.
        if (sexDialog == null) {
            sexDialog = new Dialog(context, R.style.albetia_dialog);
            View view = View.inflate(context, R.layout.dialog_choose_sex, null);
            radioGroup = (RadioGroup) getView(view, R.id.rg_cs_radiogroup);
            boyRadioButton = (RadioButton) getView(view, R.id.rb_cs_boy);
            girlRadioButton = (RadioButton) getView(view, R.id.rb_cs_girl);
            cancelTextView = (TextView) getView(view, R.id.tv_cs_cancel);
            sexDialog.setContentView(view);
            // Not cancelable, so only a choice or the cancel row closes it.
            sexDialog.setCancelable(false);
            WindowManager.LayoutParams attributes = sexDialog.getWindow().getAttributes();
            // 设置dialog的宽度
            attributes.width = ScreenUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 30);
            sexDialog.getWindow().setAttributes(attributes);
        }
        sexDialog.show();
        // The radio buttons are preset from gender only after a profile has loaded; before that
        // they keep whatever state they last had.
        if (userProfileModel != null) {
            if (gender.equals("1")) {
                boyRadioButton.setChecked(true);
                girlRadioButton.setChecked(false);
            } else {
                girlRadioButton.setChecked(true);
                boyRadioButton.setChecked(false);
            }
        }

        // A tap sets gender and sends the edit right away, with no confirmation step; tapping the
        // option that is already checked sends it again.
        boyRadioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gender = "1";
                sexDialog.cancel();
                editSex();
            }
        });
        girlRadioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gender = "2";
                sexDialog.cancel();
                editSex();

            }
        });

        cancelTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sexDialog.cancel();
            }
        });
    }

    /** 显示时间选择框 */
    private void showSelectTimeWindow(final TextView textView) {
        // A new popup is built on each tap. If the current year is Y, years Y-100 through Y can be
        // picked.
        TimePopupWindow pwTime = new TimePopupWindow(context, TimePopupWindow.Type.YEAR_MONTH_DAY);
        pwTime.setRange(Calendar.getInstance().get(Calendar.YEAR) - 100, Calendar.getInstance().get(Calendar.YEAR));
        // 时间选择后回调
        pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                // The date is formatted and stored in birthday before editBirthday starts, because
                // both the worker and handler read that field.
                String time = FormatUtils.getFormatDateString("yyyy-MM-dd", date);
                birthday = time;
                editBirthday();
            }
        });
        // The picker opens at today's date, not at the saved birthday.
        pwTime.showAtLocation(parentBaseLayout, Gravity.BOTTOM, 0, 0, new Date());
    }

    /**
     * 获取照片选择框
     */
    private void showSelectPhotoWindowWithSwipeBack() {
        PopupWindow window = new PopupWindow(context);
        // The popup's style, layout and view ids are looked up by name at runtime instead of
        // through R constants.
        int anim_id = SystemUtils.getResourceID(context, "window_select_photo_amin", "style");
        int contentView_id = SystemUtils.getResourceID(context, "window_select_photo", "layout");
        int camera_id = SystemUtils.getResourceID(context, "tv_window_camera", "id");
        int photo_id = SystemUtils.getResourceID(context, "tv_window_album", "id");
        int cancel_id = SystemUtils.getResourceID(context, "tv_window_cancel", "id");

        View view = View.inflate(context, contentView_id, null);
        TextView cameraWindowTextView = (TextView) view.findViewById(camera_id);
        TextView photoWindowTextView = (TextView) view.findViewById(photo_id);
        TextView cancelWindowTextView = (TextView) view.findViewById(cancel_id);
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setOutsideTouchable(true);
        window.setContentView(view);
        // A background drawable is set so that setOutsideTouchable dismisses the popup on outside
        // touches on older Android versions.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAnimationStyle(anim_id);

        cameraWindowTextView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Capture is handled by the base class, which later delivers the chosen file to
                // onImageSelectFinish.
                getImageFromCamera();
            }
        });
        photoWindowTextView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getImageFromAlbum(true, 1);
            }
        });
        cancelWindowTextView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                window.dismiss();
            }

        });
        window.showAtLocation(parentBaseLayout, Gravity.BOTTOM, 0, 0);
    }

    /** 获取用户信息后，给各个字段赋值 */
    private void setValuByModel() {

        // Fills the views from usersModel on the main thread, once handler has received
        // GET_USER_INFO.
        nickNameTextView.setText(usersModel.getNickname());// 用户名
        // A phone value equal to the text "null" is skipped, so the row keeps its previous text
        // instead of showing that word.
        if (!usersModel.getPhone().equals("null"))
            telTextView.setText(usersModel.getPhone());// 电话
        lingKeTextView.setText(usersModel.getLinker());// 领客
        bindEmailTextView.setText(usersModel.getEmail());
        userProfileModel = usersModel.getProfile();
        if (userProfileModel != null) {

            // The gender from the profile overwrites the field, so later dialogs and edits start
            // from the server value.
            gender = userProfileModel.getGender();// 性别
            if (gender.equals("1")) {// 性别
                sexTextView.setText(R.string.boy);
            } else {
                sexTextView.setText(R.string.girl);
            }
            // A year of "0" means no birthday, and the row is left alone. Otherwise the three
            // parts are joined as given, so year 1990, month 5 and day 3 show as "1990-5-3".
            if (!userProfileModel.getBirthday_year().equals("0"))
                birthdayTextView.setText(userProfileModel.getBirthday_year() + "-" + userProfileModel.getBirthday_month() + "-"
                        + userProfileModel.getBirthday_day());// 生日
        }
        loadImage();
    }

    /** 加载图像 */
    private void loadImage() {
        // The avatar address is cached under head_img in stored user info before it is loaded into
        // the round head view.
        String avatar = usersModel.getAvatar();
        UserInfoUtils.saveUserInfo(context, "head_img", avatar);
        ImageLoaderUtils.getinstance(context).getImage(headImageView, avatar, null, 1);
    }

}
