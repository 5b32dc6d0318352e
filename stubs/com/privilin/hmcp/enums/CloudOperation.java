package com.privilin.hmcp.enums;

/** Stand-in for the streaming client's file transfer kinds. */
public enum CloudOperation {
    DOWNLOAD, UPLOAD
}
