package com.peltetra.framework.controller.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.peltetra.framework.InterfaceAnalytics;
import com.peltetra.framework.Wrapper;
import com.peltetra.framework.controller.InitListener;
import com.peltetra.framework.controller.info.AnalyticsInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The framework's facade: loads the plug-ins that the developer info names and hands them the game's calls.
 */
public class RSDKPlatform {

    private static final String LOG_TAG = "RSDKPlatform";
    /**
     * The channel this build is configured for: the Tellano account SDK.
     */
    private static final String CHANNEL = "tellano";
    private static RSDKPlatform mInstance = null;
    private final List<InterfaceAnalytics> mAnalyticsPlugins = new ArrayList<InterfaceAnalytics>();
    private InitListener mInitListener;

    public static RSDKPlatform getInstance() {
        if (mInstance == null) {
            mInstance = new RSDKPlatform();
        }
        return mInstance;
    }

    /**
     * Creates, with their (Context) constructors, the plug-ins that the developer info lists under "plugins".
     */
    public void init(Activity activity, String appKey, String appSecret, String privateKey, InitListener listener) {
        mInitListener = listener;
        Wrapper.init(activity);
        mAnalyticsPlugins.clear();
        for (String className : Wrapper.getDeveloperInfo().get("plugins").split(",")) {
            Object plugin;
            try {
                plugin = Class.forName(className.trim()).getConstructor(Context.class).newInstance(activity);
            } catch (ReflectiveOperationException e) {
                Log.e(LOG_TAG, "cannot load plug-in " + className, e);
                continue;
            }
            if (plugin instanceof InterfaceAnalytics) {
                mAnalyticsPlugins.add((InterfaceAnalytics) plugin);
            }
        }
    }

    public String getSubAppId() {
        return Wrapper.getChannelParm_r_sub_app_id(CHANNEL);
    }

    public void loginAnalytics(AnalyticsInfo info) {
        logEvent("completed_login", info);
    }

    public void registAnalytics(AnalyticsInfo info) {
        logEvent("completed_registration", info);
    }

    public void tutorialStepAnalytics(AnalyticsInfo info) {
        logEvent("tutorial_step", info);
    }

    public void payAnalytics(AnalyticsInfo info) {
        logEvent("completed_pay", info);
    }

    private void logEvent(String eventId, AnalyticsInfo info) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        put(params, "sub_app_id", getSubAppId());
        put(params, "channel", getSubAppId());
        put(params, "game_user_id", info.getGameUserID());
        put(params, "game_user_name", info.getGameUserName());
        put(params, "server_id", info.getZoneID());
        put(params, "timestamp", info.getRegistTimestamp());
        put(params, "step", info.getStep());
        put(params, "price", info.getPrice());
        for (InterfaceAnalytics plugin : mAnalyticsPlugins) {
            plugin.logEvent(eventId, params);
        }
    }

    /**
     * A Hashtable holds no null, so a value the game did not give is left out.
     */
    private static void put(Hashtable<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
