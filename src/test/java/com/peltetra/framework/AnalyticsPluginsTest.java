/*
 * Checks the analytics plug-ins under Robolectric against test versions of PTPlatform and TeaAgent
 * that append one text line per call to a shared REPORTS list. Each test initialises RSDKPlatform,
 * fires events through it or through a plug-in built directly, then asserts on the order and
 * content of the reports. Manifest meta-data read as developer info is changed per test and set
 * back in a finally block.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.peltetra.framework.controller.impl.RSDKPlatform;
import com.peltetra.framework.controller.info.AnalyticsInfo;
import com.pttracker.engine.PTPlatform;
import com.ss.android.common.applog.TeaAgent;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsPluginsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing both lists makes report indexes count only this test's own calls.
        PTPlatform.REPORTS.clear();
        TeaAgent.REPORTS.clear();
    }

    /** Sets a developer info value in the manifest's meta-data for this test. */
    public static void developerInfo(String key, String value) {
        // Writes straight into the meta-data Robolectric's package manager holds for the app, so
        // later reads see the new value.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData.putString(key, value);
    }

    /**
     * Shared game user with id 42, name hero and server 7; tests read these back in the expected
     * report text.
     */
    private static AnalyticsInfo loginInfo() {
        AnalyticsInfo info = new AnalyticsInfo();
        info.setGameUserID("42");
        info.setGameUserName("hero");
        info.setZoneID("7");
        info.setRegistTimestamp("1700000000");
        return info;
    }

    @Test
    public void pttrackerStartsAtOnceAndGetsLoginStepAndLifecycle() throws Exception {
        RSDKPlatform.getInstance().init(activity, "k", "s", "p", new UserPluginTest.Listener());
        // The tracker starts at init, so its first report is the init line.
        assertTrue(PTPlatform.REPORTS.get(0).startsWith("init "));

        RSDKPlatform.getInstance().loginAnalytics(loginInfo());
        AnalyticsInfo step = new AnalyticsInfo();
        step.setGameUserID("42");
        step.setZoneID("7");
        step.setStep("5");
        RSDKPlatform.getInstance().tutorialStepAnalytics(step);
        PluginWrapper.onResume();
        PluginWrapper.onStop();

        // Index 1 is the login report, carrying the user id from TellanoWrapper. Index 2 is the
        // tutorial step, with step 5 in firstexperienceStep and the other user fields null.
        assertEquals("user 0 {gameUserId=42, gameUserName=hero, serverId=7, userId=" + TellanoWrapper.getInstance().getUserID()
                + ", registTime=1700000000,"
                + " channelId=YOUR_SUB_APP_ID, firstexperienceStep=null}", PTPlatform.REPORTS.get(1));
        assertEquals("bi 11 {gameUserId=42, gameUserName=null, serverId=7, userId=null, registTime=null,"
                + " channelId=YOUR_SUB_APP_ID, firstexperienceStep=5}", PTPlatform.REPORTS.get(2));
        // contains is used because the positions of the lifecycle lines are not pinned.
        assertTrue(PTPlatform.REPORTS.contains("resume"));
        assertTrue(PTPlatform.REPORTS.contains("stop"));
    }

    @Test
    public void pttrackerInManyRegionsStartsAtFirstLoginAndKeepsItsUserForHeartbeat() throws Exception {
        RSDKPlatform.getInstance().init(activity, "k", "s", "p", new UserPluginTest.Listener());
        // Set after init and before the plug-in is built, and REPORTS is cleared first, so an
        // empty list proves the plug-in did not start on construction.
        developerInfo("many_regions", "true");
        try {
            PTPlatform.REPORTS.clear();
            AnalyticsPttracker plugin = new AnalyticsPttracker(activity);
            assertTrue(PTPlatform.REPORTS.isEmpty());

            Hashtable<String, String> login = new Hashtable<String, String>();
            login.put("sub_app_id", "sub-9");
            login.put("game_user_id", "42");
            login.put("server_id", "7");
            plugin.logEvent("completed_login", login);
            // Two logins but only one init, with sub_app_id "sub-9". The two login reports fill
            // indexes 1 and 2, which puts the step at 3 and the heartbeat at 4.
            plugin.logEvent("completed_login", login);
            Hashtable<String, String> step = new Hashtable<String, String>();
            step.put("num_items", "3");
            step.put("step", "5");
            plugin.logEvent("tutorial_step", step);
            plugin.logEvent("heartbeat", new Hashtable<String, String>());

            assertEquals("init sub-9", PTPlatform.REPORTS.get(0));
            assertEquals(1, PTPlatform.REPORTS.stream().filter(r -> r.startsWith("init")).count());
            // firstexperienceStep takes num_items, 3, rather than step, 5.
            assertTrue(PTPlatform.REPORTS.get(3).contains("firstexperienceStep=3}"));
            // The heartbeat's map is empty, yet it carries user 42 and server 7 kept from the
            // login.
            assertEquals("bi 12 {gameUserId=42, gameUserName=null, serverId=7, userId=null, registTime=null,"
                    + " channelId=YOUR_SUB_APP_ID, firstexperienceStep=null}", PTPlatform.REPORTS.get(4));
        } finally {
            developerInfo("many_regions", "false");
        }
    }

    @Test
    public void tttrackerReportsRegistrationAndPayWithThePriceOrOne() throws Exception {
        RSDKPlatform.getInstance().init(activity, "k", "s", "p", new UserPluginTest.Listener());
        AnalyticsInfo pay = loginInfo();
        // Prices traced in indexes 2 to 4: "600" reports 600, "6.00" reports 6, and no price
        // reports 1.
        pay.setPrice("600");
        RSDKPlatform.getInstance().registAnalytics(loginInfo());
        RSDKPlatform.getInstance().payAnalytics(pay);
        pay.setPrice("6.00");
        RSDKPlatform.getInstance().payAnalytics(pay);
        pay.setPrice(null);
        RSDKPlatform.getInstance().payAnalytics(pay);
        // With the price switch off, a plug-in built directly reports price 1 and a null user for
        // an empty event; index 5 is left unchecked.
        developerInfo("tttracker_payPriceAnalyticsSwitch", "false");
        try {
            new AnalyticsTttracker(activity).logEvent("completed_pay", new Hashtable<String, String>());
        } finally {
            developerInfo("tttracker_payPriceAnalyticsSwitch", "true");
        }
        PluginWrapper.onPause();

        assertEquals("init {appName=YOUR_APP_NAME, channel=YOUR_SUB_APP_ID, aid=100001}", TeaAgent.REPORTS.get(0));
        // Registration is reported as by mobile, with true as its last field.
        assertEquals("register mobile true", TeaAgent.REPORTS.get(1));
        assertEquals("purchase 42   1   true 600", TeaAgent.REPORTS.get(2));
        assertEquals("purchase 42   1   true 6", TeaAgent.REPORTS.get(3));
        assertEquals("purchase 42   1   true 1", TeaAgent.REPORTS.get(4));
        assertEquals("purchase null   1   true 1", TeaAgent.REPORTS.get(6));
        assertTrue(TeaAgent.REPORTS.contains("pause"));
    }

    @Test
    public void tttrackerSwitchedOffDoesNothing() throws Exception {
        RSDKPlatform.getInstance().init(activity, "k", "s", "p", new UserPluginTest.Listener());
        // With the tracker switched off, neither registration nor pay reaches TeaAgent.
        developerInfo("tttracker_isopen", "false");
        try {
            TeaAgent.REPORTS.clear();
            AnalyticsTttracker plugin = new AnalyticsTttracker(activity);
            Hashtable<String, String> pay = new Hashtable<String, String>();
            pay.put("price", "600");
            plugin.logEvent("completed_registration", pay);
            plugin.logEvent("completed_pay", pay);
            assertTrue(TeaAgent.REPORTS.isEmpty());
        } finally {
            developerInfo("tttracker_isopen", "true");
        }
    }

    @Test
    public void theManifestsApplicationStartsBuglyWithItsAppId() {
        // Robolectric runs the manifest's application, which must be a BuglyApplication and must
        // leave Bugly holding the configured app id.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BuglyApplication);
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
    }
}
