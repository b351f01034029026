/*
 * Collects a phone number, email and name for an appeal, checks them, and submits them on a
 * background thread. initView inflates the form, initValues fills the area code and area name from
 * saved user info, and initListeners wires the area picker and the submit button. Tapping the area
 * opens a picker through startActivityForResult, and its answer comes back in onActivityResult
 * under COMPLAIN. Submitting runs checkInfo and then complain, whose worker thread posts one
 * Message to handler. On success, handler stores the chosen area code and name so the next visit
 * starts with them.
 */
package com.weltavia.wheat;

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
    
    /**
     * Message codes the worker thread posts to handler. GET_ERROR carries a server message and
     * NET_ERROR carries none.
     */
    private static final int GET_ERROR=1;
    private static final int NET_ERROR=0;
    
    /**
     * COMPLAIN is both the picker request code and the success message code. The two uses do not
     * collide because one arrives in onActivityResult and the other in handler.
     */
    private final int COMPLAIN=3;
    
    private TextView cityNumTextView,cityTextView;
    private EditText telEditText,emailEditText,nameEditText;
    private TextView sureTextView;
    
    /**
     * Defaults are shown as "+86" plus the default name when no code was saved. They are replaced
     * by saved values in initValues or by the picker result.
     */
    private String cityCode="86",cityName="中国";
    
    @Override
    protected void initView() {
        View view = View.inflate(context, R.layout.activity_complain, null);
        cityNumTextView=getView(view, R.id.tv_register_city_num);
        cityTextView=getView(view, R.id.tv_register_city);
        telEditText=getView(view, R.id.et_complain_tel);
        emailEditText=getView(view, R.id.et_complain_email);
        nameEditText=getView(view, R.id.et_complain_name);
        sureTextView=getView(view, R.id.tv_complain_sure);
        containerBaseLayout.addView(view);
    }
    
    @Override
    protected void initValues() {
        // Opens the soft keyboard on the phone field so typing can start at once.
        SystemUtil.showSystemKeyBoard(context, telEditText);
        titleBaseTextView.setText(R.string.complain);
        topHeaderLayout.setBackgroundColor(getResources().getColor(R.color.white));
        titleBaseTextView.setTextColor(getResources().getColor(R.color.black));
        backBaseTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back_black, 0, 0, 0);
        String phone_code = UserInfoUtils.getUserInfo(context, "phone_code");
        String city= UserInfoUtils.getUserInfo(context, "city_name");
        // The saved name is taken only when a saved code exists, so the displayed code and name
        // come from the same source.
        if(!TextUtils.isEmpty(phone_code)){
            cityCode=phone_code;
            cityName=city;
        }
        
        cityNumTextView.setText("+"+cityCode);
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
            // Only RESULT_OK updates the fields, from the "code" and "name" extras. A cancelled
            // picker leaves the previous pair in place.
            if(resultCode==RESULT_OK){
                cityCode=data.getStringExtra("code");
                cityName=data.getStringExtra("name");
                cityNumTextView.setText("+"+cityCode);
                Log.i("wen", "cityCode=="+cityCode);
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
            // The request code must match the COMPLAIN case in onActivityResult, or the picked
            // area is ignored.
            startActivityForResult(intent, COMPLAIN);
            break;
        case R.id.tv_complain_sure:
            checkInfo();
            break;
        default:
            break;
        }
        
    }
    
    /**
     * 提交申诉
     */
    private void complain(){
        // The dialog stays up until handler dismisses it, which happens for every message the
        // thread posts.
        TipUtils.showProgressDialog(context, R.string.putting);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call and the reads of the three fields both run on this worker
                // thread. The trimmed values go to the server together with the current cityCode.
                ParseModel model = UserDataManager.complain(cityCode, telEditText.getText().toString().trim(),
                        emailEditText.getText().toString().trim(), nameEditText.getText().toString().trim());
                Message msg = handler.obtainMessage();
                if(model!=null){
                    // Code "201" means accepted, and the result body is parsed into ErrorModel,
                    // whose message is shown as the success toast. Codes that isMoreThanZero
                    // accepts are treated as rejections carrying a message. Any other code, or a
                    // null model, becomes NET_ERROR.
                    if(model.getCode().equals("201")){
                        // 发送成功
                        ErrorModel infoModel = ModelUtil.getModel(ErrorModel.class, model.getResult(), false);
                        msg.what = COMPLAIN;
                        msg.obj = infoModel;
                    }else if(CodeCompareUtils.isMoreThanZero(model.getCode())){
                        // 参数错误
                        ErrorModel errorModel = ModelUtil.getModel(ErrorModel.class, model.getResult(), false);
                        msg.what = GET_ERROR;
                        msg.obj = errorModel;
                    }else {
                        // 请求失败
                        msg.what = NET_ERROR;
                    }
                }else {
                    // 请求失败
                    msg.what = NET_ERROR;
                }
                
                // handler was created on the UI thread, so the toast, the saving and finish run
                // there rather than on this worker.
                handler.sendMessage(msg);
            }
        }).start();
    
    }
    
    /**
     * Accepts a local part of letters, digits, underscore, hyphen or dot, then "@". The domain is
     * either a bracketed three-group numeric prefix or one or more dot-terminated labels. It must
     * end in two or more letters or one to three digits, optionally followed by "]". A host with
     * no dot fails, because at least one label ending in "." is required.
     */
    public boolean isEmail(String email){
        
        String str="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(email);
        return m.matches();
        
    }
    /**
     * 验证信息
     */
    private void checkInfo() {
        // Checks run in the order phone, email present, email format, name. The first failure
        // shows its toast and stops, so complain starts only when all four pass. The phone is only
        // tested for being non-empty.
        String string = telEditText.getText().toString().trim();
        if(TextUtils.isEmpty(string)){
            TipUtils.showToast(context, R.string.input_tel);
        }else {
            if(TextUtils.isEmpty(emailEditText.getText().toString().trim())){
                TipUtils.showToast(context, R.string.input_email);
            }else{
                if(!isEmail(emailEditText.getText().toString().trim())){
                    TipUtils.showToast(context, R.string.email_style_error);
                }else{
                    if(TextUtils.isEmpty(nameEditText.getText().toString().trim())){
                        TipUtils.showToast(context, R.string.input_name);
                    }else{
                        complain();
                    }
                }
            }
        }
        
    }
    
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The progress dialog opened in complain is dismissed before any branch, so it never
            // outlives the request.
            TipUtils.dismissProgressDialog();
            switch (msg.what) {
            case NET_ERROR:
                TipUtils.showToast(context, R.string.net_error);
                break;
            case GET_ERROR:
                ErrorModel errorModel = (ErrorModel) msg.obj;
                TipUtils.showToast(context, errorModel.getMessage());
                break;
            case COMPLAIN:
                ErrorModel successModel = (ErrorModel) msg.obj;
                TipUtils.showToast(context, successModel.getMessage());
                // The area is saved only after a successful submission. That makes initValues
                // prefill this choice next time.
                UserInfoUtils.saveUserInfo(context, "phone_code", cityCode);
                UserInfoUtils.saveUserInfo(context, "city_name", cityName);
                finish();
                break;
            }
        }
    };
    
}
