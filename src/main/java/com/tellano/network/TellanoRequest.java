package com.tellano.network;

import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.TellanoString;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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

    private static final Executor EXECUTOR = Executors.newCachedThreadPool();
    private final String mPath;
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    protected TellanoRequest(String path) {
        mPath = path;
    }

    protected void param(String name, String value) {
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
                    answer = new JSONObject(post(url));
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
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

    private String post(String url) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
