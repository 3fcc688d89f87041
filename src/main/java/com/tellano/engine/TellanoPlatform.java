/*
 * Exposes the account SDK to the game. init sets up TellanoController and creates this object only
 * when setup returns 0, and every instance method reaches a manager through the controller. The
 * activity callbacks hide the floating toolbar when the game leaves the front, and show it again
 * on return only while Constants.toolBar_control is true.
 */
package com.tellano.engine;

import android.content.Context;
import android.content.Intent;

import com.tellano.engine.controller.Constants;
import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.manager.UserManager;
import com.tellano.manager.ToolBarManager;

/**
 * The Tellano account SDK's entry.
 */
public class TellanoPlatform {

    public interface PlatformInitCompleteCallback {
        void onPlatformInitComplete(int statusCode);
    }

    private static TellanoPlatform sInstance;

    /**
     * Reports status 0 once the SDK is set up, another status when it cannot start.
     */
    public static void init(Context context, PlatformInitCompleteCallback callback) {
        int status = TellanoController.getInstance().init(context);
        // A failed setup leaves getInstance returning null, so callers must check the status
        // before using it.
        sInstance = status == 0 ? new TellanoPlatform() : null;
        callback.onPlatformInitComplete(status);
    }

    public static TellanoPlatform getInstance() {
        return sInstance;
    }

    public static void release() {
        TellanoController.getInstance().release();
        sInstance = null;
    }

    public UserManager getUserManager() {
        return TellanoController.getInstance().getUserManager();
    }

    private ToolBarManager toolBar() {
        return TellanoController.getInstance().getToolBarManager();
    }

    /**
     * Shows the floating toolbar, and again each time the game comes back to the front.
     */
    public void showToolBar() {
        toolBar().show();
    }

    public void hideToolBar() {
        // Clearing the flag first keeps onActivityResume and onActivityStart from showing the
        // toolbar again later.
        Constants.toolBar_control = false;
        toolBar().hide();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only third-party sign-in waits for another activity's result, and none is part of this program.
    }

    public void onActivityPause() {
        toolBar().hide();
    }

    public void onActivityStop() {
        toolBar().hide();
    }

    public void onActivityResume() {
        if (Constants.toolBar_control) {
            toolBar().show();
        }
    }

    public void onActivityStart() {
        // Start and resume share one rule, so the toolbar comes back on either.
        onActivityResume();
    }
}
