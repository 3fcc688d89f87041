/*
 * RSDKPlatform keeps one user plug-in, the last one loaded, and calls logout then login for an
 * account switch.
 */
package com.peltetra.framework;

/**
 * The user plug-in: the channel's account SDK. Its results reach RSDKPlatform through UserWrapper.onActionResult.
 */
public interface InterfaceUser {

    void login();

    void logout();

    /** The logged-in user's platform id, "" before a login. */
    String getUserID();

    void hideToolBar();
}
