/*
 * Posts to "/login" or "/guest" and builds a User from the answer's user_id, display_name, token
 * and user_type fields; a missing field becomes empty text. Both outcomes go straight to
 * TellanoController.
 */
package com.tellano.network;

import com.tellano.engine.controller.TellanoController;
import com.tellano.entity.User;

import org.json.JSONObject;

/**
 * Logs in an account, by user name and the MD5 of its password, or a guest, by the device's id. The result goes
 * to the controller.
 */
public class LoginRequest extends TellanoRequest {

    private final String mUsername;
    private final String mPassword;

    public LoginRequest(String username, String password) {
        super("/login");
        mUsername = username;
        mPassword = password;
        param("username", username);
        // The password is sent exactly as the caller gives it, with no hashing done here.
        param("password", password);
    }

    public LoginRequest(String udid) {
        super("/guest");
        // Empty strings, so a guest login saves an empty username and password in the cache.
        mUsername = "";
        mPassword = "";
        param("udid", udid);
    }

    @Override
    protected void onSuccess(JSONObject answer) {
        User user = new User(answer.optString("user_id"), answer.optString("display_name"),
                answer.optString("token"), answer.optString("user_type"));
        TellanoController.getInstance().onLoginSuccess(user, mUsername, mPassword);
    }

    @Override
    protected void onFailed(int errorCode, String msg) {
        TellanoController.getInstance().onLoginFailed(msg);
    }
}
