/*
 * Plain name and url pair with getters and setters; both fields stay null until they are set or
 * filled by parsing.
 */
package com.valtetor.cloud.game.mvp.model.entity;

/**
 * 协议链接：名称和地址
 */
public class ProtocolBean {
    public String name;
    public String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
