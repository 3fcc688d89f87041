/*
 * Receives SdkHttp results on the main thread: onResponse gets the body, and onError is called
 * when the post threw.
 */
package com.peltetra.Util;

public interface SdkHttpListener {

    void onResponse(String response);

    void onError();
}
