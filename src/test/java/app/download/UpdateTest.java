/*
 * Robolectric tests for the update flow that runs when the user info carries a versionUpdate: the
 * APK is saved as update_2.0.apk in the download directory, resumed with a Range header when part
 * of it already exists, checked against the announced md5, and then installed or reported through
 * the update-failed dialog. Each test serves bytes and user info with launch, starts
 * ZennoRioActivity, and waits for either the install intent, which Robolectric records instead of
 * opening an installer, or the failed dialog.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.netease.skywd.gmc.R;
import com.valtetor.cloud.game.Harness;
import com.valtetor.cloud.game.ui.ZennoRioActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import lib.util.PathUtils;
import replacement.ReplacementServer;

/** The version update a user with play time gets: resumable download, md5 check, install or the update-failed dialog. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * 64 KB of test bytes whose md5 is the one announced, so served bytes that differ must fail
     * the check.
     */
    private final byte[] apk = new byte[64 * 1024];
    private ReplacementServer server;
    private ZennoRioActivity activity;
    private File saved;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < apk.length; i++) {
            // i * 13 cast to byte wraps every 256 values, so the data varies and one flipped bit
            // changes the md5.
            apk[i] = (byte) (i * 13);
        }
        server = Harness.serve();
        // The saved name is expected to be "update_" plus the announced versionName 2.0.
        saved = new File(PathUtils.getDownloadDir(), "update_2.0.apk");
    }

    @After
    public void tearDown() throws Exception {
        Harness.stop(server);
    }

    private void launch(String url, byte[] served) throws Exception {
        // The served body may differ from apk, so a test can serve corrupt bytes while the
        // announced md5 stays that of apk.
        server.files.put("update.apk", served);
        JSONObject update = new JSONObject();
        update.put("url", url);
        // HexFormat gives lowercase hex, the same form CompatHelper.Utils.toHex produces.
        update.put("md5", HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(apk)));
        update.put("versionName", "2.0");
        server.userInfo.put("versionUpdate", update);
        server.userInfo.put("playRemainCount", 3);
        server.userInfo.put("playRemainTime", 3600);
        activity = Robolectric.buildActivity(ZennoRioActivity.class).setup().get();
    }

    private boolean shows(String dialog, int text) {
        return Harness.screen(activity).contains("[" + dialog + "] " + activity.getString(text));
    }

    private Intent install() {
        // Robolectric queues started activities instead of running them; once one appears it is
        // taken off the queue, so a later call waits for the next start.
        Harness.await("the install", 20000, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getData().toString(), intent.getData().toString().endsWith("/update_2.0.apk"));
        return intent;
    }

    private List<ReplacementServer.Hit> gets() {
        // Only GETs of the update file count, so a retry shows up as a second entry.
        return List.copyOf(server.hits).stream().filter(h -> h.method.equals("GET") && h.path.equals("/download/update.apk")).toList();
    }

    @Test
    public void aPartlyDownloadedUpdateResumesAndInstallsWhenItsMd5Matches() throws Exception {
        // A 1000-byte prefix on disk makes the download resume: the first GET must ask for
        // "bytes=1000-" and the file must end up equal to the full 64 KB.
        Files.write(saved.toPath(), Arrays.copyOf(apk, 1000));
        launch(server.url("/download/update.apk"), apk);
        install();
        assertTrue(Harness.screen(activity).toString(), shows("UpdateDialog", R.string.dialog_msg_update));
        assertEquals("bytes=1000-", gets().get(0).headers.get("range"));
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        Harness.await("the md5 match report", 10000, () -> server.events().contains("C5002"));
    }

    /** A host that ignores Range sends the whole update: it is written from the start, not after the old bytes. */
    @Test
    public void aWholeFileAnswerIsWrittenFromTheStart() throws Exception {
        Files.write(saved.toPath(), Arrays.copyOf(apk, 1000));
        // The server answers the range request with the whole file, so the saved file must be
        // exactly the APK.
        server.rangeIgnored = true;
        launch(server.url("/download/update.apk"), apk);
        install();
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    /** An error status for the rest of a partly downloaded update fails it, instead of appending the error page. */
    @Test
    public void anErrorStatusForThePartlyDownloadedUpdateShowsTheFailedDialog() throws Exception {
        Files.write(saved.toPath(), Arrays.copyOf(apk, 1000));
        // missing.apk is not among the served files, so the request for the remaining bytes gets
        // an error status.
        launch(server.url("/download/missing.apk"), apk);
        Harness.await("the failed dialog", 20000, () -> shows("UpdateFailDialog", R.string.dialog_msg_update_error));
    }

    @Test
    public void aMismatchShowsTheFailedDialogWhoseRetryDownloadsAgain() throws Exception {
        byte[] corrupt = apk.clone();
        // Flipping one bit of byte 5 keeps the size but changes the md5.
        corrupt[5] ^= 1;
        launch(server.url("/download/update.apk"), corrupt);
        Harness.await("the failed dialog", 20000, () -> shows("UpdateFailDialog", R.string.dialog_msg_update_md5_fail));
        // The mismatching file must be deleted, so the retry downloads from scratch instead of
        // resuming.
        assertFalse(saved.exists());

        server.files.put("update.apk", apk);
        // The failed dialog's left button retries: the update dialog returns and, with the right
        // bytes now served, a second GET leads to the install.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_left).performClick();
        assertTrue(shows("UpdateDialog", R.string.dialog_msg_update));
        install();
        assertEquals(2, gets().size());
        Harness.await("the reports", 10000, () -> server.events().containsAll(List.of("C5004", "C5002")));
    }

    @Test
    public void aFailedDownloadShowsTheFailedDialog() throws Exception {
        int closed;
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so the download cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        launch("http://127.0.0.1:" + closed + "/download/update.apk", apk);
        Harness.await("the failed dialog", 20000, () -> shows("UpdateFailDialog", R.string.dialog_msg_update_error));
        Harness.await("the error report", 10000, () -> server.events().contains("C5003"));
    }
}
