package com.privilin.hmcp.enums;

/** Stand-in for the streaming client's stream orientation (the "orientation" play bundle value). */
public enum ScreenOrientation {
    LANDSCAPE, PORTRAIT
}
