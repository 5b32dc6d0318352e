/*
 * Continues activity start-up once storage and phone-state permissions are granted. It dismisses
 * any permission dialog, loads the splash image, starts the SDK init timer and runs SDK
 * initialization on a new thread with SdkInitCallback. When either of those two permissions is
 * denied, it shows a dialog naming what is missing.
 */
package app.ui;

import android.Manifest;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.PermissionUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.valtetor.cloud.game.ui.ZennoRioActivity;
import com.netease.skywd.gmc.R;

import app.zennorio.ZennoRioPresenter;
import app.zennorio.SdkInitCallback;
import app.zennorio.SdkInitTimer;
import app.dialog.DialogManager;

import e.c.a.b.a;
import lib.android.utils.common.Logger;
import lib.android.utils.common.StringUtils;

import java.util.List;

/**
 * @Description 权限请求回调
 */
public class PermissionCallback implements PermissionUtils.FullCallback {

    public final ZennoRioActivity activity;

    public PermissionCallback(ZennoRioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted(List<String> granted) {
        Logger.log(Log.DEBUG, "--ZennoRioActivity", "--onGranted--" + granted);
        // A null list counts as a full grant. A list that lacks either of the two permissions does
        // nothing at all.
        if (granted == null || (granted.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && granted.contains(Manifest.permission.READ_PHONE_STATE))) {
            DialogManager.dismiss();
            if (activity.mIconSplashBg != null && activity.presenter != null) {
                // 尝试进行全面屏和手机屏幕的适配
                RequestManager with = Glide.with(activity);

                // 当前是横屏还是竖屏
                String screenMode = "landscape";
                // screenMode is fixed to "landscape", so only the first pair of images can be
                // chosen; the result of a.f() selects between them.
                int splashImageResource = TextUtils.equals(screenMode, "landscape") ?
                        (a.f() ? R.mipmap.img_splash_all : R.mipmap.img_splash) :
                        (a.f() ? R.mipmap.img_splash_all_portrait : R.mipmap.img_splash_portrait);

                with.load(splashImageResource).into(activity.mIconSplashBg);
            }
            if (activity.presenter != null) {
                ZennoRioPresenter presenter = activity.presenter;
                // SDK初始化
                Logger.debug("--startEnterGameTimer-");
                // The timer is created once per presenter and reused on later grants. It is
                // started before the SDK thread is launched.
                if (presenter.initTimer == null) {
                    presenter.initTimer = new SdkInitTimer(presenter, 5000L, 1000L, activity);
                }
                presenter.initTimer.start();

                e.g.a.c.b_2 engine = a.e();
                SdkInitCallback callback = new SdkInitCallback(presenter, activity, activity.mVideoView);
                e.g.a.b_2 sdk = (e.g.a.b_2) engine;
                // Initialization runs off the calling thread; its outcome goes to SdkInitCallback,
                // which also receives the activity's video view.
                new Thread(new e.g.a.a(sdk, callback)).start();
            }
        }
    }

    @Override
    public void onDenied(List<String> deniedForever, List<String> denied) {
        Logger.log(Log.DEBUG, "--ZennoRioActivity", "--onDenied--");
        Logger.log(Log.DEBUG, "--ZennoRioActivity", "--permissionsDeniedForever--" + deniedForever);
        Logger.log(Log.DEBUG, "--ZennoRioActivity", "--permissionsDenied--" + denied);

        int messageId;
        // If both permissions are denied, the combined message is shown. If only other permissions
        // are denied, it returns without a dialog. deniedForever is logged but not otherwise used.
        if (denied.contains(Manifest.permission.READ_PHONE_STATE) && denied.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            messageId = R.string.dialog_title_phone_read_permission;
        } else if (denied.contains(Manifest.permission.READ_PHONE_STATE)) {
            messageId = R.string.dialog_title_phone_permission;
        } else if (denied.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            messageId = R.string.dialog_title_read_permission;
        } else {
            return;
        }
        DialogManager.show(StringUtils.getString(messageId));
    }
}
