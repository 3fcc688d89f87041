/*
 * Posts the phone number to "/auth_code". On success only the answer's code matters and the body
 * is ignored, while a failure carries the server's code and message.
 */
package com.tellano.network;

import org.json.JSONObject;

/**
 * Asks the server to text a registration code to the phone.
 */
public abstract class GetAuthCodeRequest extends TellanoRequest {

    public GetAuthCodeRequest(String phone) {
        super("/auth_code");
        param("phone", phone);
    }

    protected abstract void onGetAuthCodeSuccess();

    protected abstract void onGetAuthCodeFailed(int errorCode, String msg);

    @Override
    protected final void onSuccess(JSONObject answer) {
        onGetAuthCodeSuccess();
    }

    @Override
    protected final void onFailed(int errorCode, String msg) {
        onGetAuthCodeFailed(errorCode, msg);
    }
}
