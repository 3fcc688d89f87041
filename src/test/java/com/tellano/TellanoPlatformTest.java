/*
 * Exercises the Tellano user SDK through its own screens under Robolectric, with StandInServer
 * answering network requests and holding texted codes in CODES and every request in REQUESTS.
 * Recorder and the init callback append lines to the static results list, so each test waits for a
 * size or an entry and then compares lines. The public static helpers (await, view, type, click,
 * opened, register) are shared with the other test classes: opened turns the activity the SDK
 * started from the game into a live OriginalLoginActivity, and the others find views by resource
 * name, type into fields and click. Several tests compare REQUESTS sizes before and after to prove
 * that field checks refuse input without contacting the server.
 */
package com.tellano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ptcommon.utils.PTMD5Util;
import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.TellanoController;
import com.tellano.entity.User;
import com.tellano.event.handler.UserLoginHandler;
import com.tellano.event.handler.UserRegisterHandler;
import com.tellano.event.handler.UserUpgradeHandler;
import com.tellano.ui.origin.OriginalLoginActivity;
import com.tellano.utils.ResourcesUtil;
import com.tellano.utils.TellanoString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TellanoPlatformTest {

    /** What the SDK reported, in order. */
    static final List<String> results = new ArrayList<String>();
    private Activity game;

    /**
     * Handles register, login and upgrade events at once, so a single instance records the whole
     * flow into results.
     */
    static final class Recorder extends UserRegisterHandler implements UserLoginHandler, UserUpgradeHandler {
        public void onLoginSuccess(User user) { results.add("login " + user.getUserType() + " " + user.getUserId()); }
        public void onLoginFailed() { results.add("login failed"); }
        public void onUserCancel() { results.add("cancel"); }
        public void onUpgradeSuccess(User user) { results.add("upgrade " + user.getUserType() + " " + user.getUserId()); }
        public void onUpgradeFailed() { results.add("upgrade failed"); }
        protected void onRegisterSuccess(User user) { results.add("registered"); }
        protected void onRegisterFailed() { results.add("register failed"); }
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        results.clear();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The init callback adds "init <status>" as results[0], so expected counts start at 1.
        TellanoPlatform.init(game, status -> results.add("init " + status));
        // Registered for registration events; a registered account therefore logs "registered"
        // before its login line.
        TellanoPlatform.getInstance().getUserManager().registerListener(game, new Recorder());
    }

    /** Runs the main looper until the condition holds; the server answers on other threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of idling plus a 10 ms sleep, at least five seconds in total; idling
        // lets callbacks posted from server threads run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the loop so a timeout fails with "timed out" instead of passing
        // silently.
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static View view(Activity screen, String id) {
        // Idles first so pending stage switches have been applied before the view is looked up by
        // resource name.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.findViewById(ResourcesUtil.getId(screen, id));
    }

    /**
     * Fields are addressed by their base name; the "_edittext" suffix is appended here.
     */
    public static void type(Activity screen, String id, String text) {
        ((EditText) view(screen, id + "_edittext")).setText(text);
    }

    public static void click(Activity screen, String id) {
        view(screen, id).performClick();
    }

    /** Opens the screen that the SDK started from the game. */
    public static OriginalLoginActivity opened(Activity game) {
        // Consumes the next intent the game started, so each call must follow exactly one request
        // that opens the screen.
        return Robolectric.buildActivity(OriginalLoginActivity.class, shadowOf(game).getNextStartedActivity())
                .setup().get();
    }

    /**
     * Requests a login and moves from the guest stage to the account login stage.
     */
    private OriginalLoginActivity loginScreen() {
        TellanoPlatform.getInstance().getUserManager().requestLogin(game, new Recorder());
        OriginalLoginActivity screen = opened(game);
        click(screen, "tourist_to_login_btn");
        return screen;
    }

    /** Registers on the phone registration stage, with the code texted to the phone unless one is given. */
    public static void register(Activity screen, String username, String phone, String code) throws InterruptedException {
        // Granted before registering; the code is fetched by the get-code button only when code is
        // null, while an empty code and phone skip texting entirely.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        type(screen, "register_username", username);
        type(screen, "register_password", "secret1");
        type(screen, "register_confirm_password", "secret1");
        type(screen, "register_phone", phone);
        if (code == null) {
            click(screen, "register_get_code_btn");
            await(() -> StandInServer.CODES.containsKey(phone));
            code = StandInServer.CODES.get(phone);
        }
        type(screen, "register_code", code);
        // Clicking the rules layout toggles the agreement, so a second click elsewhere unticks it
        // again.
        click(screen, "guest_register_rules_layout");
        click(screen, "register_register_btn");
    }

    @Test
    public void aTypedAccountLogsInAndIsSaved() throws Exception {
        OriginalLoginActivity screen = loginScreen();
        click(screen, "login_to_register_btn");
        register(screen, "alice_1", "13800000001", null);
        // Three entries: init, "registered", and the automatic login of the new account.
        await(() -> results.contains("registered") && results.size() == 3);
        assertTrue(results.get(2).startsWith("login rayjoy "));

        TellanoPlatform.getInstance().getUserManager().requestLogin(game, new Recorder());
        screen = opened(game);
        type(screen, "login_username", "alice_1");
        type(screen, "login_password", "secret1");
        click(screen, "login_login_btn");
        await(() -> results.size() == 4);
        assertTrue(results.get(3).startsWith("login rayjoy "));
        assertTrue(screen.isFinishing());
        // The typed login saves the name and the md5 of the password, not the plain text.
        SharedPreferences saved = game.getSharedPreferences("SEVENGA_USERINFO", Context.MODE_PRIVATE);
        assertEquals("alice_1", saved.getString("SEVENGA_USERNAME_", ""));
        assertEquals(PTMD5Util.md5("secret1"), saved.getString("SEVENGA_PASSWORD_", ""));
    }

    @Test
    public void aLoginIsRefusedForAWrongPasswordOrAnEmptyName() throws Exception {
        OriginalLoginActivity screen = loginScreen();
        int sent = StandInServer.REQUESTS.size();
        type(screen, "login_password", "secret1");
        click(screen, "login_login_btn");
        // An empty name shows the field alert and sends nothing, as the unchanged REQUESTS size
        // proves.
        assertEquals(View.VISIBLE, view(screen, "login_username_alert").getVisibility());
        assertEquals(sent, StandInServer.REQUESTS.size());

        type(screen, "login_username", "nobody");
        click(screen, "login_login_btn");
        await(() -> results.contains("login failed"));
        // An unknown name fails with the server's error toast and leaves the screen open for
        // another try.
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        click(screen, "login_stage_return_btn");
        click(screen, "tourist_close_btn");
        // Returning to the guest stage and closing it reports a cancel as the last entry.
        assertEquals("cancel", results.get(results.size() - 1));
    }

    /** Registers an account without a phone, then opens the login screen again: the account login stage. */
    private OriginalLoginActivity registeredWithoutPhone(String username) throws InterruptedException {
        OriginalLoginActivity screen = loginScreen();
        click(screen, "login_to_register_btn");
        // Empty phone and code, so no code is requested; the reopened screen is at the account
        // login stage.
        register(screen, username, "", "");
        await(() -> results.size() == 3);
        TellanoPlatform.getInstance().getUserManager().requestLogin(game, new Recorder());
        return opened(game);
    }

    /** Has the stage's get-code button text a code to the phone typed in, and returns the code. */
    private static String textedCode(Activity screen, String stage, String phone) throws InterruptedException {
        // An old code is removed first so the wait sees a fresh one, since bind and restore use
        // the same phone in turn.
        StandInServer.CODES.remove(phone);
        type(screen, stage + "_phone", phone);
        click(screen, stage + "_get_code_btn");
        await(() -> StandInServer.CODES.containsKey(phone));
        return StandInServer.CODES.get(phone);
    }

    private static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aBoundPhoneRestoresThePasswordAndThenLogsIn() throws Exception {
        OriginalLoginActivity screen = registeredWithoutPhone("gina_1");
        click(screen, "login_to_bindemail_btn");
        type(screen, "bind_username", "gina_1");
        type(screen, "bind_password", "secret1");
        type(screen, "bind_code", textedCode(screen, "bind", "13800000006"));
        click(screen, "bind_submit_btn");
        awaitToast(TellanoString.bind_success);

        click(screen, "login_to_restorepassword_btn");
        String code = textedCode(screen, "restore", "13800000006");
        // Picks a code that surely differs from the real one: "111111" if the real code is
        // "000000", otherwise "000000".
        type(screen, "restore_code", code.equals("000000") ? "111111" : "000000");
        type(screen, "restore_password", "secret2");
        type(screen, "restore_confirm_password", "secret2");
        click(screen, "restore_submit_btn");
        awaitToast("验证码错误");
        type(screen, "restore_code", code);
        click(screen, "restore_submit_btn");
        awaitToast(TellanoString.password_restored);

        type(screen, "login_username", "gina_1");
        type(screen, "login_password", "secret1");
        click(screen, "login_login_btn");
        // The old password no longer works after the restore.
        await(() -> results.contains("login failed"));
        type(screen, "login_username", "13800000006");
        type(screen, "login_password", "secret2");
        click(screen, "login_login_btn");
        // Five entries: init, registered, first login, the failed login and the phone login, which
        // reports the same user as the first login.
        await(() -> results.size() == 5);
        assertEquals(results.get(2), results.get(4));
    }

    @Test
    public void inForeignModeABoundEmailIsCachedAndLogsIn() throws Exception {
        // The static foreign flag switches the bind stage to email, which needs no texted code.
        TellanoController.foreign = true;
        OriginalLoginActivity screen = registeredWithoutPhone("hank_1");
        assertEquals("绑定邮箱", ((TextView) view(screen, "login_to_bindemail_btn")).getText().toString());
        click(screen, "login_to_bindemail_btn");
        type(screen, "bind_username", "hank_1");
        type(screen, "bind_password", "secret1");
        type(screen, "bind_email", "hank@example.com");
        click(screen, "bind_submit_btn");
        awaitToast(TellanoString.bind_success);
        assertEquals("hank@example.com", TellanoController.getInstance().getUserInfoCache().getEmail());

        type(screen, "login_username", "hank@example.com");
        type(screen, "login_password", "secret1");
        click(screen, "login_login_btn");
        // Four entries; the email login reports the same user as the account's first login.
        await(() -> results.size() == 4);
        assertEquals(results.get(2), results.get(3));
    }

    @Test
    public void restoreAndBindCheckTheirFieldsAndReturnToTheLogin() {
        OriginalLoginActivity screen = loginScreen();
        int sent = StandInServer.REQUESTS.size();
        click(screen, "login_to_restorepassword_btn");
        type(screen, "restore_phone", "13800000007");
        type(screen, "restore_code", "123456");
        type(screen, "restore_password", "secret1");
        type(screen, "restore_confirm_password", "secret2");
        click(screen, "restore_submit_btn");
        // Mismatched passwords are refused by a toast before any request.
        assertEquals(TellanoString.password_confirm_incorrect, ShadowToast.getTextOfLatestToast());
        click(screen, "restore_return_btn");

        click(screen, "login_to_bindemail_btn");
        type(screen, "bind_username", "gina_1");
        type(screen, "bind_password", "secret1");
        type(screen, "bind_phone", "13800000007");
        // A two-digit code is too short and shows the code alert.
        type(screen, "bind_code", "12");
        click(screen, "bind_submit_btn");
        assertEquals(View.VISIBLE, view(screen, "bind_code_alert").getVisibility());
        // Back returns to the login stage, which the found login button shows.
        screen.onBackPressed();
        assertNotNull(view(screen, "login_login_btn"));
        assertEquals(sent, StandInServer.REQUESTS.size());
    }

    @Test
    public void aGuestLogsInAsTheSameGuestOnThisDevice() throws Exception {
        TellanoPlatform.getInstance().getUserManager().requestLogin(game, new Recorder());
        click(opened(game), "tourist_login_btn");
        await(() -> results.size() == 2);
        TellanoPlatform.getInstance().getUserManager().requestLogin(game, new Recorder());
        click(opened(game), "tourist_login_btn");
        await(() -> results.size() == 3);

        // Both guest logins give the same line, so this device keeps its guest id across logins.
        assertTrue(results.get(1).startsWith("login rayjoy_guest "));
        assertEquals(results.get(1), results.get(2));
        assertTrue(TellanoPlatform.getInstance().getUserManager().isTourist());
    }

    @Test
    public void registrationIsRefusedForAWrongCodeOrWithoutTheAgreement() throws Exception {
        OriginalLoginActivity screen = loginScreen();
        click(screen, "login_to_register_btn");
        type(screen, "register_phone", "13800000002");
        click(screen, "register_get_code_btn");
        await(() -> StandInServer.CODES.containsKey("13800000002"));
        // The same rule as in the restore test chooses a code that cannot match the texted one.
        String wrong = StandInServer.CODES.get("13800000002").equals("000000") ? "111111" : "000000";
        register(screen, "bob_1", "13800000002", wrong);
        await(() -> results.contains("register failed"));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        int sent = StandInServer.REQUESTS.size();
        // This click unticks the agreement that register ticked, so the next attempt is refused
        // locally with no request.
        click(screen, "guest_register_rules_layout");
        click(screen, "register_register_btn");
        assertEquals(TellanoString.please_accept_agreement, ShadowToast.getTextOfLatestToast());
        assertEquals(sent, StandInServer.REQUESTS.size());
    }

    @Test
    public void registrationChecksEachFieldBeforeSending() {
        OriginalLoginActivity screen = loginScreen();
        click(screen, "login_to_register_btn");
        click(screen, "guest_register_rules_layout");
        int sent = StandInServer.REQUESTS.size();
        // Each row fixes one more field than the last, so the alert named in column five is the
        // first failing check: a short name, a short password, a short phone, then the two-digit
        // code.
        String[][] cases = {{"ab", "secret1", "secret1", "", "register_username_alert"},
                {"frank_1", "12345", "12345", "", "register_password_alert"},
                {"frank_1", "secret1", "secret1", "1380000", "register_phone_alert"},
                {"frank_1", "secret1", "secret1", "13800000005", "register_code_alert"}};
        for (String[] c : cases) {
            type(screen, "register_username", c[0]);
            type(screen, "register_password", c[1]);
            type(screen, "register_confirm_password", c[2]);
            type(screen, "register_phone", c[3]);
            type(screen, "register_code", "12");
            click(screen, "register_register_btn");
            assertEquals(c[4], View.VISIBLE, view(screen, c[4]).getVisibility());
        }
        // With every field otherwise valid, only the mismatched confirmation is left to refuse.
        type(screen, "register_confirm_password", "secret2");
        click(screen, "register_register_btn");
        assertEquals(TellanoString.password_confirm_incorrect, ShadowToast.getTextOfLatestToast());
        assertEquals(sent, StandInServer.REQUESTS.size());
    }

    @Test
    public void anUpgradedGuestBecomesTheNewAccount() throws Exception {
        TellanoPlatform.getInstance().getUserManager().requestLogin(game, new Recorder());
        click(opened(game), "tourist_login_btn");
        await(() -> results.size() == 2);
        // The guest id is what follows "login rayjoy_guest " in the first login line.
        String guestId = results.get(1).substring("login rayjoy_guest ".length());

        TellanoPlatform.getInstance().getUserManager().requestUpgrade(game, new Recorder());
        // The upgrade request opens the screen straight at registration, so no navigation is
        // needed.
        register(opened(game), "carol_1", "13800000003", null);
        // Four entries: init, guest login, "registered" and the upgrade line.
        await(() -> results.size() == 4);

        assertTrue(results.get(3).startsWith("upgrade rayjoy "));
        assertFalse(TellanoPlatform.getInstance().getUserManager().isTourist());
        // The cache keeps the former guest id after the upgrade.
        assertEquals(guestId, TellanoController.getInstance().getUserInfoCache().getTouristUserId());
    }

    @Test
    public void theCacheMd5sAnOldPlainPassword() {
        // Without the ISENCRYPT entry the stored password counts as plain, and init replaces it by
        // its md5.
        game.getSharedPreferences("SEVENGA_USERINFO", Context.MODE_PRIVATE).edit()
                .remove("ISENCRYPT").putString("SEVENGA_PASSWORD_", "plain1").commit();
        TellanoPlatform.init(game, status -> { });
        assertEquals(PTMD5Util.md5("plain1"), TellanoController.getInstance().getUserInfoCache().getPassword());
    }

    @Test
    public void theUserFileIsBackedUpAndRestoredOnlyWithTheStoragePermission() throws Exception {
        File userFile = new File(game.getApplicationInfo().dataDir, "shared_prefs/SEVENGA_USERINFO.xml");
        File backup = new File(Environment.getExternalStorageDirectory(), "Tellano/backup.xml");
        TellanoPlatform.getInstance().getUserManager().requestLogin(game, new Recorder());
        click(opened(game), "tourist_login_btn");
        await(() -> results.size() == 2);
        // Without the storage permission a login writes no backup.
        assertFalse(backup.exists());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TellanoPlatform.getInstance().getUserManager().requestLogin(game, new Recorder());
        click(opened(game), "tourist_login_btn");
        await(() -> results.size() == 3);
        assertTrue(backup.exists());

        // The user file is deleted and the platform restarted, so init must copy the backup back,
        // byte for byte in length.
        assertTrue(userFile.delete());
        TellanoPlatform.release();
        TellanoPlatform.init(game, status -> { });
        assertTrue(userFile.exists());
        assertEquals(backup.length(), userFile.length());
    }

    @Test
    public void theToolbarHidesWhileTheGameIsPausedOrStopped() {
        TellanoController.getInstance().getToolBarManager().show();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View toolbar = windows.get(windows.size() - 1);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // Called directly, these lifecycle methods change visibility at once, with no looper
        // idling; stopping hides it like pausing does.
        TellanoPlatform.getInstance().onActivityPause();
        assertEquals(View.GONE, toolbar.getVisibility());
        TellanoPlatform.getInstance().onActivityResume();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        TellanoPlatform.getInstance().onActivityStop();
        assertEquals(View.GONE, toolbar.getVisibility());
    }
}
