/*
 * The order the game hands to RSDKPlatform.pay. IAPTellano.payForProduct copies eight of these
 * fields into its form, under snake_case keys. The fields are plain strings with no checks, so a
 * price or count is posted exactly as the game set it.
 */
package com.peltetra.framework.controller.info;

/**
 * An order the game asks to pay.
 */
public class ProductInfo {

    /**
     * Posted as product_id.
     */
    private String productId;
    /**
     * Posted as product_name.
     */
    private String productName;
    /**
     * Not posted by IAPTellano, and neither are coinNum, roleUserName, roleLevel, roleVipLevel or
     * other.
     */
    private String productType;
    /**
     * Posted as product_count, as text.
     */
    private String productCount;
    /**
     * Posted as price, as text.
     */
    private String price;
    private String coinNum;
    /**
     * Posted as currency.
     */
    private String currency;
    /**
     * Posted as zone_id.
     */
    private String zoneId;
    /**
     * Posted as game_user_id, next to the platform pid that IAPTellano adds.
     */
    private String gameUserId;
    private String roleUserName;
    private String roleLevel;
    private String roleVipLevel;
    /**
     * Posted as private_data.
     */
    private String privateData;
    private String other;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getProductCount() {
        return productCount;
    }

    public void setProductCount(String productCount) {
        this.productCount = productCount;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCoinNum() {
        return coinNum;
    }

    public void setCoinNum(String coinNum) {
        this.coinNum = coinNum;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public String getRoleUserName() {
        return roleUserName;
    }

    public void setRoleUserName(String roleUserName) {
        this.roleUserName = roleUserName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleVipLevel() {
        return roleVipLevel;
    }

    public void setRoleVipLevel(String roleVipLevel) {
        this.roleVipLevel = roleVipLevel;
    }

    public String getPrivateData() {
        return privateData;
    }

    public void setPrivateData(String privateData) {
        this.privateData = privateData;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }
}
