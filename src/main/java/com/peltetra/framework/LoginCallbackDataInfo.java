/*
 * UserWrapper.handlerLoginDataFromServer fills these fields from an accepted server answer.
 * toString produces the JSON that RSDKPlatform.userInfo reads back by the same keys.
 */
package com.peltetra.framework;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the login server answered for an accepted login.
 */
public class LoginCallbackDataInfo {

    public String pid;
    public String pid_prefix;
    public String user_type;
    public String sign;
    public String login_time;
    public String custom_data;

    /**
     * The fields as a JSON object, as the login result hands them on.
     */
    @Override
    public String toString() {
        try {
            // org.json leaves out a key whose value is null, so a null field is missing from the
            // JSON, and userInfo's optString then reads "".
            return new JSONObject().put("pid", pid).put("pid_prefix", pid_prefix).put("user_type", user_type)
                    .put("sign", sign).put("login_time", login_time).put("custom_data", custom_data).toString();
        } catch (JSONException e) {
            // The keys are constants and the values are strings, so no JSONException is expected.
            // It is rethrown unchecked to keep toString's signature.
            throw new IllegalStateException(e);
        }
    }
}
