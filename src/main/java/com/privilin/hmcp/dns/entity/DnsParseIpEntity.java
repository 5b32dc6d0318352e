/*
 * Pairs a host name with the listener that should receive the address chosen for it; the same
 * object comes back as the first argument of OnDnsParseIpListener.getIp, so a caller can tell
 * which request an answer belongs to.
 */
package com.privilin.hmcp.dns.entity;

import com.privilin.hmcp.dns.interfaces.OnDnsParseIpListener;

/**
 * 描述    服务 dns 解析ip实体
 */
public class DnsParseIpEntity {
    public OnDnsParseIpListener onDnsParseIpListener;
    public String host;
    /**
     * Both values are stored as given, with no null check.
     */
    public DnsParseIpEntity(String host, OnDnsParseIpListener onDnsParseIpListener) {
        this.onDnsParseIpListener=onDnsParseIpListener;
        this.host=host;
    }

    public OnDnsParseIpListener getDnsParseIpListener() {
        return onDnsParseIpListener;
    }

    public String getHost() {
        return host;
    }

    public void setDnsParseIpListener(OnDnsParseIpListener onDnsParseIpListener) {
        this.onDnsParseIpListener = onDnsParseIpListener;
    }

    public void setHost(String host) {
        this.host = host;
    }
    @Override
    public String toString() {
        return "DnsParseIpEntity{" +
                "onDnsParseIpListener=" + onDnsParseIpListener +
                ", host='" + host + '\'' +
                '}';
    }
}
