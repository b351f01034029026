/*
 * Shows the logged-in user's profile (avatar, nickname, phone, linker, gender, birthday, email)
 * from the cached login data and lets the user change it, or shows login and register entries when
 * nobody is logged in. Nickname, phone, linker and email are edited in child activities, and their
 * results come back through onActivityResult, which writes them to the views and to the
 * UserInfoUtils cache. Gender, birthday and avatar are sent to the server on worker threads that
 * post a Message to the shared handler, which updates the views and cache on the main thread. The
 * unread message badge comes from AnswerFragment's static model or from an AsyncTask fetch, and a
 * receiver registered in initValues and unregistered in onDestroy redraws it.
 */
package com.weltavia.wheat.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.albetia.utils.tools.ActivityUtils;
import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.tools.FormatUtils;
import com.albetia.utils.tools.ScreenUtils;
import com.albetia.utils.tools.SystemUtils;
import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.view.CircleImageView;
import com.weltavia.wheat.R;
import com.weltavia.wheat.app.WordWheatApplication;
import com.weltavia.wheat.barcode.qrcode.ScanQRCodeActivity;
import com.weltavia.wheat.base.SwipeBackImageActivity;
import com.weltavia.wheat.constant.ConstantParam;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.data.UserDataManager;
import com.weltavia.wheat.fragment.AnswerFragment;
import com.weltavia.wheat.model.ErrorModel;
import com.weltavia.wheat.model.LoginModel;
import com.weltavia.wheat.model.MessageCountModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.utils.CodeCompareUtils;
import com.weltavia.wheat.utils.ImageFactory;
import com.weltavia.wheat.utils.ImageLoaderUtils;
import com.weltavia.wheat.utils.PermissionsUtil;
import com.weltavia.wheat.utils.ToastUtils;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.view.wheelview.TimePopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One onClick switch on view id serves every tappable row, plus the sign, scanner and logout views
 * wired up in initView.
 */
public class UserInfoActivity extends SwipeBackImageActivity implements View.OnClickListener {

	private CircleImageView headImageView;
	private TextView nickNameTextView;
	private TextView telTextView;
	private TextView lingKeTextView;
	private TextView sexTextView;
	private TextView bindEmailTextView;
	private TextView birthdayTextView;
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	private final int REQUEST_EDIT_NICK_NAME = 1;
	private final int REQUEST_EDIT_TEL = 2;
	private final int REQUEST_EDIT_LINKER = 3;
	private final int REQUEST_EDIT_EMAIL = 4;
	/**
	 * Message.what codes read by the handler, together with EDIT_IMG. They are a separate number
	 * space from the request codes, so EDIT_SEX and REQUEST_EDIT_EMAIL both being 4 never meet.
	 */
	private final int NET_ERROR = 0;
	private final int GET_ERROR = 1;
	private final int EDIT_SEX = 4;
	private final int EDIT_BIRTHDAY = 5;
	private TextView tv_user_head;
	private TextView tv_nikename;
	private TextView tv_phone_number;
	private TextView tv_link;
	private TextView tv_sex;
	private TextView tv_birthday;
	private TextView tv_email;
	private TextView tv_login;
	private TextView tv_regist;
	private RelativeLayout noLoginllView;
	private LinearLayout loginllView;
	/**
	 * Output file for the compressed avatar. A new timestamped name in the image cache folder is
	 * set on each avatar tap, and onImageSelectFinish reads it.
	 */
	private String smallPath = "";
	private final int EDIT_IMG = 6;
	private final String TAG = UserInfoActivity.class.getName();
	private LinearLayout ll_comments;
	private PopupWindow head_popupWindow;
	private RadioGroup radioGroup;
	private RadioButton boyRadioButton;
	private RadioButton girlRadioButton;
	private TextView cancelTextView;
	private Dialog sexDialog;
	/**
	 * Gender code as stored and sent: "1" shows as boy and any other value as girl. setValuByModel
	 * loads it from the cache, and the sex dialog's buttons overwrite it just before editSex reads
	 * it on the worker thread.
	 */
	private String gender = "1";

