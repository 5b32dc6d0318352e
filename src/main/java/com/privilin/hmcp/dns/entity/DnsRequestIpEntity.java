/*
 * Pairs a host name with the listener for an address request and carries an isCallback flag;
 * DnsRequestIpTimeoutTask answers only while the flag is still false and sets it before calling
 * the listener.
 */
package com.privilin.hmcp.dns.entity;

import com.privilin.hmcp.dns.interfaces.OnDnsRequestIpListener;

/**
 * 描述    后台 dns 解析ip实体
 */
public class DnsRequestIpEntity {
    public String host;
    public OnDnsRequestIpListener onDnsRequestIpListener;
    /**
     * Starts false; once it is true, DnsRequestIpTimeoutTask leaves the entity alone.
     */
    public boolean isCallback;

    /**
     * isCallback is not set here and keeps its false default.
     */
    public DnsRequestIpEntity(String host, OnDnsRequestIpListener onDnsRequestIpListener) {
        this.host=host;
        this.onDnsRequestIpListener=onDnsRequestIpListener;
    }

    public String getHost() {
        return host;
    }

    public OnDnsRequestIpListener getOnDnsRequestIpListener() {
        return onDnsRequestIpListener;
    }

    public boolean isCallback() {
        return isCallback;
    }

    public void setCallback(boolean callback) {
        isCallback = callback;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setOnDnsRequestIpListener(OnDnsRequestIpListener onDnsRequestIpListener) {
        this.onDnsRequestIpListener = onDnsRequestIpListener;
    }
    @Override
    public String toString() {
        return "DnsRequestIpEntity{" +
                "host='" + host + '\'' +
                ", onDnsRequestIpListener=" + onDnsRequestIpListener +
                ", isCallback=" + isCallback +
                '}';
    }
}
