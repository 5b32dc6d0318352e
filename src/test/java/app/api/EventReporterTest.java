/*
 * Checks one EventReporter.report call end to end: with a user set in UserInfoStore, the report
 * reaching the local server must have 23 positional fields, with device, install, client and user
 * values at fixed indexes and then the caller's arguments, plus the t, content-type and encrypted
 * time headers.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.valtetor.cloud.game.Harness;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.mvp.model.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.userinfo.UserInfoStore;
import replacement.ReplacementServer;

/** A report as the screens send it: the fixed fields in their places, then the caller's values. */
@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {

    @Test
    public void theReportServerGetsThePositionalFieldsAndHeaders() throws Exception {
        // Stopped in finally so a failed assertion does not leave the server running.
        ReplacementServer server = Harness.serve();
        try {
            UserInfo user = new UserInfo();
            user.setAccount("player7");
            user.setBid("bid-7");
            UserInfoStore.instance.userInfo = user;
            // Taken before reporting so the decrypted send time can be bounded between this moment
            // and the time of the check.
            long before = System.currentTimeMillis();

            EventReporter.report(4321, "first", "second");

            Harness.await("the report", 10000, () -> server.events().contains("C4321"));
            // Picks the report whose first field is "C" followed by the number passed to report.
            List<String> fields = server.reports.stream().filter(r -> r.get(0).equals("C4321")).findFirst().get();
            // Positions 5 to 9 and 12 to 13 are only counted, not compared: 14 fields come before
            // the account, then account, bid, session id, four fixed values and the two caller
            // values, 23 in all.
            assertEquals(23, fields.size());
            assertEquals(Arrays.asList("C4321", EventReporter.deviceId, "Android", Build.VERSION.RELEASE, EventReporter.deviceModel),
                    fields.subList(0, 5));
            assertEquals(Arrays.asList(MicroApp.instance.installId, EventReporter.clientId), fields.subList(10, 12));
            assertEquals(Arrays.asList("player7", "bid-7", MicroApp.instance.sessionId, "2", "22", "gmc1", "com.netease.sky",
                    "first", "second"), fields.subList(14, 23));

            ReplacementServer.Hit hit = server.hits.stream().filter(h -> h.path.equals("/rpt2")).findFirst().get();
            assertEquals("mcg/client", hit.headers.get("t"));
            assertTrue(hit.headers.get("content-type"), hit.headers.get("content-type").startsWith("text/plain"));
            // The "i" header is decrypted with ApiClientTest.decode and must be a millisecond time
            // from within this test's run.
            long sent = Long.parseLong(ApiClientTest.decode(hit.headers.get("i")));
            assertTrue(sent >= before && sent <= System.currentTimeMillis());
        } finally {
            Harness.stop(server);
        }
    }
}
