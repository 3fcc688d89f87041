/*
 * Posts the phone, the code and the hashed new password to "/restore_password", and reduces the
 * answer to success, or to failure with the server's code and message.
 */
package com.tellano.network;

import com.ptcommon.utils.PTMD5Util;

import org.json.JSONObject;

/**
 * Sets a new password, sent as its MD5, for the account bound to the phone, with the code texted to it.
 */
public abstract class RestorePasswordRequest extends TellanoRequest {

    public RestorePasswordRequest(String phone, String code, String password) {
        super("/restore_password");
        param("phone", phone);
        param("code", code);
        // Callers pass the plain password; only its MD5 leaves the device.
        param("password", PTMD5Util.md5(password));
    }

    protected abstract void onRestoreSuccess();

    protected abstract void onRestoreFailed(int errorCode, String msg);

    @Override
    protected final void onSuccess(JSONObject answer) {
        onRestoreSuccess();
    }

    @Override
    protected final void onFailed(int errorCode, String msg) {
        onRestoreFailed(errorCode, msg);
    }
}
