/*
 * Answers a DnsRequestIpEntity that is still waiting when its timeout fires. Unless isCallback is
 * already true, it sets the flag and passes the host name itself to completeRequestIp as the
 * address. It then reports errorRequestIp with an empty code and "time out", and records an event
 * with the entity and the timeout. The stored timeout is used only in that event text.
 */
package com.privilin.hmcp.dns.thread;

import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.dns.entity.DnsRequestIpEntity;

import java.util.Locale;

/**
 * 描述    后台解析ip超时任务
 */
public class DnsRequestIpTimeoutTask extends Thread {

    public long mGetIpTimeOut;
    public DnsRequestIpEntity dnsRequestIpEntity;

    public DnsRequestIpTimeoutTask(DnsRequestIpEntity dnsRequestIpEntity, long getIpTimeOut) {
        this.dnsRequestIpEntity = dnsRequestIpEntity;
        this.mGetIpTimeOut = getIpTimeOut;
    }

    @Override
    public synchronized void run() {
        if (!dnsRequestIpEntity.isCallback()) {
            dnsRequestIpEntity.setCallback(true);
            dnsRequestIpEntity.getOnDnsRequestIpListener().completeRequestIp(dnsRequestIpEntity,
                    dnsRequestIpEntity.getHost());
            dnsRequestIpEntity.getOnDnsRequestIpListener().errorRequestIp(dnsRequestIpEntity, "",
                    "time out");
            CountlyUtil.recordEvent("12556", String.format(Locale.US, "dns request ip timeout "
                    + "dnsRequestIpEntity: %s, timeOut: %s", dnsRequestIpEntity, mGetIpTimeOut));
        }
    }
}
