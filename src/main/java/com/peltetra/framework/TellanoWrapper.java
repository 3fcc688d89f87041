/*
 * Wraps a third-party platform's login for a plugin framework through one lazily created instance.
 * initSDK stores the context and adapter, hooks activity lifecycle forwarding and starts platform
 * init on the main thread. userLogin then records the platform's token, user id and mapped user
 * type in the r_ fields. Guests may first pass through an upgrade prompt, and getAccessToken
 * exchanges those fields with the server through UserWrapper. The parsed response fills the
 * prefix, type and id that the getters return. Listeners get numeric codes: 0 init success, 1 init
 * failure, 2 login success, 5 failure, 6 user cancel.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tellano.engine.TellanoPlatform;
import com.tellano.entity.User;
import com.tellano.event.handler.UserLoginHandler;
import com.tellano.event.handler.UserRegisterHandler;
import com.tellano.event.handler.UserUpgradeHandler;
import com.tellano.utils.ResourcesUtil;
import com.peltetra.Util.SdkHttpListener;

import java.util.Hashtable;

/**
 * All login state lives in instance fields of the single object, so each login or upgrade
 * overwrites the r_ values that the next token request sends.
 */
public class TellanoWrapper {

    private final static String LOG_TAG = "TellanoWrapper";
    /**
     * Created on the first getInstance call and reused afterwards, so every caller shares one set
     * of flags and login fields.
     */
    private static TellanoWrapper mInstance = null;
    private final String SDK_VERSION = "1.0.0";
    /**
     * Plain string concatenation of the two constants, giving "2.0.01.0.0".
     */
    private final String PLUGIN_VERSION = "2.0.0" + SDK_VERSION;
    private final String PLUGIN_ID = "100012";
    private final String SDK_SERVER_NAME = "tellano";
    private Context mContext = null;
    private boolean isLogined = false;
    private boolean isInited = false;
    private String userIDPrefix = "";
    private String userType = "";
    private boolean mDebug = false;
    private InterfaceUser mUserAdapter = null;
    private InterfaceIAP mIAPAdapter = null;
    /**
     * The r_ fields are passed in this order to UserWrapper.getAccessTokenInfo; only r_token,
     * r_pid and r_userType are set by login or upgrade, r_ext1 by a successful response, and the
     * rest stay empty strings.
     */
    private String r_sdkserver_name = SDK_SERVER_NAME;
    private String r_token = "";
    private String r_refresh_token = "";
    private String r_pid = "";
    private String r_nickname = "";
    //用户类型：0：游客，1：rayjoy帐号，2：facebook帐号，3：其他
    private String r_userType = "1";
    private String r_customData = "";
    private String r_login_time = "";
    private String r_sign = "";
    private String r_platform_sdk_data = "";
    private String r_ext1 = "";
    private String r_ext2 = "";
    private String r_ext3 = "";
    /**
     * Server-side user id, filled only by a successful token response and returned by getUserID.
     */
    private String sUid = "";
    /**
     * Static and read once from the config in initSDK; any value other than "true" in any letter
     * case gives false.
     */
    public static boolean isTPShowToolbar = false;

    private TellanoWrapper() {
        LogD("TellanoWrapper constructor");
    }

