/*
 * Plain data bean that fastjson fills from the play-auth result and that ZennoRioModel reads back
 * through UserInfoStore. Every field is public and also has a getter and setter, so JSON property
 * names follow both the field names and the accessor names. Fields missing from the JSON keep Java
 * defaults: null for String, Integer, List and nested beans, and 0 for int and long. toString
 * serialises the whole object back to JSON.
 */
package com.valtetor.cloud.game.mvp.model.entity;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 服务端下发的用户及游玩配置（play auth 的 result），下载/安装引导字段继承自 {@link DownloadInstallGuide}
 */
public class UserInfo extends DownloadInstallGuide {

    public String account;//账号
    public String bid;//接入 id
    public String token;//登录 token
    public String parserPkgName;//游戏包名
    /**
     * Three download addresses are kept side by side, and this class picks none of them, so
     * choosing between downloadUrl, downloadUrl1 and downloadUrl2 is up to the caller.
     */
    public String downloadUrl;//当前下载地址
    public String downloadUrl1;//主下载地址
    public String downloadUrl2;//备用下载地址
    public String waitShowMsg;//等待提示文本
    /**
     * This is held as text, not a number, so any arithmetic on it must parse it first and deal
     * with a missing or malformed value.
     */
    public String magnification;//磁盘空间倍率
    public String gameDefendDesc;//游戏维护描述
    public String bidKey;//接入 key
    public String appChannelId;//应用渠道 id
    /**
     * These switches arrive as strings, unlike the int switches further down, so any check against
     * them has to compare text rather than an int.
     */
    public String autoDefOnHookSwitch;//自定义挂机时间开关
    public String onHookGuideSwitch;//挂机引导开关
    public String onHookGuideMsg;//挂机引导文本
    /**
     * A long is used, so a package above 2147483647 bytes (about 2 GiB) still fits where an int
     * would overflow.
     */
    public long appSize;//安装包大小
    /**
     * For example, 90000 means 90 seconds of play left.
     */
    public long playRemainTime;//剩余游玩时间(ms)
    /**
     * A value of 3000 is a three-second delay.
     */
    public long delayPushDownloadDoneInterval;//下载完成通知延迟(ms)
    public long onHookPerMaxPlayTime;//单次挂机最大时长
    public long onHookPerMinPlayTime;//单次挂机最小时长
    /**
     * Integer codes like this one read 0 when the key is absent, which cannot be told apart from
     * an explicit 0 from the server.
     */
    public int automaticInstall;//自动安装 1:是
    public int downloadAction;//下载模式 0:默认
    public int gameId;//游戏 id
    /**
     * This int is not what buildConfigJson sends as channelId; that value comes from
     * MicroApp.instance.channelId, which is a String.
     */
    public int channelId;//渠道 id
    public int downloadUrlPingFailRetryCount;//下载地址检测失败重试次数
    /**
     * This interval is in seconds, while playRemainTime and delayPushDownloadDoneInterval are in
     * milliseconds, so a value of 5 here equals 5000 ms there.
     */
    public int downloadUrlPingFailRetryInterval;//下载地址检测失败重试间隔(s)
    public int reportLogInterval;//日志上报条数
    /**
     * buildConfigJson reads this through getLocalLoginSwitch and sends it as the text
     * isSupportLogin, so 1 becomes "1".
     */
    public int localLoginSwitch;//本地登录开关
    /**
     * This follows the same path and is sent as isSupportPay.
     */
    public int inGamePaymentSwitch;//游戏内支付开关
    public int playRemainCount;//剩余游玩次数
    public int isNewUser;//是否新用户
    public int isGameDefend;//是否游戏维护
    public int isUnLimitedPlayTime;//是否不限游玩时间
    /**
     * This is in seconds, like the ping retry interval above, and a value of 0 cannot be told
     * apart from a missing key.
     */
    public int downloadShowInterval;//下载提示间隔(s)
    public int downloadUrlCheckFailRetryCount;//安装包校验失败重试次数
    public int reportLogIsOpen;//日志上报开关
    public int compatibleScreen;//全面屏适配开关
    /**
     * This is a boxed Integer, so it stays null when the key is absent, and unboxing it into an
     * int without a null check throws NullPointerException. The same holds for the two switches
     * below.
     */
    public Integer cidPosition;//cid 显示位置
    public Integer networkStatusSwitch;//网络检测开关
    public Integer pictureQualitySwitch;//画质检测开关
    /**
     * This is null when the result has no versionUpdate object.
     */
    public VersionUpdateBean versionUpdate;//版本更新
    /**
     * This is null, not empty, when the key is absent, so iterate over it only after a null check.
     */
    public List<Long> fastOnHookPlayTimeList;//快捷挂机时长

