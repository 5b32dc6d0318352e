/*
 * Receives the outcome of a system lookup; in the shown callers errCode is always an empty string.
 */
package com.privilin.hmcp.dns.interfaces;

import com.privilin.hmcp.dns.entity.DnsSystemIpEntity;

/**
 * 描述    dns解析ip回调
 */
public interface OnDnsSystemIpListener {
    void completeSystemIp(DnsSystemIpEntity dnsSystemIpEntity, String ip);

    void errorSystemIp(DnsSystemIpEntity dnsSystemIpEntity, String errCode, String errMsg);
}
