/*
 * Tests SdkUtil, the bridge through which the game's script layer starts the SDK, logs in, pays,
 * reports analytics and shows dialogs. Every report to the script layer lands as a string in
 * Cocos2dxJavascriptJavaBridge.SCRIPTS, aliased JS, and the analytics plugins record into
 * TeaAgent.REPORTS and PTPlatform.REPORTS, so tests compare those lists. setUp rebuilds the game
 * as a fresh process would, clearing SdkUtil's static init result by reflection and the wrapper's
 * inited flag. Login screens are driven with the helpers from TellanoPlatformTest against
 * StandInServer, whose paid switch decides how billing answers.
 */
package org.cocos2dx.javascript;

import static com.tellano.TellanoPlatformTest.await;
import static com.tellano.TellanoPlatformTest.click;
import static com.tellano.TellanoPlatformTest.opened;
import static com.tellano.TellanoPlatformTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.peltetra.framework.AnalyticsPluginsTest;
import com.peltetra.framework.TellanoWrapper;
import com.pttracker.engine.PTPlatform;
import com.ss.android.common.applog.TeaAgent;
import com.tellano.network.RegisterRequest;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilTest {

    static final List<String> JS = Cocos2dxJavascriptJavaBridge.SCRIPTS;
    static final String PAY = "{\"productId\":\"1\",\"productCount\":1,\"price\":6,\"coinNum\":6,\"productName\":\"测试1\","
            + "\"serverId\":2,\"gameUserId\":4,\"gameUserName\":\"测试\",\"roleLevel\":\"1\",\"roleVipLevel\":\"1\","
            + "\"currency\":\"RMB\",\"privateData\":\"2\",\"balance\":0}";
    static final String ROLE = "{\"gameUserId\":1,\"serverId\":2,\"registerTime\":123,\"roleVipLevel\":\"1\","
            + "\"roleLevel\":1,\"gameUserName\":\"test\",\"serverName\":\"服务器1\",\"balance\":0}";
    private AppActivity game;

    /** Each test starts the game as a new process would. */
    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.setPaid(false);
        JS.clear();
        // The field is private and static, so it is reset by reflection; left set, a later
        // platSdkInit would run from an earlier test's result.
        Field initResult = SdkUtil.class.getDeclaredField("_initSucces");
        initResult.setAccessible(true);
        initResult.set(null, null);
        TellanoWrapper.getInstance().setInited(false);
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private void init() throws InterruptedException {
        SdkUtil.platSdkInit();
        // A "0" init result means success; every other JS index in these tests is counted after
        // it.
        await(() -> JS.contains("AndroidIAPModule.initResult(\"0\");"));
    }

    private void loginAsGuest() throws Exception {
        click(opened(game), "tourist_login_btn");
        // Two scripts: the init result and the login result.
        await(() -> JS.size() == 2);
    }

    @Test
    public void platSdkInitReportsToJsAndRemovesTheLaunchImage() throws Exception {
        ViewGroup content = game.findViewById(android.R.id.content);
        // The only child before init is the launch image, which init removes once the looper runs.
        assertEquals(1, content.getChildCount());
        init();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void platSdkInitReportsAFailedStartAndTriesAgainOnTheNextCall() throws Exception {
        try {
            // A null server entry makes init report "-1"; the finally block restores it, and the
            // following init proves that a later call tries again.
            AnalyticsPluginsTest.developerInfo("tellano_server", null);
            SdkUtil.platSdkInit();
            await(() -> JS.contains("AndroidIAPModule.initResult(\"-1\");"));
        } finally {
            AnalyticsPluginsTest.developerInfo("tellano_server", "http://127.0.0.1:" + StandInServer.PORT + "/tellano");
        }
        init();
    }

    @Test
    public void withoutANetworkPlatSdkInitShowsTheNetworkDialogInstead() {
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SdkUtil.platSdkInit();
        shadowOf(Looper.getMainLooper()).idle();
        // Without an active network only the dialog appears: no script is sent and the launch
        // image stays.
        assertEquals("您当前的网络不可用，请打开网络重新登录游戏",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(JS.isEmpty());
        assertEquals(1, ((ViewGroup) game.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void aLoginTypedIntoTheLoginScreenReachesJsAndARefusedOneToo() throws Exception {
        init();
        // A one-element array lets the anonymous class set the flag from the callback.
        boolean[] registered = {false};
        // The account is registered through the request directly, bypassing the registration
        // screen.
        new RegisterRequest("erin_1", "secret1", null, null, null) {
            protected void onRegisterSuccess(String username, String password, String phone, String extra) {
                registered[0] = true;
            }
            protected void onRegisterFailed(int errorCode, String msg) { }
        }.connect();
        await(() -> registered[0]);
        SdkUtil.platLogin();
        Activity screen = opened(game);
        click(screen, "tourist_to_login_btn");
        type(screen, "login_username", "erin_1");
        type(screen, "login_password", "secret1");
        click(screen, "login_login_btn");
        await(() -> JS.size() == 2);
        // Success reports "0" plus a JSON object whose userId equals the wrapper's current user
        // id.
        assertTrue(JS.get(1), JS.get(1).matches(
                "AndroidIAPModule\\.loginResult\\(\"0\", \\{.*\"userId\":\"" + TellanoWrapper.getInstance().getUserID() + "\".*\\}\\);"));

        SdkUtil.platLogin();
        screen = opened(game);
        type(screen, "login_username", "erin_1");
        type(screen, "login_password", "wrong12");
        click(screen, "login_login_btn");
        await(() -> JS.size() == 3);
        // A refused login reports "-1" with no user object.
        assertEquals("AndroidIAPModule.loginResult(\"-1\");", JS.get(2));
    }

    @Test
    public void aGameStartedAgainAfterItsActivityIsDestroyedInitsAndLogsInAgain() throws Exception {
        ActivityController<AppActivity> first = Robolectric.buildActivity(AppActivity.class).setup();
        init();
        // The first activity is torn down and JS cleared, so indexes count again from the second
        // start.
        first.pause().stop().destroy();
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        JS.clear();
        init();
        SdkUtil.platLogin();
        loginAsGuest();
        assertTrue(JS.get(1), JS.get(1).startsWith("AndroidIAPModule.loginResult(\"0\", "));
    }

    @Test
    public void logoutReportsToJsAfterTheNewLogin() throws Exception {
        init();
        SdkUtil.platLogin();
        loginAsGuest();
        SdkUtil.logout();
        click(opened(game), "tourist_login_btn");
        await(() -> JS.size() == 3);
        // The logout result comes only after the new guest login, as the third script.
        assertEquals("AndroidIAPModule.logoutResult(\"0\");", JS.get(2));
    }

    @Test
    public void payFailsWhileBillingAnswersUnpaidAndReachesAnalyticsOncePaid() throws Exception {
        init();
        TeaAgent.REPORTS.clear();
        int sent = StandInServer.REQUESTS.size();
        try {
            // An incomplete order throws JSONException before any request is sent.
            SdkUtil.onPay("{\"productId\":\"1\"}");
        } catch (JSONException expected) {
            assertEquals(sent, StandInServer.REQUESTS.size());
        }
        SdkUtil.onPay(PAY);
        // While billing answers unpaid, the order causes one request and no analytics report.
        await(() -> StandInServer.REQUESTS.size() == sent + 1);
        StandInServer.setPaid(true);
        SdkUtil.onPay(PAY);
        await(() -> !TeaAgent.REPORTS.isEmpty());

        assertEquals("[purchase 4   1   true 6]", TeaAgent.REPORTS.toString());
        // Only the init result reached JS, so neither payment attempt sent anything to the script
        // layer.
        assertEquals(1, JS.size());
    }

    @Test
    public void analyticsCallsReachThePluginsWithTheGivenValues() throws Exception {
        init();
        PTPlatform.REPORTS.clear();
        TeaAgent.REPORTS.clear();
        SdkUtil.onLoginAnalytics(ROLE);
        SdkUtil.onRegisterAnalytics(ROLE);
        SdkUtil.onGuideAnalytics("{\"gameUserId\":1,\"serverId\":2,\"step\":\"创建新号\",\"balance\":0}");

        assertTrue(PTPlatform.REPORTS.get(0), PTPlatform.REPORTS.get(0).matches(
                "user 0 \\{gameUserId=1, gameUserName=test, serverId=2, userId=.*, registTime=123, .*"));
        // The guide step is sent as a bi event with only the fields it was given; the name is
        // null.
        assertTrue(PTPlatform.REPORTS.get(1).startsWith("bi 11 {gameUserId=1, gameUserName=null, serverId=2,"));
        assertTrue(PTPlatform.REPORTS.get(1).endsWith("firstexperienceStep=创建新号}"));
        assertEquals("[register mobile true]", TeaAgent.REPORTS.toString());
    }

    @Test
    public void exitGameShowsTheQuitDialogWithTheGivenTexts() throws Exception {
        init();
        SdkUtil.setQuitText("退出游戏？", "退出", "再玩一会");
        SdkUtil.exitGame();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏？", shadowOf(dialog).getTitle().toString());
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("再玩一会", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void copyToClipboardPutsTheTextOnTheClipboard() throws Exception {
        // Only the msg field of the JSON is copied.
        SdkUtil.copyToClipboard("{\"msg\":\"邀请码 42\"}");
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void downloadNewPackageShowsItsDialogWhoseButtonOpensTheUrl() {
        SdkUtil.setDownLoadNewPackageText("新版本", "请下载新版本");
        SdkUtil.downloadNewPackage("http://127.0.0.1/game.apk");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请下载新版本", shadowOf(dialog).getMessage().toString());
        // The update dialog can't be dismissed; its positive button opens the given URL with
        // ACTION_VIEW.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1/game.apk", opened.getDataString());
    }

    @Test
    public void getBigVersionGivesTheManifestsVersionName() {
        assertEquals("1.0.0", SdkUtil.getBigVersion());
    }
}
