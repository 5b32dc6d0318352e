package com.privilin.hmcp.dns.interfaces;

import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.dns.entity.DnsParseIpEntity;

/**
 * 描述     初始化相关接口
 */
public interface IDnsParseIp {

    /**
     * Both timeouts are longs in the same unit passed to Handler.postDelayed, i.e. milliseconds.
     */
    void setConfig(long getIpTimeOut, long cacheIpTimeOut,boolean isIPv4Priority,boolean isIPv6Enable,HmcpRequestManager hmcpRequestManager);

    void dnsParseIP(DnsParseIpEntity dnsParseIpEntity);

    /**
     * Reports a failed address so later lookups skip it.
     */
    void networkFailed(String uri, String remoteIp, String backupServerIp);

    void resetCloudId(String cloudId);

    void release();
}
