/*
 * Turns cloud operation outcomes into events, log lines and toasts. Event 2110 is used for
 * DOWNLOAD and 2111 for every other operation type. The second argument is "1" on cancel, error or
 * stop, with the cancel reason or message as a third argument, and "0" on success. Only onError
 * and onSuccess show a toast. onFinish only logs.
 */
package app.zennorio.model;

import android.util.Log;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.listeners.CloudOperationListener;

import app.api.EventReporter;
import lib.android.utils.common.Logger;
import lib.android.utils.common.ToastHelper;

public class CloudOperationCallback implements CloudOperationListener {

    /**
     * The owner argument is not stored.
     */
    public CloudOperationCallback(ZennoRioModel owner) {
    }

    @Override
    public void onCancel(CloudOperation type) {
        if (type == CloudOperation.DOWNLOAD) {
            EventReporter.reportEvent(2110, "1", "cancel");
        } else {
            EventReporter.reportEvent(2111, "1", "cancel");
        }
        Logger.log(Log.DEBUG, "--ZennoRioModel", "CloudOperation:onCancel type:" + type.name());
    }

    @Override
    public void onError(CloudOperation type, String errMsg) {
        if (type == CloudOperation.DOWNLOAD) {
            EventReporter.reportEvent(2110, "1", errMsg);
        } else {
            EventReporter.reportEvent(2111, "1", errMsg);
        }
        Logger.log(Log.DEBUG, "--ZennoRioModel", "CloudOperation:onError type:" + type.name() + ",msg: " + errMsg);
        // The raw error message is shown to the user; onStop reports the same event but shows no
        // toast.
        ToastHelper.show(errMsg);
    }

    @Override
    public void onFinish(CloudOperation type) {
        Logger.log(Log.DEBUG, "--ZennoRioModel", "CloudOperation:onFinish type:" + type.name());
    }

    @Override
    public void onStop(CloudOperation type, String errMsg) {
        if (type == CloudOperation.DOWNLOAD) {
            EventReporter.reportEvent(2110, "1", errMsg);
        } else {
            EventReporter.reportEvent(2111, "1", errMsg);
        }
        Logger.log(Log.DEBUG, "--ZennoRioModel", "CloudOperation:onStop type:" + type.name() + ",msg:" + errMsg);
    }

    @Override
    public void onSuccess(CloudOperation type, CloudFile cloudFile) {
        // Assumes cloudFile is non-null, since its name and path are read here.
        Logger.log(Log.DEBUG, "--ZennoRioModel", "CloudOperation:onSuccess type:" + type.name() + ",name:" + cloudFile.getName() + ",path:" + cloudFile.getPath());
        String msg;
        if (type == CloudOperation.DOWNLOAD) {
            EventReporter.reportEvent(2110, "0");
            // Shown for DOWNLOAD: "screenshot saved successfully". Any other type shows "upload
            // succeeded".
            msg = "截图保存成功";
        } else {
            EventReporter.reportEvent(2111, "0");
            msg = "上传成功";
        }
        ToastHelper.show(msg);
    }
}
