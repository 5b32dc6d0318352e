/*
 * Robolectric tests of the launch path of ZennoRioActivity: the splash, the permission checks,
 * channel id resolution and the SDK init wait that ends in a play-auth request. Each test runs
 * against the served ReplacementServer. playAuths counts the requests the server received, and
 * queuedPlayAuths counts those still in the app's request queue; together they show whether a
 * request was sent and whether its answer has been handled. setChannelMeta rewrites the package
 * meta-data that ChannelIdResolver reads.
 */
package app.zennorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.UtilsTransActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import app.api.ApiClient;
import app.dialog.DialogManager;
import app.userinfo.ChannelGameCache;
import app.zennorio.model.ChannelIdResolver;
import lib.android.utils.common.Prefs;
import replacement.ReplacementServer;

/** Launch, permissions, splash, SDK init (or its 5 s timeout) -> play auth with the resolved channel. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.serve();
    }

    @After
    public void tearDown() throws Exception {
        Harness.stop(server);
    }

    private long playAuths() {
        return server.hits.stream().filter(h -> h.path.equals("/api/play/auth")).count();
    }

    /** Play-auth requests in the app's queue: one stays there until its answer is delivered on the main looper. */
    private static int queuedPlayAuths() {
        int[] queued = {0};
        // cancelAll is used only to walk the queue. The filter counts each play-auth request and
        // returns false, since the incremented count is at least 1, so nothing is cancelled.
        ApiClient.getInstance().requestQueue.cancelAll(r -> r.getUrl().endsWith("/play/auth") && ++queued[0] < 0);
        return queued[0];
    }

    private static void setChannelMeta(String value) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        if (value != null) {
            meta.putString("CP_CHANNEL_ID", value);
        }
        // The whole meta-data bundle is replaced, so a null value leaves no CP_CHANNEL_ID key at
        // all rather than an empty one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
    }

    @Test
    @Config(qualifiers = "w820dp-h360dp")
    public void grantedLaunchShowsTheSplashThenAsksPlayAuthWithTheChannel() {
        // Under the 820 by 360 dp qualifiers above, the splash is expected to use the
        // img_splash_all image, and the play-auth body must carry the meta value as
        // channelCode=77.
        setChannelMeta("77");
        ZennoRioActivity activity = Robolectric.buildActivity(ZennoRioActivity.class).setup().get();

        assertEquals(R.mipmap.img_splash_all, shadowOf(activity.mIconSplashBg.getDrawable()).getCreatedFromResId());
        Harness.await("play auth", 60000, () -> playAuths() == 1);
        assertTrue(server.hits.stream().anyMatch(h -> h.path.equals("/api/play/auth") && h.body.contains("channelCode=77")));
        // 400 ms after play auth, the splash image is gone.
        Harness.run(400);
        assertEquals(View.GONE, activity.mIconSplashBg.getVisibility());
        Harness.await("channel report", 60000, () -> server.reports.stream()
                .anyMatch(r -> r.get(0).equals("C4003") && r.contains("77")));
    }

    @Test
    public void channelComesFromMetaElseTheLastDefaultOfTheListElseOne() {
        ChannelIdResolver resolver = new ChannelIdResolver();
        setChannelMeta("77");
        assertEquals("77", resolver.resolveChannelId());

        setChannelMeta(null);
        // Without a meta value the resolver falls back to "1" and leaves a stored channel list
        // that contains a default entry.
        assertEquals("1", resolver.resolveChannelId());
        assertTrue(Prefs.getByName("sp_channel_info").getString("channel_list").contains("\"isDefault\":1"));

        // The in-memory channel games are cleared before each new stored list, so the list just
        // written is the one that gets resolved.
        ChannelGameCache.instance.channelGames = null;
        Prefs.getByName("sp_channel_info").putString("channel_list",
                "[{\"channelCode\":\"5\",\"isDefault\":1},{\"channelCode\":\"8\",\"isDefault\":0},{\"channelCode\":\"9\",\"isDefault\":1}]");
        // Of the two defaults, 5 and 9, the later one, 9, is chosen; a list with no default falls
        // back to "1".
        assertEquals("9", resolver.resolveChannelId());

        ChannelGameCache.instance.channelGames = null;
        Prefs.getByName("sp_channel_info").putString("channel_list", "[{\"channelCode\":\"5\",\"isDefault\":0}]");
        assertEquals("1", resolver.resolveChannelId());
    }

    @Test
    public void sdkAnswerStopsTheInitTimeoutAndTheTimeoutAloneStartsTheGameOnce() {
        ZennoRioActivity activity = Robolectric.buildActivity(ZennoRioActivity.class).setup().get();
        Harness.await("play auth", 60000, () -> playAuths() == 1);
        // Running 6000 ms passes the 5 s init timeout, and a count still at one shows that the SDK
        // answer stopped the timer.
        Harness.run(6000);
        Harness.await("answers", 60000, () -> queuedPlayAuths() == 0);
        assertEquals("the SDK answer stopped the timeout", 1, playAuths());

        ZennoRioPresenter presenter = activity.presenter;
        // Starting initTimer by hand and letting its 5000 ms run out must send one more play auth
        // on its own.
        presenter.initTimer.start();
        Harness.run(5000);
        Harness.await("play auth after the timeout", 60000, () -> playAuths() == 2 && queuedPlayAuths() == 0);

        // An SDK answer that arrives after the timeout has started the game queues no further
        // request.
        new SdkInitCallback(presenter, activity, activity.mVideoView).onResult(1, 1, "");
        assertEquals("a late SDK answer asks nothing", 0, queuedPlayAuths());
    }

    @Test
    public void deniedPermissionsShowTheMessageForWhatWasDenied() {
        // Each call denies a different set and expects the dialog title for exactly that set:
        // phone alone, storage alone, or both.
        deny(R.string.dialog_title_phone_permission, Manifest.permission.READ_PHONE_STATE);
        deny(R.string.dialog_title_read_permission, Manifest.permission.READ_EXTERNAL_STORAGE);
        deny(R.string.dialog_title_phone_read_permission, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void deny(int message, String... denied) {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted first, so only the listed ones end up denied, whatever an
        // earlier call left denied.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app).denyPermissions(denied);
        ActivityController<ZennoRioActivity> launch = Robolectric.buildActivity(ZennoRioActivity.class).setup();
        ZennoRioActivity activity = launch.get();
        // The launch asks for permissions by starting UtilsTransActivity, and that intent is then
        // used to build the activity after the game screen is paused.
        Intent ask = shadowOf(app).getNextStartedActivity();
        launch.pause();
        ActivityController<UtilsTransActivity> trans = Robolectric.buildActivity(UtilsTransActivity.class, ask).setup();
        String[] asked = shadowOf(trans.get()).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        // Every permission the request asked for is answered as denied, with request code 1.
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        trans.get().onRequestPermissionsResult(1, asked, results);

        assertTrue(trans.get().isFinishing());
        // The notice dialog is built on the game activity, not on the permission activity that is
        // finishing.
        assertSame("the notice shows on the game screen", activity,
                ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        assertTrue(Harness.screen(activity).toString(),
                Harness.screen(activity).contains("[CommonDialog] " + activity.getString(message)));
        // A denied launch never creates initTimer, so no game start is scheduled.
        assertNull("no game start", activity.presenter.initTimer);
        trans.destroy();
        launch.destroy();
        // Both activities are destroyed and all dialogs dismissed, so the next call starts with no
        // leftover screen.
        DialogManager.dismissAll();
    }
}
