/*
 * Through RSDKPlatform, action code 0 reaches onInitSuccess and code 1 reaches onInitFail.
 */
package com.peltetra.framework.controller;

public interface InitListener {

    void onInitSuccess(String msg);

    void onInitFail(String msg);
}
