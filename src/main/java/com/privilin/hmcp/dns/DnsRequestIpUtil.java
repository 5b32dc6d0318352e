/*
 * Keeps one OnDnsRequestIpTask per host, so lookups for the same host share one running task and
 * later lookups reuse its finished result. DnsParseUtil starts lookups here, asks whether all of a
 * host's IPs are invalid, reports network failures, and clears tasks for one host or for all
 * hosts.
 */
package com.privilin.hmcp.dns;

import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.dns.entity.DnsRequestIpEntity;
import com.privilin.hmcp.dns.thread.OnDnsRequestIpTask;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class DnsRequestIpUtil {
    public static final String TAG = "DnsRequestIpUtil";
    /**
     * Keyed by host. An entry stays until clearHostTask or clearArrCache removes it, even after
     * its task has finished.
     */
    public final ConcurrentHashMap<String, OnDnsRequestIpTask> mIpCacheMap = new ConcurrentHashMap<>();

    /**
     * A new host starts a task. If a host's task is finished, the cached ip is returned at once;
     * while it is still running, the entity is added as a listener, as in DnsSystemIpUtil. A null
     * entity or host does nothing.
     */
    public synchronized void dnsRequestIP(final DnsRequestIpEntity dnsRequestIpEntity, final HmcpRequestManager hmcpRequestManager, final long timeOut) {
        CountlyUtil.recordEvent("12531", String.format(Locale.US, "start Dns request ip dnsRequestIpEntity: %s, mHmcpRequestManager: %s, timeOut: %s", dnsRequestIpEntity, hmcpRequestManager, timeOut));
        if (dnsRequestIpEntity != null && dnsRequestIpEntity.getHost() != null) {
            if (mIpCacheMap.get(dnsRequestIpEntity.getHost()) == null) {
                // The task is stored before it starts, and the method is synchronized, so two
                // calls for the same host cannot both create a task.
                mIpCacheMap.put(dnsRequestIpEntity.getHost(), new OnDnsRequestIpTask(dnsRequestIpEntity, hmcpRequestManager, timeOut));
                mIpCacheMap.get(dnsRequestIpEntity.getHost()).start();
            } else if (mIpCacheMap.get(dnsRequestIpEntity.getHost()).isTaskFinish()) {
                String ip = mIpCacheMap.get(dnsRequestIpEntity.getHost()).getCacheSystemIp();
                // The cached answer is delivered on the caller's thread while this helper's lock
                // is held.
                dnsRequestIpEntity.getOnDnsRequestIpListener().completeRequestIp(dnsRequestIpEntity, ip);
                CountlyUtil.recordEvent("12538", String.format(Locale.US, "request ip cache get Ip dnsRequestIpEntity: %s, ip: %s", dnsRequestIpEntity, ip));
            } else {
                mIpCacheMap.get(dnsRequestIpEntity.getHost()).addOnDnsSystemIpListener(dnsRequestIpEntity);
                CountlyUtil.recordEvent("12539", String.format(Locale.US, "request ip task running dnsRequestIpEntity: %s", dnsRequestIpEntity));
            }
        }
    }

    /**
     * A host with no task reports false, so it never triggers a cache reset.
     */
    public boolean isAllIpNotValid(String host) {
        OnDnsRequestIpTask task = mIpCacheMap.get(host);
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
        OnDnsRequestIpTask task = mIpCacheMap.get(host);
        if (task != null) {
            task.networkFailedIp(uri, host, remoteIp);
        }
    }
}
