/*
 * Confirm handler that installs the game APK, rebuilding its saved path from the stored download
 * URL with toLocalPath, so it finds the file only if the download was saved under that same
 * mapping.
 */
package mcg.game.app.core.util;

import com.valtetor.cloud.game.widget.CommonDialog;

import app.userinfo.UserInfoStore;
import lib.android.utils.common.StringUtils;

/**
 * Installs the downloaded game APK.
 */
public class InstallClickListener implements CommonDialog.Callback {

    @Override
    public void onConfirm() {
        StringUtils.installApk(StringUtils.toLocalPath(UserInfoStore.instance.getDownloadUrl()));
    }
}
