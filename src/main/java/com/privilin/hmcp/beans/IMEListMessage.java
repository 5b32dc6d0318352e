package com.privilin.hmcp.beans;

/**
 * The IME list message from the instance; payload holds the IME list JSON.
 */
public class IMEListMessage {
    public String type;
    public String event;
    public String payload;
    /**
     * code is a string here, unlike the int code in BaseResult.
     */
    public String code;
    public String message;
}
