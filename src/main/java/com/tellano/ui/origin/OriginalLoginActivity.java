/*
 * Hosts the login flow as a series of Stage fragments, one at a time, in the activity's content
 * area. On creation it registers itself with the controller and picks the first stage:
 * registration when the upgrade extra is set, the account login when the cached last stage key is
 * "LoginStage", and the guest stage otherwise. Stages move forward and back through changeStage,
 * which keeps a chain of previous stages so each stage's onBack can return. The back key goes to
 * whichever stage is current.
 */
package com.tellano.ui.origin;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.TellanoString;

/**
 * The login screen: hosts one stage at a time.
 */
public class OriginalLoginActivity extends Activity {

    /** Opens the registration stage, whose account replaces the signed-in guest. */
    public static final String EXTRA_UPGRADE = "upgrade";
    private static final String LOGIN_STAGE = "LoginStage";
    /**
     * The stage now shown. Every non-null changeStage sets it, and onCreate always sets one before
     * the back key can reach it.
     */
    private Stage mStage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TellanoController controller = TellanoController.getInstance();
        controller.setLoginActivity(this);
        // First stages open with forward false, so they have no last stage to return to.
        if (getIntent().getBooleanExtra(EXTRA_UPGRADE, false)) {
            changeStage(new PhoneRegisterStage(), false);
        } else if (LOGIN_STAGE.equals(controller.getUserInfoCache().getLastStage())) {
            changeStage(new LoginStage(), false);
        } else {
            toTouristLoginStage();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any progress dialog a login left open before the controller loses its reference
        // to this activity.
        TellanoController.getInstance().dismissProgressDialog();
        TellanoController.getInstance().setLoginActivity(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        mStage.onBack();
    }

    /**
     * Shows the stage (a null stage switches nothing); going forward, the stage shown now becomes its last stage.
     */
    public void changeStage(Stage stage, boolean forward) {
        if (stage == null) {
            return;
        }
        // Example: guest, then login (forward), then restore (forward) gives restore the login
        // stage as its last stage. Going back with forward false leaves the login stage's own link
        // to the guest stage in place.
        if (forward) {
            stage.setLastStage(mStage);
        }
        mStage = stage;
        getFragmentManager().beginTransaction().replace(android.R.id.content, stage).commit();
    }

    public void toRegister() {
        changeStage(new PhoneRegisterStage(), true);
    }

    public void toTouristLoginStage() {
        changeStage(new TouristLoginStage(), false);
    }

    /**
     * Logs in the account just registered.
     */
    public void toRegisterSuccess(Bundle bundle) {
        // Logs in through the current stage, so the bundle must hold both keys; a missing one
        // arrives as null.
        mStage.login(bundle.getString("username"), bundle.getString("password"));
    }

    public void toPopupwindowStage() {
        new AlertDialog.Builder(this).setTitle(TellanoString.user_agreement_title)
                .setMessage(TellanoString.user_agreement).setPositiveButton(TellanoString.confirm, null).show();
    }

    public void toChooseLogin() {
        // The screen choosing among third-party logins is not part of this program.
    }

    public void toBindMobile() {
        changeStage(new BindMobileStage(), true);
    }

    public void toBindTwoEmail() {
        changeStage(new BindTwoEmailStage(), true);
    }

    public void toRestorePassword() {
        changeStage(new RestorePasswordStage(), true);
    }

    public void toSwichtRemindingStage(Bundle args) {
        // The screen switching to a third-party login is not part of this program.
    }
}
