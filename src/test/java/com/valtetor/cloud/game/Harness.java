package com.valtetor.cloud.game;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import com.valtetor.cloud.game.service.MCGDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.api.ApiClient;
import app.download.DownloadCallback;
import app.dialog.DialogManager;
import app.notify.DownloadManager;
import app.userinfo.ChannelGameCache;
import app.userinfo.UserInfoStore;
import app.util.NetworkMonitor;
import com.privilin.hmcp.Constants;
import com.valtetor.cloud.game.widget.InfoPopUtils;
import common.util.VibrationHelper;
import lib.android.utils.common.StatsReporter;
import replacement.ReplacementServer;

/** Test and start-command support: the replacement server, the app's queue pointed at it, and what the screen shows. */
public final class Harness {

    /** The download service the activity binds to. */
    public static MCGDownloadService service;

    /**
     * Only static members; never instantiated.
     */
    private Harness() {
    }

    /**
     * Clears the app's static state that an earlier test left in this class loader (each test gets a new Application, but
     * not new singletons) and cuts off that test's game download, which would otherwise report into this test's app.
     */
    public static void reset() throws InterruptedException {
        // Singletons outlive the Application between tests, so each cached field is set back to
        // its empty state.
        ChannelGameCache.instance.channelGames = null;
        UserInfoStore.instance.userInfo = null;
        UserInfoStore.instance.cachedDownloadUrl = null;
        DialogManager.dialogs.clear();
        NetworkMonitor.instance.retryCount = 0;
        StatsReporter.Holder.INSTANCE.subscribers.clear();
        InfoPopUtils.Holder.instance.popupWindow = null;
        InfoPopUtils.Holder.instance.selectedId = null;
        InfoPopUtils.Holder.instance.progress = 0;
        VibrationHelper.vibrator = null;
        Constants.IS_DEBUG = true; // the SaaS init turns the SDK log off; the SDK tests read it
        if (service != null && service.timer != null) {
            service.timer.cancel(); // its download-done notification
        }
        if (service != null && service.downloader != null) {
            // Its URL check can still be running or waiting in its ping-retry timer; once through, the callback would
            // start a download for that test's service, whose verify fail (with that test's type) reaches this test's app.
            service.downloader.downloadCallback = new DownloadCallback() {
            };
            service.stopDownload(); // cancels that retry timer
        }
        DownloadManager manager = DownloadManager.instance;
        // Cleared first, so the next test builds a new manager even if the old thread lingers.
        DownloadManager.instance = null;
        if (manager != null && manager.downloadThread != null) {
            Thread thread = manager.downloadThread;
            // A late progress callback from the old thread then reaches no listener.
            manager.downloadThread.listener = null;
            manager.downloadThread = null;
            if (manager.httpClient != null) {
                // Cancelling the HTTP calls ends a blocked read, so the interrupt can stop the
                // thread.
                manager.httpClient.dispatcher().cancelAll();
            }
            thread.interrupt();
            // Waits at most 10 s, then goes on even if the thread is still alive.
            thread.join(10000);
        }
    }

    /** Stops the server and clears what the test left (see {@link #reset()}). */
    public static void stop(ReplacementServer server) throws InterruptedException {
        // The server is stopped before reset, so the old download cannot fetch more from it.
        server.stop();
        reset();
    }

    /**
     * Clears what earlier tests left, starts the replacement server, points the app's Volley queue at it and grants the
     * permissions the user grants.
     */
    public static ReplacementServer serve() throws Exception {
        // Reset comes first, so nothing left from an earlier test can reach this server.
        reset();
        final ReplacementServer server = new ReplacementServer().start();
        // server::rewrite is Volley's URL rewriter, so every request of the app's queue goes to
        // the replacement server.
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack(server::rewrite)));
        queue.start();
        ApiClient.getInstance().requestQueue = queue;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Mounted external storage, which the download and space checks need.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric binds no declared service by itself: hand the real service's binder to bindService.
        service = Robolectric.buildService(MCGDownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MCGDownloadService.class),
                service.onBind(new Intent(app, MCGDownloadService.class)));
        return server;
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after the timeout. */
    public static void await(String what, long timeoutMs, BooleanSupplier condition) {
        // The timeout is wall-clock time. Each round idles the main looper, then sleeps 20 ms so
        // background threads progress.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag and goes on waiting until the condition or the timeout.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Lets the main looper run for the given time on the app's clock. */
    public static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** The texts shown: visible text views of the activity, then of each dialog that is showing. */
    public static List<String> screen(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts, "");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs that were shown but are dismissed are skipped.
            if (dialog.isShowing() && dialog.getWindow() != null) {
                collect(dialog.getWindow().getDecorView(), texts, "[" + dialog.getClass().getSimpleName() + "] ");
            }
        }
        return texts;
    }

    private static void collect(View view, List<String> texts, String prefix) {
        // A view that is not VISIBLE is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(prefix + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts, prefix);
            }
        }
    }
}
