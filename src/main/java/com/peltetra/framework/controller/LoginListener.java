/*
 * RSDKPlatform chooses a method from the action code and whether an account switch is under way.
 * Codes 2, 5 and 6 become success, fail or cancel of either a login or a switch. Codes without a
 * case go to onCustomFunctionCallbak. The anti-addiction methods are not called by RSDKPlatform.
 */
package com.peltetra.framework.controller;

import com.peltetra.framework.controller.info.UserInfo;

/**
 * The results of a login, and of an account switch, which logs out and in again.
 */
public interface LoginListener {

    void onLoginSuccess(UserInfo userInfo);

    void onLoginFail(String msg);

    void onLoginCancel(String msg);

    void onAccountSwitchSuccess(String msg);

    void onAccountSwitchFail(String msg);

    void onAccountSwitchCancel(String msg);

    void onAntiAddictionQueryNoCertification(String msg);

    void onAntiAddictionQueryNoAdult(String msg);

    void onAntiAddictionQueryAdult(String msg);

    /** A result that is no login: the action code and its message. */
    void onCustomFunctionCallbak(String key, String value);
}
