/*
 * Reads the manifest meta-data into a fresh table of strings on each call. RSDKPlatform calls init
 * first, and the plug-ins then look up their servers, plug-in list and sub app id here.
 */
package com.peltetra.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Hashtable;

/**
 * The developer info: the application's meta-data in the manifest, read as strings.
 */
public class Wrapper {

    private static Context sContext;

    public static void init(Context context) {
        // The application context is kept, so the static field does not hold the activity passed
        // in. init must run before getDeveloperInfo, which uses sContext.
        sContext = context.getApplicationContext();
    }

    public static Hashtable<String, String> getDeveloperInfo() {
        // The table is built anew on each call, so a caller may change its copy without affecting
        // others.
        Hashtable<String, String> developerInfo = new Hashtable<String, String>();
        try {
            Bundle metaData = sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            for (String key : metaData.keySet()) {
                // String.valueOf turns non-string meta-data into text, so an integer 100 becomes
                // "100". It also avoids putting a null into the Hashtable.
                developerInfo.put(key, String.valueOf(metaData.get(key)));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // When the package is not found, the table comes back empty and every lookup gives
            // null.
            e.printStackTrace();
        }
        return developerInfo;
    }

    /**
     * The sub app id configured for the channel; one channel is configured, under "sub_app_id".
     */
    public static String getChannelParm_r_sub_app_id(String sdkServerName) {
        // Returns null when the manifest has no sub_app_id; RSDKPlatform.logEvent then leaves that
        // key out.
        return getDeveloperInfo().get("sub_app_id");
    }
}
