/*
 * Drives RSDKPlatform's init, login, upgrade and account-switch flows under Robolectric against
 * StandInServer, by clicking through the login screens that the SDK starts from a bare game
 * activity. Every callback of Listener appends one line to the static results list, so the tests
 * assert on the order and count of what RSDKPlatform reported. Waits go through await, which spins
 * the main looper until the list reaches an expected size. setUp clears the list and the wrapper's
 * inited flag before initialising, because both are static and outlive a single test.
 */
package com.peltetra.framework;

import static com.peltetra.framework.AnalyticsPluginsTest.developerInfo;
import static com.tellano.TellanoPlatformTest.await;
import static com.tellano.TellanoPlatformTest.click;
import static com.tellano.TellanoPlatformTest.opened;
import static com.tellano.TellanoPlatformTest.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.peltetra.framework.controller.InitListener;
import com.peltetra.framework.controller.LoginListener;
import com.peltetra.framework.controller.impl.RSDKPlatform;
import com.peltetra.framework.controller.info.UserInfo;
import com.ptcommon.utils.PTMD5Util;
import com.tellano.utils.ResourcesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserPluginTest {

    /** What RSDKPlatform reported, in order. */
    static final List<String> results = new ArrayList<String>();
    private Activity game;

    /**
     * One object serves as both init and login listener; the anti-addiction callbacks record
     * nothing, so they never shift the counts the tests wait for.
     */
    static final class Listener implements InitListener, LoginListener {
        public void onInitSuccess(String msg) { results.add("init ok"); }
        public void onInitFail(String msg) { results.add("init failed"); }
        public void onLoginSuccess(UserInfo user) {
            // Space-separated so tests can split it: index 1 is the prefix, 2 the user id, 3 the
            // sign and 4 the login time.
            results.add("login " + user.getPrefix() + " " + user.getUserId() + " " + user.getRsdkSign() + " " + user.getRsdkLoginTime());
        }
        public void onLoginFail(String msg) { results.add("login failed"); }
        public void onLoginCancel(String msg) { results.add("login cancelled"); }
        public void onAccountSwitchSuccess(String msg) { results.add("switched"); }
        public void onAccountSwitchFail(String msg) { results.add("switch failed"); }
        public void onAccountSwitchCancel(String msg) { results.add("switch cancelled"); }
        public void onAntiAddictionQueryNoCertification(String msg) { }
        public void onAntiAddictionQueryNoAdult(String msg) { }
        public void onAntiAddictionQueryAdult(String msg) { }
        /**
         * Only the key is kept, so a new account shows up as "custom 18" just before its login
         * line.
         */
        public void onCustomFunctionCallbak(String key, String value) { results.add("custom " + key); }
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        results.clear();
        // The wrapper is a singleton that survives between tests, so its flag is cleared before
        // init runs again.
        TellanoWrapper.getInstance().setInited(false);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        RSDKPlatform.getInstance().init(game, "k", "s", "p", new Listener());
        // After this wait results[0] is "init ok", which is why every expected count below starts
        // at 1.
        await(() -> results.contains("init ok"));
    }

    /**
     * The parameter is the expected total list size and shadows the static field, hence the
     * qualified name in the lambda; for example, loginAsGuest(2) waits for "init ok" plus one
     * login line.
     */
    private void loginAsGuest(int results) throws InterruptedException {
        click(opened(game), "tourist_login_btn");
        await(() -> UserPluginTest.results.size() == results);
    }

    @Test
    public void aNewAccountLogsInWithTheLoginServersDataAndTheToolbarFollowsTheGame() throws Exception {
        RSDKPlatform.getInstance().login("", new Listener());
        Activity screen = opened(game);
        click(screen, "tourist_to_login_btn");
        click(screen, "login_to_register_btn");
        register(screen, "dave_1", "13800000004", null);
        // Three entries: "init ok", the custom callback, then the login line.
        await(() -> results.size() == 3);

        assertEquals("custom 18", results.get(1));
        String[] login = results.get(2).split(" ");
        assertEquals("tellano_", login[1]);
        // The sign must equal md5 of prefix, user id and login time concatenated, for example
        // md5("tellano_" + id + time).
        assertEquals(PTMD5Util.md5(login[1] + login[2] + login[4]), login[3]);
        assertTrue(TellanoWrapper.getInstance().isLogined());

        // The toolbar is taken to be the last window added to the window manager.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View toolbar = windows.get(windows.size() - 1);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        PluginWrapper.onPause();
        // The main looper is idled before each check, so the visibility change is expected to
        // arrive through posted work rather than synchronously.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, toolbar.getVisibility());
        PluginWrapper.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // After hideToolBar a resume no longer brings the toolbar back.
        RSDKPlatform.getInstance().hideToolBar();
        PluginWrapper.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, toolbar.getVisibility());
    }

    @Test
    public void aLoginFailsWhenTheLoginServerRefusesOrIsAwayAndIsCancelledByClosingTheScreen() throws Exception {
        try {
            // An unknown server path makes the first guest login fail (size 2); the next address
            // uses a port other than StandInServer.PORT for the unreachable case (size 3).
            developerInfo("login_server", "http://127.0.0.1:" + StandInServer.PORT + "/rsdk/unknown");
            RSDKPlatform.getInstance().login("", new Listener());
            loginAsGuest(2);
            developerInfo("login_server", "http://127.0.0.1:9/rsdk/access_token");
            RSDKPlatform.getInstance().login("", new Listener());
            loginAsGuest(3);
        } finally {
            // Restored in finally so later tests reach the working login path even if a wait above
            // times out.
            developerInfo("login_server", "http://127.0.0.1:" + StandInServer.PORT + "/rsdk/access_token");
        }
        RSDKPlatform.getInstance().login("", new Listener());
        // Closing the screen reports the cancel without any wait, so the assertion can follow at
        // once.
        click(opened(game), "tourist_close_btn");

        assertEquals("[init ok, login failed, login failed, login cancelled]", results.toString());
    }

    /** Logs in as a guest ten times and clicks the given button of the upgrade prompt that the tenth shows. */
    private void answerTheTenthGuestLogin(String button) throws InterruptedException {
        // Nine guest logins leave ten entries (init plus nine login lines); the tenth login shows
        // the upgrade prompt instead of finishing.
        for (int i = 1; i < 10; i++) {
            RSDKPlatform.getInstance().login("", new Listener());
            loginAsGuest(i + 1);
        }
        RSDKPlatform.getInstance().login("", new Listener());
        click(opened(game), "tourist_login_btn");
        int id = ResourcesUtil.getId(game, button);
        // The dialog is built asynchronously, so the test waits until its button exists before
        // clicking it.
        await(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(id) != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
    }

    @Test
    public void aGuestsTenthLoginOffersTheUpgradeAndLaterStillLogsIn() throws Exception {
        answerTheTenthGuestLogin("tv_upgrade_later");
        await(() -> results.size() == 11);

        // Eleven entries; the tenth login keeps the guest's user id, taken from the first login
        // line at split index 2.
        assertTrue(results.get(10).startsWith("login tellano_ " + results.get(1).split(" ")[2] + " "));
    }

    @Test
    public void upgradingNowLogsInOnceAndAsTheNewAccount() throws Exception {
        answerTheTenthGuestLogin("tv_upgrade_now");
        register(opened(game), "ivan_1", "13800000009", null);
        await(() -> results.size() == 12);

        // Twelve entries: init, nine guest logins, the new account's custom callback at index 10
        // and its login at 11, whose id differs from the guest's.
        assertEquals("custom 18", results.get(10));
        assertTrue(results.get(11).startsWith("login tellano_ "));
        assertFalse(results.get(11).startsWith("login tellano_ " + results.get(1).split(" ")[2] + " "));
    }

    @Test
    public void anAccountSwitchLogsOutAndInAgain() throws Exception {
        RSDKPlatform.getInstance().login("", new Listener());
        loginAsGuest(2);
        RSDKPlatform.getInstance().accountSwitch();
        loginAsGuest(3);

        // The switch's guest login is reported as "switched" at index 2 instead of as a login
        // line.
        assertEquals("switched", results.get(2));
        assertTrue(TellanoWrapper.getInstance().isLogined());
    }
}
