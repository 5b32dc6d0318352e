/*
 * Tests failing APK checks. The verify-fail dialog is retried while the server's
 * downloadUrlCheckFailRetryCount allows; then one give-up event is reported and the end dialog
 * stays. Failures come from server data, such as an appSize that disagrees with the served file or
 * a truncated file, or from sending "verify_fail" with a fail type on the StatsReporter bus. Each
 * type's retry is checked by the dialog it leads to and by the service's downloadType. The last
 * test checks that a download error restarts the download five seconds later.
 */
package com.valtetor.cloud.game.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.netease.skywd.gmc.R;
import com.valtetor.cloud.game.Harness;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.ui.ZennoRioActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import app.api.EventReporter;
import app.dialog.DialogManager;
import lib.android.utils.common.StatsReporter;
import lib.android.utils.common.StringUtils;
import mcg.game.app.core.util.VerifyFailDialogImpl;
import replacement.ReplacementServer;

/** The APK check fails -> retry dialog while the count allows, then one give-up; errors restart. */
@RunWith(RobolectricTestRunner.class)
public class VerifyFailDialogTest {

    @After
    public void tearDown() throws Exception {
        Ui.finish();
    }

    @Test
    public void aFailedCheckOffersRetryWhileTheCountAllowsThenGivesUpOnce() throws Exception {
        ReplacementServer server = Ui.serve();
        server.userInfo.put("appSize", 1000); // longer than play auth says: the check fails
        server.userInfo.put("downloadUrlCheckFailRetryCount", 1);
        ZennoRioActivity activity = Ui.launch();

        // With a retry count of 1 the dialog appears twice, the first failure and the one retry,
        // and C1052 is reported each time before C1053 marks the give-up.
        for (int shown = 1; shown <= 2; shown++) {
            Ui.awaitShown(VerifyFailDialogImpl.class, R.string.dialog_msg_verify_fail);
            Ui.tap(VerifyFailDialogImpl.class, R.id.tv_left); // retry: download and check again
        }
        Ui.awaitEvent("C1053", 1);
        assertNull(Ui.dialog(VerifyFailDialogImpl.class));
        assertTrue(Ui.shows(CommonDialog.class, R.string.dialog_title_game_end));
        assertEquals(View.GONE, activity.layoutInstallTip.getVisibility());

        StatsReporter.Holder.INSTANCE.send("verify_fail", 3); // failing again past the limit
        Harness.run(0);
        EventReporter.reportEvent(9999); // a fence: reports go out in order
        Ui.awaitEvent("C9999", 1);
        // No dialog comes back, and the give-up is still reported only once.
        assertNull(Ui.dialog(VerifyFailDialogImpl.class));
        assertEquals(2, Ui.count("C1052"));
        assertEquals(1, Ui.count("C1053"));
    }

    @Test
    public void retryDownloadsAgainAndTheMendedHostEndsInTheInstallPrompt() throws Exception {
        ReplacementServer server = Ui.serve();
        byte[] apk = server.files.get("game.apk");
        server.files.put("game.apk", Arrays.copyOf(apk, 200000)); // fewer bytes than play auth's appSize
        Ui.launch();
        Ui.awaitShown(VerifyFailDialogImpl.class, R.string.dialog_msg_verify_fail);
        retryWithTheMendedHost(server, apk);
    }

    @Test
    public void aShortApkMarkedDoneIsDownloadedAgainOnRetryAtPlayAuth() throws Exception {
        ReplacementServer server = Ui.serve();
        Ui.apkOnDisk();
        byte[] apk = server.files.get("game.apk");
        // Overwrites the complete file apkOnDisk wrote with a truncated copy, while the finish
        // flag stays set.
        Files.write(new File(StringUtils.toLocalPath(server.url("/download/game.apk"))).toPath(), Arrays.copyOf(apk, 200000));
        Ui.launch();
        Ui.awaitShown(VerifyFailDialogImpl.class, R.string.dialog_msg_verify_fail); // type 6, at play auth
        retryWithTheMendedHost(server, apk);
    }

