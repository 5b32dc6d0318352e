/*
 * Tests what a back press offers on the main screen in each download state. While the download
 * runs it shows a progress dialog. Once the APK is complete it offers installing the APK or
 * launching the installed game, and without disk space it offers continue or exit. Download
 * progress and checks are driven either by the server's files and user info or by sending values
 * on the StatsReporter bus directly. Each test starts the server through Ui, and tearDown stops it
 * through Ui.finish.
 */
package com.valtetor.cloud.game.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.netease.skywd.gmc.R;
import com.valtetor.cloud.game.Harness;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.ui.ZennoRioActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.dialog.DialogManager.ExitDialogImpl;
import lib.android.utils.common.StatsReporter;
import mcg.game.app.core.util.LaunchGameDialog;
import replacement.ReplacementServer;

/** Back and exit while the game downloads, while its APK is checked, and without disk space. */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    @After
    public void tearDown() throws Exception {
        Ui.finish();
    }

    @Test
    public void backShowsTheDownloadProgressAndTheInstallPromptAt100() throws Exception {
        ReplacementServer server = Ui.serve();
        // With downloadAction set to 1 the test expects back to open the downloading dialog.
        server.userInfo.put("downloadAction", 1);
        server.files.remove("game.apk"); // progress only from the bus below
        ZennoRioActivity activity = Ui.launch();
        Ui.awaitShown(CommonDialog.class, R.string.dialog_title_game_end);

        activity.onBackPressed();
        Ui.awaitShown(ExitDialogImpl.class, R.string.dialog_title_downloading);
        // A value of 40 is shown through the dialog_msg_downloading format as "40%".
        StatsReporter.Holder.INSTANCE.send("download_progress", 40);
        Harness.run(0);
        String progress = "[ExitDialogImpl] " + activity.getString(R.string.dialog_msg_downloading, "40%");
        assertTrue(Harness.screen(activity).contains(progress));

        // At 100 the progress dialog is gone and the install prompt shows in its place.
        StatsReporter.Holder.INSTANCE.send("download_progress", 100);
        Harness.run(0);
        assertNull(Ui.dialog(ExitDialogImpl.class));
        assertTrue(Ui.shows(CommonDialog.class, R.string.dialog_btn_install_apk));
    }

    @Test
    public void theExitDialogCancelsOrExits() throws Exception {
        Ui.serve().files.remove("game.apk"); // keeps the game-end dialog up (no download ends)
        ZennoRioActivity activity = Ui.launch();
        Ui.awaitShown(CommonDialog.class, R.string.dialog_title_game_end);
        activity.onBackPressed();
        // tv_right cancels: the dialog closes and the screen stays open.
        Ui.tap(ExitDialogImpl.class, R.id.tv_right);
        assertNull(Ui.dialog(ExitDialogImpl.class));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // tv_left exits, finishing the activity, and C2009 and C2008 are each expected to be
        // reported once.
        Ui.tap(ExitDialogImpl.class, R.id.tv_left);
        assertTrue(activity.isFinishing());
        Ui.awaitEvent("C2009", 1);
        assertEquals(1, Ui.count("C2008"));
    }

    @Test
    public void whileTheApkIsCheckedBackOffersItsInstallOrTheInstalledGame() throws Exception {
        Ui.serve();
        ZennoRioActivity activity = Ui.launch();
        // Only once the full download has finished does back offer the install, through the exit
        // description dialog.
        Harness.await("the download", 30000, () -> MicroApp.instance.isDownloadFinished());
        Harness.run(0);

        activity.onBackPressed();
        Ui.awaitShown(CommonDialog.class, R.string.dialog_exit_desc);
        Ui.tap(CommonDialog.class, R.id.tv_left);
        assertEquals(Ui.APK_URI, Ui.started(Intent.ACTION_VIEW).getDataString());

        // Once the package named by parserPkgName is registered as installed, the same back press
        // offers the installed game instead, and tv_left starts its launcher activity.
        Ui.installGame();
        activity.onBackPressed();
        Ui.awaitShown(LaunchGameDialog.class, R.string.dialog_title_continue_game_installed);
        Ui.tap(LaunchGameDialog.class, R.id.tv_left);
        assertEquals("com.example.fullgame", Ui.started(Intent.ACTION_MAIN).getComponent().getPackageName());
    }

    @Test
    public void withoutDiskSpaceTheDownloadPausesAndBackOffersContinueOrExit() throws Exception {
        ReplacementServer server = Ui.serve();
        server.userInfo.put("magnification", "1000000000"); // needs far more room than the disk has
        ZennoRioActivity activity = Ui.launch();
        Harness.await("the no-space toast", 30000,
                () -> activity.getString(R.string.toast_msg_no_disk_space).equals(ShadowToast.getTextOfLatestToast()));
        // The install tip stays hidden and no GET reached the server, so nothing was downloaded.
        assertEquals(View.GONE, activity.layoutInstallTip.getVisibility());
        assertTrue(server.hits.stream().noneMatch(h -> h.method.equals("GET")));

        activity.onBackPressed();
        Ui.awaitShown(CommonDialog.class, R.string.dialog_exit_no_space_desc);
        Ui.tap(CommonDialog.class, R.id.tv_left); // continue
        assertFalse(Ui.shows(CommonDialog.class, R.string.dialog_exit_no_space_desc));
        assertFalse(activity.isFinishing());

        // A second back press brings the same no-space dialog back, and tv_right finishes the
        // activity.
        activity.onBackPressed();
        Ui.tap(CommonDialog.class, R.id.tv_right); // exit
        assertTrue(activity.isFinishing());
    }
}
