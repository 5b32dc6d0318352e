package com.privilin.hmcp.beans;

/**
 * One IME available on the cloud instance; isDefault 1 marks the instance default.
 */
public class IMEBean {
    public String name;
    /**
     * An int flag, not a boolean; any value other than 1 means not default.
     */
    public int isDefault;

    public IMEBean() {
    }
}
