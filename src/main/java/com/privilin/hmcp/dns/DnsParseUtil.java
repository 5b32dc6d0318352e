/*
 * Resolves a host to an IP in up to two stages through a lazily built singleton. dnsParseIP stores
 * the caller's listener and starts a system lookup in DnsSystemIpUtil, which answers through
 * completeSystemIp. If that lookup only returned the host itself and resolving by request is on,
 * DnsRequestIpUtil is asked next and answers through completeRequestIp; otherwise the listener is
 * answered on the main thread. Three maps link the stages: parse entity to listener, and system or
 * request entity back to the parse entity. mIsEnabled starts false, so resetCloudId must run after
 * setConfig for a positive percent to take effect.
 */
package com.privilin.hmcp.dns;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.dns.entity.DnsParseIpEntity;
import com.privilin.hmcp.dns.entity.DnsRequestIpEntity;
import com.privilin.hmcp.dns.entity.DnsSystemIpEntity;
import com.privilin.hmcp.dns.interfaces.IDnsParseIp;
import com.privilin.hmcp.dns.interfaces.OnDnsParseIpListener;
import com.privilin.hmcp.dns.interfaces.OnDnsRequestIpListener;
import com.privilin.hmcp.dns.interfaces.OnDnsSystemIpListener;
import com.privilin.hmcp.utils.LogUtils;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class DnsParseUtil implements IDnsParseIp, OnDnsSystemIpListener, OnDnsRequestIpListener {
    public static final String TAG = "DnsParseUtil";
    /**
     * Passed to every system lookup as its IPv4-priority flag.
     */
    public static boolean mIPV4Priority = false;
    /**
     * Total lookup budget in milliseconds; each stage gets half of it, so the default of 2000
     * gives 1000 ms to the system lookup and 1000 ms to the request lookup.
     */
    public static long sgGetTimeOut = 2000;
    /**
     * Share of cloud ids, out of 100, for which resolving is switched on; at 0 it is always off.
     */
    public static long sgGrayEnablePercent = 0;
    public static long DEFAULT_DNS_GET_TIME_OUT = 2000;
    public static long DEFAULT_DNS_GRAY_ENABLE_PERCENT = 0;
    public static DnsParseUtil dnsParseUtil;
    /**
     * Created together with the singleton and used only to post system-stage answers to the main
     * thread.
     */
    public static Handler mainHandler;
    public final DnsSystemIpUtil dnsSystemIpUtil = new DnsSystemIpUtil();
    /**
     * Pending listeners, keyed by the caller's entity; an entry is removed when it is answered.
     */
    public final ConcurrentHashMap<DnsParseIpEntity, OnDnsParseIpListener> dnsEntityMap = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<DnsSystemIpEntity, DnsParseIpEntity> dnsSystemIpEntityMap = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<DnsRequestIpEntity, DnsParseIpEntity> dnsRequestIpEntityMap = new ConcurrentHashMap<>();
    public DnsRequestIpUtil dnsRequestIpUtil;
    /**
     * Set only by resetCloudId; while false, dnsParseIP hands back the host unchanged.
     */
    public boolean mIsEnabled;
    public boolean mOpenResolveIp;
    public HmcpRequestManager mHmcpRequestManager;

    /**
     * Both the instance and the handler are built on the first call, and again on the first call
     * after release has cleared the instance.
     */
    public static DnsParseUtil getInstance() {
        if (dnsParseUtil == null) {
            dnsParseUtil = new DnsParseUtil();
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return dnsParseUtil;
    }

    /**
     * The parse entity is found on the calling thread, but the listener is read and removed on the
     * main thread. A listener that was already answered, or that release cleared before the post
     * ran, is therefore skipped.
     */
    private void callbackSystemIp(DnsSystemIpEntity dnsSystemIpEntity, String ip) {
        final DnsParseIpEntity dnsParseIpEntity = dnsSystemIpEntityMap.get(dnsSystemIpEntity);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dnsParseIpEntity != null && dnsEntityMap.get(dnsParseIpEntity) != null) {
                    dnsEntityMap.get(dnsParseIpEntity).getIp(dnsParseIpEntity, ip);
                    dnsEntityMap.remove(dnsParseIpEntity);
                    CountlyUtil.recordEvent("12511", String.format(Locale.US, "dns parse callback system ip dnsSystemIpEntity: %s, ip: %s", dnsSystemIpEntity, ip));
                }
            }
        });
    }

    /**
     * A request-ip helper is built here only when openResolveIp is true; completeSystemIp also builds
     * one if it is missing while resolving is on.
     */
    @Override
    public void setConfig(long dnsGetTimeout, long grayEnablePercent, boolean iPV4Priority, boolean openResolveIp, HmcpRequestManager hmcpRequestManager) {
        sgGetTimeOut = dnsGetTimeout;
        sgGrayEnablePercent = grayEnablePercent;
        mIPV4Priority = iPV4Priority;
        mOpenResolveIp = openResolveIp;
        mHmcpRequestManager = hmcpRequestManager;
        if (mOpenResolveIp) {
            dnsRequestIpUtil = new DnsRequestIpUtil();
        }
        CountlyUtil.recordEvent("12501",
                String.format(Locale.US, "DnsParseUtil setConfig dnsGetTimeout: %s, grayEnablePercent: %s, iPV4Priority: %s, openResolveIp: %s, hmcpRequestManager: %s", dnsGetTimeout, grayEnablePercent, iPV4Priority, openResolveIp, hmcpRequestManager));
    }

    @Override
    public void resetCloudId(String cloudId) {
        // Both helpers' per-host caches are dropped, so lookups under the new cloud id start fresh
        // tasks.
        dnsSystemIpUtil.clearArrCache();
        if (dnsRequestIpUtil != null) {
            dnsRequestIpUtil.clearArrCache();
        }
        if (sgGrayEnablePercent > 0 && !TextUtils.isEmpty(cloudId)) {
            // The cloud id's hash picks a stable bucket from 0 to 99. For example, a hash of -1234
            // gives a bucket of 34, which is enabled when the percent is 50 because 34 < 50.
            int mod = Math.abs(cloudId.hashCode()) % 100;
            mIsEnabled = mod < sgGrayEnablePercent;
        } else {
            mIsEnabled = false;
        }
        CountlyUtil.recordEvent("12502", String.format(Locale.US, "cloudId: %s,mIsEnabled: %s", cloudId, mIsEnabled));
    }

    /**
     * A null entity does nothing. The listener is stored only when one is set, so a lookup without
     * a listener still runs but answers no one.
     */
    @Override
    public synchronized void dnsParseIP(DnsParseIpEntity dnsParseIpEntity) {
        CountlyUtil.recordEvent("12503", String.format(Locale.US, "start dnsParseIP dnsParseIpEntity: %s, mIsEnabled: %s", dnsParseIpEntity, mIsEnabled));
        if (mIsEnabled && dnsParseIpEntity != null && !TextUtils.isEmpty(dnsParseIpEntity.getHost())) {
            if (dnsParseIpEntity.getDnsParseIpListener() != null) {
                dnsEntityMap.put(dnsParseIpEntity, dnsParseIpEntity.getDnsParseIpListener());
            }
            DnsSystemIpEntity dnsSystemIpEntity = new DnsSystemIpEntity(dnsParseIpEntity.getHost(), this);
            dnsSystemIpEntityMap.put(dnsSystemIpEntity, dnsParseIpEntity);
            if (mOpenResolveIp) {
                // In request mode, the host is reset only when both helpers report all of its IPs
                // invalid. A missing request helper, or a helper with no task for the host, counts
                // as not invalid.
                if (dnsSystemIpUtil.isAllIpNotValid(dnsParseIpEntity.getHost()) && (dnsRequestIpUtil != null && dnsRequestIpUtil.isAllIpNotValid(dnsParseIpEntity.getHost()))) {
                    // Removing the host's tasks makes the call below start a new lookup instead of
                    // reusing the cached result.
                    dnsSystemIpUtil.clearHostTask(dnsParseIpEntity.getHost());
                    dnsRequestIpUtil.clearHostTask(dnsParseIpEntity.getHost());
                    CountlyUtil.recordEvent("12540", "cache all ip not valid");
                }
            } else {
                if (dnsSystemIpUtil.isAllIpNotValid(dnsParseIpEntity.getHost())) {
                    dnsSystemIpUtil.clearHostTask(dnsParseIpEntity.getHost());
                    CountlyUtil.recordEvent("12540", "cache all ip not valid");
                }
            }
            // If the system helper already has a finished result, it calls completeSystemIp right
            // away on this thread. That call re-enters this object's lock, which the thread
            // already holds.
            dnsSystemIpUtil.dnsParseIP(dnsSystemIpEntity, mIPV4Priority, sgGetTimeOut / 2);
        } else if (dnsParseIpEntity != null && dnsParseIpEntity.getDnsParseIpListener() != null) {
            dnsParseIpEntity.getDnsParseIpListener().getIp(dnsParseIpEntity, dnsParseIpEntity.getHost());
            CountlyUtil.recordEvent("12541", String.format(Locale.US, "out of grayscale range sgGrayEnablePercent: %s, mIsEnabled: %s, dnsParseIpEntity: %s", sgGrayEnablePercent, mIsEnabled, dnsParseIpEntity));
        }
    }

    /**
     * Drops the singleton, pending listeners and entity links; the next getInstance builds a fresh
     * instance.
     */
    @Override
    public void release() {
        mHmcpRequestManager = null;
        dnsEntityMap.clear();
        dnsSystemIpEntityMap.clear();
        dnsRequestIpEntityMap.clear();
        dnsParseUtil = null;
    }

    @Override
    public synchronized void completeSystemIp(DnsSystemIpEntity dnsSystemIpEntity, String ip) {
        CountlyUtil.recordEvent("12510", String.format(Locale.US, "dns parse completeSystemIp mOpenResolveIp: %s，dnsSystemIpEntity: %s, ip: %s", mOpenResolveIp, dnsSystemIpEntity, ip));
        // If resolving by request is on but no request manager is set, the system result, which
        // may be the host itself, goes straight to the listener.
        if (mOpenResolveIp) {
            //域名解析后仍是域名，这时通过请求获取IP
            if (dnsSystemIpEntity.getHost().equalsIgnoreCase(ip) && mHmcpRequestManager != null) {
                if (dnsRequestIpUtil == null) {
                    dnsRequestIpUtil = new DnsRequestIpUtil();
                }
                DnsRequestIpEntity dnsRequestIpEntity = new DnsRequestIpEntity(dnsSystemIpEntity.getHost(), this);
                // The request entity is linked to the same parse entity as the system entity, so
                // completeRequestIp can find and remove the original listener.
                dnsRequestIpEntityMap.put(dnsRequestIpEntity, dnsSystemIpEntityMap.get(dnsSystemIpEntity));
                // The request stage gets the remaining half of the total budget.
                dnsRequestIpUtil.dnsRequestIP(dnsRequestIpEntity, mHmcpRequestManager, sgGetTimeOut / 2);
            } else {
                callbackSystemIp(dnsSystemIpEntity, ip);
            }
        } else {
            callbackSystemIp(dnsSystemIpEntity, ip);
        }
    }

    /**
     * This only logs; no listener is answered and no map entry is removed here.
     */
    @Override
    public void errorSystemIp(DnsSystemIpEntity dnsSystemIpEntity, String errCode, String errMsg) {
        LogUtils.i(TAG, "errorSystemIp：" + errCode + "---" + errMsg + "---" + dnsSystemIpEntity);
    }

    @Override
    public void networkFailed(String uri, String host, String remoteIp) {
        dnsSystemIpUtil.networkFailedIp(uri, host, remoteIp);
        if (dnsRequestIpUtil != null) {
            dnsRequestIpUtil.networkFailedIp(uri, host, remoteIp);
        }
    }

    @Override
    public void errorRequestIp(DnsRequestIpEntity dnsRequestIpEntity, String errCode, String errMsg) {
        LogUtils.i(TAG, "errorSystemIp：" + errCode + "---" + errMsg + "---" + dnsRequestIpEntity);
    }

    /**
     * Calls the listener directly on the calling thread, removing its entries first, so it is
     * called at most once and not after release.
     */
    @Override
    public void completeRequestIp(DnsRequestIpEntity dnsRequestIpEntity, String ip) {
        DnsParseIpEntity dnsParseIpEntity = dnsRequestIpEntityMap.remove(dnsRequestIpEntity);
        OnDnsParseIpListener onDnsParseIpListener = dnsParseIpEntity != null ? dnsEntityMap.remove(dnsParseIpEntity) : null;
        if (onDnsParseIpListener != null) {
            onDnsParseIpListener.getIp(dnsParseIpEntity, ip);
        }
        CountlyUtil.recordEvent("12537", String.format(Locale.US, "dns parse callback request ip dnsRequestIpEntity: %s, ip: %s", dnsRequestIpEntity, ip));
    }
}
