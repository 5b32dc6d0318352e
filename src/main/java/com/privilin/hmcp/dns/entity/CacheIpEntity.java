/*
 * Holds the addresses found for one host, split into an IPv4 list and an IPv6 list of IpEntity
 * items; DnsSystemIpTask fills both lists after a system lookup, then reads them and flags entries
 * in them.
 */
package com.privilin.hmcp.dns.entity;

import java.util.List;

/**
 * 描述   ip地址实体
 */
public class CacheIpEntity {
    /**
     * Null until set; DnsSystemIpTask replaces both lists with empty ones before each lookup.
     */
    public List<IpEntity> ipv4EntityList;
    public List<IpEntity> ipv6EntityList;

    public List<IpEntity> getIpv4EntityList() {
        return ipv4EntityList;
    }

    public List<IpEntity> getIpv6EntityList() {
        return ipv6EntityList;
    }

    public void setIpv4EntityList(List<IpEntity> ipv4EntityList) {
        this.ipv4EntityList = ipv4EntityList;
    }

    public void setIpv6EntityList(List<IpEntity> ipv6EntityList) {
        this.ipv6EntityList = ipv6EntityList;
    }

    @Override
    public String toString() {
        return "CacheIpEntity{" +
                "ipv4EntityList=" + ipv4EntityList +
                ", ipv6EntityList=" + ipv6EntityList +
                '}';
    }
}
