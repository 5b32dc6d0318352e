package com.privilin.hmcp.beans;

/**
 * Common part of the SDK server responses.
 */
public class BaseResult {
    /**
     * code and msg are kept apart from the string pair errorCode and errorMsg.
     */
    public int code;
    public String msg;
    public String errorCode;
    public String errorMsg;
    public int retryRequestCount;
}
