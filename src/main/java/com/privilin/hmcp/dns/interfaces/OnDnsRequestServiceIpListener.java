package com.privilin.hmcp.dns.interfaces;

import com.privilin.hmcp.dns.entity.DnsRequestIpResult;

import java.util.List;

/**
 * Answer of the SDK server's DNS request: the resolved entries, or an error.
 */
public interface OnDnsRequestServiceIpListener {
    /**
     * Errors come as a string code and message; success comes as the result list.
     */
    void dnsRequestIpError(String code, String msg);

    void dnsRequestIpResult(List<DnsRequestIpResult.Result> results);
}
