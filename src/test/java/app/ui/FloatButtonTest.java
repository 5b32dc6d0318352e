/*
 * Robolectric tests of the floating button over a playing stream, against a stream that
 * StreamEventsTest.play starts on the served ReplacementServer. The tests drive the button either
 * by clicks or by synthetic touch events on the touch_view layout. The popup is reached through
 * the shared InfoPopUtils holder instance. popup() lists its visible texts and click() presses one
 * by exact text, so the tests check what a user would see and the prefs, views and intents each
 * choice changes.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.skywd.gmc.R;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.valtetor.cloud.game.Harness;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.ui.ZennoRioActivity;
import com.valtetor.cloud.game.widget.InfoPopUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.cloud.game.core.zennorio.model.StreamEventsTest;
import lib.android.utils.common.Prefs;
import replacement.ReplacementServer;

/** The floating button over the stream: its info popup, and docking it to an edge after a drag. */
@RunWith(RobolectricTestRunner.class)
public class FloatButtonTest {

    private ReplacementServer server;
    private ZennoRioActivity activity;
    private final InfoPopUtils pop = InfoPopUtils.Holder.instance;

    @Before
    public void setUp() throws Exception {
        server = Harness.serve();
        activity = StreamEventsTest.play(server);
    }

    @After
    public void tearDown() throws Exception {
        Harness.stop(server);
    }

    /** Visible texts of the popup, a "*" after the selected ones. */
    private List<String> popup() {
        List<String> texts = new ArrayList<>();
        collect(pop.popupWindow.getContentView(), texts);
        return texts;
    }

    /**
     * Walks the tree depth first. A visible TextView adds its text, with "*" when it is selected,
     * and a visible ViewGroup recurses into its children in order. Anything not VISIBLE is skipped
     * along with its whole subtree.
     */
    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView) {
            texts.add(((TextView) v).getText() + (v.isSelected() ? "*" : ""));
        } else if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    private void click(String text) {
        // Only touchable views are searched, and the first TextView whose text matches exactly is
        // clicked; when none matches, the error lists the popup's visible texts.
        for (View v : pop.popupWindow.getContentView().getTouchables()) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError(text + " not in " + popup());
    }

    @Test
    public void infoPopupTogglesNetworkInfoSwitchesQualityAndInstallsTheDownloadedGame() {
        activity.floatView.performClick();
        assertTrue(pop.popupWindow.isShowing());
        // Opening the popup sets the button to INVISIBLE, and the popup starts with network info
        // on and the middle quality selected.
        assertEquals(View.INVISIBLE, activity.floatView.getVisibility());
        assertTrue(popup().toString(), popup().containsAll(List.of("返回游戏", "开启*", "关闭", "标清", "高清*", "超清",
                "CID: " + HmcpManager.getInstance().getCloudId())));

        // These two clicks switch network info off and pick the third quality, as the pref, the
        // GONE layoutNetInfo and resolutionId "3" confirm.
        click("关闭");
        click("超清");
        assertTrue(popup().toString(), popup().containsAll(List.of("开启", "关闭*", "标清", "高清", "超清*")));
        assertFalse(Prefs.getInstance().getBoolean("sp_is_show_net_work", true));
        assertEquals(View.GONE, activity.layoutNetInfo.getVisibility());
        assertEquals("3", activity.mVideoView.resolutionId);
        // The report list is copied before it is streamed; a C2026 report containing "0" records
        // that the switch was turned off.
        Harness.await("the toggle report", 10000, () -> List.copyOf(server.reports).stream()
                .anyMatch(r -> r.get(0).equals("C2026") && r.contains("0")));
        click("返回游戏");
        assertFalse(pop.popupWindow.isShowing());
        assertEquals(View.VISIBLE, activity.floatView.getVisibility());
        // Returning to the game shows the button again and sets the window alpha to exactly 1.
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0f);

        Harness.run(1000);
        Harness.await("the downloaded game", 30000, () -> MicroApp.instance.isApkDownloaded());
        // After the APK is downloaded and one more latency sample arrives, the reopened popup
        // keeps both earlier selections and adds the download-complete entries. Pressing
        // fl_download_complete closes the popup and starts a view intent with the APK MIME type.
        activity.mVideoView.playerListener.onPlayStatus(HmcpPlayerListener.STATUS_STATS, 30, null);
        activity.floatView.performClick();
        List<String> texts = popup();
        assertTrue(texts.toString(), texts.containsAll(List.of("关闭*", "超清*", "完整版游戏", "立即安装")));
        pop.popupWindow.getContentView().findViewById(R.id.fl_download_complete).performClick();
        assertFalse(pop.popupWindow.isShowing());
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(View.GONE, activity.layoutNetInfo.getVisibility());
    }

    /**
     * Sends a synthetic touch at (x, y) with a down time and event time of 0 and no meta state.
     * The event is recycled after dispatch, and Harness.run(100) follows each touch.
     */
    private void touch(View layout, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        layout.dispatchTouchEvent(event);
        event.recycle();
        Harness.run(100);
    }

    @Test
    public void tapOpensThePopupAndADragDocksTheButtonToTheNearerEdge() {
        View layout = activity.findViewById(R.id.touch_view);
        View button = activity.floatView;
        // y is the button's vertical centre, so touches at x = 20 land on the button.
        float y = button.getTop() + button.getHeight() / 2f;
        // A down and an up at the same point count as a tap, which opens the popup.
        touch(layout, MotionEvent.ACTION_DOWN, 20, y);
        touch(layout, MotionEvent.ACTION_UP, 20, y);
        assertTrue(pop.popupWindow.isShowing());
        pop.popupWindow.dismiss();

        // A drag released at (250, y + 50) docks the button across the right edge, centred on the
        // release height. For example, y = 130 and a height of 60 give a top of 130 + 50 - 30 =
        // 150. The docked button has alpha 0.7 and the drag opens no popup.
        touch(layout, MotionEvent.ACTION_DOWN, 20, y);
        touch(layout, MotionEvent.ACTION_MOVE, 100, y);
        touch(layout, MotionEvent.ACTION_MOVE, 250, y + 50);
        touch(layout, MotionEvent.ACTION_UP, 250, y + 50);
        assertTrue(button.getRight() > layout.getWidth() && button.getLeft() < layout.getWidth());
        assertEquals((int) y + 50 - button.getHeight() / 2, button.getTop());
        assertEquals(0.7f, button.getAlpha(), 0f);
        assertFalse(pop.popupWindow.isShowing());

        // A second drag that starts inside the docked button and is released at x = 100 docks it
        // across the left edge instead.
        touch(layout, MotionEvent.ACTION_DOWN, button.getLeft() + 10, button.getTop() + 10);
        touch(layout, MotionEvent.ACTION_MOVE, 200, y);
        touch(layout, MotionEvent.ACTION_MOVE, 100, y);
        touch(layout, MotionEvent.ACTION_UP, 100, y);
        assertTrue(button.getLeft() < 0 && button.getRight() > 0);
    }
}
