/*
 * Gives login and pay a single way to reach a server. Each post runs PTHttpUtil.post on a new
 * thread and then hands the outcome to SdkHttpListener through PluginWrapper.postOnMainThread. A
 * null body is the signal for failure.
 */
package com.peltetra.Util;

import com.peltetra.framework.PluginWrapper;
import com.ptcommon.utils.PTHttpUtil;

import java.io.IOException;
import java.util.Map;

/**
 * Posts a form to a server off the main thread; the answer's body, or the error, reaches the listener on the main
 * thread.
 */
public class SdkHttp {

    public static void post(final String url, final Map<String, String> form, final SdkHttpListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = PTHttpUtil.post(url, form);
                } catch (IOException e) {
                    e.printStackTrace();
                    // An IOException becomes a null body, which is how the main-thread part tells
                    // an error from an answer.
                    body = null;
                }
                // body is assigned on two paths, so it is copied to a final local that the
                // anonymous Runnable can capture.
                final String response = body;
                PluginWrapper.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Exactly one of the two listener methods runs for each post that gets
                        // this far.
                        if (response == null) {
                            listener.onError();
                        } else {
                            listener.onResponse(response);
                        }
                    }
                });
            }
        }).start();
    }
}
