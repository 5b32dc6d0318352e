/*
 * Resolves one host to IP addresses through a remote DNS request, then answers every caller
 * waiting on that host with the chosen address or an error. The constructor registers the first
 * DnsRequestIpEntity. run() arms that entity's timeout and sends the request with this object as
 * the listener. addOnDnsSystemIpListener lets later callers join, each with its own timeout.
 * dnsRequestIpResult or dnsRequestIpError cancels the pending timeouts, answers each entity not
 * yet called back, clears the list, marks the task finished and quits the timeout looper. The
 * cached IPv4 and IPv6 lists keep serving getCacheSystemIp afterwards, while networkFailedIp marks
 * addresses invalid so later lookups skip them.
 */
package com.privilin.hmcp.dns.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.dns.entity.CacheIpEntity;
import com.privilin.hmcp.dns.entity.DnsRequestIpEntity;
import com.privilin.hmcp.dns.entity.DnsRequestIpResult;
import com.privilin.hmcp.dns.entity.IpEntity;
import com.privilin.hmcp.dns.interfaces.OnDnsRequestServiceIpListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * 获取ip接口线程
 *
 */
public class OnDnsRequestIpTask extends Thread implements OnDnsRequestServiceIpListener {

    /**
     * Type codes are matched against both the response's priority type and each data entry's type.
     */
    public static final int IPV6_TYPE = 2;
    public static final int IPV4_TYPE = 1;

    public static final String TAG = "OnDnsRequestIpTask";

    /**
     * Delay in milliseconds given to Handler.postDelayed for each timeout task.
     */
    public long mGetIpTimeOut;
    /**
     * Parsed addresses; dnsRequestIpResult gives it new lists, and networkFailedIp flips the valid
     * flag of its entries.
     */
    public CacheIpEntity mCacheIpEntity;
    /**
     * Set from the first result; true makes getCacheSystemIp try IPv4 before IPv6.
     */
    public boolean mIPV4Priority;
    /**
     * Holds one timeout per registered entity so that clearTimeoutTask can remove them all from
     * the handler.
     */
    public final Vector<DnsRequestIpTimeoutTask> dnsRequestIpTimeoutTasks;
    public final Handler timeOutHandler;

    public boolean isTaskFinish;

    public HmcpRequestManager mHmcpRequestManager;
    /**
     * Callers waiting on this host; the constructor's entity sits at index 0, which run() reads,
     * so it must stay first until run() has used it.
     */
    public final Vector<DnsRequestIpEntity> mDnsRequestIpEntities;
    /**
     * Host of the first entity; it is the only name sent in the request and the fallback value of
     * getCacheSystemIp.
     */
    public String host;

