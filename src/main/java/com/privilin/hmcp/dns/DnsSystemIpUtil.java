package com.privilin.hmcp.dns;

import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.dns.entity.DnsSystemIpEntity;
import com.privilin.hmcp.dns.thread.DnsSystemIpTask;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-host cache of system-resolver tasks, kept until cleared.
 */
public class DnsSystemIpUtil {
    public static final String TAG = "DnsSystemIpUtil";
    public final ConcurrentHashMap<String, DnsSystemIpTask> mIpCacheMap = new ConcurrentHashMap<>();

    /**
     * The first request for a host starts a thread. Once that thread has ended, later requests are
     * answered synchronously from its cached ip. While it is still running, they are queued as
     * listeners on it.
     */
    public synchronized void dnsParseIP(DnsSystemIpEntity dnsSystemIpListener, boolean iPV4Priority, long timeOut) {
        if (dnsSystemIpListener != null && dnsSystemIpListener.getHost() != null) {
            CountlyUtil.recordEvent("12504", String.format(Locale.US, "start Dns system parse dnsSystemIpEntity: %s, iPV4Priority: %s, timeOut: %s", dnsSystemIpListener, iPV4Priority, timeOut));
            if (mIpCacheMap.get(dnsSystemIpListener.getHost()) == null) {
                mIpCacheMap.put(dnsSystemIpListener.getHost(), new DnsSystemIpTask(dnsSystemIpListener, iPV4Priority, timeOut));
                mIpCacheMap.get(dnsSystemIpListener.getHost()).start();
            } else if (!mIpCacheMap.get(dnsSystemIpListener.getHost()).isAlive()) {
                String ip = mIpCacheMap.get(dnsSystemIpListener.getHost()).getCacheSystemIp();
                dnsSystemIpListener.getOnDnsSystemIpListener().completeSystemIp(dnsSystemIpListener, ip);
                CountlyUtil.recordEvent("12512", String.format(Locale.US, "system parse cache get Ip dnsSystemIpEntity: %s, ip: %s", dnsSystemIpListener, ip));
            } else {
                mIpCacheMap.get(dnsSystemIpListener.getHost()).addOnDnsSystemIpListener(dnsSystemIpListener);
                CountlyUtil.recordEvent("12513", String.format(Locale.US, "system parse task running dnsSystemIpEntity: %s", dnsSystemIpListener));
            }
        }
    }

    /**
     * An uncached host reports false, so it never counts as all-invalid.
     */
    public boolean isAllIpNotValid(String host) {
        DnsSystemIpTask task = mIpCacheMap.get(host);
        if (task != null) {
            return task.isAllIpNotValid();
        } else {
            return false;
        }
    }

    public void clearArrCache() {
        mIpCacheMap.clear();
    }

    public void clearHostTask(String host) {
        mIpCacheMap.remove(host);
    }

    /**
     * Failures for hosts with no cached task are ignored.
     */
    public void networkFailedIp(String ip, String host, String errorMessage) {
        DnsSystemIpTask task = mIpCacheMap.get(host);
        if (task != null) {
            task.networkFailedIp(ip, host, errorMessage);
        }
    }
}
