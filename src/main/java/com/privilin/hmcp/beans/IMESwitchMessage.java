package com.privilin.hmcp.beans;

/**
 * The IME switch ack message; code is HmIMEManager.CODE_SUCCESS or CODE_FAIL.
 */
public class IMESwitchMessage {
    public String type;
    public String event;
    public String code;
    public String message;

    /**
     * Setters exist only for event, code and message; type can be set only through its public
     * field.
     */
    public void setEvent(String event) {
        this.event = event;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
