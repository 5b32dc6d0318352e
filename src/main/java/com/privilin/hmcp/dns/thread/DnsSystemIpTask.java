/*
 * Resolves one host through the platform resolver on its own thread and shares the answer with
 * each lookup for that host that joins before it finishes. run starts a timeout for the first
 * requester and blocks in InetAddress.getAllByName. It sorts the addresses into mCacheIpEntity,
 * cancels pending timeouts and answers every listener not yet answered. The cache outlives run:
 * getCacheSystemIp picks an address by family and validity, networkFailedIp marks a failed address
 * invalid, and isAllIpNotValid tells when none is left.
 */
package com.privilin.hmcp.dns.thread;

import android.os.Handler;
import android.os.HandlerThread;

import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.dns.entity.CacheIpEntity;
import com.privilin.hmcp.dns.entity.DnsSystemIpEntity;
import com.privilin.hmcp.dns.entity.IpEntity;
import com.privilin.hmcp.utils.Utils;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

/**
 * 描述     解析系统ip任务
 */
public class DnsSystemIpTask extends Thread {

    public static final String TAG = "DnsSystemIpThread";
    /**
     * Static, so every task reads the preference passed to whichever task was constructed last.
     */
    public static boolean mIPV4Priority;
    /**
     * Element 0 is the requester given to the constructor, whose timeout run starts; run empties
     * the list once it has answered.
     */
    public final Vector<DnsSystemIpEntity> mDnsSystemIpListeners;
    public CacheIpEntity mCacheIpEntity;
    public long mGetIpTimeOut;
    /**
     * Every timeout posted by this task, kept so that clearTimeoutTask can remove any that have
     * not fired.
     */
    public final Vector<DnsSystemIpTimeoutTask> dnsSystemIpTimeoutTasks;
    public final Handler timeOutHandler;
    public String host;

    /**
     * The first requester's timeout is not started here; run starts it, so that wait is counted
     * from when the thread runs.
     */
    public DnsSystemIpTask(DnsSystemIpEntity dnsSystemIpEntity, boolean isIPV4Priority, long getIpTimeOut) {
        mCacheIpEntity = new CacheIpEntity();
        dnsSystemIpTimeoutTasks = new Vector<>();
        mDnsSystemIpListeners = new Vector<>();
        mIPV4Priority = isIPV4Priority;
        mGetIpTimeOut = getIpTimeOut;
        mDnsSystemIpListeners.add(dnsSystemIpEntity);
        host = dnsSystemIpEntity.getHost();
        // Each task starts its own looper thread for timeouts; run() quits it once it has answered.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        timeOutHandler = new Handler(handlerThread.getLooper());
    }

    public void addOnDnsSystemIpListener(DnsSystemIpEntity dnsSystemIpEntity) {
        // Starting the timer here gives each joining requester its own deadline, counted from when
        // it joins rather than from when the lookup began.
        startTimeoutTask(dnsSystemIpEntity);
        mDnsSystemIpListeners.add(dnsSystemIpEntity);
    }


    /**
     * 获取缓存数据
     *
     * @return 获取缓存数据
     */
    public String getCacheSystemIp() {
        // Returns the first valid address of the preferred family, then the first valid one of the
        // other family, and the host name when neither has one. Example: with IPv4 preferred, IPv4
        // entries [a invalid, b valid] give b; with both lists empty, or still null before run,
        // the host itself comes back.
        if (mIPV4Priority) {
            if (mCacheIpEntity.getIpv4EntityList() != null && mCacheIpEntity.getIpv4EntityList().size() > 0) {
                for (int i = 0; i < mCacheIpEntity.getIpv4EntityList().size(); i++) {
                    if (mCacheIpEntity.getIpv4EntityList().get(i).isValid()) {
                        return mCacheIpEntity.getIpv4EntityList().get(i).getIp();
                    }
                }
            }
            if (mCacheIpEntity.getIpv6EntityList() != null && mCacheIpEntity.getIpv6EntityList().size() > 0) {
                for (int i = 0; i < mCacheIpEntity.getIpv6EntityList().size(); i++) {
                    if (mCacheIpEntity.getIpv6EntityList().get(i).isValid()) {
                        return mCacheIpEntity.getIpv6EntityList().get(i).getIp();
                    }
                }
            }
        } else {
            // IPv6-first mirror of the branch above.
            if (mCacheIpEntity.getIpv6EntityList() != null && mCacheIpEntity.getIpv6EntityList().size() > 0) {
                for (int i = 0; i < mCacheIpEntity.getIpv6EntityList().size(); i++) {
                    if (mCacheIpEntity.getIpv6EntityList().get(i).isValid()) {
                        return mCacheIpEntity.getIpv6EntityList().get(i).getIp();
                    }
                }
            }
            if (mCacheIpEntity.getIpv4EntityList() != null && mCacheIpEntity.getIpv4EntityList().size() > 0) {
                for (int i = 0; i < mCacheIpEntity.getIpv4EntityList().size(); i++) {
                    if (mCacheIpEntity.getIpv4EntityList().get(i).isValid()) {
                        return mCacheIpEntity.getIpv4EntityList().get(i).getIp();
                    }
                }
            }
        }
        // callbackIp uses this too, so listeners may receive the bare host name.
        return host;
    }

