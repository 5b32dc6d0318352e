package com.privilin.hmcp.business;

import android.util.Log;

/**
 * Stand-in for the streaming client's websocket manager (the instance and access sockets). A plain stand-in:
 * there is no socket, so a text to send is only logged.
 */
public class WebSocketManager implements IWebSocket {

    public enum WebSocketType {
        TYPE_INSTANCE_WS_SERVER
    }

    @Override
    public void sendTextMessage(WebSocketType type, String text) {
        Log.d("WebSocketManager", type + " " + text);
    }
}
