/*
 * RSDKPlatform.userInfo fills this from the login data's JSON after a login with code 2, and the
 * game receives it through onLoginSuccess. A key missing from that JSON leaves its field as "".
 * The fields stay null when the data does not parse.
 */
package com.peltetra.framework.controller.info;

/**
 * The logged-in user, as the login server accepted it.
 */
public class UserInfo {

    /**
     * Read from "pid".
     */
    private String userId;
    /**
     * Read from "pid_prefix".
     */
    private String prefix;
    /**
     * Read from "sign".
     */
    private String rsdkSign;
    /**
     * Read from "login_time".
     */
    private String rsdkLoginTime;
    /**
     * Read from "custom_data", which may be "" when the server sent none.
     */
    private String customData;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getRsdkSign() {
        return rsdkSign;
    }

    public void setRsdkSign(String rsdkSign) {
        this.rsdkSign = rsdkSign;
    }

    public String getRsdkLoginTime() {
        return rsdkLoginTime;
    }

    public void setRsdkLoginTime(String rsdkLoginTime) {
        this.rsdkLoginTime = rsdkLoginTime;
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }
}
