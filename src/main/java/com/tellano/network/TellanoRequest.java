/*
 * Subclasses add fields with param in their constructor and call connect once built. connect posts
 * the fields on a pool thread, parses the answer and calls back onSuccess or onFailed on the main
 * thread. The server address comes from TellanoController, so init must have returned 0 first.
 */
package com.tellano.network;

import com.ptcommon.utils.PTHttpUtil;
import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.TellanoString;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A request to the account server: a form POST to the server setting's address plus the request's path, off the
 * main thread. The answer is JSON whose "code" is 0 on success, with "msg" saying why otherwise; the result comes
 * back on the main thread.
 */
public abstract class TellanoRequest {

    /**
     * A cached pool starts a thread for each concurrent request and reuses idle ones.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();
    private final String mPath;
    /**
     * Insertion order is kept, so fields go out in the order param was called.
     */
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    protected TellanoRequest(String path) {
        mPath = path;
    }

    protected void param(String name, String value) {
        // A null value is skipped, so the field is absent instead of sent; PTHttpUtil needs
        // non-null values.
        if (value != null) {
            mParams.put(name, value);
        }
    }

    protected abstract void onSuccess(JSONObject answer);

    protected abstract void onFailed(int errorCode, String msg);

    public void connect() {
        final TellanoController controller = TellanoController.getInstance();
        final String url = controller.getServerUrl() + mPath;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    answer = new JSONObject(PTHttpUtil.post(url, mParams));
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    // Network errors and text that is not JSON both become null, which is reported
                    // below as code -1.
                    answer = null;
                }
                final JSONObject result = answer;
                controller.post2MainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            onFailed(-1, TellanoString.network_error);
                        } else if (result.optInt("code", -1) != 0) {
                            onFailed(result.optInt("code", -1), result.optString("msg"));
                        } else {
                            onSuccess(result);
                        }
                    }
                });
            }
        });
    }
}
