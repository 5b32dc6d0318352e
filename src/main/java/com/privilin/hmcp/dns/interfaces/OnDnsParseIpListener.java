/*
 * Receives the address chosen for a DnsParseIpEntity, together with that entity.
 */
package com.privilin.hmcp.dns.interfaces;

import com.privilin.hmcp.dns.entity.DnsParseIpEntity;

/**
 * 描述    dns解析ip回调
 */
public interface OnDnsParseIpListener {
    void getIp(DnsParseIpEntity dnsParseIpEntity,String ip);
}