    private static void retryWithTheMendedHost(ReplacementServer server, byte[] apk) {
        // Counts the downloads before the retry so the assertion can show that a new one happened.
        long gets = gets(server);
        // The full file is restored before retry is tapped, so the next download passes the check
        // and the install prompt follows.
        server.files.put("game.apk", apk);
        Ui.tap(VerifyFailDialogImpl.class, R.id.tv_left);
        Ui.awaitShown(CommonDialog.class, R.string.dialog_msg_install_big);
        assertTrue(gets(server) > gets);
    }

    private static long gets(ReplacementServer server) {
        return server.hits.stream().filter(h -> h.method.equals("GET") && h.path.startsWith("/download/")).count();
    }

    @Test
    public void eachFailTypeRetriesItsOwnWay() throws Exception {
        ReplacementServer server = Ui.serve();
        // A limit of 10 leaves room for all seven retries below.
        server.userInfo.put("downloadUrlCheckFailRetryCount", 10);
        server.userInfo.put("downloadAction", 1); // the exit dialog then titles the download
        server.files.remove("game.apk"); // no download gets through
        ZennoRioActivity activity = Ui.launch();
        Ui.awaitShown(CommonDialog.class, R.string.dialog_title_game_end);
        activity.mVideoView.playerListener.onError(2, "stream error"); // the last progress type becomes 2

        // Types 3 and 6 both end in the end dialog with download type 3 (type 6 after a second
        // play auth), and type 5 shows no dialog at all.
        retry(1, GameDefendDialog.class, R.string.dialog_title_game_defend_default_desc, 1);
        retry(2, CommonDialog.class, R.string.dialog_msg_install_big, 2);
        retry(3, CommonDialog.class, R.string.dialog_title_game_end, 3);
        retry(4, DialogManager.ExitDialogImpl.class, R.string.dialog_title_downloading, 4);
        retry(6, CommonDialog.class, R.string.dialog_title_game_end, 3); // a new play auth (no play left)
        assertEquals(2, server.hits.stream().filter(h -> h.path.equals("/api/play/auth")).count());
        retry(7, CommonDialog.class, R.string.dialog_msg_install_big, 7);
        retry(5, null, 0, 5);
    }

    private static void retry(int failType, Class<? extends android.app.Dialog> then, int text, int downloadType) {
        StatsReporter.Holder.INSTANCE.send("verify_fail", failType);
        Ui.awaitShown(VerifyFailDialogImpl.class, R.string.dialog_msg_verify_fail);
        Ui.tap(VerifyFailDialogImpl.class, R.id.tv_left);
        if (then != null) {
            Ui.awaitShown(then, text);
        } else {
            // Every dialog line in Harness.screen starts with "[", so no dialog may be showing.
            assertTrue(Harness.screen(Ui.activity).stream().noneMatch(t -> t.startsWith("[")));
        }
        // The message names the fail type, so a mismatch shows which retry went wrong.
        assertEquals("type " + failType, downloadType, Harness.service.downloadType);
    }

    @Test
    public void aDownloadErrorRestartsTheDownloadFiveSecondsLater() throws Exception {
        ReplacementServer server = Ui.serve();
        // remove returns the full bytes, kept to put back once the abort has been seen.
        byte[] apk = server.files.remove("game.apk"); // missing; the check's retry finds an empty one
        Ui.launch();
        Harness.await("the download to start", 30000, () -> Harness.service.downloader != null);
        Object callback = Harness.service.downloader.downloadCallback; // each (re)start sets a new one at once
        Harness.await("the first check", 30000, () -> Ui.heads() > 0);
        // After the first HEAD the file turns empty, which leads to the size-zero report awaited
        // next.
        server.files.put("game.apk", new byte[0]);
        Harness.await("the download to abort", 30000, () -> new ArrayList<>(server.reports).stream()
                .anyMatch(r -> r.get(0).equals("C1051") && r.contains("获取的文件大小为0"))); // its size is 0
        server.files.put("game.apk", apk);

        // At 4900 ms the callback is unchanged, so no restart yet; 100 ms more reaches five
        // seconds and the restart goes ahead.
        Harness.run(4900);
        assertSame(callback, Harness.service.downloader.downloadCallback);
        Harness.run(100);
        Harness.await("the download to restart and finish", 30000, () -> MicroApp.instance.isDownloadFinished());
    }
}