    /**
     * The getters and setters here only read and write their field, with no checks. Because
     * fastjson maps JSON keys through these names, renaming an accessor changes which key it reads
     * or writes.
     */
    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getParserPkgName() {
        return parserPkgName;
    }

    public void setParserPkgName(String parserPkgName) {
        this.parserPkgName = parserPkgName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrl1() {
        return downloadUrl1;
    }

    public void setDownloadUrl1(String downloadUrl1) {
        this.downloadUrl1 = downloadUrl1;
    }

    public String getDownloadUrl2() {
        return downloadUrl2;
    }

    public void setDownloadUrl2(String downloadUrl2) {
        this.downloadUrl2 = downloadUrl2;
    }

    public String getWaitShowMsg() {
        return waitShowMsg;
    }

    public void setWaitShowMsg(String waitShowMsg) {
        this.waitShowMsg = waitShowMsg;
    }

    public String getMagnification() {
        return magnification;
    }

    public void setMagnification(String magnification) {
        this.magnification = magnification;
    }

    public String getGameDefendDesc() {
        return gameDefendDesc;
    }

    public void setGameDefendDesc(String gameDefendDesc) {
        this.gameDefendDesc = gameDefendDesc;
    }

    public String getBidKey() {
        return bidKey;
    }

    public void setBidKey(String bidKey) {
        this.bidKey = bidKey;
    }

    public String getAppChannelId() {
        return appChannelId;
    }

    public void setAppChannelId(String appChannelId) {
        this.appChannelId = appChannelId;
    }

    public String getAutoDefOnHookSwitch() {
        return autoDefOnHookSwitch;
    }

    public void setAutoDefOnHookSwitch(String autoDefOnHookSwitch) {
        this.autoDefOnHookSwitch = autoDefOnHookSwitch;
    }

    public String getOnHookGuideSwitch() {
        return onHookGuideSwitch;
    }

    public void setOnHookGuideSwitch(String onHookGuideSwitch) {
        this.onHookGuideSwitch = onHookGuideSwitch;
    }

    public String getOnHookGuideMsg() {
        return onHookGuideMsg;
    }

    public void setOnHookGuideMsg(String onHookGuideMsg) {
        this.onHookGuideMsg = onHookGuideMsg;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public long getPlayRemainTime() {
        return playRemainTime;
    }

    public void setPlayRemainTime(long playRemainTime) {
        this.playRemainTime = playRemainTime;
    }

    public long getDelayPushDownloadDoneInterval() {
        return delayPushDownloadDoneInterval;
    }

    public void setDelayPushDownloadDoneInterval(long delayPushDownloadDoneInterval) {
        this.delayPushDownloadDoneInterval = delayPushDownloadDoneInterval;
    }

    public long getOnHookPerMaxPlayTime() {
        return onHookPerMaxPlayTime;
    }

    public void setOnHookPerMaxPlayTime(long onHookPerMaxPlayTime) {
        this.onHookPerMaxPlayTime = onHookPerMaxPlayTime;
    }

    public long getOnHookPerMinPlayTime() {
        return onHookPerMinPlayTime;
    }

    public void setOnHookPerMinPlayTime(long onHookPerMinPlayTime) {
        this.onHookPerMinPlayTime = onHookPerMinPlayTime;
    }

    public int getAutomaticInstall() {
        return automaticInstall;
    }

    public void setAutomaticInstall(int automaticInstall) {
        this.automaticInstall = automaticInstall;
    }

    public int getDownloadAction() {
        return downloadAction;
    }

    public void setDownloadAction(int downloadAction) {
        this.downloadAction = downloadAction;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getDownloadUrlPingFailRetryCount() {
        return downloadUrlPingFailRetryCount;
    }

    public void setDownloadUrlPingFailRetryCount(int downloadUrlPingFailRetryCount) {
        this.downloadUrlPingFailRetryCount = downloadUrlPingFailRetryCount;
    }

    public int getDownloadUrlPingFailRetryInterval() {
        return downloadUrlPingFailRetryInterval;
    }

    public void setDownloadUrlPingFailRetryInterval(int downloadUrlPingFailRetryInterval) {
        this.downloadUrlPingFailRetryInterval = downloadUrlPingFailRetryInterval;
    }

    public int getReportLogInterval() {
        return reportLogInterval;
    }

    public void setReportLogInterval(int reportLogInterval) {
        this.reportLogInterval = reportLogInterval;
    }

    /**
     * buildConfigJson calls this on the play-auth UserInfo; it returns the raw int, which is 0 if
     * the key was missing.
     */
    public int getLocalLoginSwitch() {
        return localLoginSwitch;
    }

    public void setLocalLoginSwitch(int localLoginSwitch) {
        this.localLoginSwitch = localLoginSwitch;
    }

    public int getInGamePaymentSwitch() {
        return inGamePaymentSwitch;
    }

    public void setInGamePaymentSwitch(int inGamePaymentSwitch) {
        this.inGamePaymentSwitch = inGamePaymentSwitch;
    }

    public int getPlayRemainCount() {
        return playRemainCount;
    }

    public void setPlayRemainCount(int playRemainCount) {
        this.playRemainCount = playRemainCount;
    }

    public int getIsNewUser() {
        return isNewUser;
    }

    public void setIsNewUser(int isNewUser) {
        this.isNewUser = isNewUser;
    }

    public int getIsGameDefend() {
        return isGameDefend;
    }

    public void setIsGameDefend(int isGameDefend) {
        this.isGameDefend = isGameDefend;
    }

    public int getIsUnLimitedPlayTime() {
        return isUnLimitedPlayTime;
    }

    public void setIsUnLimitedPlayTime(int isUnLimitedPlayTime) {
        this.isUnLimitedPlayTime = isUnLimitedPlayTime;
    }

    public int getDownloadShowInterval() {
        return downloadShowInterval;
    }

    public void setDownloadShowInterval(int downloadShowInterval) {
        this.downloadShowInterval = downloadShowInterval;
    }

    public int getDownloadUrlCheckFailRetryCount() {
        return downloadUrlCheckFailRetryCount;
    }

    public void setDownloadUrlCheckFailRetryCount(int downloadUrlCheckFailRetryCount) {
        this.downloadUrlCheckFailRetryCount = downloadUrlCheckFailRetryCount;
    }

    public int getReportLogIsOpen() {
        return reportLogIsOpen;
    }

    public void setReportLogIsOpen(int reportLogIsOpen) {
        this.reportLogIsOpen = reportLogIsOpen;
    }

    public int getCompatibleScreen() {
        return compatibleScreen;
    }

    public void setCompatibleScreen(int compatibleScreen) {
        this.compatibleScreen = compatibleScreen;
    }

    /**
     * This returns null when the key was absent, so a caller comparing it with an int must check
     * for null first.
     */
    public Integer getCidPosition() {
        return cidPosition;
    }

    public void setCidPosition(Integer cidPosition) {
        this.cidPosition = cidPosition;
    }

    public Integer getNetworkStatusSwitch() {
        return networkStatusSwitch;
    }

    public void setNetworkStatusSwitch(Integer networkStatusSwitch) {
        this.networkStatusSwitch = networkStatusSwitch;
    }

    public Integer getPictureQualitySwitch() {
        return pictureQualitySwitch;
    }

    public void setPictureQualitySwitch(Integer pictureQualitySwitch) {
        this.pictureQualitySwitch = pictureQualitySwitch;
    }

    public VersionUpdateBean getVersionUpdate() {
        return versionUpdate;
    }

    public void setVersionUpdate(VersionUpdateBean versionUpdate) {
        this.versionUpdate = versionUpdate;
    }

    /**
     * The getter and setter pass the list reference through without copying, so a change made
     * through either holder is seen by both.
     */
    public List<Long> getFastOnHookPlayTimeList() {
        return fastOnHookPlayTimeList;
    }

    public void setFastOnHookPlayTimeList(List<Long> fastOnHookPlayTimeList) {
        this.fastOnHookPlayTimeList = fastOnHookPlayTimeList;
    }

    @Override
    public String toString() {
        // fastjson writes the public fields and getters, including any inherited from
        // DownloadInstallGuide, and by default leaves null values out, so missing keys do not
        // appear.
        return JSON.toJSONString(this);
    }

    /**
     * 版本更新信息
     */
    public static class VersionUpdateBean {
        public String md5;
        public String url;
        public String versionName;

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }
    }

    /**
     * 渠道游戏列表项（assets/channelinfo.json）
     */
    public static class ChannelGameListBean {
        public int isDefault;
        public String channelCode;

        public int getIsDefault() {
            return isDefault;
        }

        public void setIsDefault(int isDefault) {
            this.isDefault = isDefault;
        }

        public String getChannelCode() {
            return channelCode;
        }

        public void setChannelCode(String channelCode) {
            this.channelCode = channelCode;
        }

        @Override
        public String toString() {
            // Serialises this entry alone, with fastjson's default sorted field order, for example
            // {"channelCode":"c1","isDefault":1}.
            return JSON.toJSONString(this);
        }
    }
}
