/*
 * A login-screen stage for binding a phone. The form's fields are found by resource name, the code
 * button asks for a texted code, and submit checks each field before sending a BindRequest whose
 * answer returns on the main thread. On success the stage hands the success text to toLoginStage;
 * on failure the server's message goes to showErrorMessage. The back button returns to the last
 * stage.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellano.network.BindRequest;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;
import com.tellano.utils.TellanoString;

/**
 * Binds a mobile number, with the code texted to it, to an account named by its user name and password.
 */
public class BindMobileStage extends Stage {

    private EditTextWrapper usernameText;
    private EditTextWrapper passwordText;
    private EditTextWrapper phoneText;
    private EditTextWrapper codeText;

    @Override
    protected void onBack() {
        ((OriginalLoginActivity) getActivity()).changeStage(getLastStage(), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and the view ids are looked up by name at run time through ResourcesUtil, so
        // these names must match the resources.
        View v = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "tellano_fragment_bind_mobile"), null);
        usernameText = field(v, "bind_username");
        passwordText = field(v, "bind_password");
        phoneText = field(v, "bind_phone");
        codeText = field(v, "bind_code");

        v.findViewById(ResourcesUtil.getId(getActivity(), "bind_return_btn")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        v.findViewById(ResourcesUtil.getId(getActivity(), "bind_get_code_btn")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestAuthCode(phoneText);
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
        String phone = phoneText.getText().toString();
        String code = codeText.getText().toString();
        // Checks run in order and stop at the first bad field, which alone is alerted. For
        // example, a bad password and a bad phone alert only the password, and nothing is sent.
        if (!validUsername(username)) {
            usernameText.alert();
        } else if (!validPassword(password)) {
            passwordText.alert();
        } else if (!validPhone(phone)) {
            phoneText.alert();
        } else if (!validCode(code)) {
            codeText.alert();
        } else {
            // The e-mail is null, so param leaves it out and the form carries the username, the
            // hashed password, the phone and the code.
            new BindRequest(username, password, null, phone, code) {

                @Override
                protected void onBindFailed(int errorCode, String msg) {
                    // The message is the server's, or TellanoRequest's network-error text when the
                    // code is -1.
                    showErrorMessage(msg);
                }

                @Override
                protected void onBindSuccess() {
                    // Reached on the main thread only once the server's code is 0.
                    toLoginStage(TellanoString.bind_success);
                }
            }.connect();
        }
    }
}
