/*
 * Sets up the cloud-game screen. On creation it goes fullscreen and builds a ZennoRioPresenter
 * with its models. Through a cast to ZennoRioActivity it finds the player and overlay views,
 * attaches player listeners, binds and starts the download service, requests permissions and
 * registers an image-pick result launcher. The presenter and its view link live from onCreate
 * until onDestroy clears them, and showLoading and hideLoading share one lazily created
 * LoadingDialog. onResume and a system UI visibility listener both call hideSystemUi to keep the
 * bars hidden, and getResources holds the font scale at its default.
 */
package com.valtetor.cloud.game.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import app.mvp.BasePresenter;
import app.base.mvp.BaseView;
import app.download.view.DownloadView;
import app.zennorio.model.ChannelIdResolver;
import app.zennorio.model.ZennoRioModel;
import app.zennorio.model.CloudOperationCallback;
import app.cloud.game.core.zennorio.model.GamePlayerListener;
import app.zennorio.model.MonitorHolder;
import app.zennorio.ZennoRioPresenter;
import app.zennorio.VideoEventHandler;
import app.ui.ImagePickCallback;
import app.ui.TouchMoveCallback;
import app.ui.InfoPopupClickListener;
import app.ui.PermissionCallback;
import app.ui.RationaleCallback;

import lib.android.utils.common.Logger;
import lib.android.utils.common.StatsReporter;
import lib.android.utils.common.StringUtils;
import lib.app.AppContext;
import com.blankj.utilcode.util.PermissionUtils;
import com.privilin.hmcp.widgets.HmcpVideoView;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.service.MCGDownloadService;
import com.valtetor.cloud.game.ui.ZennoRioActivity;
import com.valtetor.cloud.game.widget.LoadingDialog;
import com.valtetor.cloud.game.widget.TouchMoveLayout;
import com.netease.skywd.gmc.R;
import com.umeng.message.PushAgent;

import java.util.Timer;

/**
 * Subclasses reach the presenter through the public field and the loading dialog through
 * showLoading and hideLoading, which fulfil the BaseView contract.
 */
public abstract class BaseActivity<P extends BasePresenter> extends AppCompatActivity implements BaseView {
    /**
     * Assigned in onCreate and set back to null in onDestroy, so it is null before creation and
     * after destruction.
     */
    public P presenter;
    /**
     * Null until the first showLoading call, then reused by later calls; hideLoading tolerates the
     * null state.
     */
    public LoadingDialog mLoadingDialog;

