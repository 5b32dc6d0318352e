/*
 * Plain data holder for download and install guidance settings: prompt texts, on/off switches, and
 * numeric speed and timing values. Each value sits in a public field with a matching getter and
 * setter that only read or assign it. No validation, no defaults beyond Java's zero and null, and
 * no links between fields are enforced here.
 */
package com.valtetor.cloud.game.mvp.model.entity;

public class DownloadInstallGuide {

    /**
     * Switch and flag fields are typed String rather than boolean. The values they accept are set
     * by whoever fills and reads this object, not by this class.
     */
    public String downloadGuideSwitch;//下载引导开关
    public String downloadMsg;//下载提示文本
    public String downloadGuideMsg;//下载引导文本

    /**
     * Numeric settings are longs that default to 0. No unit is fixed here, and nothing ties the
     * minimum, initial and maximum speeds together.
     */
    public long downloadDelay; //下载延迟时间
    public long downloadInitSpeed; //下载初始速度
    public long downloadMinSpeed; //下载最小速度
    public long downloadMaxSpeed; //下载最大速度
    public long downloadAddSpeed; //增加速度
    public long downloadSubSpeed; //减少速度
    public long intervalTime; //间隔时间
    public String automaticDownload; //自动下载
    public String remindModel; //提示模式
    public String isRemind; //下载引导是否提示

    public String pauseDownloadSwitch;//暂停下载开关
    public String speedUpSwitch; //加速开关

    public String installGuideMsg;//安装引导
    public String installGuideSwitch;//安装引导开关

    public String isModel2Remind;//模式2下载提示

    public String downloadMsg2;//第二条下载提示文本

    /**
     * Accessors do no conversion. Since every field is also public, assigning a field directly has
     * the same effect as calling its setter.
     */
    public String getAutomaticDownload() {
        return automaticDownload;
    }

    public void setAutomaticDownload(String automaticDownload) {
        this.automaticDownload = automaticDownload;
    }

    /**
     * The add and sub speed values are stored independently; changing one never adjusts the other
     * or the min and max bounds.
     */
    public long getDownloadAddSpeed() {
        return downloadAddSpeed;
    }

    public void setDownloadAddSpeed(long downloadAddSpeed) {
        this.downloadAddSpeed = downloadAddSpeed;
    }

    public long getDownloadDelay() {
        return downloadDelay;
    }

    public void setDownloadDelay(long downloadDelay) {
        this.downloadDelay = downloadDelay;
    }

    public String getDownloadGuideMsg() {
        return downloadGuideMsg;
    }

    public void setDownloadGuideMsg(String downloadGuideMsg) {
        this.downloadGuideMsg = downloadGuideMsg;
    }

    public String getDownloadGuideSwitch() {
        return downloadGuideSwitch;
    }

    public void setDownloadGuideSwitch(String downloadGuideSwitch) {
        this.downloadGuideSwitch = downloadGuideSwitch;
    }

    public long getDownloadInitSpeed() {
        return downloadInitSpeed;
    }

    public void setDownloadInitSpeed(long downloadInitSpeed) {
        this.downloadInitSpeed = downloadInitSpeed;
    }

    public long getDownloadMaxSpeed() {
        return downloadMaxSpeed;
    }

    public void setDownloadMaxSpeed(long downloadMaxSpeed) {
        this.downloadMaxSpeed = downloadMaxSpeed;
    }

    public long getDownloadMinSpeed() {
        return downloadMinSpeed;
    }

    public void setDownloadMinSpeed(long downloadMinSpeed) {
        this.downloadMinSpeed = downloadMinSpeed;
    }

    public String getDownloadMsg() {
        return downloadMsg;
    }

    public void setDownloadMsg(String downloadMsg) {
        this.downloadMsg = downloadMsg;
    }

    public long getDownloadSubSpeed() {
        return downloadSubSpeed;
    }

    public void setDownloadSubSpeed(long downloadSubSpeed) {
        this.downloadSubSpeed = downloadSubSpeed;
    }

    public String getInstallGuideMsg() {
        return installGuideMsg;
    }

    public void setInstallGuideMsg(String installGuideMsg) {
        this.installGuideMsg = installGuideMsg;
    }

    public String getInstallGuideSwitch() {
        return installGuideSwitch;
    }

    public void setInstallGuideSwitch(String installGuideSwitch) {
        this.installGuideSwitch = installGuideSwitch;
    }

    /**
     * intervalTime is stored as given; a zero or negative value is not rejected here.
     */
    public long getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    public String getRemindModel() {
        return remindModel;
    }

    public void setRemindModel(String remindModel) {
        this.remindModel = remindModel;
    }

    public String getIsRemind() {
        return isRemind;
    }

    public void setIsRemind(String isRemind) {
        this.isRemind = isRemind;
    }

    public String getSpeedUpSwitch() {
        return speedUpSwitch;
    }

    public void setSpeedUpSwitch(String speedUpSwitch) {
        this.speedUpSwitch = speedUpSwitch;
    }

    public String getPauseDownloadSwitch() {
        return pauseDownloadSwitch;
    }

    public void setPauseDownloadSwitch(String pauseDownloadSwitch) {
        this.pauseDownloadSwitch = pauseDownloadSwitch;
    }

    /**
     * isModel2Remind and remindModel are separate fields, so setting one leaves the other
     * unchanged.
     */
    public String getIsModel2Remind() {
        return isModel2Remind;
    }

    public void setIsModel2Remind(String isModel2Remind) {
        this.isModel2Remind = isModel2Remind;
    }

    public String getDownloadMsg2() {
        return downloadMsg2;
    }

    /**
     * downloadMsg2 is independent of downloadMsg; each accessor pair touches only its own field.
     */
    public void setDownloadMsg2(String downloadMsg2) {
        this.downloadMsg2 = downloadMsg2;
    }
}
