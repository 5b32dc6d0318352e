package com.privilin.hmcp.listeners;

/** Stand-in for the streaming client's player callback: statuses of the stream, messages from the game, errors. */
public interface HmcpPlayerListener {
    int STATUS_FIRST_FRAME = 1;     // first frame shown
    int STATUS_STATS = 2;           // periodic stats tick; value = latency in ms
    int STATUS_RESUMED = 3;         // stream back after a pause/reconnect
    int STATUS_SERVER_BUSY = 4;     // no free instance, queue full
    int STATUS_NO_INPUT = 5;        // no input for long; stream paused
    int STATUS_NET_LOST = 6;        // network lost
    int STATUS_NET_BACK = 7;        // network back
    int STATUS_NET_STATE_POOL = 8;  // network stayed bad; stream gives up
    int STATUS_STOP = 9;            // stream ended; value = the video event (15 = play time over)
    int STATUS_LOGIN_REQUEST = 10;  // game asks for the login info
    void onPlayStatus(int status, long value, String data);
    void onMessage(com.privilin.hmcp.enums.MessageType type, String payload); // PAY_TYPE payload = pay JSON; SCREEN_CAP_TYPE payload = file name; UPLOAD_TYPE
    void onError(int errorType, String errorMsg);
}
