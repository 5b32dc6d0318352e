package com.privilin.hmcp.listeners;

/** Stand-in for the streaming client's send-message callback: whether the message went out, and its message id. */
public interface OnSendMessageListener {
    void result(boolean isSuccess, String mid);
}
