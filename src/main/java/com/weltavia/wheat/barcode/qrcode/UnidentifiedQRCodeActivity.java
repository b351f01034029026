/*
 * Shows one of two panels chosen by the RESULT_TYPE extra. Type 0, the default, shows the raw
 * scanned text, which a long press copies to the clipboard. Any other type shows a login
 * confirmation with the cached user's avatar, where OK sends user_name to the server through auth
 * and cancel or back close the screen. auth closes the screen once the server answers, toasting
 * success for code 204 and otherwise the message parsed from the result.
 */
package com.weltavia.wheat.barcode.qrcode;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weltavia.wheat.R;
import com.weltavia.wheat.activity.NewBaseActivity;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.model.LoginModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.ScannerErrorBean;
import com.weltavia.wheat.utils.ImageLoaderUtils;
import com.weltavia.wheat.utils.ToastUtils;
import com.weltavia.wheat.utils.UserInfoUtils;

/**
 * Shows the text of an unrecognised QR code, or asks the user to confirm a scanned login.
 */
public class UnidentifiedQRCodeActivity extends NewBaseActivity implements View.OnClickListener{

    /**
     * Extra keys written by ScanQRCodeActivity: the scanned text for type 0, and the display mode.
     */
    public static final String EXTRA_VALUE = "value";
    public static final String RESULT_TYPE = "result_type";

    ImageView headerIv;
    TextView nameTv;
    View errorLl;
    View okLl;
    View okTv;
    View cancleTv;
    TextView errorTv;
    LoginModel model;
    ProgressDialog pd;

    /**
     * 0 shows the scanned text panel; any other value shows the confirmation panel.
     */
    private int resultType = 0;
    String message = "";
    String userName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner_result_activity_layout);
        initViewAndData();
    }

    private void initViewAndData() {
        ((TextView) findViewById(R.id.tv_base_top_title)).setText(R.string.scan_result);
        findViewById(R.id.tv_base_top_back).setOnClickListener(this);
        findViewById(R.id.ll_base_top_more).setVisibility(View.GONE);
        resultType = getIntent().getIntExtra(RESULT_TYPE,0);
        // Cached login info whose avatar is loaded into the header image at the end of setup.
        model = UserInfoUtils.getCacheLoginUserInfo(this);
        headerIv = (ImageView) findViewById(R.id.header);
        nameTv = (TextView) findViewById(R.id.name);
        errorLl = findViewById(R.id.error_ll);
        okLl = findViewById(R.id.ok_ll);
        okTv = findViewById(R.id.ok);
        cancleTv = findViewById(R.id.cancle);
        errorTv = (TextView) findViewById(R.id.error_tv);
        okTv.setOnClickListener(this);
        cancleTv.setOnClickListener(this);
        // Only one of these is supplied per launch: the text for type 0, the user name for type 1;
        // the other stays null.
        message = getIntent().getStringExtra(EXTRA_VALUE);
        userName = getIntent().getStringExtra("user_name");
        // Copies the shown scanned text to the clipboard and confirms with a toast.
        errorTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(message);
                ToastUtils.getInstance().showToast(getApplication(),getString(R.string.copy_success));
                return true;
            }
        });

        // Exactly one of the two panels is made visible; both start hidden in the layout as far as
        // this code goes.
        if (resultType == 0){
            errorLl.setVisibility(View.VISIBLE);
            errorTv.setText(""+message);
        }else {
            okLl.setVisibility(View.VISIBLE);
        }
        //头像
        ImageLoaderUtils.getinstance(getApplication()).getImage(headerIv, model.getAvatar(),null,1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_base_top_back:
                finish();
                break;
            case R.id.cancle:
                finish();
                break;
            case R.id.ok:
                auth();
                break;
        }
    }

    /**
     * Posts the confirmation for userName in the background behind a reused progress dialog and
     * handles the server answer on the main thread.
     */
    private void auth() {
        if (pd==null){
            pd = new ProgressDialog(this, R.style.dialog);
        }
        new AsyncTask<Void, Void, ParseModel>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd.show();
            }
            @Override
            protected ParseModel doInBackground(Void... voids) {
                ParseModel model = AnswerDataManager.auth(getApplication(),userName);
                return model;
            }

            @Override
            protected void onPostExecute(ParseModel parseModel) {
                // A closing screen ignores the response without dismissing the dialog.
                if (isFinishing()) {
                    return;
                }
                pd.dismiss();
                // The screen closes whatever the answer, so the toasts below use the application
                // context to still show.
                finish();
                if (parseModel !=null){
                    // Code 204 means success; any other code carries an error body whose message
                    // field is shown, and parse failures are swallowed silently.
                    if ("204".equals(parseModel.getCode())){
                        ToastUtils.getInstance().showToast(getApplication(),getString(R.string.login_success));
                        finish();
                    }else {
                        try {
                            Gson gson = new Gson();
                            ScannerErrorBean scannerErrorBean = gson.fromJson(parseModel.getResult(),ScannerErrorBean.class);
                            ToastUtils.getInstance().showToast(getApplication(),""+scannerErrorBean.message);
                        }catch (Exception e){}
                    }
                }
            }
        }.execute();
    }
}
