/*
 * A JUnit test run under Robolectric. main sets JVM properties and runs it. start brings up
 * StandInServer and AppActivity, calls SdkUtil's init and waits for
 * Cocos2dxJavascriptJavaBridge.SCRIPTS to fill. It then calls login and builds the screen the game
 * asked to start. Login is only called after the bridge has received something, and the login
 * screen is built from the intent the game activity left behind.
 */
package org.cocos2dx.javascript;

import static com.tellano.TellanoPlatformTest.await;
import static org.robolectric.Shadows.shadowOf;

import com.tellano.ui.origin.OriginalLoginActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The start: Robolectric hosts the game's activity as a device would, with the stand-in server; this does the
 * hosts' part and makes the calls the game's JS makes at start, printing what comes back through the bridge and
 * which screen is open.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    public static void main(String[] args) {
        // The properties are set before runClasses, so they are already in place when Robolectric
        // and the HTTP code start.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Crash reporting's uploads go to a dead loopback port; loopback itself is not proxied.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        Result result = JUnitCore.runClasses(GameStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit code 1 if any test failed. System.exit also ends the JVM while threads started
        // during the run are still alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StandInServer.start();
        // setup() takes the activity through create, start and resume, as a device would.
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("Started " + game.getClass().getName() + " in " + game.getApplication().getClass().getName());
        SdkUtil.platSdkInit();
        await(() -> !Cocos2dxJavascriptJavaBridge.SCRIPTS.isEmpty());
        SdkUtil.platLogin();
        // Robolectric records started intents instead of launching them, so the login activity is
        // built here from the intent the game started.
        OriginalLoginActivity screen = Robolectric.buildActivity(OriginalLoginActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        System.out.println("Screen open: " + screen.getClass().getSimpleName() + ", stage "
                + screen.getFragmentManager().findFragmentById(android.R.id.content).getClass().getSimpleName());
    }
}
