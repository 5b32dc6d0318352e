/*
 * Pairs a host name with the listener for a system lookup and carries an isCallback flag;
 * DnsSystemIpTask's result and error callbacks and DnsSystemIpTimeoutTask all skip an entity whose
 * flag is already true, and set it when they answer.
 */
package com.privilin.hmcp.dns.entity;

import com.privilin.hmcp.dns.interfaces.OnDnsSystemIpListener;

/**
 * 描述    系统 dns 解析ip实体
 */
public class DnsSystemIpEntity {
    public String host;
    public OnDnsSystemIpListener onDnsSystemIpListener;
    /**
     * Starts false; the timeout task sets it before calling the listener, while the result
     * callbacks set it after.
     */
    public boolean isCallback;

    public DnsSystemIpEntity(String host, OnDnsSystemIpListener onDnsSystemIpListener) {
        this.host=host;
        this.onDnsSystemIpListener=onDnsSystemIpListener;
    }

    public String getHost() {
        return host;
    }

    public OnDnsSystemIpListener getOnDnsSystemIpListener() {
        return onDnsSystemIpListener;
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

    public void setOnDnsSystemIpListener(OnDnsSystemIpListener onDnsSystemIpListener) {
        this.onDnsSystemIpListener = onDnsSystemIpListener;
    }
    @Override
    public String toString() {
        return "DnsSystemIpEntity{" +
                "host='" + host + '\'' +
                ", onDnsSystemIpListener=" + onDnsSystemIpListener +
                ", isCallback=" + isCallback +
                '}';
    }
}
