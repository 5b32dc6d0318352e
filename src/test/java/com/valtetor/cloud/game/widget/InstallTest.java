/*
 * Tests how the downloaded game APK reaches the system installer. It goes directly when the
 * server's user info asks for automatic install, and after the install prompt otherwise. It is not
 * sent when the game is marked as defended, and it goes through the launch-or-install dialog when
 * the APK was on disk before launch. The last test covers the continue-game dialog and its guide
 * counter kept in Prefs. Ui supplies the server, the launch, dialog taps and started intents.
 */
package com.valtetor.cloud.game.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.netease.skywd.gmc.R;
import com.valtetor.cloud.game.Harness;
import com.valtetor.cloud.game.ui.ZennoRioActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

import app.api.EventReporter;
import app.dialog.ContinueGameDialogImpl;
import app.zennorio.ZennoRioPresenter;
import lib.android.utils.common.Prefs;
import mcg.game.app.core.util.LaunchGameDialog;
import replacement.ReplacementServer;

/** Installing the downloaded game, automatically or after asking; launch-or-install; continue. */
@RunWith(RobolectricTestRunner.class)
public class InstallTest {

    @After
    public void tearDown() throws Exception {
        Ui.finish();
    }

    @Test
    public void automaticInstallHandsTheDownloadedApkToTheInstaller() throws Exception {
        ReplacementServer server = Ui.serve();
        server.userInfo.put("automaticInstall", 1);
        ZennoRioActivity activity = Ui.launch();
        Ui.awaitEvent("C1045", 1);

        // The install intent must carry the APK MIME type, the provider's content URI and read
        // permission, since the installer reads the file through that URI.
        Intent install = Ui.started(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Ui.APK_URI, install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // what the installer reads (left open: closing needs java.io opened to Robolectric)
        InputStream in = activity.getContentResolver().openInputStream(install.getData());
        // Reading through the URI gives exactly the bytes the server served, so the complete file
        // reached disk.
        assertArrayEquals(server.files.get("game.apk"), in.readAllBytes());
    }

    @Test
    public void manualInstallAsksAndInstallsOnConfirm() throws Exception {
        Ui.serve();
        Ui.launch();
        // Without automaticInstall the prompt comes first, and no install intent starts until its
        // tv_left is tapped.
        Ui.awaitShown(CommonDialog.class, R.string.dialog_msg_install_big);
        assertNull(Ui.started(Intent.ACTION_VIEW));

        Ui.tap(CommonDialog.class, R.id.tv_left);
        assertEquals(Ui.APK_URI, Ui.started(Intent.ACTION_VIEW).getDataString());
        // Confirming is expected to report C1020 once and C1018 once.
        Ui.awaitEvent("C1020", 1);
        assertEquals(1, Ui.count("C1018"));
    }

    @Test
    public void aGameUnderDefenceIsNotInstalledWhenItsDownloadEnds() throws Exception {
        ReplacementServer server = Ui.serve();
        // isGameDefend is set alongside automaticInstall, and the assertions below expect the
        // install to be skipped.
        server.userInfo.put("isGameDefend", 1);
        server.userInfo.put("automaticInstall", 1);
        Ui.launch();
        Ui.awaitEvent("C1008", 1); // download done
        Harness.run(0);
        EventReporter.reportEvent(9999); // reports go out in order: after any the line above made
        Ui.awaitEvent("C9999", 1);

        // No install intent, no end dialog gone, and neither install event reported.
        assertNull(Ui.started(Intent.ACTION_VIEW));
        assertTrue(Ui.shows(CommonDialog.class, R.string.dialog_title_game_end));
        assertEquals(0, Ui.count("C1045") + Ui.count("C1018"));
    }

    @Test
    public void theLaunchOrInstallDialogInstallsTheApkDownloadedBefore() throws Exception {
        Ui.serve();
        // The file on disk plus the finish flag make the launch offer installing instead of
        // downloading again.
        Ui.apkOnDisk();
        Ui.launch();
        Ui.awaitShown(LaunchGameDialog.class, R.string.dialog_btn_install_apk);
        Ui.tap(LaunchGameDialog.class, R.id.tv_left);
        assertEquals(Ui.APK_URI, Ui.started(Intent.ACTION_VIEW).getDataString());
        Ui.awaitEvent("C1041", 1);
    }

    @Test
    public void theContinueGameDialogCountsItsGuidesAndStopsAtThree() throws Exception {
        ReplacementServer server = Ui.serve();
        server.userInfo.put("playRemainCount", 1);
        server.userInfo.put("playRemainTime", 600);
        Ui.apkOnDisk();
        // The counter starts at 2; tapping continue raises it to 3, and the second start below
        // shows no dialog.
        Prefs.getInstance().putInt("sp_downloaded_show_guide_count", 2);
        ZennoRioActivity activity = Ui.launch();
        Ui.awaitShown(ContinueGameDialogImpl.class, R.string.dialog_btn_continue_game);

        Ui.tap(ContinueGameDialogImpl.class, R.id.tv_left);
        assertEquals(3, Prefs.getInstance().getInt("sp_downloaded_show_guide_count", 0));
        Harness.await("the stream", 30000, () -> activity.mVideoView.playing);

        // Reset by hand so the await below can only pass on the second start.
        activity.mVideoView.playing = false;
        ZennoRioPresenter.startGame(activity.presenter, activity); // again, as a retry does: no guide now
        Harness.await("the stream again", 30000, () -> activity.mVideoView.playing);
        assertNull(Ui.dialog(ContinueGameDialogImpl.class));
        // One play-auth request for each start.
        assertEquals(2, server.hits.stream().filter(h -> h.path.equals("/api/play/auth")).count());
    }
}
