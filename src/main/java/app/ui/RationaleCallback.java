/*
 * Answers the permission library's rationale request by continuing the request at once, with no
 * explanation shown; the activity given to the constructor is not kept.
 */
package app.ui;

import android.util.Log;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.valtetor.cloud.game.ui.ZennoRioActivity;

import lib.android.utils.common.Logger;

/**
 * @Description 解释权限的回调
 */
public class RationaleCallback implements PermissionUtils.OnRationaleListener {

    public RationaleCallback(ZennoRioActivity activity) {
    }

    @Override
    public void rationale(UtilsTransActivity activity, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
        Logger.log(Log.DEBUG, "--ZennoRioActivity", "--rationale--");
        shouldRequest.start(true);
    }
}
