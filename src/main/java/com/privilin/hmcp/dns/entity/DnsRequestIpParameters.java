/*
 * Carries a list of host names and an integer type as an IParameter; the type's values are not
 * defined here.
 */
package com.privilin.hmcp.dns.entity;

import com.privilin.hmcp.beans.IParameter;

import java.util.List;

/**
 * 描述    dns 解析ip接口请求参数
 */
public class DnsRequestIpParameters implements IParameter {
    public List<String> host;
    public int type;

    public List<String> getHost() {
        return host;
    }

    public int getType() {
        return type;
    }

    public void setHost(List<String> host) {
        this.host = host;
    }

    public void setType(int type) {
        this.type = type;
    }

}
