/*
 * Carries the data for one promotion or advertising slot: image and background URLs, placement,
 * screen orientation values, the promoted package name and a low-space prompt switch. Every field
 * is a public String with a plain getter and setter. Because it implements Serializable and all
 * its fields are Strings, the whole object goes through default Java serialization.
 */
package com.valtetor.cloud.game.mvp.model.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape. Adding or
 * removing a field changes that value, and data written under the earlier shape can no longer be
 * read back.
 */
public class PromotionMaterial implements Serializable {
    public String advertisingPlaceType;//广告位类型

    /**
     * The main and backup image URLs are separate fields; nothing in this class picks between
     * them.
     */
    public String contentMainUrl;//主图地址
    public String contentBackupUrl;//备用的图地址
    public String backgroundUrl;//广告的背景地址
    public String advertisingPlace;//广告位置
    public String screen;
    public String promotionName;
    public String promotionType;

    /**
     * The horizontal and vertical backgrounds sit beside backgroundUrl; which one is shown is left
     * to the code that reads this object.
     */
    public String horizontalScreenBackgroundUrl;//横屏背景图
    public String verticalScreenBackgroundUrl;//竖屏背景图
    public String webPromotionScreen;//推广页屏幕方向
    public String promotionPkgName;//推广包名
    /**
     * Held as a String, not a boolean; the accepted values are not defined in this class.
     */
    public String notEnoughSpaceSwitch;//空间不足提示开关
    public String firstLevelMenuName;

    /**
     * Accessors only read or assign. With public fields, direct access has the same effect and
     * skips no logic.
     */
    public String getAdvertisingPlaceType() {
        return advertisingPlaceType;
    }

    public void setAdvertisingPlaceType(String advertisingPlaceType) {
        this.advertisingPlaceType = advertisingPlaceType;
    }

    public String getContentMainUrl() {
        return contentMainUrl;
    }

    public void setContentMainUrl(String contentMainUrl) {
        this.contentMainUrl = contentMainUrl;
    }

    public String getContentBackupUrl() {
        return contentBackupUrl;
    }

    public void setContentBackupUrl(String contentBackupUrl) {
        this.contentBackupUrl = contentBackupUrl;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public String getAdvertisingPlace() {
        return advertisingPlace;
    }

    public void setAdvertisingPlace(String advertisingPlace) {
        this.advertisingPlace = advertisingPlace;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }

    public String getPromotionType() {
        return promotionType;
    }

    public void setPromotionType(String promotionType) {
        this.promotionType = promotionType;
    }

    public String getHorizontalScreenBackgroundUrl() {
        return horizontalScreenBackgroundUrl;
    }

    public void setHorizontalScreenBackgroundUrl(String horizontalScreenBackgroundUrl) {
        this.horizontalScreenBackgroundUrl = horizontalScreenBackgroundUrl;
    }

    public String getVerticalScreenBackgroundUrl() {
        return verticalScreenBackgroundUrl;
    }

    public void setVerticalScreenBackgroundUrl(String verticalScreenBackgroundUrl) {
        this.verticalScreenBackgroundUrl = verticalScreenBackgroundUrl;
    }

    public String getWebPromotionScreen() {
        return webPromotionScreen;
    }

    public void setWebPromotionScreen(String webPromotionScreen) {
        this.webPromotionScreen = webPromotionScreen;
    }

    /**
     * Stored exactly as given; no package-name format check happens here.
     */
    public String getPromotionPkgName() {
        return promotionPkgName;
    }

    public void setPromotionPkgName(String promotionPkgName) {
        this.promotionPkgName = promotionPkgName;
    }

    public String getNotEnoughSpaceSwitch() {
        return notEnoughSpaceSwitch;
    }

    public void setNotEnoughSpaceSwitch(String notEnoughSpaceSwitch) {
        this.notEnoughSpaceSwitch = notEnoughSpaceSwitch;
    }

    public String getFirstLevelMenuName() {
        return firstLevelMenuName;
    }

    public void setFirstLevelMenuName(String firstLevelMenuName) {
        this.firstLevelMenuName = firstLevelMenuName;
    }
}