	/**
	 * 出生日期字符串
	 */
	private String birthday = "";
	private WordWheatApplication app;

	private LinearLayout ll_message;
	/**
	 * Birthday picker, created anew on every showSelectTimeWindow call.
	 */
	TimePopupWindow window;
	private TextView newMessageCountTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(TryStartToast.isLogin(context))
			AnswerDataManager.doForWheat(this,"user-center");
	}

	@Override
	protected void initView() {
		super.initView();
		// The inflated profile layout goes into the base class's containerBaseLayout, so every
		// getView lookup below searches this one view tree.
		View contentView = View.inflate(context, R.layout.activity_user_info, null);
		headImageView = getView(contentView, R.id.header_view);
		nickNameTextView = getView(contentView, R.id.tv_ui_nick_name);
		telTextView = getView(contentView, R.id.tv_ui_tel);
		lingKeTextView = getView(contentView, R.id.tv_ui_ling_ke);
		sexTextView = getView(contentView, R.id.tv_ui_sex);
		birthdayTextView = getView(contentView, R.id.tv_ui_birthday);
		bindEmailTextView = getView(contentView, R.id.tv_ui_bind_email);

		tv_user_head = getView(contentView, R.id.name_tv);
		tv_nikename = getView(contentView, R.id.tv_nikename);
		tv_phone_number = getView(contentView, R.id.tv_phone_number);
		tv_link = getView(contentView, R.id.tv_link);
		tv_sex = getView(contentView, R.id.tv_sex);
		View ll_sign = getView(contentView,R.id.ll_sign);
		ll_sign.setOnClickListener(this);
		tv_birthday = getView(contentView, R.id.tv_birthday);
		tv_email = getView(contentView, R.id.tv_email);
		loginllView = getView(contentView, R.id.login_ll);
		noLoginllView = getView(contentView, R.id.no_login_ll);
		tv_regist = getView(contentView, R.id.regist);
		tv_login = getView(contentView, R.id.login);
		ll_message = getView(contentView, R.id.ll_info_message);

		ll_comments = getView(contentView, R.id.ll_mycomments);
		newMessageCountTv = getView(contentView,R.id.tv_info_message1);
		View loginout = getView(contentView,R.id.login_out);
		scannerView =  getView(contentView,R.id.scanner);
		scannerView.setOnClickListener(this);
		loginout.setOnClickListener(this);

		containerBaseLayout.addView(contentView);

        // For a logged-in user, the "head image" label is shown and the avatar is loaded from the
        // cached URL. Otherwise the label is made INVISIBLE, keeping its space, and the avatar is
        // centered.
        if (UserInfoUtils.isLogin(this)) {
			tv_user_head.setVisibility(View.VISIBLE);
			String userImage = UserInfoUtils.getUserImage(this);
			ImageLoaderUtils.getinstance(UserInfoActivity.this).getImage(headImageView, userImage, null, 1);
		} else {
			tv_user_head.setVisibility(View.INVISIBLE);
			((RelativeLayout.LayoutParams) headImageView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
		}
	}
	private String language;
	View scannerView;
	@Override
	protected void initValues() {
		language = UserInfoUtils.getUserInfo(context,"language");
		titleBaseTextView.setText(R.string.main_bottom_userinfo);
		tv_user_head.setText(R.string.head_image);
		tv_nikename.setText(R.string.nick_name);
		tv_phone_number.setText(R.string.tel);
		tv_link.setText(R.string.ling_ke);
		tv_sex.setText(R.string.sex);
		tv_birthday.setText(R.string.birthday);
		tv_email.setText(R.string.bind_email);
		if(!TextUtils.isEmpty(language)){
		}

		// initValues can run again, for example after a reload, so old views in the title bar's
		// more area are removed first. Without this, createLogout would stack a second entry.
		if (moreBaseLayout.getChildCount() > 0) {
			moreBaseLayout.removeAllViews();
		}

		createLogout();


		// With no login there is nothing to fetch, so the loading state is ended at once and the
		// login/register block replaces the profile block.
		if (!UserInfoUtils.isLogin(this)){
			onFirstLoadSuccess();
			loginllView.setVisibility(View.GONE);
			noLoginllView.setVisibility(View.VISIBLE);
		}else {
			loginllView.setVisibility(View.VISIBLE);
			noLoginllView.setVisibility(View.GONE);
			getUserInfo();
			 // Reuses the count that AnswerFragment already loaded. Only when that is null is the
			 // badge hidden and a fresh count fetched in the background.
			 messageCountModel = AnswerFragment.messageCountModel;
			if(messageCountModel!=null){
				String message ="" + messageCountModel.getTotal();
				newMessageCountTv.setText(message);
				newMessageCountTv.setVisibility(View.VISIBLE);
			}else {
				newMessageCountTv.setVisibility(View.GONE);
				getMessageCount();
			}


		}

		// Must stay paired with unregisterReceiver in onDestroy.
		initNoticeBroadReceiver();

	}

	/**
	 * Puts the userinfo_logout view in the title bar's more area. Tapping it opens
	 * SettingActivity, using the same animation for enter and exit.
	 */
	private void createLogout() {
		View moreLayout = View.inflate(context,R.layout.userinfo_logout,null);
		moreBaseLayout.addView(moreLayout);
		moreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context,SettingActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.base_window_in_right,R.anim.base_window_in_right);
			}
		});
	}

	@Override
	protected void initListeners() {
		headImageView.setOnClickListener(this);
		nickNameTextView.setOnClickListener(this);
		telTextView.setOnClickListener(this);
		lingKeTextView.setOnClickListener(this);
		sexTextView.setOnClickListener(this);
		birthdayTextView.setOnClickListener(this);
		bindEmailTextView.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		ll_comments.setOnClickListener(this);

		ll_message.setOnClickListener(this);
	}

	@Override
	protected void onImageSelectFinish(String path, Intent data) {
		Log.i("wen", "onImageSelectFinish==");

		boolean compressSuccess = false;
		try {
			// Writes a compressed copy of the selected image to smallPath. If an IOException
			// occurs, compressSuccess stays false and nothing is uploaded.
			ImageFactory.compressAndGenImage(path, smallPath, 300, false);
			compressSuccess = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i("wen", "flag==" + compressSuccess);
		if (compressSuccess) {
			// Tells whoever started this screen that the profile changed, then starts the avatar
			// upload with the compressed file.
			setResult(RESULT_OK);
			editImage(smallPath);
		}
	}

	/**
	 * 当回到主页面时刷新显示留言数量
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The badge is shown only for a positive total. A null model or a total of 0 clears the
		// text and hides it.
		if (messageCountModel != null && messageCountModel.getTotal() > 0) {
			String messageCount = "" + messageCountModel.getTotal();
			newMessageCountTv.setText(messageCount);
			newMessageCountTv.setVisibility(View.VISIBLE);
		} else {
			newMessageCountTv.setText("");
			newMessageCountTv.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onLoad() {
		super.onLoad();
		// A reload just redraws from the cached login data; see getUserInfo.
		getUserInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each case acts only on RESULT_OK, so a cancelled editor leaves both the view and the
		// cache unchanged. Each one reads its own extra key from the returned Intent.
		switch (requestCode) {
		case REQUEST_EDIT_NICK_NAME:
			if (resultCode == RESULT_OK) {
				String nickName = data.getStringExtra("nick_name");
				nickNameTextView.setText(nickName);

				// The nickname also serves as the screen title, matching setValuByModel.
				titleBaseTextView.setText(nickName);
				UserInfoUtils.updateUserNickName(context, nickName);
			}
			break;
		case REQUEST_EDIT_TEL:
			if (resultCode == RESULT_OK) {
				// Both the number and its area code are cached, but only the number is displayed.
				String phoneNumber = data.getStringExtra("EXTRA_DATA_PHONE");
				String areaCode = data.getStringExtra("EXTRA_DATA_PHONE_CODE");
				telTextView.setText(phoneNumber);
				UserInfoUtils.updateUserPhone(context, phoneNumber);
				UserInfoUtils.updateUserPhoneCode(context,areaCode);
			}
			break;
		case REQUEST_EDIT_LINKER:
			if (resultCode == RESULT_OK) {
				String linkers = data.getStringExtra("linkers");
				lingKeTextView.setText(linkers);
				UserInfoUtils.updateUserLinker(context, linkers);

			}
			break;
		case REQUEST_EDIT_EMAIL:
			if (resultCode == RESULT_OK) {
				String email = data.getStringExtra("email");
				bindEmailTextView.setText(email);
				UserInfoUtils.updateUserEmail(context, email);

			}
			break;
		default:
			break;
		}
	}

	/**
	 * 保存屏幕旋转时的信息
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the trimmed texts of the six editable fields under fixed keys so
		// onRestoreInstanceState can put them back after rotation.
		outState.putString("name", nickNameTextView.getText().toString().trim());
		outState.putString("tel", telTextView.getText().toString().trim());
		outState.putString("linker", lingKeTextView.getText().toString().trim());
		outState.putString("sex", sexTextView.getText().toString().trim());
		outState.putString("birthday", birthdayTextView.getText().toString().trim());
		outState.putString("email", bindEmailTextView.getText().toString().trim());
		super.onSaveInstanceState(outState);
	}

	/**
	 * 恢复屏幕旋转时的数据
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Keys must match those written in onSaveInstanceState. A missing key gives null, which
		// setText shows as empty.
		nickNameTextView.setText(savedInstanceState.getString("name"));
		telTextView.setText(savedInstanceState.getString("tel"));
		lingKeTextView.setText(savedInstanceState.getString("linker"));
		sexTextView.setText(savedInstanceState.getString("sex"));
		birthdayTextView.setText(savedInstanceState.getString("birthday"));
		bindEmailTextView.setText(savedInstanceState.getString("email"));
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.regist:
			Intent registIntent = new Intent(UserInfoActivity.this,RegisterActivity.class);
			startActivity(registIntent);
			break;
		case R.id.login:
			Intent loginIntent = new Intent(UserInfoActivity.this,LoginActivity.class);
			startActivity(loginIntent);
			break;
		case R.id.header_view:
			if (UserInfoUtils.isLogin(this)) {
				// Only logged-in users can change the avatar. Each attempt gets fresh cache file
				// names: smallPath for the compressed copy, and the inherited savePath.
				smallPath = ConstantParam.IMAGE_SAVE_CACHE + System.currentTimeMillis() + ".jpg";
				// 定义大图的保存临时目录
				savePath = ConstantParam.IMAGE_SAVE_CACHE+System.currentTimeMillis()+".jpg";
				showSelectPhotoWindowWithSwipeBack();
			}
			break;
			//我的签到界面
		case R.id.ll_sign:
			Intent signIntent = new Intent(UserInfoActivity.this, SignActivity.class);
			startActivity(signIntent);
			break;
			//点击这里我要扫描按钮
		case R.id.scanner:
			Intent i = new Intent(context, ScanQRCodeActivity.class);
			startActivity(i);
			break;

		case R.id.ll_mycomments:
			// 打开评论列表
			Intent myCommentsIntent = new Intent(UserInfoActivity.this,MyCommentsActivity.class);
			startActivity(myCommentsIntent);
			break;

		case R.id.ll_info_message:
			//打开消息列表
			Intent messageIntent = new Intent(UserInfoActivity.this,MyNoticeActivity.class);
			// Passes the current count model to the notice list. It may be null if no count has
			// loaded yet.
			messageIntent.putExtra("message",messageCountModel);
			startActivity(messageIntent);
			break;

		case R.id.tv_ui_nick_name:
			Intent intent = new Intent(context, EditNickNameActivity.class);
			intent.putExtra("nick_name", nickNameTextView.getText().toString().trim());
			// mark 0 opens EditNickNameActivity in nickname mode. The linker case below reuses the
			// same activity with mark 1.
			intent.putExtra("mark", 0);
			startActivityForResult(intent, REQUEST_EDIT_NICK_NAME);
			break;
		case R.id.tv_ui_tel:
			intent = new Intent(context, EditTelActivity.class);
			startActivityForResult(intent, REQUEST_EDIT_TEL);
			break;
		case R.id.tv_ui_ling_ke:
			// The linker can only be set while the field is empty. Once it has a value, tapping
			// does nothing.
			if (TextUtils.isEmpty(lingKeTextView.getText().toString().trim())) {
				intent = new Intent(context, EditNickNameActivity.class);
				intent.putExtra("mark", 1);
				startActivityForResult(intent, REQUEST_EDIT_LINKER);
			}

			break;
		case R.id.tv_ui_sex:
			showChooseSexDialog();
			break;
		case R.id.tv_ui_birthday:
			showSelectTimeWindow(birthdayTextView);
			break;
		case R.id.tv_ui_bind_email:
			intent = new Intent(context, BindEmailActivity.class);
			startActivityForResult(intent, REQUEST_EDIT_EMAIL);
			break;
		case R.id.login_out:
			loginOut();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns "chinese" when the configured locale's country is CN and "english" otherwise, the
	 * same strings that switchLuag checks.
	 */
	private String getCurrentLuag() {
		Resources resources = getResources();
		String luag = "CN".equals(resources.getConfiguration().locale.getCountry()) ? "chinese" : "english";

		return luag;

	}

	/** 切换语言 */
	private void switchLuag(String luag) {
		// Applies Locale.CHINA or Locale.ENGLISH and stores language "2" or "1" to match. It flags
		// the switch, finishes every other alive activity and then this one, and restarts
		// MainActivity so that new screens are built with the new locale.
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		if ("chinese".equals(luag)) {
			config.locale = Locale.CHINA;
			UserInfoUtils.saveUserInfo(this,"language","2");
		} else {
			config.locale = Locale.ENGLISH;
			UserInfoUtils.saveUserInfo(this,"language","1");
		}
		UserInfoUtils.updateLocalSwitchLangInfo(context,"1");

		resources.updateConfiguration(config, dm);

		// Skips this instance inside the loop, because it is finished separately just before
		// MainActivity starts.
		List<Activity> listAll = ActivityUtils.getInstance().getAliveActivity();
		for (int i =0;i<listAll.size();i++){
			Activity activity = listAll.get(i);
			if (activity != UserInfoActivity.this ){
				activity.finish();
			}
		}
		finish();
		Intent intent = new Intent(this,MainActivity.class);
		startActivity(intent);
	}

	/**
	 * 获取用户基本信息
	 */
	private void getUserInfo() {
		// No network call is made here: the screen is filled entirely from the cached LoginModel.
		onFirstLoadSuccess();
		setValuByModel();
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. The progress
	 * dialog is dismissed first for every message. For error codes, arg1 0 means a first-load
	 * failure shown full-screen, and any other value means a toast; the edit threads always set 1.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			TipUtils.dismissProgressDialog();
			switch (msg.what) {
			case NET_ERROR:
				if (msg.arg1 == 0) {
					onFirstLoadDataFailed(getString(R.string.loadding_error_tip), R.mipmap.loadding_error);
				} else {
					TipUtils.showToast(context, R.string.net_error);
				}
				break;
			case GET_ERROR:
				// Senders only use GET_ERROR when the ErrorModel parsed, so obj is non-null here.
				ErrorModel errorModel = (ErrorModel) msg.obj;
				if (msg.arg1 == 0) {
					onFirstLoadNoData(errorModel.getMessage(), R.mipmap.loadding_no_data);
				} else {
					TipUtils.showToast(context, errorModel.getMessage());
				}
				break;
			case EDIT_SEX:
				TipUtils.showToast(context, getString(R.string.update_su));
				// Reads the gender field as it is when the message arrives; editSex submitted that
				// same value.
				if (gender.equals("1")) {
					sexTextView.setText(R.string.boy);
				} else {
					sexTextView.setText(R.string.girl);
				}
				UserInfoUtils.updateUserGender(context,gender);
				break;

			case EDIT_BIRTHDAY:
				TipUtils.showToast(context, getString(R.string.update_su));
				birthdayTextView.setText(birthday);
				UserInfoUtils.updateUserBirthday(context,birthday);
				break;

			case EDIT_IMG:
				ErrorModel model =  (ErrorModel) msg.obj;
				// A null model means the upload response did not parse into an ErrorModel. On
				// success, the avatar URL from the response is both displayed and cached, and the
				// photo popup is closed.
				if (model != null){
					if (head_popupWindow != null)
					head_popupWindow.dismiss();
					ImageLoaderUtils.getinstance(context).getImage(headImageView, model.getAvatar(), null, 1);
					UserInfoUtils.updateUserImage(context, model.getAvatar());

				}else {
					TipUtils.showToast(context, R.string.net_error);
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 提交修改性别的信息
	 */
	private void editSex() {
		// Shows a progress dialog, then submits gender off the main thread. Code "200" leads to
		// EDIT_SEX. Another code that CodeCompareUtils.isMoreThanZero accepts leads to GET_ERROR
		// with the parsed ErrorModel, or to NET_ERROR if that did not parse. Any other code, or a
		// null response, leads to NET_ERROR.
		TipUtils.showProgressDialog(context, R.string.editing);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String id = UserInfoUtils.getUserID(context);
				String token = UserInfoUtils.getUserToken(context);
				ParseModel parseModel = UserDataManager.editSexWithInteger(id, gender, token);
				// obtainMessage ties the message to this handler, so sendMessage delivers it on
				// the main thread.
				Message msg = handler.obtainMessage();
				if (parseModel != null) {
					if (parseModel.getCode().equals("200")) {
						msg.what = EDIT_SEX;
					} else if (CodeCompareUtils.isMoreThanZero(parseModel.getCode())) {
						ErrorModel errorModel = ModelUtil.getModel(ErrorModel.class, parseModel.getResult(), false);
						msg.what = errorModel != null ? GET_ERROR : NET_ERROR;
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

	/**
	 * 提交修改生日的信息
	 */
	private void editBirthday() {
		// Same outcome mapping as editSex, but it sends the birthday field that the picker set
		// just before.
		TipUtils.showProgressDialog(context, R.string.editing);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String id = UserInfoUtils.getUserID(context);
				String token = UserInfoUtils.getUserToken(context);
				ParseModel parseModel = UserDataManager.editBirthday(id, birthday, token);
				Message msg = handler.obtainMessage();
				if (parseModel != null) {
					if (parseModel.getCode().equals("200")) {
						msg.what = EDIT_BIRTHDAY;
					} else if (CodeCompareUtils.isMoreThanZero(parseModel.getCode())) {
						ErrorModel errorModel = ModelUtil.getModel(ErrorModel.class, parseModel.getResult(), false);
						msg.what = errorModel != null ? GET_ERROR : NET_ERROR;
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

	/**
	 * 提交头像
	 */
	private void editImage(final String path) {
		// Uploads the compressed avatar at path. The response string is always parsed as an
		// ErrorModel and posted as EDIT_IMG, and the handler treats a null model as a network
		// error.
		TipUtils.showProgressDialog(context, R.string.editing);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String id = UserInfoUtils.getUserID(context);
				String token = UserInfoUtils.getUserToken(context);
				String string = UserDataManager.uploadHeadImage(id, path, token);
				ErrorModel model = ModelUtil.getModel(ErrorModel.class, string, false);
				Message msg = handler.obtainMessage();
				msg.what = EDIT_IMG;
				msg.obj = model;
					handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 弹出修改性别的dialog
	 */
	private void showChooseSexDialog() {
		// The dialog is built once and reused. It is 30dp narrower than the screen; for example,
		// if 30dp converts to 90px on a 1080px-wide screen, it is 990px wide. It cannot be
		// cancelled with back or an outside tap, so the cancel text is the only way out without
		// choosing.
		if (sexDialog == null) {
			sexDialog = new Dialog(context, R.style.albetia_dialog);
			View contentView = View.inflate(context, R.layout.dialog_choose_sex, null);
			radioGroup = getView(contentView, R.id.rg_cs_radiogroup);
			boyRadioButton = getView(contentView, R.id.rb_cs_boy);
			girlRadioButton = getView(contentView, R.id.rb_cs_girl);
			cancelTextView = getView(contentView, R.id.tv_cs_cancel);
			sexDialog.setContentView(contentView);
			sexDialog.setCancelable(false);
			WindowManager.LayoutParams layoutParams = sexDialog.getWindow().getAttributes();
			layoutParams.width = ScreenUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 30);

			sexDialog.getWindow().setAttributes(layoutParams);
		}
		sexDialog.show();
		// The radio state is reset from gender on every show, so a cancelled choice does not carry
		// over.
		if (gender.equals("1")) {
			boyRadioButton.setChecked(true);
			girlRadioButton.setChecked(false);
		} else {
			girlRadioButton.setChecked(true);
			boyRadioButton.setChecked(false);
		}

		// Listeners are set again on each show, replacing the previous ones. Tapping either button
		// submits at once, even if the chosen gender is unchanged.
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

	/**
	 * 弹出选择出生日期的dialog
	 */
	private void showSelectTimeWindow(TextView mTimeText){
		// For current year Y, the wheel spans Y-100 through Y. The picked date is formatted as
		// yyyy-MM-dd into birthday, which editBirthday sends and the handler then displays. The
		// wheel opens on today's date.
		window = new TimePopupWindow(context, TimePopupWindow.Type.YEAR_MONTH_DAY);
		window.setRange(Calendar.getInstance().get(Calendar.YEAR)-100, Calendar.getInstance().get(Calendar.YEAR));
		window.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				String time = FormatUtils.getFormatDateString("yyyy-MM-dd", date);
				birthday = time;
				editBirthday();
			}
		});
		window.showAtLocation(parentBaseLayout, Gravity.BOTTOM, 0, 0, new Date());
	}

	/**
	 * 弹出选择头像的popwindow
	 */
	private void showSelectPhotoWindowWithSwipeBack() {
		// The popup object is reused, but its content is re-inflated on every show. Resource ids
		// are looked up by name at runtime through SystemUtils.getResourceID.
		if (head_popupWindow == null) {
			head_popupWindow = new PopupWindow(context);
		}
		int animStyleID = SystemUtils.getResourceID(context, "window_select_photo_amin", "style");
		int popwindowViewID = SystemUtils.getResourceID(context, "window_select_photo", "layout");
		int cameraTextViewID = SystemUtils.getResourceID(context, "tv_window_camera", "id");
		int albumTextViewID = SystemUtils.getResourceID(context, "tv_window_album", "id");
		int cancelTextViewID = SystemUtils.getResourceID(context, "tv_window_cancel", "id");
		View contentView = View.inflate(context, popwindowViewID, null);
		TextView cameraWindowTextView = (TextView) contentView.findViewById(cameraTextViewID);
		TextView photoWindowTextView = (TextView) contentView.findViewById(albumTextViewID);
		TextView cancelWindowTextView = (TextView) contentView.findViewById(cancelTextViewID);
		head_popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		head_popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		head_popupWindow.setOutsideTouchable(true);
		head_popupWindow.setContentView(contentView);
		// Giving the popup a background drawable lets touches outside it dismiss it together with
		// setOutsideTouchable.
		head_popupWindow.setBackgroundDrawable(new BitmapDrawable());
		head_popupWindow.setAnimationStyle(animStyleID);
		cameraWindowTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera is used only after the permission check succeeds; otherwise a toast
				// reports that the permission was not granted.
				checkPermission();
			}
		});


		photoWindowTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getImageFromAlbum(true,1);
			}
		});

		cancelWindowTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				head_popupWindow.dismiss();
			}
		});
		head_popupWindow.showAtLocation(parentBaseLayout, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 根据缓存的LoginModel改变activity上面显示的属性
	 */
	private void setValuByModel() {
		// Every displayed profile field is overwritten from the cached model. The phone is skipped
		// when the cache holds the literal string "null", leaving whatever text was already there.
		// gender is reloaded here too, so the sex dialog starts from the cached value.
		LoginModel model = UserInfoUtils.getCacheLoginUserInfo(context);
		titleBaseTextView.setText(model.getNickname());
		nickNameTextView.setText(model.getNickname());
		if(!model.getPhone().equals("null")){
			telTextView.setText(model.getPhone());
		}
		lingKeTextView.setText(model.getLinker());
		bindEmailTextView.setText(model.getEmail());
		gender = model.getGender();
		if (gender.equals("1")) {
			sexTextView.setText(R.string.boy);
		} else {
			sexTextView.setText(R.string.girl);
		}
		birthdayTextView.setText(model.getBirthday());
		loadImage(model.getAvatar());
	}
	/**
	 * 加载网络图片 根据图片的url
	 *
	 * @param mAvatar
	 */
	private void loadImage(String mAvatar) {
		ImageLoaderUtils.getinstance(context).getImage(headImageView, mAvatar, null, 1);

	}

	/**
	 * Shared by the main thread and getMessageCount's background thread. It is set from
	 * AnswerFragment's static model in initValues or replaced by a fetch.
	 */
	MessageCountModel messageCountModel;
	/**
	 * On a "new_notice" broadcast, redraws the badge from the model already held; it does not
	 * fetch a new count. With a null model, the badge is left as it is.
	 */
	BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (messageCountModel != null) {
				if (messageCountModel.getTotal() > 0) {
					String messageCount = "" + messageCountModel.getTotal();
					newMessageCountTv.setText(messageCount);
					newMessageCountTv.setVisibility(View.VISIBLE);
				} else {
					newMessageCountTv.setVisibility(View.GONE);
				}
			}
		}
	};
	/**
	 *  获取我的消息数量
	 */
	private void getMessageCount() {
		// Fetches the count in the background and parses the JSON result with Gson only for code
		// "200". A parse exception is ignored, leaving the previous model in place. onPostExecute
		// then updates the badge on the main thread.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				ParseModel parseModel = AnswerDataManager.getMessageCount(UserInfoActivity.this.getApplicationContext());
				if (parseModel != null) {
					if ("200".equals(parseModel.getCode())) {
						Gson gson = new Gson();
						try {
							messageCountModel = gson.fromJson(parseModel.getResult(), MessageCountModel.class);
						} catch (Exception e) {
						}
					}
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				if (messageCountModel != null){
					if (messageCountModel.getTotal() > 0) {
						String messageCount = "" + messageCountModel.getTotal();
						newMessageCountTv.setText(messageCount);
						newMessageCountTv.setVisibility(View.VISIBLE);
					} else {
						newMessageCountTv.setText("");
						newMessageCountTv.setVisibility(View.GONE);
					}
				}
			}
		}.execute();
	}
	private void initNoticeBroadReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("new_notice");
		registerReceiver(noticeReceiver,filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(noticeReceiver);
	}

	/**
	 * 用户退出
	 */
	private void loginOut() {

		// Clears the cached login and the list returned by getAliveActivity. It then starts
		// MainActivity with CLEAR_TASK and NEW_TASK, so the existing task is wiped and
		// MainActivity becomes the root of a fresh one.
		UserInfoUtils.clearCacheLoginUserInfo(context);
		ActivityUtils.getInstance().getAliveActivity().clear();

		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		((WordWheatApplication) getApplication()).bindPushId();

	}

	/**
	 * 检查相机的权限
	 */
	private void checkPermission() {
		// Asks PermissionsUtil for camera permission and continues through its callback: on
		// success it opens the camera, and on failure it shows a toast.
		PermissionsUtil.CheckPerssionInCamera(this, new PermissionsUtil.IperssionCallBack() {
			@Override
			public void isSuccess() {
				getImageFromCamera();
			}

			@Override
			public void isFalure() {
				ToastUtils.getInstance().showToast(getApplication(), R.string.permissions_not_granted);
			}
		});
	}


}
