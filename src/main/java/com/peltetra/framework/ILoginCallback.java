/*
 * UserTellano forwards both methods' code and message unchanged to UserWrapper.onActionResult.
 */
package com.peltetra.framework;

/**
 * A plug-in SDK's results, as action codes (see UserWrapper).
 */
public interface ILoginCallback {

    void onSuccessed(int code, String msg);

    void onFailed(int code, String msg);
}
