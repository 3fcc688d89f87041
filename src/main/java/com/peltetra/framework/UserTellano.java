/*
 * RSDKPlatform.init builds this plug-in reflectively with a Context. One ILoginCallback serves
 * both the init started in the constructor and each login. It sends every code to
 * UserWrapper.onActionResult, and through it to RSDKPlatform.onUserActionResult.
 */
package com.peltetra.framework;

import android.content.Context;

import com.tellano.engine.TellanoPlatform;

/**
 * User plug-in over the Tellano account SDK, through TellanoWrapper.
 */
public class UserTellano implements InterfaceUser {

    private final ILoginCallback mCallback = new ILoginCallback() {
        @Override
        public void onSuccessed(int code, String msg) {
            // Code 2 is login ok. When TellanoWrapper.isTPShowToolbar is set, the toolbar is shown
            // before the result is forwarded.
            if (code == 2 && TellanoWrapper.isTPShowToolbar) {
                TellanoPlatform.getInstance().showToolBar();
            }
            UserWrapper.onActionResult(UserTellano.this, code, msg);
        }

        @Override
        public void onFailed(int code, String msg) {
            UserWrapper.onActionResult(UserTellano.this, code, msg);
        }
    };

    public UserTellano(Context context) {
        TellanoWrapper.getInstance().initSDK(context, Wrapper.getDeveloperInfo(), this, mCallback);
    }

    @Override
    public void login() {
        TellanoWrapper.getInstance().userLogin(mCallback);
    }

    @Override
    public void logout() {
        // Only TellanoWrapper's logged-in flag is cleared and no action code is sent. An account
        // switch therefore gets its outcome solely from the login that follows.
        TellanoWrapper.getInstance().setLogined(false);
    }

    @Override
    public String getUserID() {
        return TellanoWrapper.getInstance().getUserID();
    }

    @Override
    public void hideToolBar() {
        TellanoPlatform.getInstance().hideToolBar();
    }
}
