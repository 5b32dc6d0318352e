package com.privilin.hmcp.beans;

/** Stand-in for the streaming client's user bean given to the player before play. */
public class UserInfo {
    public String userId;
    public String userToken;
}
