package com.privilin.hmcp.business;

import com.privilin.hmcp.dns.interfaces.OnDnsRequestServiceIpListener;

import java.util.List;

/**
 * Stand-in for the streaming client's server API (the request manager that asks the vendor's servers). A plain
 * stand-in: there is no server, so the DNS request answers once with an error and the caller falls back to the host.
 */
public class HmcpRequestManager {

    public void getDnsRequestIp(List<String> hosts, OnDnsRequestServiceIpListener listener) {
        listener.dnsRequestIpError("", "dns request not supported");
    }
}
