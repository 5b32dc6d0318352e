package com.privilin.hmcp.beans;

/** Stand-in for the streaming client's file descriptor for transfers: a directory path and a file name. */
public class CloudFile {
    private String name;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
