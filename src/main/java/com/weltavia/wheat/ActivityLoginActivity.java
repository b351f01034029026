/*
 * Entry screen with three buttons: register, log in, or go straight to the main screen. Each
 * branch starts the next activity and then finishes this one, so pressing back from there does not
 * come back here.
 */
package com.weltavia.wheat;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.weltavia.wheat.utils.UserInfoUtils;

public class ActivityLoginActivity extends FragmentActivity implements View.OnClickListener{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_activity_layout);
        // Only the register button starts in the selected state; the other two are left
        // unselected.
        this.findViewById(R.id.regist).setSelected(true);
        this.findViewById(R.id.regist).setOnClickListener(this);
        this.findViewById(R.id.go).setOnClickListener(this);
        this.findViewById(R.id.login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regist:
                Intent regist = new Intent(this, RegisterActivity.class);
                startActivity(regist);
                finish();
                break;
            case R.id.go:
                // Going in without an account first blanks the stored category id, category name
                // and token, then calls resetUserInfo, so MainActivity starts from empty saved
                // values rather than a previous session's.
                UserInfoUtils.saveUserInfo(this, "cat_id", "");
                UserInfoUtils.saveUserInfo(this, "cat_name", "");
                UserInfoUtils.saveUserInfo(this, "token", "");
                UserInfoUtils.resetUserInfo(this);
                Intent mainactivity = new Intent(this, MainActivity.class);
                startActivity(mainactivity);
                finish();
                break;
            case R.id.login:
                Intent login = new Intent(this, LoginActivity.class);
                startActivity(login);
                finish();
                break;
        }
    }
}
