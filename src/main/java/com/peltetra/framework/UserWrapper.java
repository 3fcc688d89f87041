/*
 * Three steps of the login flow are here. getAccessTokenInfo builds the form and getAccessToken
 * posts it through SdkHttp. handlerLoginDataFromServer turns the answer into LoginCallbackDataInfo
 * or null. onActionResult forwards each plug-in action code to RSDKPlatform on the caller's
 * thread.
 */
package com.peltetra.framework;

import android.content.Context;

import com.peltetra.Util.SdkHttp;
import com.peltetra.Util.SdkHttpListener;
import com.peltetra.framework.controller.impl.RSDKPlatform;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Hashtable;

/**
 * The user plug-ins' side of the framework: the access token exchange with the login server, and the action codes
 * that reach RSDKPlatform. Codes: 0 init ok, 1 init failed, 2 login ok, 5 login failed, 6 login cancelled,
 * 18 registered, 19 registration failed.
 */
public class UserWrapper {

    public static Hashtable<String, String> getAccessTokenInfo(String sdkServerName, String token, String refreshToken,
            String pid, String nickname, String userType, String customData, String loginTime, String sign,
            String platformSdkData, String ext1, String ext2, String ext3) {
        // Hashtable throws NullPointerException on a null value, so every argument here must be
        // non-null.
        Hashtable<String, String> info = new Hashtable<String, String>();
        info.put("sdkserver_name", sdkServerName);
        info.put("token", token);
        info.put("refresh_token", refreshToken);
        info.put("pid", pid);
        info.put("nickname", nickname);
        info.put("user_type", userType);
        info.put("custom_data", customData);
        info.put("login_time", loginTime);
        info.put("sign", sign);
        info.put("platform_sdk_data", platformSdkData);
        info.put("ext1", ext1);
        info.put("ext2", ext2);
        info.put("ext3", ext3);
        return info;
    }

    /**
     * Posts the token info to the login server that the developer info names under "login_server".
     */
    public static void getAccessToken(Context context, Hashtable<String, String> accessTokenInfo,
                                      SdkHttpListener listener) {
        // The post runs on its own thread, and the listener is called on the main thread.
        SdkHttp.post(Wrapper.getDeveloperInfo().get("login_server"), accessTokenInfo, listener);
    }

    /**
     * @return the login data when the server's answer accepts the login ("status" "ok"), else null
     */
    public static LoginCallbackDataInfo handlerLoginDataFromServer(String data) {
        try {
            JSONObject answer = new JSONObject(data);
            // optString gives "" for a missing status, so an answer without one is refused just
            // like {"status":"fail"}.
            if (!"ok".equals(answer.optString("status"))) {
                return null;
            }
            LoginCallbackDataInfo info = new LoginCallbackDataInfo();
            // getString throws for a missing key, which the catch below turns into null. Only
            // custom_data is optional and becomes "" when absent.
            info.pid = answer.getString("pid");
            info.pid_prefix = answer.getString("pid_prefix");
            info.user_type = answer.getString("user_type");
            info.sign = answer.getString("sign");
            info.login_time = answer.getString("login_time");
            info.custom_data = answer.optString("custom_data");
            return info;
        } catch (JSONException e) {
            // Unparseable text and missing required fields both return null, with nothing to tell
            // them apart.
            return null;
        }
    }

    public static void onActionResult(InterfaceUser plugin, int code, String msg) {
        RSDKPlatform.getInstance().onUserActionResult(code, msg);
    }
}