    /**
     * 获取TellanoWrapper类的唯一实例对象
     */
    public static TellanoWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new TellanoWrapper();
        }
        return mInstance;
    }

    /**
     * Maps the platform's type string to the code stored in r_userType, e.g. "facebook" gives "2";
     * null or any unknown string falls through to "3", because equals is called on the literal.
     */
    private String getUserType(String userType) {
        if ("rayjoy_guest".equals(userType)) {
            return "0";
        } else if ("rayjoy".equals(userType)) {
            return "1";
        } else if ("facebook".equals(userType)) {
            return "2";
        } else {
            return "3";
        }
    }

    /**
     * The dialog cannot be cancelled, so the login only goes on through one of its two buttons.
     * Both buttons end in getAccessToken, "now" once the upgrade is done or cancelled.
     */
    private void showUpgradeDialog(final ILoginCallback listener) {
        final AlertDialog upgradeDialog = new AlertDialog.Builder(
                mContext).create();
        upgradeDialog.setInverseBackgroundForced(true);
        upgradeDialog.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The layout and both view ids are looked up by resource name at runtime through
        // ResourcesUtil.
        View view = inflater.inflate(ResourcesUtil.getLayoutId(mContext, "tellano_prompt_to_upgrade"), null);
        upgradeDialog.setView(view, 0, 0, 0, 0);

        // 稍后升级
        TextView laterView = view.findViewById(ResourcesUtil.getId(mContext, "tv_upgrade_later"));
        laterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                upgradeDialog.dismiss();
                getAccessToken(listener);
            }
        });

        // 立即升级
        TextView upgradeNowView = view.findViewById(ResourcesUtil.getId(mContext, "tv_upgrade_now"));
        upgradeNowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                upgradeDialog.dismiss();
                // Casts the stored context to Activity, so initSDK must have been given an
                // Activity.
                TellanoPlatform.getInstance().getUserManager().requestUpgrade((Activity) mContext,
                        new UserUpgradeHandler() {
                            // A cancelled upgrade logs in as the guest, as "later" does.
                            public void onUserCancel() {
                                Log.d(LOG_TAG, "----onUserCancel");
                                getAccessToken(listener);
                            }

                            // Replaces the guest token, id and type so that the token request is
                            // made for the upgraded account.
                            public void onUpgradeSuccess(User user) {
                                r_token = user.getToken();
                                r_pid = user.getUserId();
                                r_userType = getUserType(user.getUserType());
                                getAccessToken(listener);
                            }

                            // Failure ends the login with code 5 and sends no token request.
                            public void onUpgradeFailed() {
                                Log.d(LOG_TAG, "---onUpgradeFailed");
                                listener.onFailed(5, "");
                            }
                        });
            }
        });
        upgradeDialog.show();
    }

    /**
     * Counts guest logins per user id in the "USER" preferences: key r_pid holds the count
     * (default 1), and key r_pid + "1" holds a stage i stored as a string (default "1"). The
     * upgrade prompt appears when the count equals (10i + 5(i - 1))i, so 10 for i = 1, 50 for i =
     * 2 and 120 for i = 3.
     */
    private void userIsTourists(final ILoginCallback listener) {
        if (mContext != null) {
            SharedPreferences preferences = mContext.getSharedPreferences("USER", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            int num = preferences.getInt(r_pid, 1);
            int i = Integer.parseInt(preferences.getString(r_pid + "1", "1"));
            Log.d(LOG_TAG, "num:" + num + "\n" + "i:" + i);
            // 游客登录次数达到阈值时提示升级帐号
            if (num == (10 * i + 5 * (i - 1)) * i) {
                // The stage is advanced before the dialog appears, so the next prompt waits for
                // the next threshold whatever button is chosen.
                editor.putString(r_pid + "1", (i + 1) + "");
                editor.commit();
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUpgradeDialog(listener);
                    }
                });
            } else {
                getAccessToken(listener);
            }
            // Runs on both branches, right after the branch is chosen and before the posted dialog
            // appears.
            editor.putInt(r_pid, num + 1);
            editor.commit();
        } else {
            // Without a context no count is kept and the guest logs in directly.
            getAccessToken(listener);
        }
    }

    /**
     * 写日志方法
     *
     * @param msg 需要输出的日志信息
     */
    protected void LogD(String msg) {
        // Any exception thrown while logging is passed to LogE with the same message.
        try {
            Log.d(LOG_TAG, msg);
        } catch (Exception e) {
            LogE(msg, e);
        }
    }

    /**
     * 写日志方法
     *
     * @param msg 需要输出的日志信息
     */
    protected void LogE(String msg, Exception e) {
        if (e == null) {
            Log.e(LOG_TAG, msg);
        } else {
            Log.e(LOG_TAG, msg, e);
        }
    }

    /**
     * Builds the request table from the current r_ fields, sends it through UserWrapper and
     * reports the result to the listener from the HTTP callback.
     */
    public void getAccessToken(final ILoginCallback listener) {
        Hashtable<String, String> getAccessTokenInfo = UserWrapper.getAccessTokenInfo(
                r_sdkserver_name, r_token, r_refresh_token,
                r_pid, r_nickname, r_userType,
                r_customData, r_login_time, r_sign, r_platform_sdk_data,
                r_ext1, r_ext2, r_ext3);
        LogD("getAccessTokenParams:" + getAccessTokenInfo.toString());
        UserWrapper.getAccessToken(mContext, getAccessTokenInfo, new SdkHttpListener() {
            @Override
            public void onError() {
                // A transport error clears the login flag and reports code 5.
                isLogined = false;
                listener.onFailed(5, "getAccessToken onError");
            }

            @Override
            public void onResponse(String data) {
                LogD("getAccessToken response:" + data);
                // A null result means the response could not be parsed into login data and is
                // handled as a failure.
                LoginCallbackDataInfo loginData = UserWrapper.handlerLoginDataFromServer(data);
                if (loginData != null) {
                    isLogined = true;
                    userIDPrefix = loginData.pid_prefix;
                    userType = loginData.user_type;
                    sUid = loginData.pid;
                    // The request already sent used the old r_ext1, so the new value only goes
                    // into later token requests.
                    r_ext1 = Wrapper.getChannelParm_r_sub_app_id(r_sdkserver_name);
                    // Code 2 carries the login data's string form back to the caller.
                    listener.onSuccessed(2, loginData.toString());
                } else {
                    isLogined = false;
                    listener.onFailed(5, "getAccessToken error");
                }
            }
        });
    }

    /**
     * 获取用户类型
     */
    public String getLoginUserType() {
        // Empty until the first successful token response.
        LogD("getLoginUserType() invoked! return: " + userType);
        return userType;
    }

    /**
     * 获取插件ID
     */
    public String getPluginId() {
        return PLUGIN_ID;
    }

    /**
     * 获取当前插件版本
     */
    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    /**
     * 获取SDK服务器名称
     */
    public String getSDKServerName() {
        return SDK_SERVER_NAME;
    }

    /**
     * 获取渠道SDK版本
     */
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public String getUserID() {
        return sUid;
    }

    public String getUserIDPrefix() {
        LogD("getUserIDPrefix() invoked! return: " + userIDPrefix);
        return userIDPrefix;
    }

    /**
     * Joins prefix and id with nothing between them; both are empty before a successful login.
     */
    public String getUserIDWithPrefix() {
        LogD("getUserIDWithPrefix() invoked! return: " + getUserIDPrefix() + getUserID());
        return getUserIDPrefix() + getUserID();
    }

    /**
     * 用户程序初始化<br>
     * obj为InterfaceUser时设置mUserAdapter，否则为InterfaceIAP时设置mIAPAdapter。
     *
     * @param context   当前Activity
     * @param sdkConfig SDK配置信息
     * @param obj       用户或支付插件对象
     * @param listener  初始化结果回调
     */
    public boolean initSDK(final Context context, final Hashtable<String, String> sdkConfig, Object obj,
                           final ILoginCallback listener) {
        // The adapter and context are stored on every call, even when init has already run, so a
        // later call can swap the activity used by login.
        if (obj instanceof InterfaceUser) {
            this.mUserAdapter = (InterfaceUser) obj;
        } else if (obj instanceof InterfaceIAP) {
            this.mIAPAdapter = (InterfaceIAP) obj;
        }
        this.mContext = context;
        // A repeat call returns true at once and does not init the platform again.
        if (isInited) {
            return isInited;
        }
        // Set before the asynchronous init finishes, so a concurrent second call returns early; a
        // failed init clears it again below.
        isInited = true;

        isTPShowToolbar = Boolean.parseBoolean(sdkConfig.get("tellano_isTPShowToolbar"));
        setActivityCallback();
        // Platform init is posted to the main thread, and its result reaches the listener later
        // through the callback.
        PluginWrapper.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                TellanoPlatform.init(TellanoWrapper.this.mContext, new TellanoPlatform.PlatformInitCompleteCallback() {
                    @Override
                    public void onPlatformInitComplete(int statusCode) {
                        switch (statusCode) {
                            case 0:
                                // Only after a successful init is the registration listener
                                // attached; its results are passed to the user adapter as action
                                // codes 19 for failure and 18 for success.
                                listener.onSuccessed(0, "");
                                TellanoPlatform.getInstance().getUserManager().registerListener((Activity) TellanoWrapper.this.mContext,
                                        new UserRegisterHandler() {
                                            @Override
                                            protected void onRegisterFailed() {
                                                Log.d(LOG_TAG, "onRegisterFailed() invoked!");
                                                UserWrapper.onActionResult(mUserAdapter, 19, "");
                                            }

                                            @Override
                                            protected void onRegisterSuccess(User user) {
                                                Log.d(LOG_TAG, "onRegisterSuccess() invoked!");
                                                UserWrapper.onActionResult(mUserAdapter, 18, "");
                                            }
                                        });
                                break;
                            default:
                                listener.onFailed(1, "");
                                // Clearing the flag lets the next initSDK call try the init again.
                                isInited = false;
                                break;
                        }
                    }
                });
            }
        });
        // Returns true once init has been started; the platform's real result comes only through
        // the listener.
        return isInited;
    }

    public boolean isInited() {
        return isInited;
    }

    /**
     * 检查当前是否已经登录
     */
    public boolean isLogined() {
        return isLogined;
    }

    public boolean isTourist() {
        // Asks the platform directly, independent of the r_userType recorded at login.
        return TellanoPlatform.getInstance().getUserManager().isTourist();
    }

    /**
     * Returns false when there is no active network or when the lookup throws any exception.
     */
    public boolean networkReachable(Context context) {
        boolean bRet = false;
        try {
            NetworkInfo activeNetInfo = ((ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (null != activeNetInfo) {
                bRet = activeNetInfo.isAvailable();
            }
        } catch (Exception e) {
            Log.e("getActiveNetworkInfo", e.getMessage());
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * Registers lifecycle forwarding with PluginWrapper: result, start, pause, resume, stop and
     * destroy reach the platform, and the other events are only logged.
     */
    protected void setActivityCallback() {
        PluginWrapper.setActivityCallback(new IActivityCallback() {
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                LogD("onActivityResult()");
                try {
                    // RuntimeExceptions from the platform are caught and printed so they do not
                    // escape into the host activity's callback.
                    TellanoPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }

            public void onBackPressed() {
                LogD("onBackPressed()");
            }

            public void onConfigurationChanged(Configuration newConfig) {
                LogD("onConfigurationChanged()");
            }

            public void onCreate(Bundle savedInstanceState) {
            }

            // This releases the platform, so the next initSDK inits it again.
            public void onDestroy() {
                LogD("onDestroy()");
                TellanoPlatform.release();
                isInited = false;
            }

            public void onNewIntent(Intent intent) {
                LogD("onNewIntent()");
            }

            public void onPause() {
                LogD("onPause()");
                // Pause, resume and start are posted to the main thread, while result and stop
                // call the platform on whatever thread delivers them.
                PluginWrapper.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TellanoPlatform.getInstance().onActivityPause();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            public void onRestart() {
                LogD("onRestart()");
            }

            public void onResume() {
                LogD("onResume()");
                PluginWrapper.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TellanoPlatform.getInstance().onActivityResume();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            public void onSaveInstanceState(Bundle outState) {
                LogD("onSaveInstanceState");
            }

            public void onStart() {
                PluginWrapper.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TellanoPlatform.getInstance().onActivityStart();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            public void onStop() {
                LogD("onStop()");
                try {
                    TellanoPlatform.getInstance().onActivityStop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }

            public void onWindowFocusChanged(boolean hasFocus) {
                LogD("onWindowFocusChanged()");
            }
        });
    }

    /**
     * Lets outside code override the init flag that initSDK checks before initializing again.
     */
    public void setInited(boolean inited) {
        isInited = inited;
    }

    public void setLogined(boolean logined) {
        isLogined = logined;
    }

    /**
     * 登录接口
     * <p/>
     * 登录成功后通过服务器获取令牌, 并调用success或failed返回结果.
     */
    public void userLogin(final ILoginCallback listener) {
        // Needs the Activity given to initSDK, since the context is cast for the platform's login
        // screen.
        TellanoPlatform.getInstance().getUserManager().requestLogin((Activity) mContext, new UserLoginHandler() {
            public void onUserCancel() {
                LogD("onUserCancel() invoked!");
                // A cancelled login reports code 6, different from the failure code 5.
                listener.onFailed(6, "");
            }

            public void onLoginSuccess(User user) {
                LogD("onLoginSuccess() invoked!");
                r_token = user.getToken();
                r_pid = user.getUserId();
                r_userType = getUserType(user.getUserType());

                // Only guest accounts (code "0") go through the login counter and possible upgrade
                // prompt; all other types request a token directly.
                if (r_userType.equals("0")) {
                    userIsTourists(listener);
                } else {
                    getAccessToken(listener);
                }
            }

            public void onLoginFailed() {
                LogD("onLoginFailed() invoked!");
                listener.onFailed(5, "");
            }
        });
    }
}
