/*
 * Answers a DnsSystemIpEntity that has not yet been answered when its timeout fires. Unless
 * isCallback is already true, it sets the flag and hands the host name itself to completeSystemIp
 * as the address. It then calls errorSystemIp with an empty code and "time out", and records an
 * event. DnsSystemIpTask posts it to a Handler as a Runnable, so run executes on that handler's
 * thread, or on the caller's thread when posting fails, even though the class extends Thread.
 */
package com.privilin.hmcp.dns.thread;

import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.dns.entity.DnsSystemIpEntity;

import java.util.Locale;

/**
 * 描述    系统解析ip超时任务
 */
public class DnsSystemIpTimeoutTask extends Thread {

    public long mGetIpTimeOut;
    public DnsSystemIpEntity mDnsSystemIpEntity;

    public DnsSystemIpTimeoutTask(DnsSystemIpEntity dnsSystemIpEntity, long getIpTimeOut) {
        this.mDnsSystemIpEntity = dnsSystemIpEntity;
        this.mGetIpTimeOut = getIpTimeOut;
    }

    @Override
    public synchronized void run() {
        if (!mDnsSystemIpEntity.isCallback()) {
            mDnsSystemIpEntity.setCallback(true);
            mDnsSystemIpEntity.getOnDnsSystemIpListener().completeSystemIp(mDnsSystemIpEntity,
                    mDnsSystemIpEntity.getHost());
            mDnsSystemIpEntity.getOnDnsSystemIpListener().errorSystemIp(mDnsSystemIpEntity, "",
                    "time out");
            CountlyUtil.recordEvent("12553", String.format(Locale.US, "dns system parse ip timeout "
                    + "mDnsSystemIpEntity: %s, timeOut: %s", mDnsSystemIpEntity, mGetIpTimeOut));
        }
    }
}
