/*
 * Hosts a cloud-game video stream and, while it plays, drives a bound download service that
 * fetches an APK, adjusting the download speed from the stream's latency reports. Presenter
 * callbacks from the DownloadView interface pick a dialog, and most dialog paths dismiss
 * DialogManager's dialogs, build the new one on the top activity and add it to
 * DialogManager.dialogs. Pay requests arrive from the stream as JSON in receivePay, run through
 * PayTask on a worker thread or through PayH5Activity, and results go back over the stream with
 * sendPayMessage while refreshTimerTask pings every 25 s. Lifecycle callbacks set isForeground,
 * which receiveZennoRioLatency reads together with lastStatus to stop, reset or tune the download.
 * verifyFailShowing and presenter.isDestroyed keep later callbacks from replacing certain dialogs.
 */
package com.valtetor.cloud.game.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.PermissionUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.utils.CryptoUtils;
import com.privilin.hmcp.widgets.HmcpVideoView;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.base.BaseActivity;
import com.valtetor.cloud.game.mvp.model.entity.PayResult;
import com.valtetor.cloud.game.mvp.model.entity.UserInfo;
import com.valtetor.cloud.game.service.MCGDownloadService;
import com.valtetor.cloud.game.widget.CommonDialog;
import com.valtetor.cloud.game.widget.ContinueGameDialog;
import com.valtetor.cloud.game.widget.InfoPopUtils;
import com.valtetor.cloud.game.widget.LongTimeNoInputDialog;
import com.valtetor.cloud.game.widget.NetUnavailableDialog;
import com.valtetor.cloud.game.widget.ServerBusyDialog;
import com.valtetor.cloud.game.widget.UpdateDialog;
import com.valtetor.cloud.game.widget.UpdateFailDialog;
import com.valtetor.cloud.game.widget.VerifyFailDialog;
import com.netease.skywd.gmc.R;

import lib.android.utils.common.Logger;
import lib.android.utils.common.StatsReporter;
import lib.android.utils.common.StringUtils;
import lib.android.utils.common.ToastHelper;

import app.api.EventReporter;
import app.notify.DownloadManager;
import app.ui.ExitDialogCancelListener;
import app.ui.ExitDialogConfirmListener;
import app.zennorio.model.DownloadModel;
import app.zennorio.model.LatencyMonitorReporter;
import app.zennorio.model.MonitorHolder;
import app.zennorio.model.SpeedMonitorReporter;
import app.userinfo.UserInfoStore;
import app.zennorio.ZennoRioPresenter;
import app.download.view.DownloadView;
import mcg.game.app.core.util.ContinueClickListener;
import app.dialog.ContinueGameDialogImpl;
import app.dialog.DialogManager;
import mcg.game.app.core.util.ExitClickListener;
import mcg.game.app.core.util.InstallClickListener;
import mcg.game.app.core.util.InstallExitClickListener;
import mcg.game.app.core.util.LaunchGameDialog;
import app.util.LogQueue;
import mcg.game.app.core.util.NetUnavailableDialogImpl;
import app.util.NotificationHelper;
import mcg.game.app.core.util.RetryExitClickListener;
import mcg.game.app.core.util.VerifyFailDialogImpl;
import mcg.game.app.core.util.VideoStatsUtils;
import mcg.game.app.core.util.install.DownloadApkInstaller;
import mcg.game.app.core.util.install.InstallerHolder;

