/*
 * Starts PushMessageBridgeActivity as a tapped push would, with a JSON payload in the "body"
 * extra. It expects the activity to start ZennoRioActivity, finish itself, and report a C2308
 * event whose last field is that same body. The replacement server is stopped in finally, so a
 * failed assertion still shuts it down.
 */
package com.valtetor.cloud.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valtetor.cloud.game.Harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import replacement.ReplacementServer;

/** A tapped push: Android starts the bridge with the push payload in the "body" extra. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageBridgeActivityTest {

    @Test
    public void aTappedPushIsReportedWithItsBodyAndOpensTheGame() throws Exception {
        ReplacementServer server = Harness.serve();
        try {
            String body = "{\"title\":\"New season\",\"text\":\"Play now\"}";
            Intent push = new Intent(RuntimeEnvironment.getApplication(), PushMessageBridgeActivity.class).putExtra("body", body);
            PushMessageBridgeActivity activity = Robolectric.buildActivity(PushMessageBridgeActivity.class, push).setup().get();

            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(ZennoRioActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(activity.isFinishing());
            Harness.await("the push report", 10000, () -> server.events().contains("C2308"));
            // The first C2308 report is taken, and its last field must be the body string
            // unchanged.
            List<String> report = server.reports.stream().filter(r -> r.get(0).equals("C2308")).findFirst().get();
            assertEquals(body, report.get(report.size() - 1));
        } finally {
            server.stop();
        }
    }
}
