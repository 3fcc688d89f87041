/*
 * Forwards registration and payment events to the TeaAgent/EventUtils tracking library when
 * developer info enables it. The constructor stores the context statically, then
 * configDeveloperInfo reads every setting. Only when tttracker_isopen is true does it initialise
 * TeaAgent with the app name, the sub-app id as channel and the numeric app id. The pause/resume
 * activity callback is registered under the same flag. While the flag is off logEvent does
 * nothing; payments are reported only with the pay switch on, and carry the rounded real price
 * only when the price switch is also on.
 */
package com.peltetra.framework;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.peltetra.framework.controller.impl.RSDKPlatform;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;

import java.util.Hashtable;

public class AnalyticsTttracker implements InterfaceAnalytics {


    public static final String LOG_TAG = "Tttracker";
    /**
     * Static and shared by all instances: each constructor call replaces it, and the pause/resume
     * callbacks read it at call time.
     */
    private static Context mContext;
    private static final String PLUGINID = "700019";
    private static final String VERSION = "2.0.1";
    /**
     * Overwritten by every event while tracking is on; a map without game_user_id leaves it null.
     */
    private String Role_Id;
    /**
     * Holds the last rounded price sent while price reporting is on.
     */
    private int Price;

    /**
     * 以下参数用于第三方插件集成
     */
    private  String app_name = "";//app_name为游戏申请接入头条SDK时提交的 App 名称
    private  String channel_id = "";//channel_id 则是与渠道相关的名称，如每个渠道定义一个。
    /**
     * Parsed from tttracker_app_id and passed to setAid.
     */
    private  int app_id;

    private  boolean tttracker_isopen = false;//控制开关，默认关闭状态
    private  boolean payAnalyticsSwitch = false;//支付回调开关，默认关闭状态
    private  boolean payPriceAnalyticsSwitch = false;//支付金额回调开关，默认关闭状态

    public AnalyticsTttracker(Context mContext){
        AnalyticsTttracker.mContext = mContext;
        // Settings must be read before the flag check below, since tttracker_isopen stays false
        // until configDeveloperInfo sets it.
        configDeveloperInfo(Wrapper.getDeveloperInfo());
        if(tttracker_isopen){
            setActivityCallback();
        }
    }


    private void configDeveloperInfo(Hashtable<String, String> developerInfo) {
        // Boolean.parseBoolean is true only for "true" in any letter case, so a missing key leaves
        // each switch false.
        tttracker_isopen = Boolean.parseBoolean(developerInfo.get("tttracker_isopen"));
        // The app id must be a decimal integer string, or parseInt throws; this line runs whatever
        // tttracker_isopen holds.
        app_id = Integer.parseInt(developerInfo.get("tttracker_app_id"));
        app_name = developerInfo.get("tttracker_app_name");
        // The channel comes from RSDKPlatform's sub-app id, not from a developer-info entry.
        channel_id = RSDKPlatform.getInstance().getSubAppId();
        payAnalyticsSwitch = Boolean.parseBoolean(developerInfo.get("tttracker_payAnalyticsSwitch"));
        payPriceAnalyticsSwitch = Boolean.parseBoolean(developerInfo.get("tttracker_payPriceAnalyticsSwitch"));
        Log.d(LOG_TAG,"channel_id:"+channel_id);
        Log.d(LOG_TAG,"tttracker_isopen:"+tttracker_isopen);
        Log.d(LOG_TAG,"payAnalyticsSwitch:"+ payAnalyticsSwitch);
        Log.d(LOG_TAG,"payPriceAnalyticsSwitch:"+ payPriceAnalyticsSwitch);
        if (tttracker_isopen) {
            // With tracking off, TeaAgent is never initialised and no later TeaAgent or EventUtils
            // call in this class is reached.
            TeaAgent.init(TeaConfigBuilder.create(mContext)
                    .setAppName(app_name)
                    .setChannel(channel_id)
                    .setAid(app_id)
                    .createTeaConfig());
            Log.d("Tttrack","init success");
        }
    }

    @Override
    public String getPluginId() {
        // Plugin and SDK version both return the same VERSION string.
        return PLUGINID;
    }

    @Override
    public String getPluginVersion() {
        return VERSION;
    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    @Override
    public void logError(String errorId, String message) {

    }

    @Override
    public void logEvent(String eventId) {
    }

    @Override
    public void logEvent(String eventId, Hashtable<String, String> events) {

        Log.d(LOG_TAG,"logEvent(String, Hashtable) invoked!");
        Log.d(LOG_TAG,"eventId = " + eventId);
        Log.d(LOG_TAG,"events = " + events);
        // While tracking is off nothing is read or sent; once it is on, events must be non-null.
        if(tttracker_isopen) {
            Role_Id = events.get("game_user_id");
            if (eventId.equals("completed_registration")) {
                // Registration is reported with the fixed method string "mobile" and success true.
                EventUtils.setRegister("mobile", true);
            } else if (eventId.equals("completed_pay")) {
                if (payAnalyticsSwitch) {
                    if (payPriceAnalyticsSwitch) {
                        // A decimal price is rounded ("6.00" gives 6); a missing one is sent as 1,
                        // as with price reporting off.
                        String price = events.get("price");
                        // Math.round rounds halves up, so "6.5" gives 7.
                        Price = price == null ? 1 : (int) Math.round(Double.parseDouble(price));
                        Log.d("tttracker", "pay analytic invoke!!");
                        EventUtils.setPurchase(Role_Id, "", "", 1, "", "", true , Price);
                    } else {
                        Log.d("tttracker", "pay analytic invoke!");
                        // With price reporting off the amount is always 1, and Price keeps its
                        // earlier value.
                        EventUtils.setPurchase(Role_Id, "", "", 1, "", "", true , 1);
                    }
                }
            }
        }
    }

    @Override
    public void logTimedEventBegin(String eventId) {

    }

    @Override
    public void logTimedEventEnd(String eventId) {

    }

    protected void setActivityCallback() {
        // Only pause and resume are forwarded, each using the static context.
        PluginWrapper.setActivityCallback(new IActivityCallback() {

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
            }

            @Override
            public void onBackPressed() {
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
            }

            @Override
            public void onDestroy() {
            }

            @Override
            public void onNewIntent(Intent intent) {
            }

            @Override
            public void onPause() {
                TeaAgent.onPause(mContext);
            }

            @Override
            public void onRestart() {
            }

            @Override
            public void onResume() {
                TeaAgent.onResume(mContext);
            }

            @Override
            public void onSaveInstanceState(Bundle outState) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
            }
        });
    }


    @Override
    public void setCaptureUncaughtException(boolean enabled) {

    }

    @Override
    public void setDebugMode(boolean debug) {

    }

    @Override
    public void setSessionContinueMillis(int millis) {

    }

    @Override
    public void startSession() {

    }

    @Override
    public void stopSession() {

    }
}
