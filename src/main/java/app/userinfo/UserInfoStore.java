/*
 * Keeps the current UserInfo in one shared object and gives getters over it that tolerate a
 * missing user, so callers get a fallback value instead of a null check. Every getter reads the
 * userInfo field at call time, so a setUserInfo call changes all later results at once. Numeric
 * getters fall back to 0 and most string getters to an empty string, while account and package
 * name have their own defaults.
 */
package app.userinfo;

import android.text.TextUtils;

import com.valtetor.cloud.game.mvp.model.entity.UserInfo;

import lib.helper.CompatHelper;
import lib.android.utils.common.Logger;
import lib.android.utils.common.StringUtils;

/**
 * 全局的用户信息缓存
 */
public class UserInfoStore {

    /**
     * instance, INSTANCE, Holder.instance and getInstance() all refer to this single object.
     */
    public static final UserInfoStore instance = new UserInfoStore();
    public static final UserInfoStore INSTANCE = instance;

    public static final class Holder {
        public static final UserInfoStore instance = UserInfoStore.instance;
    }

    /**
     * When non-empty, this wins over every URL in userInfo inside getDownloadUrl.
     */
    public String cachedDownloadUrl;
    public UserInfo userInfo;

    public static UserInfoStore getInstance() {
        return instance;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        Logger.e("--setUserInfo=" + (this.userInfo == null ? "" : StringUtils.format(this.userInfo.toString())));
    }

    public String getAccount() {
        // Falls back to the default account both when no user is set and when the user's account
        // is empty.
        return userInfo != null && !StringUtils.isEmpty(userInfo.getAccount()) ? userInfo.getAccount() : CompatHelper.Utils.getDefaultAccount();
    }

    public String getBid() {
        return userInfo == null ? "" : userInfo.getBid();
    }

    public String getPackageName() {
        // The same fixed package name is returned for a missing user and for a null or empty
        // parser package name.
        if (userInfo == null) return "com.netease.sky";
        String parserPkgName = userInfo.getParserPkgName();
        if (parserPkgName == null || TextUtils.isEmpty(parserPkgName)) {
            parserPkgName = "com.netease.sky";
        }
        return parserPkgName;
    }

    public String getDownloadUrl() {
        // Priority is cachedDownloadUrl, then the user's download URL, then the primary URL; e.g.
        // with no cache, an empty download URL and downloadUrl1 set, the primary URL is returned,
        // and with no cache and no user, an empty string.
        if (StringUtils.isEmpty(cachedDownloadUrl)) {
            if (userInfo == null) return "";
            Logger.e("--getDownloadUrl:" + userInfo.getDownloadUrl());
            return StringUtils.isEmpty(userInfo.getDownloadUrl()) ? getDownloadUrlPrimary() : userInfo.getDownloadUrl();
        } else {
            return cachedDownloadUrl;
        }
    }

    /**
     * The presenter checks primary and backup together before starting a game, and treats both
     * being empty as having no download source.
     */
    public String getDownloadUrlPrimary() {
        if (userInfo == null) return "";
        return userInfo.getDownloadUrl1();
    }

    public String getDownloadUrlBackup() {
        if (userInfo == null) return "";
        return userInfo.getDownloadUrl2();
    }

    public long getAppSize() {
        return userInfo == null ? 0 : userInfo.getAppSize();
    }

    public long getPlayRemainTime() {
        return userInfo == null ? 0 : userInfo.getPlayRemainTime();
    }

    public String getToken() {
        return userInfo == null ? "" : userInfo.getToken();
    }

    public String getVersionMd5() {
        if (userInfo == null) return "";
        // Both version getters return an empty string when either the user or its version update
        // data is absent.
        return CompatHelper.Utils.isNotNull(userInfo.getVersionUpdate()) ? userInfo.getVersionUpdate().getMd5() : "";
    }

    public String getVersionUrl() {
        if (userInfo == null) return "";
        return CompatHelper.Utils.isNotNull(userInfo.getVersionUpdate()) ? userInfo.getVersionUpdate().getUrl() : "";
    }

    public String getWaitShowMsg() {
        return userInfo == null ? "" : userInfo.getWaitShowMsg();
    }

    /**
     * 检测是不是自动安装
     * @return true:自动安装；false:手动安装
     */
    public boolean isAutomaticInstall() {
        // Only a value of exactly 1 enables automatic install; no user means manual install.
        if (userInfo == null) return false;
        return userInfo.getAutomaticInstall() == 1;
    }

    /**
     * 检测是不是默认下载
     * @return true:默认模式；false:其他模式
     */
    public boolean isDownloadActionDefault() {
        // Only 0 counts as the default action; a missing user returns false, the same as a
        // non-default action.
        if (userInfo == null) return false;
        return userInfo.getDownloadAction() == 0;
    }

    /**
     * 检测 cidPosition 是否为 2
     * @return true:是或未设置；false:其他
     */
    public boolean isCidPositionValid() {
        // Unlike the install and download checks, the three checks below return true when the user
        // or the field is null.
        if (userInfo == null) return true;
        if (userInfo.getCidPosition() == null) return true;
        return userInfo.getCidPosition() == 2;
    }

    /**
     * 检测网络检测开关状态
     * @return true:开启或未设置；false:关闭
     */
    public boolean isNetworkStatusSwitchOn() {
        if (userInfo == null) return true;
        if (userInfo.getNetworkStatusSwitch() == null) return true;
        // Any set value other than 1, such as 0, means the switch is off.
        return userInfo.getNetworkStatusSwitch() == 1;
    }


    /**
     * 检测画质检测开关状态
     * @return true:开启或未设置；false:关闭
     */
    public boolean isPictureQualitySwitchOn() {
        if (userInfo == null) return true;
        if (userInfo.getPictureQualitySwitch() == null) return true;
        return userInfo.getPictureQualitySwitch() == 1;
    }

}
