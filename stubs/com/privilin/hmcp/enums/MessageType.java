package com.privilin.hmcp.enums;

/** Stand-in for the streaming client's message kinds between the app and the game. */
public enum MessageType {
    PAY_TYPE, SCREEN_CAP_TYPE, UPLOAD_TYPE
}
