/*
 * Sends a form as an HTTP POST and reads the whole answer back as UTF-8 text, blocking the calling
 * thread until done. TellanoRequest calls it from its worker threads.
 */
package com.ptcommon.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class PTHttpUtil {

    /**
     * Posts the form, URL-encoded, and returns the answer's body; blocks, so it is called off the main thread.
     */
    public static String post(String url, Map<String, String> form) throws IOException {
        // Fields are joined in the map's iteration order, so {a="x y", b="1"} becomes "a=x+y&b=1".
        // Every key and value must be non-null for URLEncoder.
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (encoded.length() > 0) {
                encoded.append('&');
            }
            encoded.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(encoded.toString().getBytes("UTF-8"));
            out.close();
            // For an HTTP error status this call throws IOException, so such answers reach the
            // caller as failures and not as a body.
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
            // Runs on every path, including thrown errors, so the connection is released either
            // way.
            connection.disconnect();
        }
    }
}
