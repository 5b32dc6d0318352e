/*
 * Plays the game's screenshot and picture-upload requests through the game screen. Requests enter
 * through the player listener, cloud file results through the cloud operation listener, and the
 * picked image comes from a media store provider the test registers. Outcomes are read from
 * toasts, from started intents, from activity.pendingUpload and from the event reports the
 * replacement server records. A pick only becomes a pending upload when it passes the type and
 * size rules, and it is sent once the stream reports STATUS_RESUMED. Each test starts from a
 * playing stream with play time.
 */
package com.valtetor.cloud.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.blankj.utilcode.util.UtilsTransActivity;
import com.netease.skywd.gmc.R;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.valtetor.cloud.game.Harness;

import app.zennorio.model.CloudOperationCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import replacement.ReplacementServer;

/** Screenshots and picture uploads asked for by the game through the stream. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotUploadTest {

    /** The media store row of the picked image. */
    public static class Images extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; pick() sets both fields
         * before each result is delivered.
         */
        static String path;
        static long size;

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(columns);
            // A negative size means no row, so the query comes back empty, as for a picked image
            // the store does not know.
            if (size >= 0) {
                // Values are placed by position, so the activity must request the path column
                // before the size column.
                cursor.addRow(new Object[]{path, size});
            }
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    /**
     * A URI with row id 7 under the external images collection; the provider answers every query
     * the same way regardless of the id.
     */
    private static final Uri PICKED = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
    private ReplacementServer server;
    private ZennoRioActivity activity;

    @Before
    public void streamWithPlayTime() throws Exception {
        server = Harness.serve();
        server.userInfo.put("playRemainCount", 3);
        server.userInfo.put("playRemainTime", 600000);
        // Registering under the "media" authority, the one MediaStore URIs use, routes the
        // activity's query on PICKED to Images.
        Robolectric.setupContentProvider(Images.class, "media");
        activity = Robolectric.buildActivity(ZennoRioActivity.class).setup().get();
        Harness.await("the stream", 20000, () -> activity.mVideoView.playing
                && !TextUtils.isEmpty(HmcpManager.getInstance().getCloudId()));
    }

    @After
    public void tearDown() throws Exception {
        Harness.stop(server);
    }

    private void game(MessageType type, String payload) {
        activity.mVideoView.playerListener.onMessage(type, payload);
        // Every message is followed by 100 ms of looper time before toasts or reports are checked.
        Harness.run(100);
    }

    /** Waits for the report of an event whose last fields are the given values. */
    private void awaitReport(String event, String... last) {
        List<String> tail = List.of(last);
        Harness.await(event + " " + tail, 10000, () -> server.reports.stream().anyMatch(r -> r.get(0).equals(event)
                && r.subList(r.size() - tail.size(), r.size()).equals(tail)));
    }

    private long count(String event) {
        return server.events().stream().filter(event::equals).count();
    }

    /**
     * Sets the provider's row and returns a result intent that carries only the picked URI, as an
     * image picker would.
     */
    private Intent pick(String path, long size) {
        Images.path = path;
        Images.size = size;
        return new Intent().setData(PICKED);
    }

    @Test
    public void screenshotRequestSavesTheNamedCloudFile() {
        List<String> fetched = new java.util.ArrayList<>();
        // The subclass records each successful cloud operation, then defers to the normal handling
        // so the toast and reports still follow.
        activity.mVideoView.setCloudOperationListener(new CloudOperationCallback(null) {
            @Override
            public void onSuccess(CloudOperation type, CloudFile file) {
                fetched.add(type + " " + file.getName());
                super.onSuccess(type, file);
            }
        });
        // The payload is the cloud file's name, and the listener above must see a DOWNLOAD of
        // exactly that name.
        game(MessageType.SCREEN_CAP_TYPE, "shot_1.png");

        assertEquals(List.of("DOWNLOAD shot_1.png"), fetched);

        assertEquals("截图保存成功", ShadowToast.getTextOfLatestToast());
        // C2105 ends in 1 here, while the storage-denial test expects a C2105 ending in 0.
        awaitReport("C2105", "1");
        awaitReport("C2110", "0");
        Harness.await("C2106", 10000, () -> server.events().contains("C2106"));
    }

    @Test
    public void pickedImageIsUploadedOnceWhenTheStreamResumes() {
        game(MessageType.UPLOAD_TYPE, null);
        // tv_left in the dialog that the upload message opens leads to the image picker checked
        // below.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_left).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());

        // A 2048-byte jpg passes the rules, yet no toast appears, because the upload waits for the
        // stream to resume.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, pick("/sdcard/DCIM/a.jpg", 2048));
        Harness.run(100);
        assertNull(ShadowToast.getTextOfLatestToast());
        // Two resumes in a row give a single success toast, so the pending upload is sent only
        // once.
        activity.mVideoView.playerListener.onPlayStatus(HmcpPlayerListener.STATUS_RESUMED, 0, null);
        activity.mVideoView.playerListener.onPlayStatus(HmcpPlayerListener.STATUS_RESUMED, 0, null);
        Harness.run(100);

        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        awaitReport("C2111", "0");
        Harness.await("C2107-9", 10000, () -> server.events().containsAll(List.of("C2107", "C2108", "C2109")));
    }

    @Test
    public void onlyJpgOrPngFromOneKbToFiveMbIsTaken() {
        game(MessageType.UPLOAD_TYPE, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_left).performClick();
        // The picker's request code lets onActivityResult be called directly for each case below.
        int code = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        // A gif is refused. 1023 bytes is below the 1024-byte floor, while 1024 passes. 5242880
        // bytes, which is 5 MiB, passes while one byte more fails. A null path fails, and so does
        // a missing row (size -1).
        Object[][] cases = {{"/d/a.gif", 2048L, false}, {"/d/a.png", 1023L, false}, {"/d/a.png", 1024L, true},
                {"/d/a.jpg", 5242880L, true}, {"/d/a.jpg", 5242881L, false}, {null, 2048L, false}, {"/d/a.png", -1L, false}};
        for (Object[] c : cases) {
            // pendingUpload and the toast record are cleared per case, so each case is judged on
            // its own.
            activity.pendingUpload = null;
            ShadowToast.reset();
            activity.onActivityResult(code, Activity.RESULT_OK, pick((String) c[0], (Long) c[1]));
            Harness.run(100);
            boolean taken = activity.pendingUpload != null;
            assertEquals(c[0] + " " + c[1], c[2], taken);
            // Every refused pick shows a toast, and every accepted pick shows none.
            assertEquals(c[0] + " " + c[1], !taken, ShadowToast.getTextOfLatestToast() != null);
            // An accepted pick's pending upload path is the file's directory, /d.
            assertEquals("/d", taken ? activity.pendingUpload.getPath() : "/d");
        }
    }

    @Test
    public void cloudFailuresAreReportedAndErrorsShown() {
        // After STATUS_NET_STATE_POOL, the screenshot request fails with "no stream", which is
        // both shown and reported.
        activity.mVideoView.playerListener.onPlayStatus(HmcpPlayerListener.STATUS_NET_STATE_POOL, 0, null);
        game(MessageType.SCREEN_CAP_TYPE, "shot_2.png");
        assertEquals("no stream", ShadowToast.getTextOfLatestToast());
        awaitReport("C2110", "1", "no stream");

        ShadowToast.reset();
        // A cancelled upload and a stopped download are reported as C2111 with "cancel" and C2110
        // with "stopped", but show no toast.
        activity.mVideoView.cloudOperationListener.onCancel(CloudOperation.UPLOAD);
        activity.mVideoView.cloudOperationListener.onStop(CloudOperation.DOWNLOAD, "stopped");
        Harness.run(100);
        assertNull(ShadowToast.getTextOfLatestToast());
        awaitReport("C2111", "1", "cancel");
        awaitReport("C2110", "1", "stopped");
    }

    @Test
    public void storageDenialIsReportedAndShown() {
        // With the permission denied, each request starts UtilsTransActivity. The test builds it
        // from the started intent and answers the request as denied.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String[] said = new String[2];
        MessageType[] asks = {MessageType.SCREEN_CAP_TYPE, MessageType.UPLOAD_TYPE};
        for (int i = 0; i < 2; i++) {
            game(asks[i], "shot_3.png");
            Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            UtilsTransActivity trans = Robolectric.buildActivity(UtilsTransActivity.class, ask).setup().get();
            // Request code 1 and a denied grant are passed straight into the transparent
            // activity's result callback.
            trans.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_DENIED});
            Harness.run(100);
            said[i] = ShadowToast.getTextOfLatestToast();
        }
        assertEquals(List.of("保存图片需要访问外部存储权限", "上传图片需要访问外部存储权限"), List.of(said));
        // Both denials report C2105, one ending in 0, and no C2106 or C2107 report follows either
        // of them.
        Harness.await("both denial reports", 10000, () -> count("C2105") == 2);
        awaitReport("C2105", "0");
        assertEquals(0, count("C2106") + count("C2107"));
    }
}
