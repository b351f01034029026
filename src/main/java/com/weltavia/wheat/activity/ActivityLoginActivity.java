/*
 * Entry screen with three buttons. Register opens RegisterActivity and login opens LoginActivity.
 * The go button blanks the stored cat_id and cat_name values, calls resetUserInfo and opens
 * MainActivity. Every branch finishes this activity, so pressing back from the next screen does
 * not return here.
 */
package com.weltavia.wheat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.weltavia.wheat.R;
import com.weltavia.wheat.utils.UserInfoUtils;

public class ActivityLoginActivity extends FragmentActivity implements View.OnClickListener{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_activity_layout);
        // Puts the register button in its selected state from the start.
        findViewById(R.id.regist).setSelected(true);
        findViewById(R.id.regist).setOnClickListener(this);
        findViewById(R.id.go).setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regist:
                Intent regist=new Intent(this,RegisterActivity.class);
                startActivity(regist);
                finish();
                break;
            case R.id.go:
                // The two keys are saved as empty strings before resetUserInfo runs, so
                // MainActivity starts with no category stored.
                UserInfoUtils.saveUserInfo(this, "cat_id","");
                UserInfoUtils.saveUserInfo(this, "cat_name","");
                UserInfoUtils.resetUserInfo(this);
                Intent mainactivity=new Intent(this,MainActivity.class);
                startActivity(mainactivity);
                finish();
                break;
            case R.id.login:
                Intent login=new Intent(this,LoginActivity.class);
                startActivity(login);
                finish();
                break;
            default:
                break;
        }
    }
}
