// Stand-in for the game's servers, which are not part of this program: one small HTTP server on loopback
// answering as the Tellano account server (texted codes, phone registration, binding a phone or e-mail, password
// restore by phone, account and guest login), as the framework's login server (access tokens for the Tellano
// tokens it issued) and as billing, which answers unpaid unless a test's own call sets it paid. The manifest's
// "tellano_server", "login_server" and "pay_server" settings point the code at it; tests and the start command
// start it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.ptcommon.utils.PTMD5Util;
import com.sun.net.httpserver.HttpServer;
import com.tellano.entity.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StandInServer {

    public static final int PORT = 18080;
    /** Each request's path and form, once answered, in order. */
    public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());
    /** The registration code last texted to each phone. */
    public static final Map<String, String> CODES = Collections.synchronizedMap(new HashMap<String, String>());

    private static HttpServer sServer;
    private static final SecureRandom RANDOM = new SecureRandom();
    /** User name -> {user id, MD5 of the password, bound phone or null, bound e-mail or null}. */
    private static final Map<String, String[]> ACCOUNTS = new HashMap<String, String[]>();
    /** Device id -> the guest's user id. */
    private static final Map<String, String> GUESTS = new HashMap<String, String>();
    /** Token issued -> {user id, user type}. */
    private static final Map<String, String[]> TOKENS = new HashMap<String, String[]>();
    /**
     * Accounts, guests, tokens and codes live only in this process's memory, so they start over,
     * with user ids from 1000, each time it starts.
     */
    private static int sNextUserId = 1000;
    private static boolean sPaid = false;

    /** For tests only: whether billing answers that an order was paid. */
    public static synchronized void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        sServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                Map<String, String> form = readForm(exchange.getRequestBody());
                JSONObject answer;
                try {
                    answer = answer(path, form);
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                REQUESTS.add(path + " " + form);
                byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        sServer.start();
        System.out.println("Stand-in server on http://127.0.0.1:" + PORT);
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            body.write(buffer, 0, read);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static JSONObject fail(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static synchronized JSONObject answer(String path, Map<String, String> form) throws JSONException {
        if (path.equals("/tellano/auth_code")) {
            String phone = form.get("phone");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            CODES.put(phone, code);
            // The code is only printed to standard output and kept in CODES, not texted, so a test
            // has to read it from CODES.
            System.out.println("SMS to " + phone + ": " + code);
            return new JSONObject().put("code", 0);
        } else if (path.equals("/tellano/register")) {
            String username = form.get("username");
            String phone = form.get("phone");
            JSONObject refusal = checkCode(phone, form.get("code"));
            if (refusal != null) {
                return refusal;
            } else if (ACCOUNTS.containsKey(username)) {
                return fail(4, "用户名已存在");
            }
            String userId = String.valueOf(sNextUserId++);
            ACCOUNTS.put(username, new String[]{userId, form.get("password"), phone, null});
            return new JSONObject().put("code", 0).put("user_id", userId);
        } else if (path.equals("/tellano/login")) {
            String username = ACCOUNTS.containsKey(form.get("username")) ? form.get("username") : boundTo(form.get("username"));
            String[] account = ACCOUNTS.get(username);
            if (account == null || !account[1].equals(form.get("password"))) {
                return fail(1, "用户名或密码错误");
            }
            return login(account[0], username, User.TYPE_ACCOUNT);
        } else if (path.equals("/tellano/bind")) {
            String[] account = ACCOUNTS.get(form.get("username"));
            String phone = form.get("phone");
            JSONObject refusal = checkCode(phone, form.get("code"));
            if (account == null || !account[1].equals(form.get("password"))) {
                return fail(1, "用户名或密码错误");
            } else if (refusal != null) {
                return refusal;
            } else if (phone != null) {
                account[2] = phone;
            } else {
                account[3] = form.get("email");
            }
            return new JSONObject().put("code", 0);
        } else if (path.equals("/tellano/restore_password")) {
            String phone = form.get("phone");
            JSONObject refusal = checkCode(phone, form.get("code"));
            String username = boundTo(phone);
            if (refusal != null) {
                return refusal;
            } else if (username == null) {
                return fail(5, "该手机号未绑定帐号");
            }
            ACCOUNTS.get(username)[1] = form.get("password");
            return new JSONObject().put("code", 0);
        } else if (path.equals("/tellano/guest")) {
            String udid = form.get("udid");
            if (!GUESTS.containsKey(udid)) {
                GUESTS.put(udid, String.valueOf(sNextUserId++));
            }
            return login(GUESTS.get(udid), "游客" + GUESTS.get(udid), User.TYPE_GUEST);
        } else if (path.equals("/rsdk/access_token")) {
            String[] user = TOKENS.get(form.get("token"));
            if (user == null) {
                return new JSONObject().put("status", "fail").put("msg", "token not issued here");
            }
            String prefix = "tellano_";
            String loginTime = String.valueOf(System.currentTimeMillis() / 1000);
            return new JSONObject().put("status", "ok").put("pid", user[0]).put("pid_prefix", prefix)
                    .put("user_type", form.get("user_type")).put("sign", PTMD5Util.md5(prefix + user[0] + loginTime))
                    .put("login_time", loginTime).put("custom_data", form.get("custom_data"));
        } else if (path.equals("/rsdk/pay")) {
            // Billing answers from the setPaid flag alone, whatever product or order is asked
            // about, and checks no payment.
            return new JSONObject().put("paid", sPaid).put("product_id", form.get("product_id"));
        }
        return fail(404, "unknown request " + path);
    }

    /** A refusal when a phone is given without the code last texted to it; null otherwise. */
    private static JSONObject checkCode(String phone, String code) throws JSONException {
        if (phone != null && !CODES.containsKey(phone)) {
            return fail(2, "请先获取验证码");
        } else if (phone != null && !CODES.get(phone).equals(code)) {
            return fail(3, "验证码错误");
        }
        return null;
    }

    /** The user name of the account bound to that phone or e-mail; null for none. */
    private static String boundTo(String name) {
        for (Map.Entry<String, String[]> account : ACCOUNTS.entrySet()) {
            if (name != null && (name.equals(account.getValue()[2]) || name.equals(account.getValue()[3]))) {
                return account.getKey();
            }
        }
        return null;
    }

    private static JSONObject login(String userId, String displayName, String userType) throws JSONException {
        String token = UUID.randomUUID().toString();
        TOKENS.put(token, new String[]{userId, userType});
        return new JSONObject().put("code", 0).put("user_id", userId).put("display_name", displayName)
                .put("token", token).put("user_type", userType);
    }
}
