/*
 * Feeds pay messages into the game screen's player listener as the stream would deliver them. The
 * replies the activity sends back are read from the video view's sentMessages list. Each reply is
 * JSON whose payInfo carries the method, a numeric result and, for Alipay, the raw resultJson. The
 * same list also collects "refreshTimer" messages, so counting entries across Harness.run
 * intervals shows when the refresh timer runs and stops, and whether a failed reply is sent again.
 * PayTask.setTestAnswer supplies the Alipay status and is cleared in tearDown.
 */
package com.valtetor.cloud.game.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.widgets.HmcpVideoView;
import com.valtetor.cloud.game.Harness;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import replacement.ReplacementServer;

/** In-game payments: a pay message of the stream -> Alipay / H5 pay -> the result sent back to the game. */
@RunWith(RobolectricTestRunner.class)
public class PayRelayTest {

    private ReplacementServer server;
    private ZennoRioActivity activity;
    private List<String> sent;

    @Before
    public void streamWithPlayTime() throws Exception {
        server = Harness.serve();
        server.userInfo.put("playRemainCount", 3);
        server.userInfo.put("playRemainTime", 600000);
        activity = Robolectric.buildActivity(ZennoRioActivity.class).setup().get();
        Harness.await("the stream", 20000, () -> activity.mVideoView.playing
                && !TextUtils.isEmpty(HmcpManager.getInstance().getCloudId()));
        // Holds the view's sent list; a test that swaps the view must repoint this field at the
        // new list.
        sent = activity.mVideoView.sentMessages;
    }

    @After
    public void tearDown() throws Exception {
        PayTask.setTestAnswer(null);
        Harness.stop(server);
    }

    private void pay(String json) {
        activity.mVideoView.playerListener.onMessage(MessageType.PAY_TYPE, json);
    }

    /**
     * Waits for any sent message naming the method, then parses the last one. After sent.clear()
     * or a resend, the newest reply is the one read.
     */
    private JSONObject awaitReply(String method) throws Exception {
        Harness.await(method + " reply", 10000, () -> sent.stream().anyMatch(m -> m.contains(method)));
        String reply = sent.stream().filter(m -> m.contains(method)).reduce((a, b) -> b).get();
        return new JSONObject(reply).getJSONObject("payInfo");
    }

    @Test
    public void unpaidAliPayIsAnsweredAndTheRefreshTimerStops() throws Exception {
        pay("{\"payInfo\":{\"m\":\"payAli\",\"order\":\"order-1\"}}");

        assertEquals(12, awaitReply("payAli").getInt("result"));
        Harness.await("the pay reports", 10000, () -> server.events().containsAll(List.of("C2202", "C2205"))
                && server.reports.stream().anyMatch(r -> r.get(0).equals("C2203") && r.contains("order-1")));
        // After a simulated minute the reply is still the only message, so no refreshTimer went
        // out once the unpaid answer was sent.
        Harness.run(60000);
        assertEquals(sent.toString(), 1, sent.size());
    }

    @Test
    public void aPayResultThatFailsToSendIsSentAgainLaterUntilItGetsThrough() throws Exception {
        // The first two payAli sends are recorded and then failed asynchronously on the main
        // looper. Every later send passes through to the normal view.
        HmcpVideoView down = new HmcpVideoView(activity) {
            int failures = 2;

            @Override
            public void sendMessage(String msg, MessageType type, OnSendMessageListener listener) {
                if (msg.contains("payAli") && failures-- > 0) {
                    sentMessages.add(msg);
                    new Handler(Looper.getMainLooper()).post(() -> listener.result(false, "connection down"));
                } else {
                    super.sendMessage(msg, type, listener);
                }
            }
        };
        // The replacement view takes over the old listener, so pay() still reaches the activity,
        // which now sends through the failing view.
        down.playerListener = activity.mVideoView.playerListener;
        activity.mVideoView = down;
        sent = down.sentMessages;
        pay("{\"payInfo\":{\"m\":\"payAli\",\"order\":\"order-2\"}}");

        assertEquals(12, awaitReply("payAli").getInt("result"));
        Harness.run(1000);
        // One second after the failed reply, no resend has happened yet.
        assertEquals(sent.toString(), 1, sent.stream().filter(m -> m.contains("payAli")).count());
        Harness.run(60000);
        // Within the next minute the resends happen: two failures plus the success make three
        // payAli messages.
        assertEquals(sent.toString(), 3, sent.stream().filter(m -> m.contains("payAli")).count());
        int size = sent.size();
        Harness.run(60000);
        // A further minute adds nothing, so resending stops once a send succeeds.
        assertEquals(sent.toString(), size, sent.size());
    }

    @Test
    public void aliPayStatusesMapToTheGameCodes() throws Exception {
        // Each pair maps an Alipay resultStatus to the game's result code: 9000 to 0, 4000 to 11
        // and 8000 to 10.
        String[][] cases = {{"9000", "0"}, {"4000", "11"}, {"8000", "10"}};
        for (String[] c : cases) {
            sent.clear();
            PayTask.setTestAnswer(c[0]);
            pay("{\"payInfo\":{\"m\":\"payAli\",\"order\":\"o\"}}");
            JSONObject reply = awaitReply("payAli");
            assertEquals(c[0], Integer.parseInt(c[1]), reply.getInt("result"));
            // The raw Alipay status also travels unchanged inside resultJson.
            assertEquals(c[0], new JSONObject(reply.getString("resultJson")).getString("resultStatus"));
        }
    }

    @Test
    public void h5PayKeepsTheRefreshTimerUntilThePageReturns() throws Exception {
        pay("{\"payInfo\":{\"m\":\"payH5\",\"url\":\"https://pay.example/h5?id=1\"}}");

        // payH5 opens PayH5Activity for a result, with the URL passed on as its "url" extra.
        Intent page = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PayH5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://pay.example/h5?id=1", page.getStringExtra("url"));
        // Waiting 51 seconds yields exactly two refreshTimer messages, so the timer keeps running
        // while the page is open.
        Harness.run(51000);
        assertEquals(Collections.nCopies(2, "refreshTimer"), sent);

        shadowOf(activity).receiveResult(page, Activity.RESULT_OK, null);
        assertEquals(10, awaitReply("payH5").getInt("result"));
        Harness.run(60000);
        // The two refresh messages plus the reply, and nothing more over the next minute, show the
        // timer stops once the page returns.
        assertEquals(sent.toString(), 3, sent.size());
        Harness.await("the H5 report", 10000, () -> server.events().contains("C2209"));
    }

    @Test
    public void missingOrderOrUrlAnswers13AndUnreadableDataAnswersNothing() throws Exception {
        // A payAli without an order is answered with 13, and so is a payH5 without a url.
        pay("{\"payInfo\":{\"m\":\"payAli\"}}");
        assertEquals(13, awaitReply("payAli").getInt("result"));
        pay("{\"payInfo\":{\"m\":\"payH5\"}}");
        assertEquals(13, awaitReply("payH5").getInt("result"));
        // The unparsable payload gets no reply; after 30 seconds only the two 13 answers are in
        // the list.
        pay("{payInfo:");

        Harness.await("the reports", 10000, () -> server.events().containsAll(List.of("C2201", "C2204", "C2208")));
        Harness.run(30000);
        assertEquals(sent.toString(), 2, sent.size());
    }
}
