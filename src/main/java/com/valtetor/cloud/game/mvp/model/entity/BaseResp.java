/*
 * Generic envelope filled through the no-arg constructor and setters. T is the result type, which
 * is String in the play-auth and game-history callbacks.
 */
package com.valtetor.cloud.game.mvp.model.entity;

/**
 * 接口返回的外层结构 {code, msg, result}，code 10000 表示成功
 */
public class BaseResp<T> {
    public int code;
    public String msg;
    public T result;

    public BaseResp() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
