package com.privilin.hmcp.enums;

/**
 * HMCP按键类型
 */
public enum KeyType {
    /**
     * 回退按键
     */
    KEY_BACK,

}