import lib.android.utils.common.Prefs;
import lib.app.AppContext;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZennoRioActivity extends BaseActivity<ZennoRioPresenter> implements DownloadView {
    /**
     * Lifecycle callbacks and release paths forward to the stream view only when this is non-null.
     */
    public HmcpVideoView mVideoView;
    /**
     * Faded out once by fadeOutSplash(); once it is GONE, later fadeOutSplash() calls return
     * early.
     */
    public ImageView mIconSplashBg;
    /**
     * Shown with a Glide-loaded image by showLoadingScreen() and hidden by hideLoading() or the
     * first game frame.
     */
    public ImageView iconLoadingBg;
    /**
     * Visible only when the network-status switch is on and the "sp_is_show_net_work" preference
     * (default true) is set; updated on each latency report.
     */
    public LinearLayout layoutNetInfo;
    /**
     * Made visible by updateCidText() when a cloud id exists; nothing in this class hides it
     * again.
     */
    public LinearLayout layoutCid;
    public TextView downloadSpeed;
    public TextView latency;
    public TextView lostRate;
    public TextView fps;
    public TextView cid;
    /**
     * Made visible on the first game frame when the info switches are on or the APK is neither
     * downloaded nor installed.
     */
    public View floatView;
    /**
     * Shown while the app is not installed and the download is unfinished; hidden on download
     * finish, verify give-up, low disk space, or a resume after install.
     */
    public View layoutInstallTip;
    public boolean started;

    /**
     * uploadPic() launches it with an image ACTION_PICK intent, so it must be non-null before that
     * permission flow reaches its confirm callback.
     */
    public ActivityResultLauncher<Intent> imagePickLauncher;

    /**
     * Null until downloadServiceConnection.onServiceConnected() stores the service; most callers
     * check it before starting or stopping a download.
     */
    public MCGDownloadService downloadService;
    public boolean isForeground;
    /**
     * "1" after a foreground latency tick with a connected service, "2" after a background tick;
     * "2" makes the next foreground tick reset the speed to initSpeed. Null before the first tick.
     */
    public String lastStatus;

    /**
     * Set by showNoDiskSpaceDialog(); while true, back press shows the no-space exit dialog.
     * Nothing in this class clears it.
     */
    public boolean noDiskSpace;
    /**
     * Consumed at most once, under the activity lock, by uploadPendingPicture().
     */
    public CloudFile pendingUpload;
    public Runnable pendingStartTask;

    @SuppressLint("HandlerLeak")
    public Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 4097 is the what value receivePay's pay thread sets; other messages are ignored.
            if (msg.what == 4097) {
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                try {
                    // The whole raw result map is copied into resultJson so the stream side gets
                    // every field, not only the mapped code.
                    JSONObject res = new JSONObject((Map<String, String>) msg.obj);
                    JSONObject payInfo = new JSONObject();
                    payInfo.put("m", "payAli");
                    // TextUtils.equals is null-safe, so a null status falls to the last branch.
                    // Trace: "9000" gives result 0, "6001" gives 12, "4000" gives 11, anything
                    // else including null gives 10.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        payInfo.put("result", 0);
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        payInfo.put("result", 12);
                    } else if (TextUtils.equals(resultStatus, "4000")) {
                        payInfo.put("result", 11);
                    } else {
                        payInfo.put("result", 10);
                    }
                    payInfo.put("resultJson", res.toString());
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("payInfo", payInfo);
                    EventReporter.reportEvent(2205, jsonObj.toString());
                    // Sent with isFinal true, so once the send succeeds refreshTimerTask is
                    // removed.
                    sendPayMessage(jsonObj.toString(), true);
                } catch (JSONException e) {
                    // A JSON failure still reports and sends a fixed final payload with result 13,
                    // so the stream side always receives a pay answer.
                    EventReporter.reportEvent(2205, "{\"payInfo\":{\"m\":\"payAli\",\"result\":13}}");
                    sendPayMessage("{\"payInfo\":{\"m\":\"payAli\",\"result\":13}}", true);
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // gameRunning is set after the base setup and is not reset anywhere in this class,
        // including onDestroy().
        super.onCreate(savedInstanceState);
        MicroApp.instance.gameRunning = true;
    }

    /**
     * Opens the game screen, for example from a tapped push. The two strings are not used.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, ZennoRioActivity.class);
        // Starting an activity from a non-activity context without FLAG_ACTIVITY_NEW_TASK throws
        // on Android, so only such contexts get the flag.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Keeps a pay session alive: after receivePay schedules it, every 25 s it sends "refreshTimer"
     * over the pay channel and reschedules itself from the send result, whether the send succeeded
     * or not. It ends when the cloud id is empty or a successful final sendPayMessage removes it.
     */
    public final Runnable refreshTimerTask = new Runnable() {
        @Override
        public void run() {
            // No cloud id means no stream to talk to, so any pending copies are removed and the
            // cycle stops.
            if (TextUtils.isEmpty(HmcpManager.getInstance().getCloudId())) {
                payHandler.removeCallbacks(this);
                return;
            }

            mVideoView.sendMessage("refreshTimer", MessageType.PAY_TYPE, new OnSendMessageListener() {

                @Override
                public void result(boolean isSuccess, final String desc) {
                    EventReporter.reportEvent(2210, String.valueOf(isSuccess));
                    // Removing before posting collapses duplicate schedules, for example two pay
                    // requests in a row, to one pending copy.
                    payHandler.removeCallbacks(refreshTimerTask);
                    payHandler.postDelayed(refreshTimerTask, 25000);
                }
            });
        }
    };

    @Override
    public void setDownloading(boolean isDownloading) {
        // The flag is not used; any download state change only starts the splash fade.
        fadeOutSplash();
    }

    @Override
    public void showErrorDialog(int type) {
        // lastDownloadType lets a type 7 retry in showVerifyFailDialog() reopen this same dialog
        // type.
        showLoadingScreen();
        lastDownloadType = type;
        DialogManager.showDownloadDialog(type);
    }

    @Override
    public void setSpeed(int speed) {
        // The default DecimalFormat pattern drops trailing zeros and uses the locale's grouping
        // and decimal separators.
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        String speedText;
        if (speed >= 10240) {
            speedText = decimalFormat.format((double) speed / 1024 / 1024) + " MB/s";
        } else {
            speedText = decimalFormat.format((double) speed / 1024) + " KB/s";
        }
        downloadSpeed.setText(StringUtils.getString(R.string.info_download_speed, speedText));
    }

    public final void updateCidText() {
        // MicroApp.instance.cid is emptied in onDestroy(), so after that nothing is shown until a
        // new id is stored.
        String cloudId = MicroApp.instance.cid;
        if (!TextUtils.isEmpty(cloudId)) {
            layoutCid.setVisibility(View.VISIBLE);
            cid.setText(StringUtils.getString(R.string.info_cid, cloudId));
        }
    }

    public final void updateInstallView() {
        // Order matters: the second check runs last and wins. Trace: not installed and download
        // finished makes the tip VISIBLE, then GONE.
        if (!MicroApp.instance.isInstalled()) {
            layoutInstallTip.setVisibility(View.VISIBLE);
        }
        if (MicroApp.instance.isDownloadFinished()) {
            layoutInstallTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShowGameFirstFrame() {
        Logger.log(Log.DEBUG, "--ZennoRioActivity", "--onShowGameFirstFrame");
        if (iconLoadingBg != null) {
            iconLoadingBg.setVisibility(View.GONE);
        }

        // receiveDownloadProgress() sets isDestroyed while its non-cancelable install dialog is
        // up, so that dialog survives the first frame.
        if (!presenter.isDestroyed) {
            DialogManager.dismissAll();
        }
        boolean needShowNetInfo = UserInfoStore.Holder.instance.isNetworkStatusSwitchOn() || UserInfoStore.Holder.instance.isPictureQualitySwitchOn();

        // With either info switch on, the float view is shown whatever the download state, and the
        // cid line is filled only when isCidPositionValid() is false.
        if (needShowNetInfo) {
            floatView.setVisibility(View.VISIBLE);
            updateInstallView();
            if (!UserInfoStore.Holder.instance.isCidPositionValid()) {
                updateCidText();
            }
        } else {
            // 如果已下载完毕或者是已安装过，就不展示进度条了
            if (MicroApp.instance.isDownloadFinished() || MicroApp.instance.isInstalled()) {
                updateCidText();
            } else {
                // Otherwise the float view is shown only so the install tip can tell the user the
                // APK is still pending.
                floatView.setVisibility(View.VISIBLE);
                updateInstallView();
                if (!UserInfoStore.Holder.instance.isCidPositionValid()) {
                    updateCidText();
                }

            }
        }
        // The delay is getDownloadShowInterval() seconds, so 5 gives 5000 ms. Without user info it
        // is 0. startDownloadTask(0) starts the download under the latency-driven speed limit.
        mVideoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                startDownloadTask(0);
            }
        }, (UserInfoStore.Holder.instance.userInfo != null ? UserInfoStore.Holder.instance.userInfo.getDownloadShowInterval() : 0) * 1000);
    }

    @Override
    public void showPlayEnd() {
        fadeOutSplash();
        showLoadingScreen();
        DialogManager.showGameEndDialog();
        // fullSpeed is true here, whereas startDownloadTask() passes true only for type 7.
        startDownload(true, 3);
    }

    @Override
    public void showInstallPrompt() {
        fadeOutSplash();
        showLoadingScreen();
        DialogManager.showInstallPrompt();
        startDownload(true, 2);
    }

    @Override
    public void showGameDefendDialog() {
        fadeOutSplash();
        showLoadingScreen();
        DialogManager.showGameDefendDialog();
        startDownload(true, 1);
    }

    @Override
    public void showNoInputDialog() {
        // The loading image is shown even when the dialog is skipped below.
        showLoadingScreen();
        // A destroyed presenter or a showing verify-fail dialog blocks this dialog so it cannot
        // replace those screens.
        if (!presenter.isDestroyed && !verifyFailShowing) {
            CommonDialog.Callback callback = new CommonDialog.Callback() {
                @Override
                public void onConfirm() {
                    showLoading(UserInfoStore.Holder.instance.getWaitShowMsg());
                    // Confirm shows the wait message as loading first, then asks the stream view
                    // to start playing again.
                    mVideoView.startPlay();
                }
            };
            // Dismissing DialogManager's tracked dialogs first keeps the new dialog from stacking
            // on an older one.
            DialogManager.dismissAll();
            Logger.debug("--activity=" + DialogManager.getTopActivity());
            // Without a top activity nothing is shown and the callback can never run.
            if (DialogManager.getTopActivity() != null) {
                LongTimeNoInputDialog dialog = new LongTimeNoInputDialog(DialogManager.getTopActivity());
                dialog.callback = callback;
                dialog.show();
                // Tracking it lets showLoading() see it as showing and lets dismissAll() close it
                // later.
                DialogManager.dialogs.add(dialog);
            }
        }
    }

    @Override
    public void hideLoading() {
        // The base loading UI goes first, then the full-screen loading image is hidden as well.
        super.hideLoading();
        if (iconLoadingBg != null) {
            iconLoadingBg.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNetUnavailableDialog() {
        // On confirm the presenter stops, the stream is released and the game-end dialog follows;
        // unlike showPlayEnd(), no download is started on this path.
        final CommonDialog.Callback callback = new CommonDialog.Callback() {
            @Override
            public void onConfirm() {
                presenter.stop();
                if (mVideoView != null) {
                    mVideoView.release();
                }
                DialogManager.showGameEndDialog();
            }
        };
        DialogManager.dismissAll();
        Logger.debug("--activity=" + DialogManager.getTopActivity());
        if (DialogManager.getTopActivity() != null) {
            NetUnavailableDialog dialog = new NetUnavailableDialogImpl(DialogManager.getTopActivity(), callback);
            dialog.show();
            DialogManager.dialogs.add(dialog);
        }
    }

    public ServiceConnection downloadServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only when the service returns its own DownloadBinder.
            // onServiceDisconnected leaves downloadService as it was.
            MCGDownloadService.DownloadBinder binder = (MCGDownloadService.DownloadBinder) service;
            downloadService = binder.getService();
            Logger.log(Log.DEBUG, "--ZennoRioActivity", "--onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };


    /**
     * 0 until showErrorDialog() records the last download dialog type.
     */
    public int lastDownloadType = 0;
    /**
     * True from showing the verify-fail dialog until its confirm button runs.
     */
    public boolean verifyFailShowing = false;

    public void showVerifyFailDialog(final int failType) {
        // The allowed retry count is 1 without user info, otherwise the server value.
        int verifyFailRetryCount = UserInfoStore.Holder.instance.userInfo == null ? 1 : UserInfoStore.Holder.instance.userInfo.getDownloadUrlCheckFailRetryCount();
        int downloadedVerifyFailRetryCount = Prefs.getInstance().getInt("sp_downloaded_verify_fail_retry_count", 0);
        // The stored count is compared before it is bumped, so limit N allows N + 1 dialogs. Trace
        // with N = 1: stored 0 and 1 show the dialog and store 1 and 2; stored 2 takes the give-up
        // branch.
        if (downloadedVerifyFailRetryCount <= verifyFailRetryCount) {
            verifyFailShowing = true;
            // Each dialog shown counts one retry; DownloadManager resets the count after the final give-up.
            Prefs.getInstance().putInt("sp_downloaded_verify_fail_retry_count", downloadedVerifyFailRetryCount + 1);
            EventReporter.reportEvent(1052);
            final CommonDialog.Callback retryCallback = new CommonDialog.Callback() {
                @Override
                public void onConfirm() {
                    // The flag is cleared first so showNoInputDialog() can show its dialog again during
                    // the retry paths below.
                    verifyFailShowing = false;
                    // The mismatched APK and its done mark go, so that the retry below downloads it again.
                    MicroApp.instance.setDownloadFinished(false);
                    Prefs.getInstance().putBoolean("sp_is_download_progress_finish", false);
                    MicroApp.instance.deleteApk();
                    // The download manager's thread reference is dropped before any retry path
                    // below starts a new download.
                    if (downloadService != null) {
                        DownloadManager downloadManager = downloadService.downloadManager;
                        if (downloadManager != null) {
                            if (downloadManager.downloadThread != null) {
                                downloadManager.downloadThread = null;
                            }
                        }
                    }
                    // Routing by failType: 1 replays the defend dialog, 2 the install prompt, 3
                    // the game-end dialog, each with a full-speed download of that type; 4 asks to
                    // exit; 6 starts the game again; 7 reopens the last download dialog at full
                    // speed. Any other value goes to startDownloadTask().
                    if (failType != 1) {
                        if (failType != 2) {
                            if (failType == 3) {
                                DialogManager.showGameEndDialog();
                                startDownload(true, 3);
                                return;
                            }
                            if (failType == 4) {
                                // Same exit steps as the back-press confirm: stop the download,
                                // unregister stats, then finish.
                                DialogManager.showExitConfirm(new CommonDialog.Callback() {
                                    @Override
                                    public void onConfirm() {
                                        if (downloadService != null) {
                                            downloadService.stopDownload();
                                        }
                                        StatsReporter.Holder.INSTANCE.unregister(ZennoRioActivity.this);
                                        finish();
                                    }
                                });
                                return;
                            }
                            if (failType == 6) {
                                ZennoRioPresenter.startGame(presenter, ZennoRioActivity.this);
                                return;
                            }
                            if (failType == 7) {
                                DialogManager.showDownloadDialog(lastDownloadType);
                                startDownload(true, 7);
                                return;
                            }
                            // Types other than 7 keep the speed limit. See startDownloadTask().
                            startDownloadTask(failType);
                            // After the retry download starts, a stopped presenter gets the
                            // no-input dialog so the user can resume play.
                            if (presenter.isStopped) {
                                showNoInputDialog();
                            }
                            return;
                        }
                        DialogManager.showInstallPrompt();
                        startDownload(true, 2);
                        return;
                    }
                    DialogManager.showGameDefendDialog();
                    startDownload(true, 1);
                }
            };

            DialogManager.dismissAll();
            Logger.debug("--activity=" + DialogManager.getTopActivity());
            if (DialogManager.getTopActivity() != null) {
                VerifyFailDialog dialog = new VerifyFailDialogImpl(DialogManager.getTopActivity(), retryCallback);
                dialog.show();
                DialogManager.dialogs.add(dialog);
            }
        } else {
            // The preference persists, so event 1053 is reported only on the first give-up.
            boolean isFinalVerify = Prefs.getInstance().getBoolean("sp_apk_is_final_verify", false);
            if (!isFinalVerify) {
                EventReporter.reportEvent(1053);
                Prefs.getInstance().putBoolean("sp_apk_is_final_verify", true);
            }
            // Give-up hides the install tip and takes the service out of the foreground while
            // keeping its notification.
            layoutInstallTip.setVisibility(View.GONE);
            Service service = downloadService;
            service.stopForeground(false);
            // The progress notification is the one that stopForeground(false) leaves in place.
            NotificationHelper.getNotificationManager(service).cancel(NotificationHelper.PROGRESS_ID);
            // Even on give-up a stopped presenter still brings up the no-input dialog.
            if (presenter.isStopped) {
                showNoInputDialog();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (noDiskSpace) {
            DialogManager.dismissAll();
            Logger.debug("--activity=" + DialogManager.getTopActivity());
            if (DialogManager.getTopActivity() != null) {
                CommonDialog.Builder builder = new CommonDialog.Builder(DialogManager.getTopActivity());
                builder.title = StringUtils.getString(R.string.dialog_title_note);
                builder.message = StringUtils.getString(R.string.dialog_exit_no_space_desc);
                builder.confirmText = StringUtils.getString(R.string.dialog_exit_btn_continue);
                builder.cancelText = StringUtils.getString(R.string.dialog_btn_exit);
                builder.confirmCallback = new ContinueClickListener();
                builder.cancelCallback = new ExitClickListener();
                Dialog dialog = builder.build();
                dialog.show();
                DialogManager.dialogs.add(dialog);
            }
        } else if (MicroApp.instance.isCheckingApk()) {
            if (MicroApp.instance.isInstalled()) {
                DialogManager.showInstallDone();
            } else {
                DialogManager.dismissAll();
                Logger.debug("--activity=" + DialogManager.getTopActivity());
                if (DialogManager.getTopActivity() != null) {
                    CommonDialog.Builder builder = new CommonDialog.Builder(DialogManager.getTopActivity());
                    builder.title = StringUtils.getString(R.string.dialog_title_install);
                    builder.message = StringUtils.getString(R.string.dialog_exit_desc);
                    builder.confirmText = StringUtils.getString(R.string.dialog_btn_install_apk);
                    builder.cancelText = StringUtils.getString(R.string.dialog_btn_exit);
                    builder.confirmCallback = new InstallClickListener();
                    builder.cancelCallback = new InstallExitClickListener();
                    Dialog dialog = builder.build();
                    dialog.show();
                    DialogManager.dialogs.add(dialog);
                }
            }
        } else {
            DialogManager.showExitConfirm(new CommonDialog.Callback() {
                @Override
                public void onConfirm() {
                    if (downloadService != null) {
                        // pingRetryCount is set on the downloader before the download is stopped,
                        // when a downloader exists.
                        DownloadModel downloadModel = downloadService.downloader;
                        if (downloadModel != null) {
                            downloadModel.pingRetryCount = 1;
                        }
                    }

                    if (downloadService != null) {
                        downloadService.stopDownload();
                    }

                    // Stats are unregistered before finish() so no more reports come for this
                    // activity.
                    StatsReporter.Holder.INSTANCE.unregister(ZennoRioActivity.this);
                    finish();
                }
            });
        }
    }

    @Override
    public void onPause() {
        // The stream view pauses before the base class does, and presenter.stop() runs after, on
        // every pause including a brief one.
        Logger.log(Log.DEBUG, "--ZennoRioActivity", "--activity onPause");
        if (mVideoView != null) {
            mVideoView.onPause();
        }
        super.onPause();
        presenter.stop();
    }

    @Override
    public void onResume() {
        if (mVideoView != null) {
            mVideoView.onResume();
        }
        super.onResume();

        // Hides the tip if the app got installed while the activity was away, for example during
        // the system installer.
        if (layoutInstallTip.getVisibility() == View.VISIBLE && MicroApp.instance.isInstalled()) {
            layoutInstallTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        Logger.log(Log.DEBUG, "--ZennoRioActivity", "--activity onStart");
        if (mVideoView != null) {
            mVideoView.onStart();
        }
        super.onStart();
        // isForeground decides in receiveZennoRioLatency() whether the download keeps running or
        // is stopped.
        isForeground = true;
        EventReporter.reportEvent(3001);
    }

    @Override
    public void onStop() {
        Logger.log(Log.DEBUG, "--ZennoRioActivity", "--activity onStop");
        if (mVideoView != null) {
            mVideoView.onStop();
        }
        super.onStop();
        // Cleared after the base onStop(); the next latency tick then stops the download and
        // records lastStatus "2".
        isForeground = false;
        EventReporter.reportEvent(3002);
    }

    @Override
    public void onRestart() {
        Logger.log(Log.DEBUG, "--ZennoRioActivity", "--activity onRestart");
        if (mVideoView != null) {
            // The -1 argument is passed through unchanged to the stream view.
            mVideoView.onRestart(-1);
        }
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        Logger.log(Log.DEBUG, "--ZennoRioActivity", "--activity onDestroy");
        // Clearing the cid keeps updateCidText() from showing a stale id.
        MicroApp.instance.cid = "";
        if (mVideoView != null) {
            // The stream is released before the view's own onDestroy(), and before the base class
            // tears down.
            mVideoView.release();
            mVideoView.onDestroy();
        }
        super.onDestroy();
        StatsReporter.Holder.INSTANCE.unregister(this);
        VideoStatsUtils.instance.clear();
        DialogManager.dismissAll();

        // Unbinding runs last, after the dialogs are dismissed.
        unbindService(this.downloadServiceConnection);
    }

    @Override
    public void showInstallDialog() {
        // Installed shows the install-done dialog; manual-install mode does nothing; automatic
        // mode reports event 1045 and opens the installer.
        if (MicroApp.instance.isInstalled()) {
            DialogManager.showInstallDone();
        } else {
            // 手动安装
            if (!UserInfoStore.Holder.instance.isAutomaticInstall()) {
                return;
            }

            EventReporter.reportEvent(1045);
            installApk();
        }
    }

    /**
     * Does nothing when the app is installed, the APK is being checked, or the service is not yet
     * connected. The download type is stored on the service after startDownload() returns.
     */
    public void startDownload(final boolean fullSpeed, final int downloadType) {
        if (MicroApp.instance.isInstalled()) {
            Logger.log(Log.DEBUG, "--ZennoRioActivity", "--is Installed, not start download");
            return;
        }

        if (MicroApp.instance.isCheckingApk()) {
            Logger.log(Log.DEBUG, "--ZennoRioActivity", "--is checkDownloadApk, not start download");
            return;
        }

        if (downloadService != null) {
            downloadService.startDownload(fullSpeed);
            downloadService.downloadType = downloadType;
        }
    }

    public void startDownloadTask(int type) {
        // Only type 7 downloads at full speed.
        startDownload(type == 7, type);
    }

    public void receiveDownloadProgress(int progress) {
        // Only the 100 mark acts; lower progress values are ignored.
        if (progress == 100) {
            // 游戏开启了防护，不能安装
            if ((UserInfoStore.Holder.instance.userInfo == null ? 0 : UserInfoStore.Holder.instance.userInfo.getIsGameDefend()) == 1) {
                return;
            }

            // Automatic install reports event 1045 and opens the installer at once; otherwise
            // event 1018 and a confirm dialog the user cannot dismiss by tapping outside or back.
            if (UserInfoStore.Holder.instance.isAutomaticInstall()) {
                EventReporter.reportEvent(1045);
                installApk();
            } else {
                EventReporter.reportEvent(1018);
                // Marking the presenter destroyed keeps onShowGameFirstFrame() and showNoInputDialog()
                // from touching this non-cancelable dialog.
                presenter.isDestroyed = true;

                ExitDialogConfirmListener confirmListener = new ExitDialogConfirmListener(this);
                ExitDialogCancelListener cancelListener = new ExitDialogCancelListener(this);
                DialogManager.dismissAll();
                Logger.debug("--activity=" + DialogManager.getTopActivity());
                if (DialogManager.getTopActivity() != null) {
                    CommonDialog.Builder builder = new CommonDialog.Builder(DialogManager.getTopActivity());
                    builder.title = StringUtils.getString(R.string.dialog_title_install);
                    builder.message = StringUtils.getString(R.string.dialog_msg_install_big);
                    builder.confirmText = StringUtils.getString(R.string.confirm);
                    builder.cancelText = StringUtils.getString(R.string.cancel);
                    builder.cancelable = false;
                    builder.confirmCallback = confirmListener;
                    builder.cancelCallback = cancelListener;
                    Dialog dialog = builder.build();
                    DialogManager.dismissAll();
                    dialog.show();
                    DialogManager.dialogs.add(dialog);
                }
            }
        }
    }

    public final void installApk() {
        // The local file path is derived from the configured download URL, so a changed URL points
        // the installer at a different file.
        String downloadUrl = UserInfoStore.Holder.instance.getDownloadUrl();
        StringUtils.installApk(StringUtils.toLocalPath(downloadUrl));
    }

    @Override
    public void showLoading(String message) {
        // A null or empty dialog list counts as nothing showing, so loading is shown.
        List<Dialog> dialogs = DialogManager.dialogs;
        boolean hasShowingDialog = false;
        if (dialogs != null && !dialogs.isEmpty()) {
            for (Dialog dialog : DialogManager.dialogs) {
                if (dialog != null && dialog.isShowing()) {
                    hasShowingDialog = true;
                    break;
                }
            }
        }
        // 已有弹窗在显示时不再显示加载
        if (hasShowingDialog) {
            return;
        }
        super.showLoading(message);
        showLoadingScreen();
    }

    public void receiveDownloadSpeed(long speed) {
        // Each sample is formatted, then queued only when reporting is on or there is no user info
        // yet.
        String speedText = StringUtils.formatSpeed(speed);
        Logger.log(Log.DEBUG, "--ZennoRioActivity", "--receiveDownloadSpeed--" + speedText);
        MonitorHolder monitor = presenter.monitor;
        UserInfo userInfo = UserInfoStore.Holder.instance.userInfo;
        if (userInfo == null || userInfo.getReportLogIsOpen() == 1) {
            // A new SpeedMonitorReporter replaces the queue's flusher on every sample, and
            // onSizeChanged() is called after each add so the flusher sees the new size.
            monitor.speedMonitor.flusher = new SpeedMonitorReporter(monitor);
            LogQueue speedQueue = monitor.speedMonitor;
            speedQueue.items.add(speedText);
            LogQueue.Flusher flusher = speedQueue.flusher;
            if (flusher != null) {
                flusher.onSizeChanged();
            }
        }
    }

    /**
     * Handles each latency sample: updates the latency, fps, loss and bitrate labels, queues the
     * sample for reporting, then stops, resets or tunes the download by foreground state.
     */
    public void receiveZennoRioLatency(long ms) {
        // Latency at or above 80 ms is red.
        boolean warn = ms >= 80;
        int color = AppContext.get().getColor(warn ? R.color.color_ff2424
                : R.color.white);
        latency.setTextColor(color);
        latency.setText(StringUtils.getString(R.string.info_latency, ms));
        // Without delay info from the view, only the latency label changes and the fps, loss and
        // bitrate labels keep their old text.
        VideoDelayInfo videoDelayInfo = VideoStatsUtils.getDelayInfo(mVideoView);
        if (videoDelayInfo != null) {
            long fpsNum = videoDelayInfo.getVideoFps();
            fps.setText(StringUtils.getString(R.string.info_fps, fpsNum));

            long bitRate = videoDelayInfo.getBitRate();
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.setMaximumFractionDigits(2);
            String bitRateText;
            if (bitRate >= 10240) {
                bitRateText = decimalFormat.format((double) bitRate / 1024 / 1024) + " MB/s";
            } else {
                bitRateText = decimalFormat.format((double) bitRate / 1024) + " KB/s";
            }
            String packets = videoDelayInfo.getPacketsLostRate();
            float lostRateValue = Float.parseFloat(packets);
            String percent;
            // Trace: "0" parses to 0.0 and shows "0%"; "1.5" shows "1.5%"; "3" parses to 3.0 and
            // shows "3.0%" in red, since 2 or more turns the label red.
            if (lostRateValue == 0.0f) {
                percent = "0%";
            } else {
                percent = lostRateValue + "%";
            }
            warn = lostRateValue >= 2;
            color = AppContext.get().getColor(warn ? R.color.color_ff2424
                    : R.color.white);
            lostRate.setTextColor(color);
            lostRate.setText(StringUtils.getString(R.string.info_lost_rate, percent));

            Logger.log(Log.DEBUG, "--ZennoRioActivity", "--receive Cloud Game 延时 = " + ms + " , 丢包 = " + percent + " , 码率 = " + bitRateText + " , 帧率 = " + fpsNum);
            // The bitrate overwrites the same label setSpeed() writes, so this label shows
            // whichever came last.
            downloadSpeed.setText(StringUtils.getString(R.string.info_download_speed, bitRateText));
            boolean showNetInfo = UserInfoStore.Holder.instance.isNetworkStatusSwitchOn() && Prefs.getInstance().getBoolean("sp_is_show_net_work", true);
            layoutNetInfo.setVisibility(showNetInfo ? View.VISIBLE : View.GONE);
        }

        // Latency samples are not queued while the APK is being checked.
        if (!MicroApp.instance.isCheckingApk()) {
            MonitorHolder monitor = presenter.monitor;
            UserInfo userInfo = UserInfoStore.Holder.instance.userInfo;
            if (userInfo == null || userInfo.getReportLogIsOpen() == 1) {
                monitor.latencyMonitor.flusher = new LatencyMonitorReporter(monitor);
                LogQueue latencyQueue = monitor.latencyMonitor;
                latencyQueue.items.add(ms);
                LogQueue.Flusher flusher = latencyQueue.flusher;
                if (flusher != null) {
                    flusher.onSizeChanged();
                }
            }
        }

        // Foreground ticks act only with a connected service, and only then set lastStatus "1";
        // background ticks set "2" and stop the download even with no service.
        if (isForeground) {
            Logger.log(Log.DEBUG, "--ZennoRioActivity", "--is Foreground--lastStatus==" + lastStatus);
            if (downloadService != null) {
                // A stopped presenter stops the download on every foreground tick.
                if (presenter.isStopped) {
                    downloadService.stopDownload();
                } else if ("2".equals(lastStatus)) {
                    // back from background: restart at the initial speed
                    MCGDownloadService service = downloadService;
                    if (service.downloadManager != null) {
                        Logger.log(Log.DEBUG, "--MCGDownloadService", "setInitSpeed==");
                        // The chained assignment sets currentSpeed to initSpeed and passes that
                        // value to the manager.
                        long initSpeed = service.currentSpeed = service.initSpeed;
                        service.downloadManager.setSpeed(initSpeed);
                    }
                } else {
                    // slow the download down while the game latency stays high, speed it up otherwise
                    MCGDownloadService service = downloadService;
                    long threshold = service.downloadDelay;
                    // Both this and the previous sample must exceed downloadDelay, so one spike
                    // does not slow the download. Trace: delay 100, last 120, now 150, current
                    // 500, subSpeed 200, min 400 gives 300, clamped to 400. A drop to 90 then adds
                    // addSpeed, clamped to maxSpeed.
                    if (ms > threshold && service.lastLatency > threshold) {
                        long newSpeed = service.currentSpeed -= service.subSpeed;
                        if (newSpeed < service.minSpeed) {
                            service.currentSpeed = service.minSpeed;
                        }
                    } else {
                        long newSpeed = service.currentSpeed += service.addSpeed;
                        if (newSpeed > service.maxSpeed) {
                            service.currentSpeed = service.maxSpeed;
                        }
                    }
                    // lastLatency is not updated on the reset path, so the first tick after
                    // returning compares against the sample from before going to the background.
                    service.lastLatency = ms;
                    if (service.downloadManager != null) {
                        Logger.log(Log.DEBUG, "--MCGDownloadService", "real speed==" + StringUtils.formatSpeed(service.currentSpeed));
                        service.downloadManager.setSpeed(service.currentSpeed);
                    }
                }
                lastStatus = "1";
            }
        } else {
            Logger.log(Log.DEBUG, "--ZennoRioActivity", "--is Background--");
            lastStatus = "2";
            if (this.downloadService != null) {
                this.downloadService.stopDownload();
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(Log.DEBUG, "--ZennoRioActivity", "onActivityResult-requestCode=" + requestCode + ", resultCode=" + resultCode);
        // 1024 * 20 is the request code receivePay uses for the H5 page; any result code sends
        // result 10, and nothing is sent without a cloud id.
        if (requestCode == 1024 * 20) {
            if (TextUtils.isEmpty(HmcpManager.getInstance().getCloudId())) {
                return;
            }

            // Posting to the view delays the report and send until the view's next message-queue
            // turn.
            mVideoView.post(new Runnable() {
                @Override
                public void run() {
                    EventReporter.reportEvent(2209, "{\"payInfo\":{\"m\":\"payH5\",\"result\":10}}");
                    sendPayMessage("{\"payInfo\":{\"m\":\"payH5\",\"result\":10}}", true);
                }
            });
        }
    }

    public void receiveNetStatePool() {
        Logger.log(Log.DEBUG, "--ZennoRioActivity", "--receiveNetStatePool");
        // Stops and releases the stream, reports event 2005, then reuses showPlayEnd(), which
        // starts a full-speed type 3 download.
        presenter.stop();
        if (mVideoView != null) {
            mVideoView.release();
        }
        EventReporter.reportEvent(2005);


        showPlayEnd();
    }

    public final void fadeOutSplash() {
        // Returns early when the splash is missing or already GONE; otherwise it fades alpha 1 to
        // 0 over 300 ms and sets GONE when the animation ends.
        if (mIconSplashBg == null) {
            return;
        }

        if (mIconSplashBg.getVisibility() == View.GONE) {
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(mIconSplashBg, "alpha", 1, 0);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mIconSplashBg.setVisibility(View.GONE);
            }
        });
        animator.start();

        // Loading is shown right away, while the fade is still running, when the model asks for
        // it.
        if (presenter != null && presenter.model.needShowLoading) {
            showLoading(UserInfoStore.Holder.instance.getWaitShowMsg());
        }
    }

    public void saveScreenCap(final String name) {
        // Event 2105 records the grant as "1" or the denial as "0"; a grant builds a CloudFile
        // with only the name set and asks the stream view to download it.
        final String[] permissions = new String[]{"STORAGE"};
        PermissionUtils requester = new PermissionUtils(permissions);
        requester.mSimpleCallback = new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                EventReporter.reportEvent(2105, "1");
                CloudFile file = new CloudFile();
                file.setName(name);
                EventReporter.reportEvent(2106);
                mVideoView.download(file);
            }

            @Override
            public void onDenied() {
                EventReporter.reportEvent(2105, "0");
                ToastHelper.show("保存图片需要访问外部存储权限");
            }
        };
        requester.request();
    }

    public void uploadPic() {
        // A grant shows a confirm dialog first; confirm launches a single-image picker on external
        // media, with EXTRA_ALLOW_MULTIPLE false set only on API 18 and above.
        final String[] permissions = new String[]{"STORAGE"};
        PermissionUtils requester = new PermissionUtils(permissions);
        requester.mSimpleCallback = new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                EventReporter.reportEvent(2105, "1");
                DialogManager.showPickerConfirm(new CommonDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                        }
                        intent.setAction(Intent.ACTION_PICK);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        EventReporter.reportEvent(2107);
                        imagePickLauncher.launch(intent, null);
                    }
                });
            }

            @Override
            public void onDenied() {
                EventReporter.reportEvent(2105, "0");
                ToastHelper.show("上传图片需要访问外部存储权限");
            }
        };
        requester.request();
    }

    @Override
    public void showLaunchOrInstallDialog(final boolean isAppInstalled) {
        CommonDialog.Callback callback = new CommonDialog.Callback() {
            @Override
            public void onConfirm() {
                if (isAppInstalled) {
                    StringUtils.launchApp(UserInfoStore.Holder.instance.getPackageName());
                } else {
                    EventReporter.reportEvent(1041);
                    installApk();
                }
            }
        };
        DialogManager.dismissAll();
        Logger.debug("--activity=" + DialogManager.getTopActivity());
        if (DialogManager.getTopActivity() != null) {
            Dialog dialog = new LaunchGameDialog(DialogManager.getTopActivity(), isAppInstalled, callback);
            dialog.show();
            DialogManager.dialogs.add(dialog);
        }
    }

    @Override
    public void uploadPendingPicture() {
        // The check, the upload and the clear all happen under the activity lock, so two callers
        // cannot upload the same file.
        synchronized (this) {
            if (pendingUpload != null) {
                Logger.log(Log.DEBUG, "CloudOperation", "开始上传图片.....");
                EventReporter.reportEvent(2109);
                mVideoView.upload(pendingUpload);
                pendingUpload = null;
            }
        }
    }


    @Override
    public void showNoNetDialog() {
        // isNoNet is set on the model before the stream is released; no download starts on this
        // path.
        presenter.model.isNoNet = true;
        if (mVideoView != null) {
            mVideoView.release();
        }
        showLoadingScreen();
        DialogManager.showNetError();
    }

    public final void showLoadingScreen() {
        InfoPopUtils infoPopUtils = InfoPopUtils.Holder.instance;
        // An open info popup is dismissed so it does not sit over the loading image.
        PopupWindow popupWindow = infoPopUtils.popupWindow;
        if (popupWindow != null && popupWindow.isShowing()) {
            infoPopUtils.popupWindow.dismiss();
        }
        if (iconLoadingBg != null) {
            iconLoadingBg.setVisibility(View.VISIBLE);
            // Glide.with(this) ties the image load to this activity's lifecycle.
            RequestManager requestManager = Glide.with(this);
            requestManager.load(e.c.a.b.a.f() ? R.mipmap.img_loading_bg_all : R.mipmap.img_loading_bg)
                    .into(iconLoadingBg);
        }
    }

    /**
     * Does nothing when there is no cloud id. A failed send is retried with the same listener
     * 3 s later, until one succeeds. Only isFinal sends stop refreshTimerTask.
     */
    public final void sendPayMessage(
            final String payload,
            final boolean isFinal) {
        // receivePay sends its error replies with isFinal false, so those replies leave
        // refreshTimerTask running.
        if (TextUtils.isEmpty(HmcpManager.getInstance().getCloudId())) {
            return;
        }

        mVideoView.sendMessage(payload, MessageType.PAY_TYPE, new OnSendMessageListener() {
            @Override
            public void result(boolean isSuccess, String desc) {
                if (!isSuccess) {
                    payHandler.postDelayed(() -> mVideoView.sendMessage(payload, MessageType.PAY_TYPE, this), 3000);
                } else {
                    if (isFinal) {
                        payHandler.removeCallbacks(refreshTimerTask);
                    }
                }
            }
        });
    }

    /**
     * Expects {"payInfo":{"m":...}} with "order" for payAli or "url" for payH5; a missing payInfo
     * or m, or another method, does nothing. Any exception, including a parse failure, only
     * reports event 2201.
     */
    public void receivePay(final String data) {
        Logger.log(Log.DEBUG, "--ZennoRioActivity", "--receivePay payload == " + data);
        try {
            JSONObject payload = new JSONObject(data);
            if (payload.has("payInfo")) {
                JSONObject payInfo = payload.getJSONObject("payInfo");
                if (payInfo.has("m")) {
                    String payMethod = payInfo.getString("m");
                    if ("payAli".equals(payMethod)) {
                        // ali pay
                        EventReporter.reportEvent(2202);
                        if (payInfo.has("order")) {
                            // The keep-alive starts before the pay screen opens, so the session is
                            // refreshed while the user pays.
                            payHandler.postDelayed(refreshTimerTask, 25000);
                            final String orderInfo = payInfo.getString("order");
                            EventReporter.reportEvent(2203, orderInfo);
                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    // payV2 returns only after the pay flow ends, so it runs on
                                    // its own thread and hands the result map to payHandler as a
                                    // 4097 message.
                                    PayTask alipay = new PayTask(ZennoRioActivity.this);
                                    Map<String, String> result = alipay.payV2(orderInfo, true);
                                    Message msg = new Message();
                                    msg.what = 4097;
                                    msg.obj = result;
                                    payHandler.sendMessage(msg);
                                }
                            };

                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            EventReporter.reportEvent(2204);
                            // A request without an order gets result 13 written into the same
                            // payload and echoed back as non-final.
                            payInfo.put("result", 13);
                            payload.put("payInfo", payInfo);
                            sendPayMessage(payload.toString(), false);
                        }
                    } else if ("payH5".equals(payMethod)) {
                        EventReporter.reportEvent(2206);
                        if (payInfo.has("url")) {
                            payHandler.postDelayed(refreshTimerTask, 25000);
                            final String orderUrl = payInfo.getString("url");
                            EventReporter.reportEvent(2207, orderUrl);
                            Intent intent = new Intent(this, PayH5Activity.class);
                            intent.putExtra("url", orderUrl);
                            // The request code 20480 is the one onActivityResult() matches.
                            startActivityForResult(intent, 1024 * 20);
                        } else {
                            EventReporter.reportEvent(2208);
                            payInfo.put("result", 13);
                            payload.put("payInfo", payInfo);
                            sendPayMessage(payload.toString(), false);
                        }

                    }
                }
            }

        } catch (Exception e) {
            EventReporter.reportEvent(2201);
            e.printStackTrace();
        }
    }


    /**
     * Releases the stream, shows the busy dialog and still starts a type 3 download at full speed.
     */
    public void serverBusy() {
        fadeOutSplash();
        showLoadingScreen();
        if (mVideoView != null) {
            mVideoView.release();
        }
        DialogManager.dismissAll();
        Logger.debug("--activity=" + DialogManager.getTopActivity());
        // The busy dialog is shown only with a top activity, but the download below starts either
        // way.
        if (DialogManager.getTopActivity() != null) {
            Dialog dialog = new ServerBusyDialog(DialogManager.getTopActivity());
            dialog.show();
            DialogManager.dialogs.add(dialog);
        }
        startDownload(true, 3);
    }

    @Override
    public void showRetryDialog() {
        final CommonDialog.Callback retryCallback = new CommonDialog.Callback() {
            @Override
            public void onConfirm() {
                ZennoRioPresenter zennoRioPresenter = presenter;
                // The retry depends on the presenter's last error: 1001 asks for play auth again
                // with the channel id, 1002 initializes the SDK again, and any other code does
                // nothing on confirm.
                int errorCode = zennoRioPresenter.errorCode;
                if (errorCode == 1001) {
                    MicroApp app = MicroApp.instance;
                    zennoRioPresenter.requestPlayAuth(app, app.channelId);
                } else if (errorCode == 1002) {
                    zennoRioPresenter.initSaasSdk(MicroApp.instance);
                }
            }
        };

        DialogManager.dismissAll();
        Logger.debug("--activity=" + DialogManager.getTopActivity());
        if (DialogManager.getTopActivity() != null) {
            CommonDialog.Builder builder = new CommonDialog.Builder(DialogManager.getTopActivity());
            builder.message = StringUtils.getString(R.string.dialog_retry_title);
            builder.confirmText = StringUtils.getString(R.string.retry);
            // An empty title leaves only the message and the two buttons.
            builder.title = "";
            builder.cancelText = StringUtils.getString(R.string.exit);
            builder.cancelCallback = new RetryExitClickListener();
            builder.confirmCallback = retryCallback;
            Dialog dialog = builder.build();
            dialog.show();
            DialogManager.dialogs.add(dialog);
        }
    }

    public void showNoDiskSpaceDialog() {
        // Despite the name, no dialog is shown: the flag is set, the install tip hidden, the
        // service leaves the foreground, the progress notification is cancelled, and a toast is
        // shown.
        noDiskSpace = true;
        layoutInstallTip.setVisibility(View.GONE);
        Service service = downloadService;
        service.stopForeground(false);
        NotificationHelper.getNotificationManager(service).cancel(NotificationHelper.PROGRESS_ID);
        ToastHelper.show(StringUtils.getString(R.string.toast_msg_no_disk_space));
    }

    @Override
    public void showUpdateFailDialog(final String reason) {
        final CommonDialog.Callback retryCallback = new CommonDialog.Callback() {
            @Override
            public void onConfirm() {
                // Retry asks the presenter to download the update again.
                presenter.downloadUpdate();
            }
        };

        DialogManager.dismissAll();
        Logger.debug("--activity=" + DialogManager.getTopActivity());
        if (DialogManager.getTopActivity() != null) {
            Dialog dialog = new UpdateFailDialog(DialogManager.getTopActivity(), reason, retryCallback);
            dialog.show();
            DialogManager.dialogs.add(dialog);
        }
    }

    @Override
    public void showUpdateDialog(String apkPath) {
        DialogManager.dismissAll();
        Logger.debug("--activity=" + DialogManager.getTopActivity());
        if (DialogManager.getTopActivity() != null) {
            // The dialog receives the downloaded update's path.
            Dialog dialog = new UpdateDialog(DialogManager.getTopActivity(), apkPath);
            dialog.show();
            DialogManager.dialogs.add(dialog);
        }
    }

    @Override
    public void playGame(boolean authorized) {
        if (authorized) {
            InstallerHolder holder = InstallerHolder.instance;
            UserInfo userInfo = UserInfoStore.Holder.instance.userInfo;
            // Portrait when there is no user info or compatibleScreen is 0.
            boolean isPortrait = userInfo == null || userInfo.getCompatibleScreen() == 0;
            if (holder.installer.isSupported(this)) {
                DownloadApkInstaller installer = holder.installer;
                if (isPortrait) {
                    installer.installPortrait(this);
                } else {
                    installer.installLandscape(this);
                }
            }

            if (mVideoView != null) {
                com.privilin.hmcp.beans.UserInfo hmcpUserInfo = new com.privilin.hmcp.beans.UserInfo();
                hmcpUserInfo.userId = UserInfoStore.Holder.instance.getAccount();
                hmcpUserInfo.userToken = UserInfoStore.Holder.instance.getToken();
                mVideoView.setUserInfo(hmcpUserInfo);
                mVideoView.setConfigInfo(presenter.model.buildConfigJson());
                String userId = UserInfoStore.Holder.instance.getAccount();
                String userToken = UserInfoStore.Holder.instance.getToken();
                String accessKeyId = UserInfoStore.Holder.instance.getBid();
                String appPackage = MicroApp.instance.channelId;
                UserInfo bidInfo = UserInfoStore.Holder.instance.userInfo;
                String appChannel = "";
                // The cToken combines account, token, bid, channel id and the bid key, which is ""
                // without user info.
                String cToken = CryptoUtils.generateCToken("com.netease.sky", userId, userToken, accessKeyId, appPackage,
                        bidInfo == null ? "" : bidInfo.getBidKey());
                UserInfo playInfo = UserInfoStore.Holder.instance.userInfo;
                int unLimitedPlayTime = playInfo == null ? 0 : playInfo.getIsUnLimitedPlayTime();
                // Trace: unlimited flag 1 keeps Integer.MAX_VALUE; otherwise a remaining time of
                // 3600 gives 3600, while 3000000000 stays at Integer.MAX_VALUE.
                int playTime = Integer.MAX_VALUE;
                if (unLimitedPlayTime != 1) {
                    long remainTime = UserInfoStore.Holder.instance.getPlayRemainTime();
                    if (remainTime < 2147483647L) {
                        playTime = (int) remainTime;
                    }
                }
                UserInfo channelInfo = UserInfoStore.Holder.instance.userInfo;
                if (channelInfo != null) {
                    appChannel = channelInfo.getAppChannelId();
                }
                Bundle bundle = new Bundle();
                // Both literals are equal, so the orientation is LANDSCAPE on every call.
                bundle.putSerializable("orientation",
                        TextUtils.equals("landscape", "landscape")
                                ? ScreenOrientation.LANDSCAPE : ScreenOrientation.PORTRAIT);
                bundle.putInt("appId", 0);
                // appChannel is added only when user info supplies a non-empty value.
                if (!StringUtils.isEmpty(appChannel)) {
                    bundle.putString("appChannel", appChannel);
                }
                bundle.putString("appName", "com.netease.sky");
                bundle.putString("cToken", cToken);
                bundle.putBoolean("archived", true);
                bundle.putString("protoData", "protoData");
                bundle.putBoolean("isShowTime", true);
                bundle.putInt("streamType", 1);
                bundle.putInt("playTime", playTime);
                Logger.log(Log.DEBUG, "--CloudGameModel", "--play 参数 " + bundle.toString());
                mVideoView.play(bundle);
            }
        } else {
            if (mVideoView != null) {
                mVideoView.release();
            }
            showLoadingScreen();
            showPlayEnd();
            startDownload(true, 3);
        }
    }

    @Override
    public void showContinueGameDialog() {
        final CommonDialog.Callback callback = new CommonDialog.Callback() {
            @Override
            public void onConfirm() {
                // Confirm runs the presenter's pre-start checks again with this activity.
                presenter.checkBeforeStart(ZennoRioActivity.this);
            }
        };
        DialogManager.dismissAll();
        Logger.debug("--activity=" + DialogManager.getTopActivity());
        if (DialogManager.getTopActivity() != null) {
            ContinueGameDialog dialog = new ContinueGameDialogImpl(DialogManager.getTopActivity(), callback);
            dialog.show();
            DialogManager.dialogs.add(dialog);
        }
    }
}
