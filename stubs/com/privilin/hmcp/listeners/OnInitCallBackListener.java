package com.privilin.hmcp.listeners;

/** Stand-in for the streaming client's init callback: the SDK answers once, on the main looper. */
public interface OnInitCallBackListener {
    void success();

    void fail(String msg);
}
