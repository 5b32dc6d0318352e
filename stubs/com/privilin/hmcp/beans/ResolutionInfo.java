package com.privilin.hmcp.beans;

/** Stand-in for the streaming client's picture quality entry; defaultChoice "1" marks the default one. */
public class ResolutionInfo {
    public String id;
    public String name;
    public String defaultChoice;

    public ResolutionInfo(String id, String name, String defaultChoice) {
        this.id = id;
        this.name = name;
        this.defaultChoice = defaultChoice;
    }

    @Override
    public String toString() {
        return "ResolutionInfo{id='" + id + "', name='" + name + "', defaultChoice='" + defaultChoice + "'}";
    }
}
