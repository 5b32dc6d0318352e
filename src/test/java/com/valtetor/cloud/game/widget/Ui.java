/*
 * Shared helpers for the dialog and download tests. The current server and activity are kept in
 * static fields so each helper can reach them. serve must run before launch, and launch before
 * shows, awaitShown or tap, because those read the static fields. Dialogs are found in
 * Robolectric's list of shown dialogs, and on-screen text is matched as "[SimpleClassName] text"
 * in Harness.screen.
 */
package com.valtetor.cloud.game.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.valtetor.cloud.game.Harness;
import com.valtetor.cloud.game.ui.ZennoRioActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Predicate;

import app.api.ApiClient;
import lib.android.utils.common.Prefs;
import lib.android.utils.common.StringUtils;
import replacement.ReplacementServer;

/** Support for the download and dialog tests: fresh statics, the launch, the dialogs shown and their buttons. */
public final class Ui {

    /**
     * The content URI the tests expect in install intents and in the APK prompts.
     */
    public static final String APK_URI = "content://com.netease.skywd.gmc.apkprovider/game.apk";
    public static ReplacementServer server;
    public static ZennoRioActivity activity;

    /** Clears what tests before left (their download reaches a new app through statics); reports go out in order. */
    public static ReplacementServer serve() throws Exception {
        server = Harness.serve();
        // A pool size of 1 sends one request at a time, so reports arrive in the order they were
        // made. HurlStack passes each URL through server::rewrite so the app's requests reach the
        // local server, and NoCache keeps a response from one test out of the next.
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack(server::rewrite)), 1);
        queue.start();
        // Swaps the client's queue, so every request the app makes after this uses the one above.
        ApiClient.getInstance().requestQueue = queue;
        return server;
    }

    /** After a test: its download stopped, the server down. */
    public static void finish() throws InterruptedException {
        Harness.stop(server);
    }

    public static ZennoRioActivity launch() {
        // Also stored in the static field that shows, awaitShown and tap read.
        return activity = Robolectric.buildActivity(ZennoRioActivity.class).setup().get();
    }

    /** The showing dialog of that class, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T dialog(Class<T> type) {
        // The shown list can still hold dialogs that were later dismissed, so isShowing picks the
        // live one; the first match wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                return (T) d;
            }
        }
        return null;
    }

    public static boolean shows(Class<? extends Dialog> type, int text) {
        // For example, an ExitDialogImpl showing the downloading title matches as
        // "[ExitDialogImpl] " followed by that string.
        return Harness.screen(activity).contains("[" + type.getSimpleName() + "] " + activity.getString(text));
    }

    public static void awaitShown(Class<? extends Dialog> type, int text) {
        Harness.await(type.getSimpleName() + " " + activity.getString(text), 30000, () -> shows(type, text));
    }

    public static void tap(Class<? extends Dialog> type, int button) {
        // Throws NullPointerException if no dialog of that type is showing; Harness.run(0) lets
        // the click's work run before the next check.
        dialog(type).findViewById(button).performClick();
        Harness.run(0);
    }

    public static int count(String event) {
        // Counts every occurrence of the event code among the server's events.
        return Collections.frequency(server.events(), event);
    }

    public static long heads() {
        // Copies the hits first, since the download may add to the list while it is being
        // streamed.
        return new ArrayList<>(server.hits).stream().filter(h -> h.method.equals("HEAD")).count();
    }

    public static void awaitEvent(String event, int times) {
        // Passes once the event has been seen at least that many times, not exactly that many.
        Harness.await(event + " x" + times, 30000, () -> count(event) >= times);
    }

    /** The APK downloaded in full before. */
    public static void apkOnDisk() throws Exception {
        byte[] apk = server.files.get("game.apk");
        // Writes to the local path the app derives from the download URL, and sets the finish flag
        // so the APK counts as fully downloaded.
        Files.write(Paths.get(StringUtils.toLocalPath(server.url("/download/game.apk"))), apk);
        Prefs.getInstance().putBoolean("sp_is_download_progress_finish", true);
    }

    /** The full game installed, with a launcher activity. */
    public static void installGame() {
        PackageInfo info = new PackageInfo();
        info.packageName = server.userInfo.getString("parserPkgName");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        // A MAIN/LAUNCHER activity is registered so the launch intent the app starts can resolve
        // to the installed package.
        ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** The next started activity that matches (others are passed over), or null. */
    public static Intent started(Predicate<Intent> match) {
        Intent intent;
        // Each call consumes the queue: intents that don't match are dropped and cannot be found
        // by a later call.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (match.test(intent)) {
                return intent;
            }
        }
        return null;
    }

    public static Intent started(String action) {
        return started(intent -> action.equals(intent.getAction()));
    }
}
