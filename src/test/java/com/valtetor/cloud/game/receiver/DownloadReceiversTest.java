/*
 * Drives the app's receivers under Robolectric. Each test serves the replacement server through Ui
 * and launches the game screen. It then acts as the system would, by firing the download-done
 * notification's PendingIntent or broadcasting CONNECTIVITY_ACTION, and checks what starts. State
 * is shared through Harness.service and MicroApp.instance, so tearDown calls Ui.finish after every
 * test before the next one launches.
 */
package com.valtetor.cloud.game.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.valtetor.cloud.game.Harness;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.ui.ZennoRioActivity;
import com.valtetor.cloud.game.widget.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import replacement.ReplacementServer;

/** The tapped download-done notification opens the game; a network change restarts the download. */
@RunWith(RobolectricTestRunner.class)
public class DownloadReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        Ui.finish();
    }

    @Test
    public void tappingTheDownloadDoneNotificationOpensTheGameScreen() throws Exception {
        Ui.serve();
        Ui.launch();
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(android.app.NotificationManager.class));
        // Waiting also for the content intent's saved context to be Harness.service keeps a
        // notification 2 left over from an earlier test from meeting the condition.
        Harness.await("the download-done notification", 30000, () -> notifications.getNotification(2) != null
                && shadowOf(notifications.getNotification(2).contentIntent).getSavedContext() == Harness.service);
        Notification done = notifications.getNotification(2); // this test's, not a stale one
        assertTrue((done.flags & Notification.FLAG_AUTO_CANCEL) != 0); // the system removes it once tapped

        // send() delivers the PendingIntent as a tap would, and Harness.run(0) runs before the
        // started intents are inspected.
        done.contentIntent.send();
        Harness.run(0);
        Intent open = Ui.started(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(ZennoRioActivity.class.getName()));
        // The game screen is started from a non-activity context, which Android only allows with
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Ui.awaitEvent("C1017", 1);
    }

    @Test
    public void aNetworkChangeResumesTheDownloadThatFailed() throws Exception {
        ReplacementServer server = Ui.serve();
        byte[] apk = server.files.remove("game.apk"); // not there at first
        Ui.launch();
        // The APK is restored only once Ui.heads() is 2 and a C1048 event is in. After that, a
        // later download can only come from the broadcast below.
        Harness.await("the check and its one retry", 30000, () -> Ui.heads() == 2 && Ui.count("C1048") > 0);
        server.files.put("game.apk", apk);

        // Nothing but this broadcast follows the restored file, so the finished download proves
        // that the network change restarted it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Harness.await("the download", 30000, () -> MicroApp.instance.isDownloadFinished());
    }

    @Test
    public void aNetworkChangeDuringPlayStartsNoDownload() throws Exception {
        ReplacementServer server = Ui.serve();
        server.userInfo.put("playRemainCount", 1);
        server.userInfo.put("playRemainTime", 600);
        ZennoRioActivity activity = Ui.launch();
        // One remaining play and 600 of play time let the stream start, so the broadcast arrives
        // while the app is in play.
        Harness.await("the stream", 30000, () -> activity.mVideoView.playing);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Harness.run(0);
        assertNull(Harness.service.downloader); // receiverNetChange would have made it at once
        // No request path under /download/ confirms that nothing reached the server either.
        assertEquals(0, server.hits.stream().filter(h -> h.path.startsWith("/download/")).count());
    }
}
