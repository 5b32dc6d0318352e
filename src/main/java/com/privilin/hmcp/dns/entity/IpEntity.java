/*
 * One resolved address string with a validity flag; DnsSystemIpTask clears the flag when a
 * connection to that address fails, then skips the entry when it picks an address.
 */
package com.privilin.hmcp.dns.entity;

/**
 * 描述   ip地址实体
 */
public class IpEntity {
    public String ip;
    public boolean isValid=true;

    public String getIp() {
        return ip;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    @Override
    public String toString() {
        return "IpEntity{" +
                "ip='" + ip + '\'' +
                ", isValid=" + isValid +
                '}';
    }
}
