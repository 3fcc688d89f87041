/*
 * Collects a username, a password with confirmation, an optional phone number and an SMS code, and
 * registers them through RegisterRequest. The register button validates in a fixed order and
 * stores the values in fields. It then either sends the request at once or first asks for
 * READ_PHONE_STATE, in which case onRequestPermissionsResult sends an identical request built from
 * those stored fields. The get-code button sends GetAuthCodeRequest and starts a 60-second
 * countdown that locks the button. The agreement checkbox must be ticked before registering is
 * attempted, and success hands username, password and phone to the activity's register-success
 * stage.
 */
package com.tellano.ui.origin;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.controller.SystemInfo;
import com.tellano.event.UserRegisterEvent;
import com.tellano.network.GetAuthCodeRequest;
import com.tellano.network.RegisterRequest;
import com.tellano.ui.views.CheckBoxWrapper;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;
import com.tellano.utils.TellanoString;
import com.tellano.utils.VerifyUtil;

public class PhoneRegisterStage extends Stage {
    /**
     * Tellano登录的本地存储key
     */
    protected static final String TELLANO_LOGIN = "TELLANO_LOGIN";

    private EditTextWrapper usernameText;
    private EditTextWrapper passwordText;
    private EditTextWrapper confirmPasswordText;
    private EditTextWrapper phoneText;
    private EditTextWrapper codeText;
    /**
     * Kept as fields, not locals, because the permission callback builds its request from them
     * after the click handler has returned.
     */
    private String username;
    private String phone;
    private String code;
    private String password;
    /**
     * Copy of the phone taken just before sending. The success bundle uses it instead of the
     * success callback's own phone argument.
     */
    private String phoneHolder;

    private CheckBoxWrapper showPasswordCheckBox;
    private TextView rulesTextView;
    private CheckBoxWrapper showRulesCheckBox;
    private Button register_get_code_btn;
    /**
     * Agreement state. It starts false, so registering is refused until the rules checkbox is
     * ticked.
     */
    protected boolean isCheked = false;
    protected Boolean isChecked_key = true;

    private Stage lastStage;
    /**
     * True while both password fields are masked. It starts true to match the checkbox's initial
     * state.
     */
    private Boolean isCheked_password = true;

    @Override
    public Stage getLastStage() {
        return lastStage;
    }

