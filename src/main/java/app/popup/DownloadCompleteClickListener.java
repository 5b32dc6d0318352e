package app.popup;

import android.view.View;

import com.valtetor.cloud.game.widget.InfoPopUtils;

import app.userinfo.UserInfoStore;
import lib.android.utils.common.StringUtils;

/**
 * Install button of the info popup: installs the downloaded APK and closes the popup.
 */
public class DownloadCompleteClickListener implements View.OnClickListener {

    public final InfoPopUtils popUtils;

    public DownloadCompleteClickListener(InfoPopUtils popUtils) {
        this.popUtils = popUtils;
    }

    @Override
    public void onClick(View v) {
        // The install path is derived from the download URL, so it must match where the download
        // was saved.
        StringUtils.installApk(StringUtils.toLocalPath(UserInfoStore.instance.getDownloadUrl()));
        popUtils.popupWindow.dismiss();
    }
}
