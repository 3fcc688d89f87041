/*
 * Hands the sub-app id through from RSDKPlatform's shared instance and keeps no state of its own.
 */
package com.peltetra.framework.java;

import com.peltetra.framework.controller.impl.RSDKPlatform;

public class RSDK {

    public static String getSubAppId() {
        return RSDKPlatform.getInstance().getSubAppId();
    }
}
