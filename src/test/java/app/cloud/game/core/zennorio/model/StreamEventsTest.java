/*
 * Robolectric tests that start ZennoRioActivity against the local server and then drive the stream
 * listener attached to its video view, calling onPlayStatus directly with each status. They check
 * the dialogs and text in Harness.screen, whether the stream was released, and which reports and
 * downloads reached the server. play is the shared start-up: it gives the user remaining play
 * count and time, builds the activity and waits for the first frame; each test then fires statuses
 * in order, since later statuses rely on the state earlier ones left.
 */
package app.cloud.game.core.zennorio.model;

import static com.privilin.hmcp.listeners.HmcpPlayerListener.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;

import com.netease.skywd.gmc.R;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.valtetor.cloud.game.Harness;
import com.valtetor.cloud.game.ui.ZennoRioActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import replacement.ReplacementServer;

/** Stream events as the streaming client reports them to the listener the activity attached. */
@RunWith(RobolectricTestRunner.class)
public class StreamEventsTest {

    private ReplacementServer server;
    private ZennoRioActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Harness.serve();
    }

    @After
    public void tearDown() throws Exception {
        Harness.stop(server);
    }

    /** Gives the user play time, launches the activity and waits for the stand-in's first frame. */
    public static ZennoRioActivity play(ReplacementServer server) {
        // Set before the activity is built so its start-up already sees the play time.
        server.userInfo.put("playRemainCount", 3);
        server.userInfo.put("playRemainTime", 3600);
        ZennoRioActivity activity = Robolectric.buildActivity(ZennoRioActivity.class).setup().get();
        // The first frame counts as shown once the video view is playing and the loading
        // background is gone; the wait allows 20 s.
        Harness.await("the first frame", 20000, () -> activity.mVideoView.playing
                && activity.iconLoadingBg.getVisibility() == View.GONE);
        return activity;
    }

    private HmcpPlayerListener stream() {
        return activity.mVideoView.playerListener;
    }

    private boolean downloading() {
        // Copies the hit list before streaming it, since the server adds hits from its own thread
        // while the test reads them.
        return List.copyOf(server.hits).stream().anyMatch(h -> h.path.equals("/download/game.apk"));
    }

    private boolean shows(String dialog, int text) {
        // Dialogs appear in the screen dump as "[ClassName] text", so a match needs both the
        // dialog class and the resource text.
        return Harness.screen(activity).contains("[" + dialog + "] " + activity.getString(text));
    }

    private void assertNoDialog() {
        List<String> screen = Harness.screen(activity);
        // Any dump line starting with "[" is a dialog, so this passes only when none is open.
        assertFalse(screen.toString(), screen.stream().anyMatch(t -> t.startsWith("[")));
    }

    @Test
    public void firstFrameShowsTheGameAndTheStatsTicksFillTheRows() {
        // cidPosition 1 shows the cloud id row, downloadShowInterval 3 delays the game download by
        // 3 s, and the open report log with interval 2 sends the latency report after two stats
        // ticks.
        server.userInfo.put("cidPosition", 1);
        server.userInfo.put("downloadShowInterval", 3);
        server.userInfo.put("reportLogIsOpen", 1);
        server.userInfo.put("reportLogInterval", 2);
        activity = play(server);

        assertNoDialog();
        List<String> screen = Harness.screen(activity);
        assertTrue(screen.toString(), screen.contains("CID：" + HmcpManager.getInstance().getCloudId()));
        assertEquals(View.VISIBLE, activity.floatView.getVisibility());

        VideoDelayInfo info = new VideoDelayInfo();
        info.videoFps = 58;
        info.bitRate = 20480;
        info.packetsLostRate = "2";
        // The sample is placed on the video view before the STATS tick; the second onPlayStatus
        // argument carries the latency shown in ms.
        activity.mVideoView.videoDelayInfo = info;
        stream().onPlayStatus(STATUS_STATS, 80, null);
        screen = Harness.screen(activity);
        // A bit rate of 20480 is expected as "0.02 MB/s"; 80 ms and 2% are expected red while 79
        // ms and 1.9% below are white, so the warning limits lie between those values.
        assertTrue(screen.toString(), screen.containsAll(List.of("帧率：58", "下载速度：0.02 MB/s", "延迟：80ms", "丢包率：2.0%")));
        int red = activity.getColor(R.color.color_ff2424);
        assertEquals(red, activity.latency.getCurrentTextColor());
        assertEquals(red, activity.lostRate.getCurrentTextColor());
        // One tick is fewer than the interval of 2, so no latency report yet.
        assertFalse(server.events().contains("C2011"));

        info.bitRate = 10239;
        info.packetsLostRate = "1.9";
        stream().onPlayStatus(STATUS_STATS, 79, null);
        screen = Harness.screen(activity);
        assertTrue(screen.toString(), screen.containsAll(List.of("下载速度：10 KB/s", "延迟：79ms", "丢包率：1.9%")));
        int white = activity.getColor(R.color.white);
        assertEquals(white, activity.latency.getCurrentTextColor());
        assertEquals(white, activity.lostRate.getCurrentTextColor());
        // After the second tick the report carries both samples in order, [80, 79].
        Harness.await("the latency report", 10000, () -> server.events().contains("C2011"));
        assertTrue(server.reports.toString(), List.copyOf(server.reports).stream().anyMatch(r -> r.contains("[80, 79]")));

        // The game download starts downloadShowInterval seconds after the first frame.
        Harness.run(2000);
        // At 2 s, still before the 3 s interval, no download callback may be registered.
        assertTrue(Harness.service.downloader == null || Harness.service.downloader.downloadCallback == null);
        Harness.run(1500);
        Harness.await("the download after the interval", 20000, this::downloading);
    }

    @Test
    public void videoEventsEndThePlayWithTheLaunchResultOrTheInstallOrEndDialog() {
        server.userInfo.put("reportLogInterval", 1);
        activity = play(server);
        // One stats tick with interval 1 while the report log is left off, which the last
        // assertion relies on.
        stream().onPlayStatus(STATUS_STATS, 50, null);

        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.fullgame";
        // With the full game installed, STOP with 15 is expected to show the install dialog and
        // release the stream, and STOP with 4 the continue-game dialog.
        shadowOf(activity.getPackageManager()).installPackage(game);
        stream().onPlayStatus(STATUS_STOP, 15, null);
        assertTrue(Harness.screen(activity).toString(), shows("LaunchGameDialog", R.string.dialog_title_install));
        assertTrue(activity.mVideoView.released);
        stream().onPlayStatus(STATUS_STOP, 4, null);
        assertTrue(Harness.screen(activity).toString(), shows("LaunchGameDialog", R.string.dialog_title_continue_game_installed));

        // With the package removed, STOP with 4 ends the play with the game-end dialog, and both
        // the game history call and the game download must follow.
        shadowOf(activity.getPackageManager()).deletePackage(game.packageName);
        stream().onPlayStatus(STATUS_STOP, 4, null);
        assertTrue(Harness.screen(activity).toString(), shows("CommonDialog", R.string.dialog_title_game_end));
        Harness.await("the game history and the download", 20000, () -> downloading()
                && List.copyOf(server.hits).stream().anyMatch(h -> h.path.equals("/api/game/history")));
        // Latency samples are reported only when the report log is open.
        assertFalse(server.events().contains("C2011"));
    }

    @Test
    public void noInputPausesUntilConfirmedAndALostNetworkCountsDownUntilBack() {
        activity = play(server);
        // The no-input dialog's left button reconnects: a loading dialog is shown and is gone 100
        // ms later, with the presenter not stopped.
        stream().onPlayStatus(STATUS_NO_INPUT, 0, null);
        assertTrue(Harness.screen(activity).toString(), shows("LongTimeNoInputDialog", R.string.dialog_msg_no_input));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_left).performClick();
        assertTrue(Harness.screen(activity).contains("[LoadingDialog] Connecting to the game..."));
        Harness.run(100);
        assertNoDialog();
        assertFalse(activity.presenter.isStopped);

        stream().onPlayStatus(STATUS_NET_LOST, 0, null);
        // After 1.5 s of lost network the dialog text is expected to use 28 as its format
        // argument; NET_BACK then closes it.
        Harness.run(1500);
        assertTrue(Harness.screen(activity).toString(), Harness.screen(activity).contains(
                "[NetUnavailableDialogImpl] " + activity.getString(R.string.dialog_msg_net_unavailable, 28)));
        stream().onPlayStatus(STATUS_NET_BACK, 0, null);
        Harness.run(100);
        assertNoDialog();

        // This status ends the play like a stop: game-end dialog, stream released, then report
        // C2005 and the download.
        stream().onPlayStatus(STATUS_NET_STATE_POOL, 0, null);
        assertTrue(Harness.screen(activity).toString(), shows("CommonDialog", R.string.dialog_title_game_end));
        assertTrue(activity.mVideoView.released);
        Harness.await("report 2005 and the download", 20000, () -> server.events().contains("C2005") && downloading());
    }

    @Test
    public void serverBusyReleasesTheStreamAndStillDownloads() {
        activity = play(server);
        // A busy server also releases the stream, and the game download still starts.
        stream().onPlayStatus(STATUS_SERVER_BUSY, 0, null);
        assertTrue(Harness.screen(activity).toString(), shows("ServerBusyDialog", R.string.dialog_msg_server_busy));
        assertTrue(activity.mVideoView.released);
        Harness.await("the download", 20000, this::downloading);
    }
}