    /**
     * Always hands the previous stage to changeStage first; only when there is none does it also
     * call requestExit(true).
     */
    @Override
    protected void onBack() {
        ((OriginalLoginActivity) getActivity()).changeStage(getLastStage(), false);
        if (getLastStage() == null) {
            requestExit(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "tellano_fragment_register_phone"), null);
        v.findViewById(ResourcesUtil.getId(getActivity(), "register_register_btn")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without the agreement the form is not read at all, and a toast and shake() are
                // shown instead.
                if (isCheked) {
                    username = usernameText.getText().toString();
                    password = passwordText.getText().toString();
                    String confirmPassword = confirmPasswordText.getText().toString();
                    phone = phoneText.getText().toString();
                    code = codeText.getText().toString();
                    // Checks run in this order: username, password, confirmation equality, then
                    // phone and code. The first failure alerts or shows a message and stops there.
                    if (!validUsername(username)) {
                        usernameText.alert();
                    } else if (!validPassword(password)) {
                        passwordText.alert();
                    } else if (!password.equals(confirmPassword)) {
                        showErrorMessage(TellanoString.password_confirm_incorrect);
                    } else {
                        // The phone is optional. Empty text becomes null, so the later code check
                        // and the request both see null rather than an empty string, while a
                        // non-empty but invalid phone stops here.
                        if (VerifyUtil.notEmpty(phone)) {
                            if (!validPhone(phone)) {
                                phoneText.alert();
                                return;
                            }
                        } else {
                            phone = null;
                        }
                        //没有手机号时，不验证验证码
                        if (phone != null && !validCode(code)) {
                            codeText.alert();
                        }
                        //有验证码时，可以为任意手机号，但不可以没有手机号
                        else if (VerifyUtil.notEmpty(code) && !validPhone(phone)) {
                            phoneText.alert();
                        } else {
                            // Taken only after every check has passed, so the success bundle
                            // carries the phone actually sent, or null when none was given.
                            phoneHolder = phone;
                            // Android M Permission check
                            if (ContextCompat.checkSelfPermission(getActivity(),
                                    Manifest.permission.READ_PHONE_STATE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                // Request code 160 must match the case in
                                // onRequestPermissionsResult, which resumes the registration;
                                // nothing is sent until the user answers.
                                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 160);
                            } else {
                                // When the permission is already held, SystemInfo.udid is
                                // refreshed before the request is constructed.
                                SystemInfo.udid = SystemInfo.generateUDID();
                                // This anonymous request is duplicated in
                                // onRequestPermissionsResult, so changes to failure or success
                                // handling must be made in both. On failure it dispatches
                                // UserRegisterEvent(1, null) before showing the server message.
                                RegisterRequest registerRequest = new RegisterRequest(username, password, null, phone, code) {

                                    @Override
                                    protected void onRegisterFailed(int errorCode, String msg) {
                                        TellanoController.getInstance().getEventManager().dispatchEvent(new UserRegisterEvent(1, null));
                                        PhoneRegisterStage.this.showErrorMessage(msg);
                                    }

                                    @Override
                                    protected void onRegisterSuccess(String username, String password, String phone, String extra) {
                                        // On success it shows a loading dialog, reports the new
                                        // account to the controller, and records TELLANO_LOGIN as
                                        // the last login key. It then moves to the
                                        // register-success stage with the bundle.
                                        TellanoController.getInstance().showProgressDialog(TellanoString.network_loading_login);
                                        TellanoController.getInstance().notifyRegisterSuccess(username, password, username);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("username", username);
                                        bundle.putString("password", password);
                                        bundle.putString("phone", phoneHolder);
                                        TellanoController.getInstance().sendLastTimeLoginKey(TELLANO_LOGIN);
                                        ((OriginalLoginActivity) PhoneRegisterStage.this.getActivity()).toRegisterSuccess(bundle);
                                    }

                                };
                                registerRequest.connect();
                            }
                        }
                    }
                } else {
                    TellanoController.getInstance().showToast(TellanoString.please_accept_agreement);
                    shake();
                }
            }
        });

        v.findViewById(ResourcesUtil.getId(getActivity(), "register_return_btn")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBack();
            }
        });


        // 获取验证码
        register_get_code_btn = v.findViewById(ResourcesUtil.getId(getActivity(), "register_get_code_btn"));
        // Reads the phone field on its own, apart from the register click, so a code can be
        // requested before the rest of the form is filled in.
        register_get_code_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = phoneText.getText().toString();
                if (!validPhone(phone)) {
                    phoneText.alert();
                } else {
                    GetAuthCodeRequest getAuthCodeRequest = new GetAuthCodeRequest(phone) {
                        @Override
                        protected void onGetAuthCodeFailed(int errorCode, String msg) {
                            PhoneRegisterStage.this.showErrorMessage(msg);
                        }

                        @Override
                        protected void onGetAuthCodeSuccess() {
                            // The toast and the timer are posted to the main thread, so they run
                            // there whichever thread delivers the success callback.
                            TellanoController.getInstance().post2MainThread(new Runnable() {
                                @Override
                                public void run() {
                                    TellanoController.getInstance().showToast("短信验证码已发送到您的手机");
                                    // 防止频繁获取验证码
                                    if (timer == null) {
                                        timer = new MyCount(60000, 1000);
                                    }
                                    timer.start();
                                }
                            });
                        }
                    };
                    getAuthCodeRequest.connect();
                }
            }
        });

        usernameText = new EditTextWrapper(v.findViewById(ResourcesUtil.getId(getActivity(), "register_username_edittext")), v
                .findViewById(ResourcesUtil.getId(getActivity(), "register_username_clear")), v
                .findViewById(ResourcesUtil.getId(getActivity(), "register_username_alert")));
        passwordText = new EditTextWrapper(v.findViewById(ResourcesUtil.getId(getActivity(), "register_password_edittext")), v
                .findViewById(ResourcesUtil.getId(getActivity(), "register_password_clear")), v
                .findViewById(ResourcesUtil.getId(getActivity(), "register_password_alert")));
        confirmPasswordText = new EditTextWrapper(v.findViewById(ResourcesUtil.getId(getActivity(), "register_confirm_password_edittext")),
                v.findViewById(ResourcesUtil.getId(getActivity(), "register_confirm_password_clear")), v
                .findViewById(ResourcesUtil.getId(getActivity(), "register_confirm_password_alert")));
        phoneText = new EditTextWrapper(v.findViewById(ResourcesUtil.getId(getActivity(), "register_phone_edittext")), v
                .findViewById(ResourcesUtil.getId(getActivity(), "register_phone_clear")), v
                .findViewById(ResourcesUtil.getId(getActivity(), "register_phone_alert")));
        codeText = new EditTextWrapper(v.findViewById(ResourcesUtil.getId(getActivity(), "register_code_edittext")), v
                .findViewById(ResourcesUtil.getId(getActivity(), "register_code_clear")), v
                .findViewById(ResourcesUtil.getId(getActivity(), "register_code_alert")));

        // 隐藏密码
        if (isCheked_password) {
            // Masked means TYPE_CLASS_TEXT plus the password variation; unmasked sets only
            // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD.
            passwordText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
            confirmPasswordText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        }

        showPasswordCheckBox = new CheckBoxWrapper(v.findViewById(ResourcesUtil.getId(getActivity(), "register_show_password_layout")),
                v.findViewById(ResourcesUtil.getId(getActivity(), "register_show_password_checkbox")), isCheked_password);
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Flips the flag on each change instead of reading isChecked. This relies on the
                // flag starting in step with the checkbox, which is given the same initial value.
                isCheked_password = !isCheked_password;
                if (isCheked_password) {
                    passwordText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                    confirmPasswordText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    passwordText
                            .setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    confirmPasswordText
                            .setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }

            }
        });

        // 用户协议
        rulesTextView = v.findViewById(ResourcesUtil.getId(getActivity(), "guest_register_rules_tv"));
        rulesTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        // Opens the agreement text in the popup window stage; ticking the box is separate and
        // handled by showRulesCheckBox.
        rulesTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((OriginalLoginActivity) getActivity()).toPopupwindowStage();
            }
        });
        showRulesCheckBox = new CheckBoxWrapper(v.findViewById(ResourcesUtil.getId(getActivity(), "guest_register_rules_layout")),
                v.findViewById(ResourcesUtil.getId(getActivity(), "guest_register_rules_checkbox")), isCheked);
        showRulesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the checkbox state into isCheked, which the register handler reads on
                // every tap.
                if (isChecked) {
                    isCheked = true;
                } else {
                    isCheked = false;
                }
            }
        });
        return v;
    }

    /**
     * Null until the first successful code request, which is why onDestroyView checks it before
     * cancelling.
     */
    private MyCount timer;

    @Override
    public void onDestroyView() {
        // The count-down would go on updating this view's button after the view is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }

    // 获取验证码倒计时监听
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Called about once a second. It disables the button and shows the whole seconds left by
         * integer division; for example, 59400 ms left gives "59s".
         */
        @Override
        public void onTick(long millisUntilFinished) {
            register_get_code_btn.setEnabled(false);
            register_get_code_btn.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Runs after the full minute. It re-enables the button so another code can be
            // requested and replaces the countdown label.
            register_get_code_btn.setEnabled(true);
            register_get_code_btn.setText("重新获取");
        }
    }

    /**
     * Resumes registration after the READ_PHONE_STATE prompt, using the fields saved by the
     * register click.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        System.out.println("onRequestPermissionsResult:" + requestCode);
        switch (requestCode) {
            case 160: {
                // The result arrays can be empty when the prompt is interrupted. In that case, or
                // on denial, the UDID is left as it was, but the registration request is still
                // sent below.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SystemInfo.udid = SystemInfo.generateUDID();
                }
                // Same callbacks as the request in the click handler; it is built from the stored
                // fields because the form values are no longer in scope.
                RegisterRequest registerRequest = new RegisterRequest(username, password, null, phone, code) {

                    @Override
                    protected void onRegisterFailed(int errorCode, String msg) {
                        TellanoController.getInstance().getEventManager().dispatchEvent(new UserRegisterEvent(1, null));
                        PhoneRegisterStage.this.showErrorMessage(msg);
                    }

                    @Override
                    protected void onRegisterSuccess(String username, String password, String phone, String extra) {
                        TellanoController.getInstance().showProgressDialog(TellanoString.network_loading_login);
                        TellanoController.getInstance().notifyRegisterSuccess(username, password, username);
                        Bundle bundle = new Bundle();
                        bundle.putString("username", username);
                        bundle.putString("password", password);
                        bundle.putString("phone", phoneHolder);
                        TellanoController.getInstance().sendLastTimeLoginKey(TELLANO_LOGIN);
                        ((OriginalLoginActivity) PhoneRegisterStage.this.getActivity()).toRegisterSuccess(bundle);
                    }

                };
                registerRequest.connect();
            }
        }
    }

    /**
     * Sets the stage that onBack returns to; null makes back exit.
     */
    public void setLastStage(Stage lastStage) {
        this.lastStage = lastStage;
    }
}
