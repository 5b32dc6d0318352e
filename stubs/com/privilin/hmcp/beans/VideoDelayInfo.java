package com.privilin.hmcp.beans;

/** Stand-in for the streaming client's stream statistics sample (frame rate, bit rate, packet loss). */
public class VideoDelayInfo {
    public long videoFps;
    public long bitRate;
    public String packetsLostRate = "0";

    public long getVideoFps() {
        return videoFps;
    }

    public long getBitRate() {
        return bitRate;
    }

    public String getPacketsLostRate() {
        return packetsLostRate;
    }
}