    /**
     * 构造方法
     *
     * @param dnsRequestIpEntity dns接口请求
     * @param hmcpRequestManager 网络请求
     * @param getIpTimeOut       获取超时
     */
    public OnDnsRequestIpTask(DnsRequestIpEntity dnsRequestIpEntity, HmcpRequestManager hmcpRequestManager, long getIpTimeOut) {
        mCacheIpEntity = new CacheIpEntity();
        mDnsRequestIpEntities = new Vector<>();
        dnsRequestIpTimeoutTasks = new Vector<>();
        mGetIpTimeOut = getIpTimeOut;
        mHmcpRequestManager = hmcpRequestManager;
        mDnsRequestIpEntities.add(dnsRequestIpEntity);
        host = dnsRequestIpEntity.getHost();
        // The timeout handler gets its own looper, so delayed timeout tasks still fire while the
        // thread's run() is blocked or has returned. The looper is quit once the task finishes.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        timeOutHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * 添加获取监听
     *
     * @param dnsRequestIpEntity dns接口请求
     */
    public void addOnDnsSystemIpListener(DnsRequestIpEntity dnsRequestIpEntity) {
        // The list is cleared once a result or error is handled, so an entity added after that is
        // reached only through its own timeout task.
        mDnsRequestIpEntities.add(dnsRequestIpEntity);

        // start task
        startTimeoutTask(dnsRequestIpEntity);
    }

    /**
     * 请求错误
     *
     * @param code code
     * @param msg  msg
     */
    @Override
    public void dnsRequestIpError(String code, String msg) {
        // Callers are first answered through completeRequestIp with getCacheSystemIp's value,
        // which is the host name when nothing valid is cached; each is then flagged, so
        // callbackErrorMsg reports only to entities added in between.
        clearTimeoutTask();

        // callback ip
        callbackIp();

        // callback msg
        callbackErrorMsg("12555", code, msg);

        mDnsRequestIpEntities.clear();

        isTaskFinish = true;
        // quitSafely still runs messages already due but drops delayed ones, and any later
        // postDelayed on this handler returns false.
        timeOutHandler.getLooper().quitSafely();
    }

    /**
     * 请求成功
     *
     * @param results Ip列表
     */
    @Override
    public synchronized void dnsRequestIpResult(List<DnsRequestIpResult.Result> results) {
        // New lists replace the earlier ones, so the cache reflects only this response.
        mCacheIpEntity.setIpv4EntityList(new ArrayList<>());
        mCacheIpEntity.setIpv6EntityList(new ArrayList<>());

        // Only the first result is read because a single host was requested; an empty list throws
        // IndexOutOfBoundsException here.
        DnsRequestIpResult.Result result = results.get(0);

        // Any priority type other than 1 makes IPv6 the preferred family.
        mIPV4Priority = result.getPriorityType() == IPV4_TYPE;

        // A non-zero code skips parsing and leaves both lists empty, which leads to error 12554
        // below.
        if (result.getCode() == 0) {
            if (result.getData() != null) {
                for (int i = 0; i < result.getData().size(); i++) {
                    if (result.getData().get(i).getIp() != null) {
                        for (int j = 0; j < result.getData().get(i).getIp().size(); j++) {
                            if (!TextUtils.isEmpty(result.getData().get(i).getIp().get(j))) {
                                IpEntity ipEntity = new IpEntity();
                                ipEntity.setIp(result.getData().get(i).getIp().get(j));

                                // Entries whose type is neither 1 nor 2 are dropped.
                                if (result.getData().get(i).getType() == IPV4_TYPE) {
                                    mCacheIpEntity.getIpv4EntityList().add(ipEntity);
                                } else if (result.getData().get(i).getType() == IPV6_TYPE) {
                                    mCacheIpEntity.getIpv6EntityList().add(ipEntity);
                                }
                            }
                        }
                    }
                }
            }
        }

        CountlyUtil.recordEvent("12534", String.format(Locale.US, "request ip complete result: %s, mCacheIpEntity: %s", result, mCacheIpEntity));

        // clear timeout task
        clearTimeoutTask();

        // With no address the error path runs, so callers receive the host name through
        // completeRequestIp; that path has already cleared the list, set the flag and quit the
        // looper, and the steps below repeat this.
        if (mCacheIpEntity.getIpv4EntityList().size() > 0 || mCacheIpEntity.getIpv6EntityList().size() > 0) {
            callbackIp();
        } else {
            dnsRequestIpError("12554", "dns request ip null ip");
        }

        mDnsRequestIpEntities.clear();

        isTaskFinish = true;
        timeOutHandler.getLooper().quitSafely();
    }

    @Override
    public void run() {
        // The first timeout is armed before the request is sent, so a request that never answers
        // still ends in a timeout after mGetIpTimeOut.
        CountlyUtil.recordEvent("12532", String.format(Locale.US, "running request ip task DnsRequestIpEntity: %s", mDnsRequestIpEntities.get(0)));

        // start task
        startTimeoutTask(mDnsRequestIpEntities.get(0));

        ArrayList<String> serviceHost = new ArrayList<>();
        serviceHost.add(host);

        // The answer comes back through this object's dnsRequestIpResult or dnsRequestIpError.
        mHmcpRequestManager.getDnsRequestIp(serviceHost, this);
    }

    /**
     * 开始请求超时任务
     *
     * @param dnsRequestIpEntity dnsRequestIpEntity
     */
    private void startTimeoutTask(DnsRequestIpEntity dnsRequestIpEntity) {
        // Each entity waits the full mGetIpTimeOut from the moment it joins; e.g. with 3000 ms, a
        // caller that joins 2000 ms in times out at 5000 ms unless a result arrives first.
        DnsRequestIpTimeoutTask dnsRequestIpTimeoutTask = new DnsRequestIpTimeoutTask(dnsRequestIpEntity, mGetIpTimeOut);
        // Stored before posting so clearTimeoutTask can find it.
        dnsRequestIpTimeoutTasks.add(dnsRequestIpTimeoutTask);
        // A request that joins once the task has answered and quit its looper times out at once.
        if (!timeOutHandler.postDelayed(dnsRequestIpTimeoutTask, mGetIpTimeOut)) {
            dnsRequestIpTimeoutTask.run();
        }

        CountlyUtil.recordEvent("12533", String.format(Locale.US, "start request ip timeout task dnsRequestIpEntity: %s", dnsRequestIpEntity));
    }

    /**
     * 清除超时任务
     */
    private void clearTimeoutTask() {
        // The list is not emptied; removing a callback that has already run or been removed has no
        // effect.
        for (int i = 0; i < dnsRequestIpTimeoutTasks.size(); i++) {
            timeOutHandler.removeCallbacks(dnsRequestIpTimeoutTasks.get(i));
        }

        CountlyUtil.recordEvent("12535", "request ip clear timeout task");
    }

    /**
     * 是否任务完成
     *
     * @return 完成 或 不完成
     */
    public boolean isTaskFinish() {
        return isTaskFinish;
    }

    /**
     * 网络请求失败
     *
     * @param uri  url地址
     * @param host host地址
     * @param ip   ip地址
     */
    public void networkFailedIp(String uri, String host, String ip) {
        // The first cached entity equal to ip is marked invalid, with IPv6 searched before IPv4;
        // an ip that is not cached changes nothing.
        boolean hasFind = false;

        if (mCacheIpEntity.getIpv6EntityList() != null) {
            for (int j = 0; j < mCacheIpEntity.getIpv6EntityList().size(); j++) {
                // Entries added by dnsRequestIpResult never hold a null or empty address, since
                // parsing skips those.
                if (mCacheIpEntity.getIpv6EntityList().get(j).getIp().equals(ip)) {
                    hasFind = true;
                    mCacheIpEntity.getIpv6EntityList().get(j).setValid(false);
                    CountlyUtil.recordEvent("12558", String.format(Locale.US, "request ip network failed ip uri: %s, host: %s, ip: %s, ipType: %s",
                            uri, host, ip, IPV6_TYPE));
                    break;
                }
            }
        }

        if (!hasFind) {
            if (mCacheIpEntity.getIpv4EntityList() != null) {
                for (int j = 0; j < mCacheIpEntity.getIpv4EntityList().size(); j++) {
                    if (mCacheIpEntity.getIpv4EntityList().get(j).getIp().equals(ip)) {
                        mCacheIpEntity.getIpv4EntityList().get(j).setValid(false);
                        CountlyUtil.recordEvent("12558", String.format(Locale.US, "request ip network failed ip uri: %s, host: %s, ip: %s, ipType: %s",
                                uri, host, ip, IPV4_TYPE));
                        break;
                    }
                }
            }
        }
    }

    /**
     * 是否所有ip全部无效
     *
     * @return 全部无效 或 不是全部无效
     */
    public boolean isAllIpNotValid() {
        // Returns true only when neither list holds a valid entity; null or empty lists count as
        // all invalid, so the result is also true before any response.
        boolean isIpv6IpNotValid = true;
        if (mCacheIpEntity.getIpv6EntityList() != null) {
            for (int i = 0; i < mCacheIpEntity.getIpv6EntityList().size(); i++) {
                if (mCacheIpEntity.getIpv6EntityList().get(i).isValid()) {
                    isIpv6IpNotValid = false;
                    break;
                }
            }
        }

        // IPv4 is checked only when no IPv6 entry was valid, because one valid IPv6 address
        // already makes the result false.
        boolean isIpv4IpNotValid = isIpv6IpNotValid;
        if (isIpv4IpNotValid && mCacheIpEntity.getIpv4EntityList() != null) {
            for (int i = 0; i < mCacheIpEntity.getIpv4EntityList().size(); i++) {
                if (mCacheIpEntity.getIpv4EntityList().get(i).isValid()) {
                    isIpv4IpNotValid = false;
                    break;
                }
            }
        }
        return isIpv4IpNotValid;
    }

    /**
     * 获取缓存SystemIP
     *
     * @return 有效的ipv4或ipv6，均无效时返回host
     */
    public String getCacheSystemIp() {

        // ipv4 priority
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
            // IPv6 is preferred here; e.g. with IPv6 [A invalid] and IPv4 [B valid], this loop
            // finds nothing and B is returned.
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

        // When nothing valid is cached, callers get the host name instead of an address.
        return host;
    }

    /**
     * 回调IP
     */
    private void callbackIp() {
        String ip = getCacheSystemIp();

        for (int i = 0; i < mDnsRequestIpEntities.size(); i++) {
            // Entities already flagged are skipped, and each one answered is flagged so
            // callbackErrorMsg passes over it.
            if (!mDnsRequestIpEntities.get(i).isCallback()) {
                mDnsRequestIpEntities.get(i).getOnDnsRequestIpListener().completeRequestIp(mDnsRequestIpEntities.get(i), ip);
                mDnsRequestIpEntities.get(i).setCallback(true);
            }
        }

        CountlyUtil.recordEvent("12536", String.format(Locale.US, "request ip callback ip ip: %s, mDnsRequestIpEntities: %s", ip, mDnsRequestIpEntities));
    }

    /**
     * 回调错误信息
     */
    private void callbackErrorMsg(String eventId, String code, String msg) {
        // Only entities not yet answered get errorRequestIp.
        for (int i = 0; i < mDnsRequestIpEntities.size(); i++) {
            if (!mDnsRequestIpEntities.get(i).isCallback()) {
                mDnsRequestIpEntities.get(i).getOnDnsRequestIpListener().errorRequestIp(mDnsRequestIpEntities.get(i), code, msg);
                mDnsRequestIpEntities.get(i).setCallback(true);
            }
        }

        CountlyUtil.recordEvent(eventId, String.format(Locale.US,
                "request ip callback error msg errorCode: %s, errorMsg: %s, mDnsRequestIpEntities: %s", code, msg, mDnsRequestIpEntities));
    }
}
