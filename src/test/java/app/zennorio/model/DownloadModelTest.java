/*
 * Robolectric tests of the game download's URL check and free-space check, run against a
 * ReplacementServer that Harness.serve starts before each test and Harness.stop shuts down after
 * it, together with the app's static state. Each test writes download settings into
 * server.userInfo and then starts the flow, either by building ZennoRioActivity or by calling
 * startDownload on the bound service. It then waits for reported events and checks the requests
 * the server recorded. The helpers hits and reported read those records under each list's own
 * lock.
 */
package app.zennorio.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSON;
import com.netease.skywd.gmc.R;
import com.valtetor.cloud.game.Harness;
import com.valtetor.cloud.game.mvp.model.entity.UserInfo;
import com.valtetor.cloud.game.ui.ZennoRioActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import app.userinfo.UserInfoStore;
import app.util.NotificationHelper;
import replacement.ReplacementServer;

/** The download URL check (primary, backup, ping retries) and the free-space check. */
@RunWith(RobolectricTestRunner.class)
public class DownloadModelTest {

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
     * Returns the paths of the recorded requests that used the given HTTP method, in recorded
     * order. The lock is on server.hits itself, because the server appends to it from its own
     * threads.
     */
    private List<String> hits(String method) {
        synchronized (server.hits) {
            return server.hits.stream().filter(h -> h.method.equals(method)).map(h -> h.path).collect(Collectors.toList());
        }
    }

    /**
     * For each report whose first element is the event id, keeps only its last element. For C1047
     * that last element is the retry number, so two retries give "1", "2".
     */
    private List<String> reported(String event) {
        synchronized (server.reports) {
            return server.reports.stream().filter(r -> r.get(0).equals(event)).map(r -> r.get(r.size() - 1))
                    .collect(Collectors.toList());
        }
    }

    /** The primary URL answers 404: the backup is checked and the game downloads from it. */
    @Test
    public void unavailablePrimaryFallsBackToTheBackupUrl() throws Exception {
        // The backup path serves the same bytes as game.apk, so a download from the backup can
        // complete.
        server.files.put("backup.apk", server.files.get("game.apk"));
        server.userInfo.put("downloadUrl1", server.url("/download/gone.apk"));
        server.userInfo.put("downloadUrl2", server.url("/download/backup.apk"));
        Robolectric.buildActivity(ZennoRioActivity.class).setup();

        // C1008 is the event this test waits on as proof that the download happened.
        Harness.await("the download", 20000, () -> server.events().contains("C1008"));
        // The HEAD order shows the primary was checked first and the backup after it, each once.
        assertEquals(Arrays.asList("/download/gone.apk", "/download/backup.apk"), hits("HEAD"));
        assertTrue(hits("GET").contains("/download/backup.apk"));
        // C1003 is reported once and carries the primary URL that answered 404.
        assertEquals(Arrays.asList(server.url("/download/gone.apk")), reported("C1003"));
    }

    /** Both URLs fail: each ping retry checks primary then backup; once the count is used up 1048 is reported, and the next download
     * retries again; same URLs: no backup. */
    @Test
    public void failingUrlsArePingedByTheConfiguredCountThenGivenUp() throws Exception {
        server.userInfo.put("downloadUrl1", server.url("/download/gone.apk"));
        server.userInfo.put("downloadUrl2", server.url("/download/gone2.apk"));
        // With a count of 2 there is the first check plus two retries, which is three rounds of
        // primary then backup, or six HEADs.
        server.userInfo.put("downloadUrlPingFailRetryCount", 2);
        // No activity is built here, so the user info goes into the store directly, round-tripped
        // through JSON into a UserInfo.
        UserInfoStore.instance.setUserInfo(JSON.parseObject(server.userInfo.toJSONString(), UserInfo.class));
        long start = System.currentTimeMillis();
        Harness.service.startDownload(false);

        Harness.await("the final failure", 20000, () -> server.events().contains("C1048"));
        // The two retry waits run on real time, so together they take at least 2000 ms.
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertEquals(Arrays.asList("/download/gone.apk", "/download/gone2.apk", "/download/gone.apk",
                "/download/gone2.apk", "/download/gone.apk", "/download/gone2.apk"), hits("HEAD"));
        // One C1047 per retry, each carrying its number.
        assertEquals(Arrays.asList("1", "2"), reported("C1047"));

        Harness.service.startDownload(false); // the same model: a later download gets its retries again
        Harness.await("the second failure", 20000, () -> reported("C1048").size() == 2);
        // The second run counts its retries from 1 again.
        assertEquals(Arrays.asList("1", "2", "1", "2"), reported("C1047"));

        // Making both URLs the same and the retry count 0 means the next check has no backup and
        // no retry.
        UserInfoStore.instance.userInfo.downloadUrl2 = UserInfoStore.instance.userInfo.downloadUrl1;
        UserInfoStore.instance.userInfo.downloadUrlPingFailRetryCount = 0;
        new DownloadModel().startDownload(UserInfoStore.instance.getDownloadUrlPrimary());
        Harness.await("the third failure", 20000, () -> reported("C1048").size() == 3);
        // 6 HEADs from each earlier run plus 1 from this run gives 13.
        assertEquals(13, hits("HEAD").size());
    }

    /** Too little free space for appSize x magnification: toast, notification gone, no download; back offers continue/exit. */
    @Test
    public void noDiskSpaceStopsTheDownloadAndBackOffersContinueOrExit() throws Exception {
        // A huge magnification makes appSize times magnification larger than any free space.
        server.userInfo.put("magnification", "1e12");
        ZennoRioActivity activity = Robolectric.buildActivity(ZennoRioActivity.class).setup().get();

        Harness.await("the no-space toast", 20000, () -> activity.getString(R.string.toast_msg_no_disk_space)
                .equals(ShadowToast.getTextOfLatestToast()));
        Harness.await("the no-space report", 20000, () -> server.events().contains("C1015"));
        // The game file is never fetched once the space check fails.
        assertFalse(hits("GET").contains("/download/game.apk"));
        assertTrue(shadowOf(Harness.service).isForegroundStopped());
        assertNull(shadowOf(NotificationHelper.getNotificationManager(activity)).getNotification(NotificationHelper.PROGRESS_ID));

        // Pressing back after the failure shows a CommonDialog with both a continue button and an
        // exit button.
        activity.onBackPressed();
        List<String> screen = Harness.screen(activity);
        assertTrue(screen.toString(), screen.contains("[CommonDialog] " + activity.getString(R.string.dialog_exit_btn_continue)));
        assertTrue(screen.toString(), screen.contains("[CommonDialog] " + activity.getString(R.string.dialog_btn_exit)));
    }
}
