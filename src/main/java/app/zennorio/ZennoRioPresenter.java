/*
 * Drives the cloud game page from play authorization to launch. requestPlayAuth posts a request
 * whose PlayAuthCallback verifies any finished local download and checks remaining plays and time.
 * It then either downloads an app update or goes through checkGuideAndStart and checkBeforeStart
 * to initSaasSdk, which sets the SaaS URL and initializes the cloud SDK. Play-auth and SaaS
 * failures retry after 3 seconds through NetworkMonitor until its retryCount reaches 3, after
 * which a retry dialog appears. Fields such as downloadVerified, isInstalled, sdkInitDone,
 * initTimer and errorCode are shared state read and written by the helper classes in this package.
 */
package app.zennorio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import app.api.ApiClient;
import app.api.ApiEndpoints;
import app.api.EventReporter;
import app.callback.ErrorRetryCallback;
import app.callback.PlayCallback;
import app.zennorio.model.ChannelIdResolver;
import app.zennorio.model.ZennoRioModel;
import app.zennorio.model.GameHistoryRequest;
import app.zennorio.model.MonitorHolder;
import app.zennorio.model.PlayAuthRequest;
import app.zennorio.model.SaasAuthCallback;
import app.download.DownloadCallback;
import app.download.DownloadTask;
import app.download.view.DownloadView;
import app.mvp.BasePresenter;
import app.userinfo.UserInfoStore;
import app.util.NetworkMonitor;
import app.util.RetryRunnable;
import app.util.SdkInitListener;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.mvp.model.entity.BaseResp;
import com.valtetor.cloud.game.mvp.model.entity.UserInfo;

import lib.android.utils.common.Logger;
import lib.android.utils.common.Prefs;
import lib.android.utils.common.StatsReporter;
import lib.android.utils.common.StringUtils;
import lib.app.AppContext;
import lib.helper.CompatHelper;
import lib.util.FileUtils;
import lib.util.PathUtils;
import lib.util.UrlUtils;

import java.io.File;
import java.util.Locale;

/**
 * 云游戏页面的桥梁
 */
