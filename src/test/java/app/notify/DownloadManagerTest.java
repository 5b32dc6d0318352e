/*
 * Robolectric tests of the game APK download, run against a ReplacementServer. Each test seeds the
 * server's files and userInfo, and sometimes a partial file on disk, then launches
 * ZennoRioActivity. It then polls with Harness.await until a report code, a notification or a file
 * state appears. The hit and report lists that the server records are the shared state the helpers
 * below read, filtered by header or by the event name in each report's first field. Every test
 * gets its server from Harness.serve in setUp and hands it to Harness.stop in tearDown.
 */
package app.notify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.netease.skywd.gmc.R;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.valtetor.cloud.game.Harness;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.service.MCGDownloadService;
import com.valtetor.cloud.game.ui.ZennoRioActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import app.util.NotificationHelper;
import common.util.VibrationHelper;
import lib.android.utils.common.StringUtils;
import replacement.ReplacementServer;

/** The download itself: resume, latency-driven speed, progress, notifications, size check. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.serve();
    }

    @After
    public void tearDown() throws Exception {
        Harness.stop(server);
    }

    /**
     * Collects the Range header values of the recorded hits in arrival order, reading the list
     * under its own monitor; hits without the header are dropped, so if no request sent one the
     * result is empty.
     */
    private List<String> ranges() {
        synchronized (server.hits) {
            return server.hits.stream().filter(h -> h.headers.containsKey("range")).map(h -> h.headers.get("range"))
                    .collect(Collectors.toList());
        }
    }

    /** A partly downloaded APK: the download resumes with Range, completes, vibrates, reports 1008 and notifies. */
    @Test
    public void resumesFromThePartialFileAndFinishes() throws Exception {
        byte[] apk = server.files.get("game.apk");
        server.userInfo.put("delayPushDownloadDoneInterval", 500);
        // The first 100000 bytes of the served APK are written at the local path that the download
        // URL maps to, so the activity finds a partial file to resume.
        File file = new File(StringUtils.toLocalPath(server.url("/download/game.apk")));
        Files.write(file.toPath(), Arrays.copyOf(apk, 100000));
        ZennoRioActivity activity = Robolectric.buildActivity(ZennoRioActivity.class).setup().get();

        NotificationManager notifications = NotificationHelper.getNotificationManager(activity);
        // Notification id 2 is the done notification checked below; waiting for it first means the
        // download has ended before the Range and file checks run.
        Harness.await("the done notification", 20000, () -> shadowOf(notifications).getNotification(2) != null);
        // Exactly one ranged request is expected, starting at 99968, which is 32 bytes below the
        // 100000 bytes already on disk.
        assertEquals(Arrays.asList("bytes=99968-"), ranges());
        // The file must match byte for byte, so the resumed part joined to the kept prefix has to
        // rebuild the APK exactly.
        Harness.await("the file", 5000, () -> file.length() == apk.length);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        Harness.await("the reports", 5000, () -> server.events().containsAll(Arrays.asList("C1008", "C1016")));
        List<String> progress = report("C1054"), done = report("C1008");
        // The download id is the second-to-last field of the first C1054 progress report and the
        // last field of the first C1008 report, and both must hold the same 36-character value.
        String downloadId = progress.get(progress.size() - 2);
        assertEquals(36, downloadId.length()); // a new UUID, shared by the download's reports
        assertEquals(downloadId, done.get(done.size() - 1));
        // The finished download vibrates for 100 ms and leaves the progress notification at 100.
        assertEquals(100, shadowOf(VibrationHelper.vibrator).getMilliseconds());
        assertEquals(100, shadowOf(notifications).getNotification(NotificationHelper.PROGRESS_ID).extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals("下载完成,点击安装", shadowOf(notifications).getNotification(2).extras.getString(Notification.EXTRA_TEXT));
        List<String> screen = Harness.screen(activity);
        assertTrue(screen.toString(), screen.contains("[CommonDialog] " + activity.getString(R.string.dialog_msg_install_big)));
    }

    /** A host that ignores Range sends the whole APK: it is written from the start and the download finishes. */
    @Test
    public void aWholeFileAnswerIsWrittenFromTheStart() throws Exception {
        byte[] apk = server.files.get("game.apk");
        File file = new File(StringUtils.toLocalPath(server.url("/download/game.apk")));
        Files.write(file.toPath(), Arrays.copyOf(apk, 100000));
        // With rangeIgnored set, the server answers the resumed request with the full body, so the
        // client must rewrite from byte 0 rather than append after the 100000 kept bytes; an
        // appended file would fail the byte comparison below.
        server.rangeIgnored = true;
        Robolectric.buildActivity(ZennoRioActivity.class).setup();

        Harness.await("the download end", 20000, () -> server.events().contains("C1008"));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    /** A speed limit under 10 KB/s still lets the download finish. */
    @Test
    public void aLowSpeedLimitStillDownloads() throws Exception {
        byte[] apk = new byte[12 * 1024];
        server.files.put("game.apk", apk);
        server.userInfo.put("appSize", apk.length);
        server.userInfo.put("playRemainCount", 1);
        server.userInfo.put("playRemainTime", 600000);
        DownloadManager.getInstance().setSpeed(5 * 1024);
        Robolectric.buildActivity(ZennoRioActivity.class).setup();

        // Harness.run sits inside the condition, so it is called on every poll until the C1008 end
        // report arrives.
        Harness.await("the download end", 20000, () -> {
            Harness.run(100);
            return server.events().contains("C1008");
        });
        // The 5 KB/s limit set before launch must still be in place after the whole 12 KB
        // download.
        assertEquals(5 * 1024, DownloadManager.instance.speedLimit);
    }

    /** The APK's path cannot be opened for writing: the download fails with 1051 instead of dying. */
    @Test
    public void anUnwritablePathFailsTheDownload() throws Exception {
        File file = new File(StringUtils.toLocalPath(server.url("/download/game.apk")));
        // A directory created at the APK's path means the path cannot be opened as a file for
        // writing; mkdirs must succeed, or this case would not be tested.
        assertTrue(file.mkdirs());
        Robolectric.buildActivity(ZennoRioActivity.class).setup();

        Harness.await("the failure report", 20000, () -> server.events().contains("C1051"));
        // The failure must not also be reported as a finished download.
        assertFalse(server.events().contains("C1008"));
    }

    /** The server's file is not appSize long: the download ends in verify-fail, not finished. */
    @Test
    public void sizeOtherThanAppSizeFailsTheVerify() throws Exception {
        // appSize is one byte above the served file's length, so the size check after the download
        // must fail.
        server.userInfo.put("appSize", server.files.get("game.apk").length + 1);
        Robolectric.buildActivity(ZennoRioActivity.class).setup();

        Harness.await("the verify failure", 20000, () -> server.events().contains("C1052"));
        assertFalse(server.events().contains("C1008"));
        assertFalse(MicroApp.instance.isDownloadFinished());
    }

    /** The game streams: latency samples set the speed limit; background stops the download, foreground resumes it. */
    @Test
    public void latencyDrivesTheSpeedAndBackgroundStopsTheDownload() throws Exception {
        // The 4 MiB APK is large enough to still be downloading during the latency samples and the
        // background switch below; the speed settings are in KB/s, as the speedLimit / 1024
        // readings of 640 show.
        byte[] apk = new byte[4 * 1024 * 1024];
        Arrays.fill(apk, (byte) 7);
        server.files.put("game.apk", apk);
        server.userInfo.put("appSize", apk.length);
        server.userInfo.put("playRemainCount", 1);
        server.userInfo.put("playRemainTime", 600000);
        server.userInfo.put("downloadMaxSpeed", 640);
        server.userInfo.put("downloadAddSpeed", 256);
        server.userInfo.put("downloadSubSpeed", 256);
        server.userInfo.put("reportLogIsOpen", 1);
        server.userInfo.put("reportLogInterval", 2);
        ActivityController<ZennoRioActivity> controller = Robolectric.buildActivity(ZennoRioActivity.class).setup();
        // Latency samples are fed straight into the player's listener as STATUS_STATS events that
        // carry the milliseconds value.
        HmcpPlayerListener stream = controller.get().mVideoView.playerListener;
        MCGDownloadService service = Harness.service;
        // The service's downloadManager stays null until the download starts, so the sampling loop
        // has to wait for it.
        Harness.await("the download start", 30000, () -> {
            Harness.run(100);
            return service.downloadManager != null;
        });
        long[] speeds = new long[7];
        int i = 0;
        // Worked trace with a 640 maximum and steps of 256: the reading after 120 ms is 640. The
        // 130 and 140 ms samples lower it by 256 each, to 384 and then 128. The 150 ms sample
        // leaves it at 128. The 50 and 60 ms samples raise it to 384 and then to the 640 cap,
        // where the 70 ms sample keeps it.
        for (long ms : new long[]{120, 130, 140, 150, 50, 60, 70}) {
            stream.onPlayStatus(HmcpPlayerListener.STATUS_STATS, ms, null);
            speeds[i++] = service.downloadManager.speedLimit / 1024;
        }
        assertArrayEquals(new long[]{640, 384, 128, 128, 384, 640, 640}, speeds);

        // The service's foreground notification carries the download progress, and it must already
        // be above zero.
        Harness.await("progress", 20000, () -> shadowOf(service).getLastForegroundNotification() != null);
        List<Notification> shown = new ArrayList<>(Arrays.asList(shadowOf(service).getLastForegroundNotification()));
        assertTrue(shown.get(0).extras.getInt(Notification.EXTRA_PROGRESS) > 0);

        // Backgrounding the activity and then sending a fresh latency sample must stop the
        // download. The proof is two consecutive distinct notifications with the same progress,
        // while no C1008 has been sent.
        controller.pause().stop();
        stream.onPlayStatus(HmcpPlayerListener.STATUS_STATS, 50, null);
        // Each poll appends the latest foreground notification only when it is a new object, so
        // shown holds the sequence of distinct notifications.
        Harness.await("the stop: the same progress twice", 20000, () -> {
            Notification last = shadowOf(service).getLastForegroundNotification();
            if (shown.get(shown.size() - 1) != last) {
                shown.add(last);
            }
            return shown.size() > 2 && shown.get(shown.size() - 2).extras.getInt(Notification.EXTRA_PROGRESS)
                    == last.extras.getInt(Notification.EXTRA_PROGRESS);
        });
        assertFalse(server.events().contains("C1008"));

        // Back in the foreground, a 50 ms sample gives 512 KB/s, and the download then runs
        // through to C1008 and a full-length file.
        controller.restart().resume();
        stream.onPlayStatus(HmcpPlayerListener.STATUS_STATS, 50, null);
        assertEquals(512 * 1024, service.downloadManager.speedLimit);
        Harness.await("the download end", 60000, () -> server.events().contains("C1008"));
        File file = new File(StringUtils.toLocalPath(server.url("/download/game.apk")));
        Harness.await("the file", 5000, () -> file.length() == apk.length);
        Harness.await("speed reports", 20000, () -> !speedReports().isEmpty());
        // Each C1014 value is a bracketed, comma-separated list of speeds. Brackets and spaces are
        // stripped, and every entry must be in B/s or KB/s, never MB/s, with a number below 704,
        // just above the 640 maximum.
        for (String report : speedReports()) {
            for (String speed : report.replaceAll("[\\[\\] ]", "").split(",")) {
                assertTrue(speed, speed.endsWith("B/s") && !speed.endsWith("MB/s") && Double.parseDouble(speed.replaceAll("K?B/s", "")) < 704);
            }
        }
    }

    /**
     * Returns the first report whose first field is the event; Optional.get throws
     * NoSuchElementException when there is none, so callers wait for the event first.
     */
    private List<String> report(String event) {
        return server.reports.stream().filter(r -> r.get(0).equals(event)).findFirst().get();
    }

    /**
     * Returns the last field of every C1014 report, read under the reports list's own monitor.
     */
    private List<String> speedReports() {
        synchronized (server.reports) {
            return server.reports.stream().filter(r -> r.get(0).equals("C1014")).map(r -> r.get(r.size() - 1))
                    .collect(Collectors.toList());
        }
    }
}
