/*
 * Asks the user for the permissions it was started with and reports one combined answer to
 * PermissionsUtil under the key it received. The answer goes out once, from whichever comes first:
 * an empty permission list, the permission result, or the activity finishing without a result,
 * which counts as denied. resultDelivered guards against sending twice.
 */
package com.weltavia.wheat.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

/**
 * 申请运行时权限的透明界面（由 PermissionsUtil 打开）
 * 申请结果交回 PermissionsUtil，然后关闭自己
 * 清单中需声明，主题用透明无标题，如 @android:style/Theme.Translucent.NoTitleBar
 */
public class PermissionsRequestActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Only results carrying this code are treated as this screen's request.
     */
    private static final int REQUEST_CODE = 0x50;
    private String requestKey;
    private boolean resultDelivered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestKey = getIntent().getStringExtra(PermissionsUtil.EXTRA_REQUEST_KEY);
        String[] permissions = getIntent().getStringArrayExtra(PermissionsUtil.EXTRA_PERMISSIONS);
        if (permissions == null || permissions.length == 0) {
            // Nothing to ask for counts as granted, and the screen closes at once.
            deliverResult(true);
            return;
        }
        // 界面重建时申请还在进行中，结果会交给新的界面
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // 申请被打断时 grantResults 为空，按拒绝处理
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        deliverResult(granted);
    }

    private void deliverResult(boolean granted) {
        if (!resultDelivered) {
            resultDelivered = true;
            PermissionsUtil.onRequestResult(requestKey, granted);
        }
        finish();
        // Zero animations keep the transparent screen's closing invisible.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // 没有得到结果就关闭（如按了返回键）时按拒绝处理
        if (isFinishing() && !resultDelivered) {
            resultDelivered = true;
            PermissionsUtil.onRequestResult(requestKey, false);
        }
        super.onDestroy();
    }
}