    /**
     * 所有ip地址都失败,并且需要重新更新ip
     *
     * @return true 表示没有可以使用的ip地址了，需要重新联网获取
     */
    public boolean isAllIpNotValid() {
        // A null list counts as having no valid entry, and the IPv4 list is scanned only when IPv6
        // has none. Example: IPv6 [x invalid] with IPv4 [y valid] gives false; two empty lists
        // give true.
        boolean isAllIPv6NotValid = true;
        boolean isAllIPv4NotValid = true;

        if (mCacheIpEntity.getIpv6EntityList() != null) {
            for (int i = 0; i < mCacheIpEntity.getIpv6EntityList().size(); i++) {
                if (mCacheIpEntity.getIpv6EntityList().get(i).isValid()) {
                    isAllIPv6NotValid = false;
                    break;
                }
            }
        }
        if (isAllIPv6NotValid && mCacheIpEntity.getIpv4EntityList() != null) {
            for (int i = 0; i < mCacheIpEntity.getIpv4EntityList().size(); i++) {
                if (mCacheIpEntity.getIpv4EntityList().get(i).isValid()) {
                    isAllIPv4NotValid = false;
                    break;
                }
            }
        }
        return isAllIPv6NotValid && isAllIPv4NotValid;
    }

    /**
     * 网络检测失败
     *
     * @param uri      服务uri
     * @param host     服务host
     * @param remoteIp 失败服务器ip
     */
    public void networkFailedIp(String uri, String host, String remoteIp) {
        // Marks at most one entry invalid: the first exact string match for remoteIp, searched in
        // the IPv6 list first, with the IPv4 list searched only when IPv6 had no match. An address
        // found in neither list changes nothing and records no event. uri and host feed only the
        // event text; the host parameter hides the field.
        boolean result = false;
        if (mCacheIpEntity.getIpv6EntityList() != null) {
            for (int i = 0; i < mCacheIpEntity.getIpv6EntityList().size(); i++) {
                if (mCacheIpEntity.getIpv6EntityList().get(i).getIp().equals(remoteIp)) {
                    result = true;
                    mCacheIpEntity.getIpv6EntityList().get(i).setValid(false);
                    CountlyUtil.recordEvent("12557", String.format(Locale.US, "system parse "
                                    + "network failed ip uri: %s, host: %s, ip: %s, ipType: %s", uri,
                            host, remoteIp, OnDnsRequestIpTask.IPV6_TYPE));
                    break;
                }
            }
        }
        if (!result) {
            if (mCacheIpEntity.getIpv4EntityList() != null) {
                for (int i = 0; i < mCacheIpEntity.getIpv4EntityList().size(); i++) {
                    if (mCacheIpEntity.getIpv4EntityList().get(i).getIp().equals(remoteIp)) {
                        mCacheIpEntity.getIpv4EntityList().get(i).setValid(false);
                        CountlyUtil.recordEvent("12557", String.format(Locale.US, "system "
                                        + "parse network failed ip uri: %s, host: %s, ip: %s, ipType: %s", uri, host,
                                remoteIp, OnDnsRequestIpTask.IPV4_TYPE));
                        break;
                    }
                }
            }
        }
    }

    private void callbackIp() {
        // Every pending requester gets the same address, chosen once by getCacheSystemIp; entries
        // already answered by a timeout are skipped, and each is marked only after its listener
        // returns.
        synchronized (this) {
            String systemIp = getCacheSystemIp();
            for (int i = 0; i < mDnsSystemIpListeners.size(); i++) {
                if (!mDnsSystemIpListeners.get(i).isCallback()) {
                    mDnsSystemIpListeners.get(i).getOnDnsSystemIpListener().completeSystemIp(
                            mDnsSystemIpListeners.get(i), systemIp);
                    mDnsSystemIpListeners.get(i).setCallback(true);
                }
            }
            CountlyUtil.recordEvent("12509", String.format(Locale.US, "system parse callback ip "
                    + "ip: %s, mDnsSystemIpListeners: %s", systemIp, mDnsSystemIpListeners));
        }

    }

