/*
 * A login-screen stage for binding an e-mail. Submit checks the user name, the password and the
 * e-mail in order, alerting only the first bad one, then sends a BindRequest and handles its
 * answer on the main thread. Only an accepted bind saves the e-mail in the user cache.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellano.engine.controller.TellanoController;
import com.tellano.network.BindRequest;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;
import com.tellano.utils.TellanoString;
import com.tellano.utils.VerifyUtil;

/**
 * Binds an e-mail address to an account named by its user name and password.
 */
public class BindTwoEmailStage extends Stage {

    private EditTextWrapper usernameText;
    private EditTextWrapper passwordText;
    private EditTextWrapper emailText;

    @Override
    protected void onBack() {
        ((OriginalLoginActivity) getActivity()).changeStage(getLastStage(), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and the view ids are found by name through ResourcesUtil, so these names must
        // match the resources.
        View v = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "tellano_fragment_bind_email"), null);
        usernameText = field(v, "bind_username");
        passwordText = field(v, "bind_password");
        emailText = field(v, "bind_email");

        v.findViewById(ResourcesUtil.getId(getActivity(), "bind_return_btn")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        v.findViewById(ResourcesUtil.getId(getActivity(), "bind_submit_btn")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitClick();
            }
        });
        return v;
    }

    private void submitClick() {
        String username = usernameText.getText().toString();
        String password = passwordText.getText().toString();
        // final so the anonymous request below can read it when the answer arrives.
        final String email = emailText.getText().toString();
        if (!validUsername(username)) {
            usernameText.alert();
        } else if (!validPassword(password)) {
            passwordText.alert();
        } else if (!VerifyUtil.notEmpty(email)) {
            emailText.alert();
        } else {
            // Phone and code are null, so the form carries only the username, the hashed password
            // and the e-mail.
            new BindRequest(username, password, email, null, null) {

                @Override
                protected void onBindFailed(int errorCode, String msg) {
                    // The message is the server's, or TellanoRequest's network-error text when the
                    // code is -1.
                    showErrorMessage(msg);
                }

                @Override
                protected void onBindSuccess() {
                    // Saved only after the server accepts, so a refused bind leaves the cached
                    // e-mail as it was.
                    TellanoController.getInstance().getUserInfoCache().saveEmail(email);
                    toLoginStage(TellanoString.bind_success);
                }
            }.connect();
        }
    }
}
