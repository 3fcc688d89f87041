/*
 * Keeps the signed-in user and at most one pending upgrade handler. TellanoController feeds the
 * login outcome in through onLoginSuccess and onLoginFailed, and the stored user decides whether
 * an upgrade may begin.
 */
package com.tellano.engine.manager;

import android.app.Activity;
import android.content.Intent;

import com.tellano.engine.controller.TellanoController;
import com.tellano.entity.User;
import com.tellano.event.handler.UserLoginHandler;
import com.tellano.event.handler.UserRegisterHandler;
import com.tellano.event.handler.UserUpgradeHandler;
import com.tellano.ui.origin.OriginalLoginActivity;

/**
 * Opens the login screens and reports their results to the handler that asked: the login's, or, while an
 * upgrade is asked for, the upgrade's.
 */
public class UserManager {

    private UserLoginHandler mLoginHandler;
    private UserUpgradeHandler mUpgradeHandler;
    private User mUser;

    public void requestLogin(Activity activity, UserLoginHandler handler) {
        mLoginHandler = handler;
        // Drops any pending upgrade, so this login's results go to the login handler.
        mUpgradeHandler = null;
        activity.startActivity(new Intent(activity, OriginalLoginActivity.class));
    }

    /**
     * Only a signed-in guest can be upgraded: the registration screen opens, and the account made there
     * replaces the guest.
     */
    public void requestUpgrade(Activity activity, UserUpgradeHandler handler) {
        if (!isTourist()) {
            // Fails at once without opening a screen, e.g. when no one is signed in or the user
            // already has an account.
            handler.onUpgradeFailed();
            return;
        }
        mUpgradeHandler = handler;
        activity.startActivity(new Intent(activity, OriginalLoginActivity.class)
                .putExtra(OriginalLoginActivity.EXTRA_UPGRADE, true));
    }

    public void registerListener(Activity activity, UserRegisterHandler handler) {
        // The activity is not used. Every handler added stays, and one added twice hears each
        // event twice.
        TellanoController.getInstance().getEventManager().addHandler(handler);
    }

    public boolean isTourist() {
        return mUser != null && User.TYPE_GUEST.equals(mUser.getUserType());
    }

    public void onLoginSuccess(User user) {
        if (mUpgradeHandler != null) {
            // The guest's id and token are saved before mUser is replaced, while mUser is still
            // the guest checked in requestUpgrade.
            TellanoController.getInstance().getUserInfoCache().saveTouristUpgade(mUser.getUserId(), mUser.getToken());
            mUser = user;
            UserUpgradeHandler handler = mUpgradeHandler;
            // Cleared before the callback, so later logins go to the login handler again.
            mUpgradeHandler = null;
            handler.onUpgradeSuccess(user);
        } else {
            mUser = user;
            mLoginHandler.onLoginSuccess(user);
        }
    }

    public void onLoginFailed() {
        if (mUpgradeHandler != null) {
            // The upgrade handler is kept, because the screen stays open for another try.
            mUpgradeHandler.onUpgradeFailed();
        } else {
            mLoginHandler.onLoginFailed();
        }
    }

    public void onUserCancel() {
        if (mUpgradeHandler != null) {
            UserUpgradeHandler handler = mUpgradeHandler;
            mUpgradeHandler = null;
            handler.onUserCancel();
        } else {
            mLoginHandler.onUserCancel();
        }
    }
}