    /**
     * eventId labels the event only; listeners always get an empty code.
     */
    private void callbackErrorMsg(String eventId, String errorMsg) {
        // Only requesters not yet answered get the error; the event is recorded even when none is
        // left.
        for (int i = 0; i < mDnsSystemIpListeners.size(); i++) {
            if (!mDnsSystemIpListeners.get(i).isCallback()) {
                mDnsSystemIpListeners.get(i).getOnDnsSystemIpListener().errorSystemIp(
                        mDnsSystemIpListeners.get(i), "", errorMsg);
                mDnsSystemIpListeners.get(i).setCallback(true);
            }
        }
        CountlyUtil.recordEvent(eventId, String.format(Locale.US, "system parse callback error "
                        + "msg errorCode: %s, errorMsg: %s, mDnsSystemIpListeners: %s",
                eventId,
                errorMsg,
                mDnsSystemIpListeners));
    }

    private void clearTimeoutTask() {
        // Removing a task that already fired has no effect, so the whole list can be walked each
        // time.
        for (int i = 0; i < dnsSystemIpTimeoutTasks.size(); i++) {
            timeOutHandler.removeCallbacks(dnsSystemIpTimeoutTasks.get(i));
        }
        CountlyUtil.recordEvent("12508", "system parse clear timeout task");
    }

    private void startTimeoutTask(DnsSystemIpEntity dnsSystemIpEntity) {
        // Each timeout object is bound to one entity, so it answers only that requester.
        DnsSystemIpTimeoutTask dnsSystemIpTimeoutTask = new DnsSystemIpTimeoutTask(dnsSystemIpEntity, mGetIpTimeOut);
        dnsSystemIpTimeoutTasks.add(dnsSystemIpTimeoutTask);
        // Delay is the task's configured timeout, counted on the handler thread. A lookup that
        // joins once the task has answered and quit its looper times out at once.
        if (!timeOutHandler.postDelayed(dnsSystemIpTimeoutTask, mGetIpTimeOut)) {
            dnsSystemIpTimeoutTask.run();
        }
        CountlyUtil.recordEvent("12506", String.format(Locale.US, "start system parse "
                + "timeout task dnsSystemIpEntity: %s", dnsSystemIpEntity));
    }

    @Override
    public void run() {
        CountlyUtil.recordEvent("12505", String.format(Locale.US, "running system "
                + "parse ip task DnsSystemIpEntity: %s", mDnsSystemIpListeners.get(0)));
        // Timer for the constructor's requester; later requesters start theirs in
        // addOnDnsSystemIpListener.
        startTimeoutTask(mDnsSystemIpListeners.get(0));
        try {
            // Fresh empty lists before the lookup, so if getAllByName throws, getCacheSystemIp
            // finds nothing and falls back to the host name.
            mCacheIpEntity.setIpv4EntityList(new ArrayList<IpEntity>());
            mCacheIpEntity.setIpv6EntityList(new ArrayList<IpEntity>());
            // Blocks until the resolver answers or throws; meanwhile timeouts on the handler
            // thread may answer requesters first, and callbackIp then skips them.
            for (InetAddress inetAddress : InetAddress.getAllByName(host)) {
                IpEntity ipEntity = new IpEntity();
                // Addresses of any other InetAddress subtype are dropped.
                if (inetAddress instanceof Inet4Address) {
                    ipEntity.setIp(inetAddress.getHostAddress());
                    mCacheIpEntity.getIpv4EntityList().add(ipEntity);
                } else if (inetAddress instanceof Inet6Address) {
                    ipEntity.setIp(inetAddress.getHostAddress());
                    mCacheIpEntity.getIpv6EntityList().add(ipEntity);
                }
            }
            CountlyUtil.recordEvent("12507", String.format(Locale.US, "system parse "
                    + "complete mCacheIpEntity: %s", mCacheIpEntity));
            // Pending timeouts are cancelled before answering, so a requester whose timer has not
            // fired hears only the lookup result.
            clearTimeoutTask();
            // An empty result is reported as an error, not as the host name.
            if (mCacheIpEntity.getIpv4EntityList().size() > 0 || mCacheIpEntity.getIpv6EntityList().size() > 0) {
                callbackIp();
            } else {
                callbackErrorMsg("12551", "dns system parse null ip");
            }
            // Emptied after answering; the cache stays for later getCacheSystemIp and
            // networkFailedIp calls.
            mDnsSystemIpListeners.clear();
        } catch (Exception e) {
            e.printStackTrace();
            clearTimeoutTask();
            // callbackIp marks every pending requester as answered, so the callbackErrorMsg that
            // follows reaches no listener and only records the failure.
            callbackIp();
            callbackErrorMsg("12552", Utils.exceptionStackTrace(e));
            mDnsSystemIpListeners.clear();
        }
        // quitSafely ends the handler thread once the messages already due have run; after that
        // postDelayed returns false, and startTimeoutTask handles that case.
        timeOutHandler.getLooper().quitSafely();
    }
}
