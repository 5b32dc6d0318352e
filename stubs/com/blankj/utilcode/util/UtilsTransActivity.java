package com.blankj.utilcode.util;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for utilcode's transparent helper activity: it serves the pending runtime-permission request of
 * PermissionUtils (rationale, system request, answer) and closes. Declare it in the manifest with a translucent theme.
 */
public class UtilsTransActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionUtils request = PermissionUtils.current;
        if (request == null) {
            finish();
            return;
        }
        request.onActivityCreated(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils request = PermissionUtils.current;
        if (request == null) {
            finish();
            return;
        }
        request.onRequestResult(this);
    }
}
