/*
 * Posts a registration to "/register" with the device's id and hands the caller back the fields it
 * needs to log in next. A null email, phone or code is left out by param.
 */
package com.tellano.network;

import com.ptcommon.utils.PTMD5Util;
import com.tellano.engine.controller.SystemInfo;

import org.json.JSONObject;

/**
 * Registers an account: the user name, the MD5 of the password, and the e-mail or phone with its texted code.
 */
public abstract class RegisterRequest extends TellanoRequest {

    private final String mUsername;
    private final String mPassword;
    private final String mPhone;

    public RegisterRequest(String username, String password, String email, String phone, String code) {
        super("/register");
        mUsername = username;
        // Hashed once and kept, so the value sent and the value handed to onRegisterSuccess are
        // the same.
        mPassword = PTMD5Util.md5(password);
        mPhone = phone;
        param("username", username);
        param("password", mPassword);
        param("email", email);
        param("phone", phone);
        param("code", code);
        // Set by TellanoController.init; before that it is null and the field is left out.
        param("udid", SystemInfo.udid);
    }

    /**
     * @param password the MD5 of the password, as a login sends it
     * @param extra    the server's answer
     */
    protected abstract void onRegisterSuccess(String username, String password, String phone, String extra);

    protected abstract void onRegisterFailed(int errorCode, String msg);

    @Override
    protected final void onSuccess(JSONObject answer) {
        // extra is the whole answer JSON as text, e.g. {"code":0}.
        onRegisterSuccess(mUsername, mPassword, mPhone, answer.toString());
    }

    @Override
    protected final void onFailed(int errorCode, String msg) {
        onRegisterFailed(errorCode, msg);
    }
}
