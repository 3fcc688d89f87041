/*
 * Posts a bind to "/bind" and reduces the answer to a success or failure callback. On success the
 * answer's body is ignored.
 */
package com.tellano.network;

import com.ptcommon.utils.PTMD5Util;

import org.json.JSONObject;

/**
 * Binds to an account, named by its user name and the MD5 of its password, a phone with its texted code or an
 * e-mail.
 */
public abstract class BindRequest extends TellanoRequest {

    public BindRequest(String username, String password, String email, String phone, String code) {
        super("/bind");
        param("username", username);
        // Hashed here, so callers pass the plain password. A null email, phone or code is left out
        // of the form by param.
        param("password", PTMD5Util.md5(password));
        param("email", email);
        param("phone", phone);
        param("code", code);
    }

    protected abstract void onBindSuccess();

    protected abstract void onBindFailed(int errorCode, String msg);

    @Override
    protected final void onSuccess(JSONObject answer) {
        onBindSuccess();
    }

    @Override
    protected final void onFailed(int errorCode, String msg) {
        onBindFailed(errorCode, msg);
    }
}