public class ZennoRioPresenter
        extends BasePresenter<DownloadView, ZennoRioModel> {

    /**
     * Resolves the channel id that becomes both MicroApp's channelId and the play id.
     */
    public ChannelIdResolver channelProvider;
    /**
     * Play-history model: its historyId drives uploadGameHistory, and it is passed into every
     * PlayAuthRequest.
     */
    public ZennoRioModel gameHistory;

    // 控制流相关
    public boolean isStopped = false;
    public boolean isDestroyed = false;
    /**
     * Last failure kind, logged by the retry actions: 1001 after a failed play-auth request, 1002
     * after a failed SaaS auth, and -1 until either happens.
     */
    public int errorCode = -1;
    /**
     * Cancelled by SdkInitTask when an init result arrives; SdkInitTask checks it for null first.
     */
    public CountDownTimer initTimer;
    /**
     * Becomes true when the init timer expires; from then on SdkInitTask ignores init results.
     */
    public boolean sdkInitDone;

    // 游戏启动相关
    public boolean downloadVerified;
    /**
     * Snapshot of MicroApp.isInstalled taken in checkGuideAndStart; showLaunchResult reads this
     * snapshot rather than querying again.
     */
    public boolean isInstalled;

    public MonitorHolder monitor;

    /**
     * Base for the retry actions; as an inner class, each subclass instance is bound to one
     * presenter.
     */
    public abstract class NetRetryCallback
            implements NetworkMonitor.Callback { }


    /**
     * Requests play authorization with a freshly resolved channel id, then clears the downloading
     * state if the view is still attached; SdkInitTask uses it on init failure and SdkInitTimer on
     * timeout.
     */
    public static void startGame(ZennoRioPresenter presenter, Activity activity) {
        EventReporter.reportEvent(4002);
        String channelId = presenter.channelProvider.resolveChannelId();
        MicroApp.instance.channelId = channelId;
        presenter.requestPlayAuth(activity, channelId);
        if (!presenter.isDetached()) {
            presenter.view.setDownloading(false);
        }
    }

    /**
     * Downloads the update package, checks its MD5 and opens the installer; it needs a non-null
     * userInfo, which PlayAuthCallback guarantees before calling.
     */
    public void downloadUpdate() {
        if (isDetached()) return;
        String path = PathUtils.getDownloadDir();
        // Names the file update_<versionName>.apk, e.g. version 2.3 gives update_2.3.apk; without
        // version data the name is update_.apk.
        String fileName = String.format(Locale.getDefault(), "update_%s.apk", CompatHelper.Utils.isNotNull(UserInfoStore.getInstance().userInfo.getVersionUpdate()) ?
                UserInfoStore.getInstance().userInfo.getVersionUpdate().getVersionName() : "");
        final File apk = new File(path, fileName);
        DownloadTask.DownloadRequest downloadRequest = new DownloadTask.DownloadRequest();
        downloadRequest.savePath = apk.getAbsolutePath();
        downloadRequest.url = UserInfoStore.getInstance().getVersionUrl();
        downloadRequest.listener = new DownloadCallback() {
            @Override
            public void onBegin(long fileSize) {
                EventReporter.reportEvent(5001);
            }

            @Override
            public void onProgress(long speed, int progress) {
                StatsReporter.Holder.INSTANCE.send("update_progress", progress);
            }

            @Override
            public void onFinish() {
                EventReporter.reportEvent(5005);
                // The finish event is reported before the detached check, so it is counted even
                // when the page is gone.
                if (isDetached()) return;
                String md5 = CompatHelper.Utils.getFileMd5(apk);
                // The comparison ignores case, so the expected hash may be upper- or lower-case;
                // the installer opens only on a match and only if the file still exists.
                if (md5.equalsIgnoreCase(UserInfoStore.getInstance().getVersionMd5())) {
                    EventReporter.reportEvent(5002);
                    if (FileUtils.isFileExists(apk)) {
                        AppContext.get().startActivity(StringUtils.getInstallIntent(apk));
                    }
                } else {
                    EventReporter.reportEvent(5004);
                    // A mismatching file is deleted so it is not reused, and the failure dialog
                    // gets the reason md5_fail.
                    try {
                        apk.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    view.showUpdateFailDialog("md5_fail");
                }
            }

            @Override
            public void onError() {
                if (isDetached()) return;
                EventReporter.reportEvent(5003);
                try {
                    apk.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                view.showUpdateFailDialog("error");
            }

            @Override
            public void onStart() { }
        };
        DownloadTask downloadTask = new DownloadTask(downloadRequest, null);
        // The dialog is shown with the target path before the task is queued.
        view.showUpdateDialog(apk.getAbsolutePath());
        downloadTask.executor.execute(downloadTask);
    }

    /**
     * Uploads only when a history id has been assigned (greater than 0), sending the id as a
     * string parameter.
     */
    public void uploadGameHistory() {
        if (gameHistory.historyId > 0) {
            ApiClient.getInstance().postApi(ApiEndpoints.GAME_HISTORY, String.class, new GameHistoryRequest(gameHistory), "gameHistoryId", gameHistory.historyId + "");
        }
    }

    /**
     * Chooses between a continue-game dialog and starting directly; both guide counters are read
     * from preferences here, and at 3 or more the matching dialog no longer blocks the start.
     */
    public void checkGuideAndStart(Context context) {
        Prefs prefs = Prefs.getInstance();
        isInstalled = MicroApp.instance.isInstalled();
        int installedGuideCount = prefs.getInt("sp_installed_show_guide_count", 0);
        int downloadedGuideCount = prefs.getInt("sp_downloaded_show_guide_count", 0);
        // Example: non-default download action, game installed and installedGuideCount 2 reports
        // 1040 with the new-user flag, shows the dialog and returns; with a count of 3 it falls
        // through to the download check.
        if (!UserInfoStore.getInstance().isDownloadActionDefault()
                && isInstalled) {
            EventReporter.reportEvent(1040, String.valueOf(UserInfoStore.getInstance().userInfo == null ? 0 : UserInfoStore.getInstance().userInfo.getIsNewUser()));
            if (installedGuideCount < 3) {
                view.showContinueGameDialog();
                return;
            }
        }
        // Starts directly when downloads are skipped, the local package was not verified, or the
        // downloaded guide count reached 3; e.g. verified, not skipping and count 1 shows the
        // dialog instead.
        if (MicroApp.instance.isSkipDownload() || !downloadVerified || downloadedGuideCount >= 3) {
            checkBeforeStart(context);
        } else {
            view.showContinueGameDialog();
        }
    }

    /**
     * needInstall false shows the play-end screen; true shows a dialog offering launch or install
     * based on the isInstalled snapshot.
     */
    public static void showLaunchResult(ZennoRioPresenter presenter, boolean needInstall) {
        if (!needInstall) {
            presenter.view.showPlayEnd();
        } else {
            presenter.view.showLaunchOrInstallDialog(presenter.isInstalled);
        }
    }

    /**
     * Checks run in order, and the first one that fails shows its dialog and stops: a game-defend
     * flag of 1, then the download URLs; only after both pass does SDK initialization begin.
     */
    public void checkBeforeStart(Context context) {
        int isGameDefend = UserInfoStore.getInstance().userInfo == null ? 0 : UserInfoStore.getInstance().userInfo.getIsGameDefend();
        Logger.e("--isGameDefend: " + isGameDefend);
        if (isGameDefend == 1) {
            view.showGameDefendDialog();
            return;
        }
        // Unless downloads are skipped, at least one of the primary or backup URLs must be set.
        if (!MicroApp.instance.isSkipDownload()
                && StringUtils.isEmpty(UserInfoStore.getInstance().getDownloadUrlPrimary())
                && StringUtils.isEmpty(UserInfoStore.getInstance().getDownloadUrlBackup())) { // 下载地址为空提示无网络
            view.showNoNetDialog();
            return;
        }
        // The loading message comes from the user info and is empty when no user is set.
        view.showLoading(UserInfoStore.getInstance().getWaitShowMsg());
        initSaasSdk(context);
    }

    /**
     * playId is not sent in the request; it is kept in the callback so a retry can repeat the
     * call. The channelCode parameter comes from MicroApp's channelId, so callers set that first.
     */
    public final void requestPlayAuth(Context context, String playId) {
        ApiClient.getInstance().postApi(ApiEndpoints.PLAY_AUTH, String.class,
                new PlayAuthRequest(this.gameHistory, new PlayAuthCallback(context, playId)),
                "customerId", "22",
                "channelCode", MicroApp.instance.channelId,
                "pkgName", StringUtils.getPackageName(),
                "appChannelId", "gmc1",
                "account", UserInfoStore.getInstance().getAccount()
        );
    }

    class PlayAuthCallback extends PlayCallback<String> {
        /**
         * Exposed so the retry actions can reach the presenter through this callback.
         */
        final ZennoRioPresenter outer = ZennoRioPresenter.this;
        final Context context;
        final String playId;

        PlayAuthCallback(Context context, String playId) {
            this.context = context;
            this.playId = playId;
        }

        @Override
        public void onResult(Boolean success, String msg, String playAuth, BaseResp response) {
            if (isDetached()) return;
            if (success) {
                // After a success, later failures start counting retries from 0 again.
                NetworkMonitor.getInstance().retryCount = 0;
                EventReporter.reportEvent(4001);
                boolean downloadProgressFinish = Prefs.getInstance().getBoolean("sp_is_download_progress_finish");
                boolean installed = MicroApp.instance.isInstalled();
                // Only a package whose download was marked finished but that is not installed gets
                // verified, by comparing its file length with the expected app size.
                if (!installed && downloadProgressFinish) {
                    String path = StringUtils.toLocalPath(UserInfoStore.getInstance().getDownloadUrl());
                    File apk = new File(path);
                    if (apk.isFile() && apk.exists()) {
                        // E.g. a 90000000-byte file against an expected 100000000 fails:
                        // downloadVerified becomes false, verify_fail is reported, and the method
                        // returns without starting anything.
                        if (apk.length() != UserInfoStore.getInstance().getAppSize()) {
                            downloadVerified = false;
                            StatsReporter.Holder.INSTANCE.send("verify_fail", 6);
                            return;
                        } else {
                            downloadVerified = true;
                            EventReporter.reportEvent(1043);
                        }
                    } else { // 安装包不存在时重置下载完成标记
                        // Both the MicroApp flag and the preference are cleared, so the next check
                        // treats the package as not downloaded.
                        MicroApp.instance.setDownloadFinished(false);
                        Prefs.getInstance().putBoolean("sp_is_download_progress_finish", false);
                        downloadVerified = false;
                    }
                }
                UserInfo userInfo = UserInfoStore.getInstance().userInfo;
                boolean canPlay = userInfo != null && userInfo.getPlayRemainCount() > 0;
                // No user or no plays left reports 2001 and falls to showLaunchResult; otherwise
                // play proceeds when the unlimited flag is non-zero or remaining time is positive,
                // and if neither holds 2000 is reported.
                if (!canPlay) {
                    EventReporter.reportEvent(2001);
                } else if ((UserInfoStore.getInstance().userInfo == null ? 0 : UserInfoStore.getInstance().userInfo.getIsUnLimitedPlayTime()) != 0 || UserInfoStore.getInstance().getPlayRemainTime() > 0) {
                    // userInfo is non-null here because canPlay required it; a valid update URL
                    // diverts to downloadUpdate without starting the game, while an invalid one
                    // only reports 5006.
                    if (CompatHelper.Utils.isNotNull(UserInfoStore.getInstance().userInfo.getVersionUpdate())) {
                        if (UrlUtils.isValid(UserInfoStore.getInstance().getVersionUrl())) {
                            downloadUpdate();
                            return;
                        } else {
                            EventReporter.reportEvent(5006);
                        }
                    }
                    checkGuideAndStart(context);
                    return;
                } else {
                    EventReporter.reportEvent(2000);
                }
                // Reached when plays or time have run out; downloadVerified is passed as
                // needInstall.
                showLaunchResult(ZennoRioPresenter.this, downloadVerified);
            } else { // 请求失败，3 秒后重试
                errorCode = 1001;
                NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
                // With 3 or more recorded retries the user is asked to retry, and no further
                // attempt is scheduled.
                if (networkMonitor.retryCount >= 3) {
                    view.showRetryDialog();
                    return;
                }
                RetryInitWithIdAction retryAction = new RetryInitWithIdAction(this);
                // After 3000 ms the retry action calls requestPlayAuth again with the same context
                // and playId.
                networkMonitor.handler.postDelayed(new RetryRunnable(networkMonitor, retryAction), 3000L);
            }
        }
    }


    /**
     * Result handler for SaaS authentication, wrapped by SaasAuthCallback in initSaasSdk; it keeps
     * the context so a retry can run initSaasSdk again.
     */
    class InitRetryCallback extends ErrorRetryCallback {
        final ZennoRioPresenter outer;
        final Context context;

        InitRetryCallback(ZennoRioPresenter outer, Context context) {
            this.outer = outer;
            this.context = context;
        }

        // saas 认证成功，开始游戏
        @Override
        public void onSuccess() {
            if (!outer.isDetached()) {
                outer.view.playGame(true);
            }
        }

        // saas 认证失败，3 秒后重试
        @Override
        public void onError(String msg) {
            outer.errorCode = 1002;
            NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
            // The retry dialog is shown only if the view is still attached, but no retry is
            // scheduled in either case.
            if (networkMonitor.retryCount >= 3) {
                if (!outer.isDetached()) {
                    outer.view.showRetryDialog();
                }
                return;
            }
            networkMonitor.handler.postDelayed(new RetryRunnable(networkMonitor, new RetryInitAction(this)), 3000L);
        }
    }

    /**
     * Only stops the model's timer; isStopped is not changed here.
     */
    public void stop() {
        model.stopTimer();
    }

    /**
     * 设置 saas 地址后初始化 sdk
     */
    public void initSaasSdk(final Context context) {
        // Each call builds a new retry callback bound to this context.
        ErrorRetryCallback retryCallback = new InitRetryCallback(this, context);
        boolean urlReady = false;
        // Turns off the SDK's debug mode globally before initialization.
        Constants.IS_DEBUG = false;
        // The user's bid serves as the SDK access key and is an empty string when no user is set.
        String accessId = UserInfoStore.getInstance().getBid();
        String channelId = MicroApp.instance.channelId;
        SaasAuthCallback authCallback = new SaasAuthCallback(model, retryCallback);
        Logger.log(Log.DEBUG, "SaasManager", "--accessId--" + accessId);
        HmcpManager manager = HmcpManager.getInstance();
        if (!StringUtils.isEmpty("https://saas-rel.haimawan.com/s/rest/api")) {
            Logger.log(Log.DEBUG, "SaasManager", "--SAAS_AUTH_URL--https://saas-rel.haimawan.com/s/rest/api");
            // An auth URL the SDK manager already holds is reused; otherwise one is set together
            // with empty access and Countly URLs.
            if (!StringUtils.isEmpty(manager.getHmcpSaasAuthUrl())) {
                Logger.log(Log.DEBUG, "SaasManager", "--getHmcpSaasAuthUrl--" + manager.getHmcpSaasAuthUrl());
                urlReady = true;
            } else {
                Bundle bundle = new Bundle();
                bundle.putString(HmcpManager.BUNDLE_HMCP_SAAS_AUTH_URL, "https://saas-rel.haimawan.com/s/rest/api");
                bundle.putString(HmcpManager.BUNDLE_ACCESS_URL, "");
                bundle.putString(HmcpManager.BUNDLE_COUNTLY_URL, "");
                if (!manager.setServiceUrl(bundle)) {
                    Logger.log(Log.DEBUG, "SaasManager", "--setServiceUrl is failed--");
                } else {
                    Logger.log(Log.DEBUG, "SaasManager", "--setServiceUrl is success--");
                    urlReady = true;
                }
            }
        } else {
            Logger.log(Log.DEBUG, "SaasManager", "--\u4e0d\u9700\u8981\u8bbe\u7f6esaas\u7684\u4ee3\u7406\u5730\u5740--");
            urlReady = true;
        }
        // If no URL could be set, the failure goes to authCallback.onError and init is not called.
        if (!urlReady) {
            authCallback.onError("\u8bbe\u7f6esaas\u4ee3\u7406\u5730\u5740\u5931\u8d25");
        } else {
            HmcpManager initManager = HmcpManager.getInstance();
            Bundle bundle = new Bundle();
            bundle.putString(HmcpManager.ACCESS_KEY_ID, accessId);
            bundle.putString(HmcpManager.CHANNEL_ID, channelId);
            // Initialization results reach authCallback through SdkInitListener.
            initManager.init(bundle, context, new SdkInitListener(authCallback));
        }
    }

}
