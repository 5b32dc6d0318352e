/*
 * Robolectric tests of what follows play auth. Each test seeds the ReplacementServer's userInfo or
 * play-auth code, launches ZennoRioActivity, and waits for either a built play bundle on
 * mVideoView or a particular dialog. setUp gives every test one remaining play with 600 of play
 * time unless the test overrides it. awaitShown and retryDialog search ShadowDialog's shown
 * dialogs by type and view text, and hits counts requests per path, which the retry test uses to
 * count play-auth attempts.
 */
package app.zennorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.netease.skywd.gmc.R;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.utils.CryptoUtils;
import com.valtetor.cloud.game.Harness;
import com.valtetor.cloud.game.ui.ZennoRioActivity;
import com.valtetor.cloud.game.widget.CommonDialog;
import com.valtetor.cloud.game.widget.GameDefendDialog;
import com.valtetor.cloud.game.widget.LoadingDialog;
import com.valtetor.cloud.game.widget.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.userinfo.UserInfoStore;
import replacement.ReplacementServer;

/** The outcomes of play auth, SaaS init and play, and the retries of failed requests. */
@RunWith(RobolectricTestRunner.class)
public class PlayAuthTest {

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.serve();
        server.userInfo.put("playRemainCount", 1);
        server.userInfo.put("playRemainTime", 600);
    }

    @After
    public void tearDown() throws Exception {
        Harness.stop(server);
    }

    private ZennoRioActivity launch() {
        return Robolectric.buildActivity(ZennoRioActivity.class).setup().get();
    }

    private long hits(String path) {
        return server.hits.stream().filter(h -> h.path.equals(path)).count();
    }

    /** Waits until a dialog of the type shows the text in the view (it may be replaced later, e.g. when the download ends). */
    private static void awaitShown(Class<? extends Dialog> type, int viewId, String text) {
        // Polls every dialog ever shown, and skips those of another type or without the view.
        Harness.await(text, 60000, () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> type.isInstance(d)
                && d.findViewById(viewId) != null && text.contentEquals(((TextView) d.findViewById(viewId)).getText())));
    }

    @Test
    public void playTimeShowsTheWaitMessageAndPlaysWithTheBuiltBundle() {
        ZennoRioActivity activity = launch();
        Harness.await("play", 60000, () -> activity.mVideoView.playBundle != null);

        Bundle play = activity.mVideoView.playBundle;
        // The cToken must equal the one that CryptoUtils builds from these seeded values, and
        // playTime carries the 600 set in setUp.
        assertEquals(CryptoUtils.generateCToken("com.netease.sky", "player1", "token-1", "bid-1", "1", "bid-key-1"),
                play.getString("cToken"));
        assertEquals(600, play.getInt("playTime"));
        assertEquals("gmc1", play.getString("appChannel"));
        assertEquals("1", HmcpManager.getInstance().channelId);
        assertTrue("wait message shown", ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog
                && ((LoadingDialog) d).messageView.getText().toString().equals("Connecting to the game...")));
        Harness.await("the play-auth report", 20000, () -> server.events().contains("C4001"));
    }

    @Test
    public void playCountWithoutTimeLeftIsReportedAndEndsTheGame() {
        // Zero play time with one play left ends the game, with the game-end dialog and a C2000
        // report, and no play bundle is ever built.
        server.userInfo.put("playRemainTime", 0);
        ZennoRioActivity activity = launch();
        awaitShown(CommonDialog.class, R.id.tv_title, activity.getString(R.string.dialog_title_game_end));
        Harness.await("report", 60000, () -> server.events().contains("C2000"));
        assertNull(activity.mVideoView.playBundle);
    }

    @Test
    public void unlimitedPlayPlaysWithTheLongestPlayTime() {
        server.userInfo.put("playRemainTime", 0);
        // Unlimited play overrides the zero remaining time with a playTime of Integer.MAX_VALUE.
        server.userInfo.put("isUnLimitedPlayTime", 1);
        ZennoRioActivity activity = launch();
        Harness.await("play", 60000, () -> activity.mVideoView.playBundle != null);
        assertEquals(Integer.MAX_VALUE, activity.mVideoView.playBundle.getInt("playTime"));
    }

    @Test
    public void versionUpdateDownloadsTheUpdateInsteadOfPlaying() {
        // A versionUpdate object makes launch show the update dialog and fetch update.apk from the
        // served URL instead of playing.
        server.files.put("update.apk", new byte[4096]);
        JSONObject update = new JSONObject();
        update.put("url", server.url("/download/update.apk"));
        update.put("md5", "00");
        update.put("versionName", "2.0");
        server.userInfo.put("versionUpdate", update);
        ZennoRioActivity activity = launch();

        awaitShown(UpdateDialog.class, R.id.tv_title, activity.getString(R.string.dialog_title_update));
        Harness.await("update download", 60000, () -> hits("/download/update.apk") > 0);
        assertNull(activity.mVideoView.playBundle);
    }

    @Test
    public void gameDefendShowsTheDownloadInTheDefendDialog() {
        // Under game defend, the download is shown in GameDefendDialog, whose progress view must
        // come to show the install-button text.
        server.userInfo.put("isGameDefend", 1);
        ZennoRioActivity activity = launch();
        awaitShown(GameDefendDialog.class, R.id.tv_progress, activity.getString(R.string.dialog_btn_install_apk));
        assertNull(activity.mVideoView.playBundle);
    }

    @Test
    public void noDownloadUrlShowsTheNoNetworkDialog() {
        // With both download URLs empty, launch shows the check-network message and does not play.
        server.userInfo.put("downloadUrl1", "");
        server.userInfo.put("downloadUrl2", "");
        ZennoRioActivity activity = launch();
        awaitShown(CommonDialog.class, R.id.tv_msg, activity.getString(R.string.check_network));
        assertNull(activity.mVideoView.playBundle);
    }

    /** The showing network-error retry dialog, or null. */
    private static Dialog retryDialog(ZennoRioActivity activity) {
        // Only a showing CommonDialog whose message is the retry title counts, and null means none
        // is showing.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CommonDialog && d.isShowing()
                && activity.getString(R.string.dialog_retry_title).contentEquals(((TextView) d.findViewById(R.id.tv_msg)).getText()))
                .findFirst().orElse(null);
    }

    private static String waitMessage(ZennoRioActivity activity) {
        // Returns an empty string while no loading dialog exists.
        return activity.mLoadingDialog == null ? "" : activity.mLoadingDialog.messageView.getText().toString();
    }

    @Test
    public void failedPlayAuthAndSaasInitAreRetriedEveryThreeSecondsThreeTimesThenByTheRetryDialog() {
        // Play auth fails with code 10001 and bid is empty; the wait message has two parts
        // separated by "|", which are shown in turn.
        server.playAuthCode = 10001;
        server.userInfo.put("bid", "");
        server.userInfo.put("waitShowMsg", "连接中|排队中，请稍候");
        ZennoRioActivity activity = launch();
        // Harness.run is called on every poll.
        Harness.await("the retry dialog", 60000, () -> {
            Harness.run(100);
            return retryDialog(activity) != null;
        });
        // Three more seconds bring no further request, so the count stays at 4.
        Harness.run(3000);
        assertEquals(4, hits("/api/play/auth")); // the request and 3 retries, then no more

        server.playAuthCode = 10000; // the SaaS init keeps failing; the play-auth success starts its count again
        // The retry dialog's tv_left button starts again from play auth.
        retryDialog(activity).findViewById(R.id.tv_left).performClick();
        Harness.await("the first part of the wait message", 60000, () -> waitMessage(activity).equals("连接中"));
        Harness.await("its next part", 10000, () -> waitMessage(activity).equals("排队中，请稍候"));
        // Worked timing: three retries three seconds apart take 9 s, so at 8900 ms no retry dialog
        // is showing, and 200 ms later the presenter holds error code 1002.
        Harness.run(8900);
        assertNull(retryDialog(activity));
        Harness.run(200);
        assertEquals(1002, activity.presenter.errorCode);

        // With a bid set, the next retry reaches play without a new play auth, making five
        // requests in all: the four failed ones and the one after the first retry.
        UserInfoStore.instance.userInfo.setBid("bid-1");
        retryDialog(activity).findViewById(R.id.tv_left).performClick();
        Harness.await("play", 60000, () -> activity.mVideoView.playBundle != null);
        assertEquals(5, hits("/api/play/auth"));
    }
}