    @Override
    public void showLoading(String text) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }

        // A null or empty text keeps whatever message the dialog already has and only makes sure
        // it is shown.
        if (!StringUtils.isEmpty(text)) {
            LoadingDialog dialog = mLoadingDialog;
            dialog.message = text;
            // Without a message view the text is only stored in message and nothing on screen
            // changes here.
            if (dialog.messageView != null) {
                Logger.debug("--loadingMsg:" + dialog.message);
                if (!StringUtils.isEmpty(dialog.message)) {
                    // several messages separated by '|' are cycled every 3 seconds
                    if (dialog.message.contains("|")) {
                        // For example "Connecting|Loading" yields two entries; the pipe is escaped
                        // because split takes a regular expression.
                        dialog.messages = dialog.message.split("\\|");
                        // The timer is created once per dialog, so a later multi-part message only
                        // replaces the messages array and does not schedule the task a second
                        // time. Timer(true) runs its thread as a daemon.
                        if (dialog.timer == null) {
                            (dialog.timer = new Timer(true)).schedule(dialog.messageTask, 0L, 3000L);
                        }
                    } else {
                        // A single message without a separator is written straight to the view.
                        dialog.messageView.setText(dialog.message);
                    }
                }
            }
        }
        // Checking isShowing avoids calling show again on a dialog that is already visible.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        // Does nothing when no dialog was ever created or it is already hidden.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so it does not stay attached to a window that is being destroyed.
        hideLoading();

        // The presenter's view link is cleared before the field is dropped, so later presenter
        // callbacks cannot reach this destroyed activity through that link.
        if (this.presenter != null) {
            this.presenter.view = null;
            this.presenter = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fullscreen and hidden system bars are set on the window before the content view is
        // inflated.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.hideSystemUi();
        // Whenever the system bar visibility changes, for example after the user swipes the bars
        // in, the listener hides them again.
        this.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            public void onSystemUiVisibilityChange(int visibility) {
                hideSystemUi();
            }
        });
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        ZennoRioPresenter zennoRioPresenter = new ZennoRioPresenter();
        // The presenter is always a ZennoRioPresenter, whatever P the subclass declares, and the
        // view link is set before the models so callbacks can reach the activity.
        this.presenter = (P) zennoRioPresenter;
        zennoRioPresenter.view = (DownloadView) this;
        zennoRioPresenter.monitor = new MonitorHolder();
        zennoRioPresenter.channelProvider = new ChannelIdResolver();
        zennoRioPresenter.gameHistory = new ZennoRioModel();
        zennoRioPresenter.model = new ZennoRioModel();
        getIntent().getExtras();
        // The cast ties this base class to ZennoRioActivity; any other subclass fails here with a
        // ClassCastException.
        ZennoRioActivity activity = (ZennoRioActivity) this;
        Logger.log(Log.DEBUG, "--ZennoRioActivity", "--activity onCreate");
        // The brought-to-front launch flag combined with a game that is already running
        // means this is a repeated creation, so the new instance finishes at once instead of
        // building a second player.
        if ((activity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 && MicroApp.instance.gameRunning) {
            Logger.log(Log.DEBUG, "--ZennoRioActivity", "--\u91cd\u590d\u8c03\u7528onCreate");
            activity.finish();
        } else {
            // Keeps the screen on while the game is streaming.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            StatsReporter.Holder.INSTANCE.register(activity);
            activity.mVideoView = activity.findViewById(R.id.ijkVideoView);
            activity.mIconSplashBg = activity.findViewById(R.id.iv_splash);
            activity.iconLoadingBg = activity.findViewById(R.id.iv_bg);
            activity.layoutNetInfo = activity.findViewById(R.id.ll_debug_info);
            activity.fps = activity.findViewById(R.id.tv_fps);
            activity.downloadSpeed = activity.findViewById(R.id.tv_download_speed);
            activity.latency = activity.findViewById(R.id.tv_latency);
            activity.lostRate = activity.findViewById(R.id.tv_lost_rate);
            // Both listeners are built on the presenter's model, so player and cloud-operation
            // events update the same model object the presenter holds.
            ZennoRioPresenter gamePresenter = activity.presenter;
            HmcpVideoView videoView = activity.mVideoView;
            VideoEventHandler videoEventHandler = new VideoEventHandler(gamePresenter, videoView);
            videoView.setHmcpPlayerListener(new GamePlayerListener(gamePresenter.model, videoView, videoEventHandler));
            videoView.setCloudOperationListener(new CloudOperationCallback(gamePresenter.model));
            activity.layoutCid = activity.findViewById(R.id.ll_cid_info);
            activity.cid = activity.findViewById(R.id.tv_cid);
            activity.floatView = activity.findViewById(R.id.cl_float);
            activity.layoutInstallTip = activity.findViewById(R.id.view_notice);
            TouchMoveLayout touchMoveLayout = activity.findViewById(R.id.touch_view);
            activity.floatView.setOnClickListener(new InfoPopupClickListener(activity));
            touchMoveLayout.setOnDragViewTouchedListener(new TouchMoveCallback(activity));
        }
        // started is reset on every creation, including the path that has just called finish.
        activity.started = false;
        Intent intent = new Intent(activity, MCGDownloadService.class);
        // BIND_AUTO_CREATE asks the system to create the service if needed; the following startService
        // keeps it running after the binding is released.
        activity.bindService(intent, activity.downloadServiceConnection, Context.BIND_AUTO_CREATE);
        activity.startService(intent);
        Logger.log(Log.DEBUG, "--ZennoRioActivity", "--checkAppPermission");
        // PermissionCallback receives the overall grant result and RationaleCallback is called
        // when a rationale should be shown.
        String[] permissions = {"PHONE", "STORAGE"};
        PermissionUtils permissionUtils = new PermissionUtils(permissions);
        permissionUtils.mFullCallback = new PermissionCallback(activity);
        permissionUtils.mOnRationaleListener = new RationaleCallback(activity);
        permissionUtils.request();
        Context applicationContext = activity.getApplicationContext();
        if (!TextUtils.isEmpty("") && !TextUtils.isEmpty("")) {
            PushAgent.getInstance(applicationContext).onAppStart();
        } else {
            Logger.debug("--UMPushHelper", "\u53cb\u76df\u63a8\u9001 onAppStart APP_KEY is null");
        }
        // These steps do the work of registerForActivityResult. The key is "activity_rq#" plus the
        // next local request code, for example activity_rq#0 for the first registration in this
        // activity.
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        ImagePickCallback resultHandler = new ImagePickCallback(activity);
        ActivityResultRegistry registry = activity.mActivityResultRegistry;
        String key = "activity_rq#" + activity.mNextLocalRequestCode.getAndIncrement();
        Lifecycle lifecycle = activity.getLifecycle();
        LifecycleRegistry lifecycleRegistry = (LifecycleRegistry) lifecycle;
        // Registering at or after STARTED throws, so this block has to stay inside onCreate.
        if (lifecycleRegistry.mState.isAtLeast(Lifecycle.State.STARTED)) {
            throw new IllegalStateException("LifecycleOwner " + activity
                    + " is attempting to register while current state is " + lifecycleRegistry.mState
                    + ". LifecycleOwners must call register before they are STARTED.");
        }
        int requestCode = registry.registerKey(key);
        // An existing container for the key is reused; otherwise a new one wraps this activity's
        // lifecycle. The observer added to it delivers results for the key to ImagePickCallback.
        ActivityResultRegistry.LifecycleContainer lifecycleContainer = registry.mKeyToLifecycleContainers.get(key);
        if (lifecycleContainer == null) {
            lifecycleContainer = new ActivityResultRegistry.LifecycleContainer(lifecycle);
        }
        ActivityResultRegistry.KeyObserver observer = new ActivityResultRegistry.KeyObserver(registry, key, resultHandler, contract);
        lifecycleContainer.mLifecycle.addObserver(observer);
        lifecycleContainer.mObservers.add(observer);
        registry.mKeyToLifecycleContainers.put(key, lifecycleContainer);
        // imagePickLauncher launches through the reserved key and request code, so its results
        // come back to the observer registered above.
        activity.imagePickLauncher = new ActivityResultRegistry.KeyLauncher(registry, key, requestCode, contract);
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = this.getWindow();
        // A missing window is reported as a NullPointerException instead of failing later on
        // getDecorView.
        if (window == null) {
            throw new NullPointerException("Argument 'window' of type Window (#0 out of 1, zero-based) is marked by @androidx.annotation.NonNull but got null for it");
        } else {
            ViewGroup decorView = (ViewGroup)window.getDecorView();
            boolean navBarBackgroundShown = false;
            int index = 0;

            // Walks the decor view's direct children looking for a visible one whose resource
            // entry name is navigationBarBackground. Children without an id are skipped.
            for(int childCount = decorView.getChildCount(); index < childCount; ++index) {
                View child = decorView.getChildAt(index);
                int id = child.getId();
                if (id != View.NO_ID) {
                    String entryName = "";
                    try {
                        entryName = AppContext.get().getResources().getResourceEntryName(id);
                    } catch (Exception e) {
                        // an id without a resource entry keeps the empty name
                    }

                    if ("navigationBarBackground".equals(entryName) && child.getVisibility() == View.VISIBLE) {
                        navBarBackgroundShown = true;
                        break;
                    }
                }
            }

            boolean navBarVisible = false;
            if (navBarBackgroundShown) {
                // When the hide-navigation flag is clear while the bar background is visible, the
                // immersive state was lost and is applied again.
                navBarVisible = (decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
            }
            // Flags are reapplied only in that case, so an ordinary resume with the bars still
            // hidden leaves the system UI untouched.
            if (navBarVisible)
                this.hideSystemUi();
        }
    }

    @Override
    public Resources getResources() {
        // With a font scale of 1.3, for example, a default Configuration with scale 1.0 replaces
        // the whole configuration of these resources, not only the font scale. At 1.0 the
        // resources are returned unchanged.
        Resources resources = super.getResources();
        // keep the font scale at its default regardless of the system setting
        float fontScale = resources.getConfiguration().fontScale;
        if (fontScale != 1.0F) {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }

        return resources;
    }

    /**

     隐藏系统导航栏和状态栏
     */
    public final void hideSystemUi() {
        int flags;
        // The flag value depends on the SDK level, with KitKat and above taking the first value.
        // setSystemUiVisibility replaces any flags set before rather than adding to them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags = 5894;
        } else {
            flags = 1799;
        }
        this.getWindow().getDecorView().setSystemUiVisibility(flags);
    }
}
