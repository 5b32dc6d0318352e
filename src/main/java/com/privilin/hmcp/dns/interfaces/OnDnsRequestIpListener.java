/*
 * Receives the outcome of an address request; on timeout, completeRequestIp gets the host name and
 * errorRequestIp follows.
 */
package com.privilin.hmcp.dns.interfaces;

import com.privilin.hmcp.dns.entity.DnsRequestIpEntity;

/**
 * 描述    dns解析ip回调
 */
public interface OnDnsRequestIpListener {
    void completeRequestIp(DnsRequestIpEntity dnsRequestIpEntity, String ip);
    void errorRequestIp(DnsRequestIpEntity dnsRequestIpEntity, String errCode, String errMsg);
}
