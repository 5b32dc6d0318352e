/*
 * Tests the DnsParseUtil singleton, which turns a host into an address and passes it to the
 * entity's listener. Each test calls setConfig with a timeout, a gray value, two flags and an
 * optional HmcpRequestManager, sets a cloud id, then asks for a host. With gray 0 the host comes
 * back unchanged. With gray 100 the system resolver answers. If the system answer equals the host,
 * the request stage asks the manager and caches the address per host. The tests reach into both
 * stages' mIpCacheMap to wait on per-host work and to reach their timeout handlers.
 */
package com.privilin.hmcp.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.dns.entity.DnsParseIpEntity;
import com.privilin.hmcp.dns.entity.DnsRequestIpResult;
import com.privilin.hmcp.dns.interfaces.OnDnsParseIpListener;
import com.privilin.hmcp.dns.interfaces.OnDnsRequestServiceIpListener;
import com.privilin.hmcp.dns.thread.OnDnsRequestIpTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Resolving a host: gray range, system resolver, request stage fallback and its cache, timeout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DnsParseUtilTest {
    /**
     * Answers can arrive on the SDK's handler threads while the test thread reads them, so the
     * list must tolerate concurrent access.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private final OnDnsParseIpListener listener = (entity, ip) -> answers.add(ip);
    /**
     * The singleton outlives each test, so tearDown releases it.
     */
    private final DnsParseUtil dns = DnsParseUtil.getInstance();

    @After
    public void tearDown() {
        dns.release();
    }

    @Test
    public void outsideGrayRangeTheHostComesBackAtOnce() {
        dns.setConfig(2000, 0, true, false, null);
        dns.resetCloudId("cid-1");
        dns.dnsParseIP(new DnsParseIpEntity("localhost", listener));
        // Outside the gray range the answer is given before dnsParseIP returns.
        assertEquals(Collections.singletonList("localhost"), answers);
    }

    @Test
    public void insideGrayRangeTheSystemResolverAnswers() throws Exception {
        dns.setConfig(2000, 100, true, false, null);
        dns.resetCloudId("cid-1");
        dns.dnsParseIP(new DnsParseIpEntity("localhost", listener));
        // The system resolver maps localhost to 127.0.0.1.
        assertEquals("127.0.0.1", await());
    }

    @Test
    public void systemAnswerEqualToHostFallsBackToRequestStageThenItsCache() throws Exception {
        ServerAnswering server = new ServerAnswering();
        dns.setConfig(2000, 100, true, true, server);
        dns.resetCloudId("cid-1");
        // Resolving an IP literal gives back the same string, which sends the lookup on to the
        // request stage.
        dns.dnsParseIP(new DnsParseIpEntity("127.0.0.1", listener));
        assertEquals("192.0.2.7", await());
        // Waits on both stages' cache entries for this host before the second lookup is made.
        dns.dnsSystemIpUtil.mIpCacheMap.get("127.0.0.1").join();
        dns.dnsRequestIpUtil.mIpCacheMap.get("127.0.0.1").join();

        dns.dnsParseIP(new DnsParseIpEntity("127.0.0.1", listener));
        assertEquals("192.0.2.7", await());
        // The second answer came from the request stage's cache, so the manager was called once.
        assertEquals(1, server.calls);
    }

    @Test
    public void aSecondLookupWhileTheRequestStageRunsGetsItsAnswer() throws Exception {
        List<OnDnsRequestServiceIpListener> held = new CopyOnWriteArrayList<>();
        // This manager keeps the listener without answering, which leaves the request stage in
        // progress.
        dns.setConfig(2000, 100, true, true, new HmcpRequestManager() {
            @Override
            public void getDnsRequestIp(List<String> hosts, OnDnsRequestServiceIpListener l) {
                held.add(l);
            }
        });
        dns.resetCloudId("cid-1");
        dns.dnsParseIP(new DnsParseIpEntity("127.0.0.1", listener));
        dns.dnsSystemIpUtil.mIpCacheMap.get("127.0.0.1").join();
        dns.dnsRequestIpUtil.mIpCacheMap.get("127.0.0.1").join();
        dns.dnsParseIP(new DnsParseIpEntity("127.0.0.1", listener));
        // Neither lookup has an answer while the request stage is held.
        assertEquals(Collections.emptyList(), answers);

        // Answering the held listener delivers the address to both waiting lookups.
        new ServerAnswering().getDnsRequestIp(Collections.singletonList("127.0.0.1"), held.get(0));
        assertEquals(Arrays.asList("192.0.2.7", "192.0.2.7"), answers);
    }

    @Test
    public void finishedLookupsQuitTheirTimeoutThreads() throws Exception {
        dns.setConfig(2000, 100, true, true, new ServerAnswering());
        dns.resetCloudId("cid-1");
        dns.dnsParseIP(new DnsParseIpEntity("127.0.0.1", listener));
        assertEquals("192.0.2.7", await());
        for (Handler timeouts : Arrays.asList(dns.dnsSystemIpUtil.mIpCacheMap.get("127.0.0.1").timeOutHandler,
                dns.dnsRequestIpUtil.mIpCacheMap.get("127.0.0.1").timeOutHandler)) {
            // Waits up to 5 s for the looper thread of each stage's timeout handler to end.
            timeouts.getLooper().getThread().join(5000);
            assertFalse(timeouts.getLooper().getThread().isAlive());
        }
    }

    @Test
    public void silentRequestStageTimesOutWithTheHost() throws Exception {
        HmcpRequestManager silent = new HmcpRequestManager() {
            @Override
            public void getDnsRequestIp(List<String> hosts, OnDnsRequestServiceIpListener l) {
            }
        };
        // A 400 ms timeout and a manager that never answers.
        dns.setConfig(400, 100, true, true, silent);
        dns.resetCloudId("cid-1");
        long start = SystemClock.uptimeMillis();
        dns.dnsParseIP(new DnsParseIpEntity("127.0.0.1", listener));
        // When the request stage times out, the host itself is the answer.
        assertEquals("127.0.0.1", await());
        // At least 200 ms of simulated uptime pass before that answer.
        assertTrue(SystemClock.uptimeMillis() - start >= 200);
    }

    /** Waits for the next answer; the simulated clock runs on, so timeouts on the SDK's handler threads fire. */
    private String await() throws InterruptedException {
        // Up to 500 rounds, each sleeping 10 ms of real time and advancing the simulated clock by
        // 10 ms.
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Removing the answer lets the next await wait for a fresh one; on timeout it returns
        // null.
        return answers.isEmpty() ? null : answers.remove(0);
    }

    /** A request stage that answers one IPv4 address per asked host. */
    static class ServerAnswering extends HmcpRequestManager {
        /**
         * Counts manager calls, so a test can show that a later lookup came from the cache.
         */
        int calls;

        @Override
        public void getDnsRequestIp(List<String> hosts, OnDnsRequestServiceIpListener l) {
            calls++;
            DnsRequestIpResult.Result result = new DnsRequestIpResult.Result();
            // Answers only for the first host in the list.
            result.host = hosts.get(0);
            result.priorityType = 1;
            DnsRequestIpResult.Result.Data data = new DnsRequestIpResult.Result.Data();
            data.type = OnDnsRequestIpTask.IPV4_TYPE;
            data.ip = Collections.singletonList("192.0.2.7");
            result.data = Collections.singletonList(data);
            // The listener is called on the caller's thread, before this method returns.
            l.dnsRequestIpResult(Collections.singletonList(result));
        }
    }
}
