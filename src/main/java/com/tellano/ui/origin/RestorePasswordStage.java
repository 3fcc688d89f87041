/*
 * Builds the password reset form and wires its buttons. Get-code sends the phone field to
 * requestAuthCode, submit checks the fields in order and sends a reset request, and return goes
 * back. A successful reset shows a toast and opens a new login stage going forward; a failure
 * shows the server's message.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellano.network.RestorePasswordRequest;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;
import com.tellano.utils.TellanoString;

/**
 * Sets a new password for the account bound to a phone, with the code texted to it.
 */
public class RestorePasswordStage extends Stage {

    private EditTextWrapper phoneText;
    private EditTextWrapper codeText;
    private EditTextWrapper passwordText;
    private EditTextWrapper confirmPasswordText;

    /**
     * Returns to the stage this one was opened from, with forward false. If there is none,
     * changeStage ignores the null and the screen stays.
     */
    @Override
    protected void onBack() {
        ((OriginalLoginActivity) getActivity()).changeStage(getLastStage(), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "tellano_fragment_restore_password"), null);
        // Each name expands to three ids; for example restore_code gives restore_code_edittext,
        // restore_code_clear and restore_code_alert.
        phoneText = field(v, "restore_phone");
        codeText = field(v, "restore_code");
        passwordText = field(v, "restore_password");
        confirmPasswordText = field(v, "restore_confirm_password");

        v.findViewById(ResourcesUtil.getId(getActivity(), "restore_return_btn")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        v.findViewById(ResourcesUtil.getId(getActivity(), "restore_get_code_btn")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestAuthCode(phoneText);
            }
        });

        v.findViewById(ResourcesUtil.getId(getActivity(), "restore_submit_btn")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitClick();
            }
        });
        return v;
    }

    /**
     * Checks stop at the first failure, and only that field is alerted. For example, phone
     * "13800000000" with code "12a456" alerts the code and never checks the password. The
     * confirmation mismatch is checked last and shows a toast instead of an alert.
     */
    private void submitClick() {
        String phone = phoneText.getText().toString();
        String code = codeText.getText().toString();
        String password = passwordText.getText().toString();
        if (!validPhone(phone)) {
            phoneText.alert();
        } else if (!validCode(code)) {
            codeText.alert();
        } else if (!validPassword(password)) {
            passwordText.alert();
        } else if (!password.equals(confirmPasswordText.getText().toString())) {
            showErrorMessage(TellanoString.password_confirm_incorrect);
        } else {
            // connect starts the request, and one of the two callbacks below reports its outcome.
            new RestorePasswordRequest(phone, code, password) {

                @Override
                protected void onRestoreFailed(int errorCode, String msg) {
                    showErrorMessage(msg);
                }

                @Override
                protected void onRestoreSuccess() {
                    // The new login stage records this stage as its last one, so back from it
                    // returns here.
                    toLoginStage(TellanoString.password_restored);
                }
            }.connect();
        }
    }
}
