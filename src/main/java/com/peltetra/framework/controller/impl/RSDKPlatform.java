/*
 * A process-wide singleton that holds the loaded plug-ins and the game's listeners. init must come
 * first: it gives Wrapper its context and builds the plug-ins listed in the developer info. User
 * plug-in results return through UserWrapper.onActionResult into onUserActionResult. That method
 * uses mSwitchingAccount to route each code to the init or login listener. The analytics methods
 * build one Hashtable per event and hand it to every analytics plug-in.
 */
package com.peltetra.framework.controller.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.peltetra.framework.InterfaceAnalytics;
import com.peltetra.framework.InterfaceIAP;
import com.peltetra.framework.InterfaceUser;
import com.peltetra.framework.Wrapper;
import com.peltetra.framework.controller.ExitListener;
import com.peltetra.framework.controller.InitListener;
import com.peltetra.framework.controller.LoginListener;
import com.peltetra.framework.controller.PayListener;
import com.peltetra.framework.controller.info.AnalyticsInfo;
import com.peltetra.framework.controller.info.ProductInfo;
import com.peltetra.framework.controller.info.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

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
    /**
     * Created on the first getInstance call, after which every call returns that same object.
     */
    private static RSDKPlatform mInstance = null;
    /**
     * init clears only this list. mUserPlugin and mIAPPlugin keep their earlier values unless the
     * new plug-in list sets them.
     */
    private final List<InterfaceAnalytics> mAnalyticsPlugins = new ArrayList<InterfaceAnalytics>();
    private InterfaceUser mUserPlugin;
    private InterfaceIAP mIAPPlugin;
    private InitListener mInitListener;
    private LoginListener mLoginListener;
    /**
     * True from accountSwitch until the next login result with code 2, 5 or 6.
     */
    private boolean mSwitchingAccount;

    public static RSDKPlatform getInstance() {
        if (mInstance == null) {
            mInstance = new RSDKPlatform();
        }
        return mInstance;
    }

    /**
     * Creates, with their (Context) constructors, the plug-ins that the developer info lists under "plugins". The
     * user plug-in's init result reaches the listener.
     */
    public void init(Activity activity, String appKey, String appSecret, String privateKey, InitListener listener) {
        // The listener is stored before the plug-ins are built, so an init result reported while a
        // plug-in is constructed already finds it.
        mInitListener = listener;
        // Wrapper needs the context before getDeveloperInfo is read on the next line.
        Wrapper.init(activity);
        mAnalyticsPlugins.clear();
        // "plugins" is a comma-separated list of class names, each trimmed. For example, "a.B,
        // c.D" loads "a.B" and then "c.D".
        for (String className : Wrapper.getDeveloperInfo().get("plugins").split(",")) {
            Object plugin;
            try {
                // Each class needs a public constructor that takes a Context, and the activity is
                // passed as that Context.
                plugin = Class.forName(className.trim()).getConstructor(Context.class).newInstance(activity);
            } catch (ReflectiveOperationException e) {
                Log.e(LOG_TAG, "cannot load plug-in " + className, e);
                // A class that cannot be found, or whose constructor throws, is logged and
                // skipped. The rest still load.
                continue;
            }
            // The first matching type wins, so a plug-in that is both analytics and user is kept
            // only as analytics. A later user or IAP class replaces an earlier one. Objects of
            // none of the three types are dropped.
            if (plugin instanceof InterfaceAnalytics) {
                mAnalyticsPlugins.add((InterfaceAnalytics) plugin);
            } else if (plugin instanceof InterfaceUser) {
                mUserPlugin = (InterfaceUser) plugin;
            } else if (plugin instanceof InterfaceIAP) {
                mIAPPlugin = (InterfaceIAP) plugin;
            }
        }
    }

    /**
     * Starts the user plug-in's login; its result reaches the listener. The param is for channels that take one;
     * this one takes none.
     */
    public void login(String param, LoginListener listener) {
        mLoginListener = listener;
        // A plain login clears the flag, so its result is reported as a login and not as a switch.
        mSwitchingAccount = false;
        mUserPlugin.login();
    }

    /**
     * Logs the user out and in again; the result reaches the login's listener as an account switch.
     */
    public void accountSwitch() {
        // The flag is set before logout and login, so the login's result is read as a switch.
        mSwitchingAccount = true;
        mUserPlugin.logout();
        mUserPlugin.login();
    }

    /**
     * Hands the order to the payment plug-in; its result reaches the listener.
     */
    public void pay(ProductInfo productInfo, PayListener listener) {
        mIAPPlugin.payForProduct(productInfo, listener);
    }

    /**
     * The configured channel has no exit page of its own, so the game asks the player with its own dialog.
     */
    public void exit(ExitListener listener) {
        listener.onGameExit();
    }

    public void hideToolBar() {
        mUserPlugin.hideToolBar();
    }

    /**
     * An action code from the user plug-in (see UserWrapper), handed to the listener it concerns.
     */
    public void onUserActionResult(int code, String msg) {
        // For example, after accountSwitch, code 2 gives switching true. The flag is cleared and
        // onAccountSwitchSuccess receives msg. An unrelated code such as 18 leaves the flag set.
        boolean switching = mSwitchingAccount && (code == 2 || code == 5 || code == 6);
        if (switching) {
            mSwitchingAccount = false;
        }
        switch (code) {
            case 0:
                mInitListener.onInitSuccess(msg);
                break;
            case 1:
                mInitListener.onInitFail(msg);
                break;
            case 2:
                if (switching) {
                    mLoginListener.onAccountSwitchSuccess(msg);
                } else {
                    // On a login, msg is LoginCallbackDataInfo's JSON and is parsed into a
                    // UserInfo. A switch passes msg unparsed.
                    mLoginListener.onLoginSuccess(userInfo(msg));
                }
                break;
            case 5:
                if (switching) {
                    mLoginListener.onAccountSwitchFail(msg);
                } else {
                    mLoginListener.onLoginFail(msg);
                }
                break;
            case 6:
                if (switching) {
                    mLoginListener.onAccountSwitchCancel(msg);
                } else {
                    mLoginListener.onLoginCancel(msg);
                }
                break;
            default:
                // For example, code 18 (registered) arrives as ("18", msg).
                mLoginListener.onCustomFunctionCallbak(String.valueOf(code), msg);
                break;
        }
    }

    /**
     * The user from the login data that the user plug-in hands on (LoginCallbackDataInfo as JSON).
     */
    private static UserInfo userInfo(String loginData) {
        // Always returns a UserInfo. If msg does not parse, its fields stay null. Missing keys
        // read as "" through optString.
        UserInfo userInfo = new UserInfo();
        try {
            JSONObject data = new JSONObject(loginData);
            userInfo.setUserId(data.optString("pid"));
            userInfo.setPrefix(data.optString("pid_prefix"));
            userInfo.setRsdkSign(data.optString("sign"));
            userInfo.setRsdkLoginTime(data.optString("login_time"));
            userInfo.setCustomData(data.optString("custom_data"));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "bad login data " + loginData, e);
        }
        return userInfo;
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
        // Read once per event, since each call rebuilds the developer info table.
        String subAppId = getSubAppId();
        put(params, "sub_app_id", subAppId);
        put(params, "channel", subAppId);
        put(params, "game_user_id", info.getGameUserID());
        put(params, "game_user_name", info.getGameUserName());
        put(params, "server_id", info.getZoneID());
        // Null when no user plug-in was loaded, so that key is left out.
        put(params, "platform_user_id", mUserPlugin == null ? null : mUserPlugin.getUserID());
        put(params, "timestamp", info.getRegistTimestamp());
        put(params, "step", info.getStep());
        put(params, "price", info.getPrice());
        // Every plug-in gets the same table; a plug-in that changes it changes what later plug-ins
        // see.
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
