/*
 * Keeps one DnsSystemIpTask per host, so system lookups for the same host share one running task
 * and later lookups reuse its result. Whether a task is done is judged by isAlive. DnsParseUtil
 * drives this helper and also uses it to clear tasks and to report network failures.
 */
package com.privilin.hmcp.dns;

import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.dns.entity.DnsSystemIpEntity;
import com.privilin.hmcp.dns.thread.DnsSystemIpTask;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class DnsSystemIpUtil {
    public static final String TAG = "DnsSystemIpUtil";
    public final ConcurrentHashMap<String, DnsSystemIpTask> mIpCacheMap = new ConcurrentHashMap<>();

    public synchronized void dnsParseIP(DnsSystemIpEntity dnsSystemIpEntity, boolean iPV4Priority, long timeOut) {
        if (dnsSystemIpEntity != null && dnsSystemIpEntity.getHost() != null) {
            CountlyUtil.recordEvent("12504", String.format(Locale.US, "start Dns system parse dnsSystemIpEntity: %s, iPV4Priority: %s, timeOut: %s", dnsSystemIpEntity, iPV4Priority, timeOut));
            // Creating, storing and starting the task all happen under this method's lock, so a
            // task is alive by the time another call can see it.
            if (mIpCacheMap.get(dnsSystemIpEntity.getHost()) == null) {
                mIpCacheMap.put(dnsSystemIpEntity.getHost(), new DnsSystemIpTask(dnsSystemIpEntity, iPV4Priority, timeOut));
                mIpCacheMap.get(dnsSystemIpEntity.getHost()).start();
            } else if (!mIpCacheMap.get(dnsSystemIpEntity.getHost()).isAlive()) {
                String ip = mIpCacheMap.get(dnsSystemIpEntity.getHost()).getCacheSystemIp();
                dnsSystemIpEntity.getOnDnsSystemIpListener().completeSystemIp(dnsSystemIpEntity, ip);
                CountlyUtil.recordEvent("12512", String.format(Locale.US, "system parse cache get Ip dnsSystemIpEntity: %s, ip: %s", dnsSystemIpEntity, ip));
            } else {
                // While the task is still running, the entity is added as a listener and gets its
                // answer when the task ends.
                mIpCacheMap.get(dnsSystemIpEntity.getHost()).addOnDnsSystemIpListener(dnsSystemIpEntity);
                CountlyUtil.recordEvent("12513", String.format(Locale.US, "system parse task running dnsSystemIpEntity: %s", dnsSystemIpEntity));
            }
        }
    }

    /**
     * A host with no task reports false, so an unknown host never counts as all invalid.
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

    public void networkFailedIp(String uri, String host, String remoteIp) {
        DnsSystemIpTask task = mIpCacheMap.get(host);
        if (task != null) {
            task.networkFailedIp(uri, host, remoteIp);
        }
    }
}
