/*
 * Base of every login-flow screen. Each stage is a fragment the login activity swaps in, and each
 * keeps a link to the stage it was opened from so onBack can return there. It also gives
 * subclasses input checks by regular expression, input-field wrappers built from view names, and
 * shared actions for requesting a texted code, logging in, leaving the screen and going to a fresh
 * login stage.
 */
package com.tellano.ui.origin;

import android.app.Fragment;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.tellano.engine.controller.TellanoController;
import com.tellano.network.GetAuthCodeRequest;
import com.tellano.network.LoginRequest;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;
import com.tellano.utils.TellanoString;

/**
 * One screen of the login flow, shown in OriginalLoginActivity.
 */
public abstract class Stage extends Fragment {

    /**
     * changeStage sets this when the stage is shown going forward; stages shown first have none.
     */
    private Stage mLastStage;

    /**
     * The stage this one was opened from, or null.
     */
    public Stage getLastStage() {
        return mLastStage;
    }

    public void setLastStage(Stage lastStage) {
        mLastStage = lastStage;
    }

    /**
     * What the back key does on this stage.
     */
    protected abstract void onBack();

    protected void onChooseBack() {
    }

    /**
     * Closes the login screen; with notify, the one who asked for it hears that the user cancelled.
     */
    protected void requestExit(boolean notify) {
        if (notify) {
            TellanoController.getInstance().getUserManager().onUserCancel();
        }
        // Finishing the activity leads to its onDestroy, which dismisses the progress dialog and
        // clears the controller's reference.
        getActivity().finish();
    }

    /**
     * @param password the MD5 of the password
     */
    protected void login(String username, String password) {
        // The dialog stays up after the request starts; the login activity's onDestroy dismisses
        // any still showing.
        TellanoController.getInstance().showProgressDialog(TellanoString.network_loading_login);
        new LoginRequest(username, password).connect();
    }

    protected boolean validUsernameBlank(String username) {
        // Trims first, so "   " counts as blank; the argument must not be null.
        return username.trim().length() > 0;
    }

    /** 4 to 16 letters, digits or underscores. */
    protected boolean validUsername(String username) {
        // matches needs the whole string to fit: "ab_1" passes, while "ab-12" and a 17-character
        // name fail.
        return username.matches("[A-Za-z0-9_]{4,16}");
    }

    /** 6 to 16 characters, no white space. */
    protected boolean validPassword(String password) {
        // Any non-space characters count, symbols included. "pass word" fails for its space, and
        // "abc12" fails for being 5 long.
        return password.matches("\\S{6,16}");
    }

    /** An 11-digit mobile number. */
    protected boolean validPhone(String phone) {
        // A 1 followed by ten more digits, 11 in all. Unlike the other checks, null returns false
        // here.
        return phone != null && phone.matches("1\\d{10}");
    }

    /** The server's texted codes are 6 digits. */
    protected boolean validCode(String code) {
        return code.matches("\\d{6}");
    }

    protected void showErrorMessage(String msg) {
        TellanoController.getInstance().showToast(msg);
    }

    protected void shake() {
        View view = getView();
        if (view != null) {
            // CycleInterpolator(5) sways the view up to 10 pixels to either side, five cycles
            // within 500 ms.
            TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
            shake.setDuration(500);
            shake.setInterpolator(new CycleInterpolator(5));
            view.startAnimation(shake);
        }
    }

    /**
     * The input field whose views are named name_edittext, name_clear and name_alert.
     */
    protected EditTextWrapper field(View v, String name) {
        return new EditTextWrapper(v.findViewById(ResourcesUtil.getId(getActivity(), name + "_edittext")),
                v.findViewById(ResourcesUtil.getId(getActivity(), name + "_clear")),
                v.findViewById(ResourcesUtil.getId(getActivity(), name + "_alert")));
    }

    /**
     * Has the server text a code to the mobile number in the field, or alerts the field if it holds none.
     */
    protected void requestAuthCode(EditTextWrapper phoneText) {
        String phone = phoneText.getText().toString();
        // The number is checked before any request, so a bad one never reaches the server.
        if (!validPhone(phone)) {
            phoneText.alert();
            return;
        }
        new GetAuthCodeRequest(phone) {
            @Override
            protected void onGetAuthCodeFailed(int errorCode, String msg) {
                showErrorMessage(msg);
            }

            @Override
            protected void onGetAuthCodeSuccess() {
                TellanoController.getInstance().showToast(TellanoString.auth_code_sent);
            }
        }.connect();
    }

    /**
     * After the account changed: says so and shows, going forward, a new login stage where the user logs in.
     */
    protected void toLoginStage(String message) {
        TellanoController.getInstance().showToast(message);
        ((OriginalLoginActivity) getActivity()).changeStage(new LoginStage(), true);
    }
}
