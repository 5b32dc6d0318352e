/*
 * String tags, one per cloud request kind, gathered in an interface so callers can refer to them
 * by name. All but one are five-digit numeric codes; the remaining one is the empty string.
 */
package com.privilin.hmcp.business;

/**
 * 请求tag
 */
public interface RequestConstant {
    String CLOUD_REQUEST_TAG_EMPTY = "";
    String CLOUD_PLAYER_REQUEST_TAG_SPEED_URL = "11100"; //检测服务器链路质量
    String CLOUD_PLAYER_REQUEST_TAG_ARCHIVED = "11130";//是否归档
    String CLOUD_PLAYER_REQUEST_TAG_DNS_PARSE = "13070";//dns解析ip
    /**
     * The three QUEUE tags differ only in their last digit, 12010 to 12012, so each queue variant
     * is tracked as a separate tag.
     */
    String CLOUD_PLAYER_REQUEST_TAG_QUEUE_NORMAL = "12010";
    String CLOUD_PLAYER_REQUEST_TAG_QUEUE_REFRESH_STOKEN = "12011";
    String CLOUD_PLAYER_REQUEST_TAG_QUEUE_RESOLUTION = "12012";

    String CLOUD_PLAYER_REQUEST_TAG_DEVICE_ID = "11040"; //上传deviceId
    String CLOUD_PLAYER_REQUEST_TAG_CONFIGURE = "11080";//获取config
    String CLOUD_PLAYER_REQUEST_TAG_ARCHIVE_QUERY = "11120";

    String CLOUD_PLAYER_REQUEST_TAG_START = "12110";//开始游戏
    String CLOUD_PLAYER_REQUEST_TAG_STOP = "12020";
    String CLOUD_PLAYER_REQUEST_TAG_GAIN_CONTROL = "12210";//控制权
    String CLOUD_PLAYER_REQUEST_TAG_RESERVED_INSTANCE = "12170"; //实例预定接口
    String CLOUD_PLAYER_REQUEST_TAG_RELEASE_INSTANCE = "12180"; //实例释放接口
    String CLOUD_PLAYER_REQUEST_TAG_GET_AUTH_CODE = "12200"; //获取授权码
    String CLOUD_PLAYER_REQUEST_TAG_START_LIVING = "12190";//开始直播
    String CLOUD_PLAYER_REQUEST_TAG_STOP_LIVING = "12230";//结束直播
    String CLOUD_PLAYER_REQUEST_TAG_UPDATE_UID = "12140";//更新uid
    String CLOUD_PLAYER_REQUEST_TAG_SWITCH_STREAM = "12260";//切换视频流
}
