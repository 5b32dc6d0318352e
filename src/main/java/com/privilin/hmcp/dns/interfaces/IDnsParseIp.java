package com.privilin.hmcp.dns.interfaces;

import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.dns.entity.DnsParseIpEntity;

/**
 * 描述     初始化相关接口
 */
public interface IDnsParseIp {

    /**
     * dnsGetTimeout is in milliseconds, the unit passed to Handler.postDelayed; grayEnablePercent is 0 to 100.
     */
    void setConfig(long dnsGetTimeout, long grayEnablePercent,boolean iPV4Priority,boolean openResolveIp,HmcpRequestManager hmcpRequestManager);

    void dnsParseIP(DnsParseIpEntity dnsParseIpEntity);

    /**
     * Reports a failed address so later lookups skip it.
     */
    void networkFailed(String uri, String host, String remoteIp);

    void resetCloudId(String cloudId);

    void release();
}
