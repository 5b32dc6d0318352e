package com.privilin.hmcp.business;

/**
 * Sends text over one of the SDK's websockets.
 */
public interface IWebSocket {
    /**
     * type picks which of the SDK's sockets carries the text.
     */
    void sendTextMessage(WebSocketManager.WebSocketType type, String text);
}
