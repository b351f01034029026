/*
 * Collects a phone number with its dial code, an email and a name, checks them, and sends them as
 * a complaint on a background thread. The dial code starts from the one stored by UserInfoUtils
 * and can be changed by picking an area in AreaPhoneListActivity. It is written back to
 * UserInfoUtils only once the server accepts the complaint. Results return to the main thread
 * through handler as NET_ERROR, GET_ERROR or COMPLAIN messages, and a COMPLAIN message closes the
 * screen.
 */
package com.weltavia.wheat.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albetia.utils.tools.TipUtils;
import com.albetia.utils.ui.BaseActivity;
import com.weltavia.wheat.R;
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.data.UserDataManager;
import com.weltavia.wheat.model.ErrorModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.utils.CodeCompareUtils;
import com.weltavia.wheat.utils.SystemUtil;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ComplainActivity extends BaseActivity implements View.OnClickListener {

  private TextView cityNumTextView;
  private TextView cityTextView;
  private EditText telEditText;
  private EditText emailEditText;
  private EditText nameEditText;
  private TextView sureTextView;
  /**
   * Value 3 serves twice: as the request code for the area picker in onActivityResult and as the
   * success message code in handler.
   */
  private final int COMPLAIN = 3;
  /**
   * Dial code shown after a plus sign; this default is kept only when no code has been stored.
   */
  private String cityCode = "86";
  private String cityName;
  private static final int NET_ERROR = 0;
  private static final int GET_ERROR = 1;

  private Handler handler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // Every reply ends the wait started in complain(), so the progress dialog is dismissed
      // before the switch, whatever the message.
      TipUtils.dismissProgressDialog();
      switch (msg.what) {
        case NET_ERROR:
          TipUtils.showToast(context, R.string.net_error);
          break;
        case GET_ERROR:
          ErrorModel model = (ErrorModel) msg.obj;
          TipUtils.showToast(context, model.getMessage());
          break;
        case COMPLAIN:
          ErrorModel errorModel = (ErrorModel) msg.obj;
          TipUtils.showToast(context, errorModel.getMessage());
          // Only a successful complaint stores the chosen dial code, so picking an area and then
          // backing out leaves the stored code unchanged.
          UserInfoUtils.updateUserPhoneCode(context, cityCode);
          finish();
          break;
        default:
          break;
      }
    }
  };

  @Override
  protected void initView() {
    View view = View.inflate(context, R.layout.activity_complain, null);
    cityNumTextView = (TextView) getView(view, R.id.tv_register_city_num);
    cityTextView = (TextView) getView(view, R.id.tv_register_city);
    telEditText = (EditText) getView(view, R.id.et_complain_tel);
    emailEditText = (EditText) getView(view, R.id.et_complain_email);
    nameEditText = (EditText) getView(view, R.id.et_complain_name);
    sureTextView = (TextView) getView(view, R.id.tv_complain_sure);
    containerBaseLayout.addView(view);
  }

  @Override
  protected void initValues() {
    SystemUtil.showSystemKeyBoard(context, telEditText);
    titleBaseTextView.setText(R.string.complain);
    topHeaderLayout.setBackgroundColor(getResources().getColor(R.color.white));
    titleBaseTextView.setTextColor(getResources().getColor(R.color.black));
    backBaseTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back_black, 0, 0, 0);
    cityName = getString(R.string.china);
    String phone_code = UserInfoUtils.getUserPhoneCode(context);
    String city = UserInfoUtils.getCityNameByPhoneCode(context, phone_code);
    // A stored code replaces both the default code and the default country name; city was looked
    // up from that same code.
    if (!TextUtils.isEmpty(phone_code)) {
      cityCode = phone_code;
      cityName = city;
    }
    cityNumTextView.setText("+" + cityCode);
    cityTextView.setText(cityName);
    moreBaseLayout.setVisibility(View.GONE);
  }

  @Override
  protected void initListeners() {
    cityTextView.setOnClickListener(this);
    sureTextView.setOnClickListener(this);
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
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case COMPLAIN:
        if (resultCode == RESULT_OK) {
          // The picker returns the new dial code and area name under the extras code and name; a
          // cancelled pick keeps the current values.
          cityCode = data.getStringExtra("code");
          cityName = data.getStringExtra("name");
          cityNumTextView.setText("+" + cityCode);
          Log.i("dev", "cityCode==" + cityCode);
          cityTextView.setText(cityName);
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_register_city:
        Intent intent = new Intent(context, AreaPhoneListActivity.class);
        startActivityForResult(intent, COMPLAIN);
        break;
      case R.id.tv_complain_sure:
        checkInfo();
        break;

      default:
        break;
    }
  }

  private void complain() {
    TipUtils.showProgressDialog(context, R.string.putting);
    new Thread(new Runnable() {

      @Override
      public void run() {
        ParseModel model =
            UserDataManager.complain(cityCode, telEditText.getText().toString().trim(),
                emailEditText.getText().toString().trim(), nameEditText.getText().toString()
                    .trim());
        Message msg = handler.obtainMessage();
        if (model != null) {
          // Code 201 is the only success. Any other code that CodeCompareUtils.isMoreThanZero
          // accepts is treated as a server error whose message is shown. Everything else,
          // including a null model, counts as a network error.
          if (model.getCode().equals("201")) {
            ErrorModel infoModel = ModelUtil.getModel(ErrorModel.class, model.getResult(), false);
            msg.what = COMPLAIN;
            msg.obj = infoModel;
          } else if (CodeCompareUtils.isMoreThanZero(model.getCode())) {
            ErrorModel errorModel = ModelUtil.getModel(ErrorModel.class, model.getResult(), false);
            msg.what = GET_ERROR;
            msg.obj = errorModel;
          } else {
            msg.what = NET_ERROR;
          }
        } else {
          msg.what = NET_ERROR;
        }
        handler.sendMessage(msg);
      }
    }).start();
  }

  /**
   * 校验邮箱格式
   */
  public boolean isEmail(String email) {
    String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";
    Pattern p;
    Matcher m;
    p = Pattern.compile(str);
    m = p.matcher(email);
    return m.matches();
  }

  /**
   * 检查输入数据
   */
  private void checkInfo() {
    // Checks run in field order and stop at the first failure, so each tap shows at most one
    // toast. complain() runs only when all fields are filled and the email matches.
    if (TextUtils.isEmpty(telEditText.getText().toString().trim())) {
      TipUtils.showToast(context, R.string.input_tel);
    } else if (TextUtils.isEmpty(emailEditText.getText().toString().trim())) {
      TipUtils.showToast(context, R.string.input_email);
    } else if (!isEmail(emailEditText.getText().toString().trim())) {
      TipUtils.showToast(context, R.string.email_style_error);
    } else if (TextUtils.isEmpty(nameEditText.getText().toString().trim())) {
      TipUtils.showToast(context, R.string.input_name);
    } else {
      complain();
    }
  }
}
