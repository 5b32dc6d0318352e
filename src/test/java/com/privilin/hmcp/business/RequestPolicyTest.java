/*
 * Tests RequestDiscardPolicy and RequestWaitPolicy on a real Volley queue with one network thread
 * against a MockWebServer. All requests share one tag and one pending map, which is handed to the
 * policy on each call. Each request's success and error listener calls onGetResponse, so the
 * policy sees every reply. Volley delivers responses through the main looper, which Robolectric
 * holds, so await has to idle that looper. assertSent then checks which paths reached the server
 * and in what order.
 */
package com.privilin.hmcp.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Network;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.NoCache;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Same-tag requests on a real Volley queue against a local server: the discard and the wait policy. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestPolicyTest {
    /**
     * Every request uses this one tag, so the policy treats all of them as the same kind.
     */
    private static final String TAG = RequestConstant.CLOUD_PLAYER_REQUEST_TAG_DNS_PARSE;
    /**
     * This map is passed to the policy on each call, and the policy decides what it keeps there.
     */
    private final ConcurrentHashMap<String, CharsetJsonRequest> pending = new ConcurrentHashMap<>();
    private final List<JSONObject> answers = new ArrayList<>();
    private final MockWebServer server = new MockWebServer();
    private RequestQueue queue;

    @Before
    public void setUp() throws Exception {
        // Three canned replies, at most one per request. The non-ASCII body lets the test check
        // that CharsetJsonRequest decodes "好".
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setBody("{\"msg\":\"好\"}"));
        }
        server.start();
        // No cache and a single network thread, so requests reach the server one at a time in the
        // order they were sent.
        queue = new RequestQueue(new NoCache(), URL_NETWORK, 1);
        queue.start();
    }

    @After
    public void tearDown() throws Exception {
        queue.stop();
        server.shutdown();
    }

    @Test
    public void discardDropsASameTagRequestWhileOneIsPending() throws Exception {
        RequestPolicy policy = new RequestDiscardPolicy();
        policy.onPostRequest(pending, queue, request("/a", policy), TAG);
        // /b is posted while /a is still unanswered, so the discard policy drops it.
        policy.onPostRequest(pending, queue, request("/b", policy), TAG);
        await(1);
        // Once /a has been answered, the tag is free and /c goes out.
        policy.onPostRequest(pending, queue, request("/c", policy), TAG);
        await(2);
        assertEquals("好", answers.get(0).getString("msg"));
        assertSent("/a", "/c");
    }

    @Test
    public void waitKeepsOnlyTheNewestFollowUpAndSendsItAfterTheResponse() throws Exception {
        RequestPolicy policy = new RequestWaitPolicy();
        policy.onPostRequest(pending, queue, request("/a", policy), TAG);
        policy.onPostRequest(pending, queue, request("/b", policy), TAG);
        // /b and /c both arrive while /a is pending. /c replaces /b as the one waiting follow-up.
        policy.onPostRequest(pending, queue, request("/c", policy), TAG);
        await(2);
        assertSent("/a", "/c");
        // After /c's reply nothing waits under the tag.
        assertTrue(pending.isEmpty());
    }

    /** Fetches the request's URL from the local server over a plain HttpURLConnection. */
    private static final Network URL_NETWORK = request -> {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                // Reads the whole body before the status code, so one connection serves both.
                in.transferTo(body);
            }
            return new NetworkResponse(connection.getResponseCode(), body.toByteArray(),
                    Collections.emptyMap(), false);
        } catch (IOException e) {
            // Wrapping the failure as a NetworkError sends it to the error listener, which still
            // reports to the policy.
            throw new NetworkError(e);
        }
    };

    private CharsetJsonRequest request(String path, RequestPolicy policy) {
        return new CharsetJsonRequest(Request.Method.GET, server.url(path).toString(), null, response -> {
            answers.add(response);
            // Telling the policy after each reply lets it free the tag or send the request it held
            // back.
            policy.onGetResponse(pending, queue, TAG);
        }, error -> policy.onGetResponse(pending, queue, TAG));
    }

    private void await(int count) throws InterruptedException {
        // At most 500 rounds of 10 ms, so about 5 s before the count assertion fails.
        for (int i = 0; i < 500 && answers.size() < count; i++) {
            Thread.sleep(10);
            // Idling runs the Volley deliveries that are queued on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, answers.size());
    }

    private void assertSent(String... paths) throws InterruptedException {
        // Gives any extra request 100 ms to arrive before the requests are counted.
        Thread.sleep(100);
        assertEquals(paths.length, server.getRequestCount());
        for (String path : paths) {
            // takeRequest returns requests in arrival order.
            assertEquals(path, server.takeRequest().getPath());
        }
    }
}
