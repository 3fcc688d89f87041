package com.tellano.ui.origin;

import android.app.Fragment;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.tellano.engine.controller.TellanoController;
import com.tellano.network.LoginRequest;
import com.tellano.utils.TellanoString;

/**
 * One screen of the login flow, shown in OriginalLoginActivity.
 */
public abstract class Stage extends Fragment {

    /**
     * The stage this one was opened from, or null.
     */
    public Stage getLastStage() {
        return null;
    }

    public void setLastStage(Stage lastStage) {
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
        getActivity().finish();
    }

    /**
     * @param password the MD5 of the password
     */
    protected void login(String username, String password) {
        TellanoController.getInstance().showProgressDialog(TellanoString.network_loading_login);
        new LoginRequest(username, password).connect();
    }

    protected boolean validUsernameBlank(String username) {
        return username.trim().length() > 0;
    }

    /** 4 to 16 letters, digits or underscores. */
    protected boolean validUsername(String username) {
        return username.matches("[A-Za-z0-9_]{4,16}");
    }

    /** 6 to 16 characters, no white space. */
    protected boolean validPassword(String password) {
        return password.matches("\\S{6,16}");
    }

    /** An 11-digit mobile number. */
    protected boolean validPhone(String phone) {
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
            TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
            shake.setDuration(500);
            shake.setInterpolator(new CycleInterpolator(5));
            view.startAnimation(shake);
        }
    }
}
