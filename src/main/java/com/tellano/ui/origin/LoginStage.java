/*
 * Presents the account login screen for OriginalLoginActivity. It inflates the layout, decides
 * from the previous stage whether the top button returns or closes, wires the register, bind and
 * restore-password links to the activity's navigation methods, and adds one icon per enabled
 * third-party platform. The login button validates the two fields and passes the username and the
 * hashed password to login(). The previous stage must be given through setLastStage before the
 * view is created, because onCreateView and onBack both branch on it. TellanoController.foreign
 * switches between the mobile and email variants of texts, hints and targets.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ptcommon.utils.PTMD5Util;
import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.thirdplatform.ThirdPlatform;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.DBHelper;
import com.tellano.utils.ResourcesUtil;

import java.util.List;

public class LoginStage extends Stage {

    private static final String LOGIN_STAGE = "LoginStage";
    /**
     * Matched as a substring of the previous stage's toString(), alongside the literal names
     * below, to choose where back navigation goes.
     */
    private static final String TOURIST_LOGIN_STAGE = "TouristLoginStage";

    private ImageView btnReturn;
    private ImageView btnClose;

    /**
     * Tellano登录的本地存储key
     */
    protected static final String TELLANO_LOGIN = "TELLANO_LOGIN";
    private EditTextWrapper usernameText;
    private EditTextWrapper passwordText;
    private DBHelper dbHelper;

    /**
     * The stage shown before this one. Null means the login screen was opened directly, so back
     * and the top button exit instead of navigating.
     */
    private Stage lastStage;

    /**
     * Reads the live field text, so it only works after onCreateView has built usernameText;
     * before that the field is null.
     */
    public String getStoredUsername() {
        return usernameText.getText().toString();
    }

    public String getStoredPassword() {
        return passwordText.getText().toString();
    }


    /**
     * Makes the same decision as the top button in onCreateView, so both places must change
     * together. Tourist, second-login, restore, bind and register predecessors go to the tourist
     * login stage, and a choose-login predecessor goes back to choose-login. Anything else, or no
     * predecessor, exits. For example, a predecessor whose toString() contains "BindTwoEmailStage"
     * takes the first branch.
     */
    @Override
    protected void onBack() {
        if (getLastStage() == null) {
            requestExit(true);
        } else if (getLastStage().toString().contains(TOURIST_LOGIN_STAGE) || getLastStage().toString().contains("LoginTwoStage")
                || getLastStage().toString().contains("RestorePasswordStage") || getLastStage().toString().contains("BindEmailStage")
                || getLastStage().toString().contains("BindTwoEmailStage") || getLastStage().toString().contains("RegisterStage")) {
            ((OriginalLoginActivity) getActivity()).toTouristLoginStage();
        } else if (getLastStage().toString().contains("ChooseLoginStage")) {
            ((OriginalLoginActivity) getActivity()).toChooseLogin();
        } else {
            requestExit(true);
        }
    }

    /**
     * Choosing back from here always returns to the choose-login stage, whatever lastStage holds.
     */
    @Override
    protected void onChooseBack() {
        ((OriginalLoginActivity) getActivity()).toChooseLogin();
    }

    @Override
    public Stage getLastStage() {
        return lastStage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "tellano_fragment_login"), null);
        // When not foreign, the bind button shows the mobile-binding text; otherwise it shows the
        // email text. The click handler below applies the same split, so the label and the target
        // stay paired.
        if (!TellanoController.foreign) {
            ((TextView) v.findViewById(ResourcesUtil.getId(getActivity(), "login_to_bindemail_btn")))
                    .setText(ResourcesUtil.getStringId(getActivity(), "tellano_bind_mobile_text"));
        } else {
            ((TextView) v.findViewById(ResourcesUtil.getId(getActivity(), "login_to_bindemail_btn")))
                    .setText(ResourcesUtil.getStringId(getActivity(), "tellano_bind_email_text"));
        }

        btnReturn = v.findViewById(ResourcesUtil.getId(getActivity(), "login_stage_return_btn"));
        btnClose = v.findViewById(ResourcesUtil.getId(getActivity(), "login_stage_close_btn"));

        // Exactly one of return and close is visible. Return gets a listener only when there is a
        // stage to go back to, and close always exits with requestExit(true).
        if (getLastStage() == null) {
            btnReturn.setVisibility(View.GONE);
            btnClose.setVisibility(View.VISIBLE);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestExit(true);
                }
            });
        } else if (getLastStage().toString().contains(TOURIST_LOGIN_STAGE) || getLastStage().toString().contains("LoginTwoStage")
                || getLastStage().toString().contains("RestorePasswordStage") || getLastStage().toString().contains("BindEmailStage")
                || getLastStage().toString().contains("BindTwoEmailStage") || getLastStage().toString().contains("RegisterStage")) {
            btnReturn.setVisibility(View.VISIBLE);
            btnClose.setVisibility(View.GONE);
            btnReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((OriginalLoginActivity) getActivity()).toTouristLoginStage();
                }
            });
        } else if (getLastStage().toString().contains("ChooseLoginStage")) {
            btnReturn.setVisibility(View.VISIBLE);
            btnClose.setVisibility(View.GONE);
            btnReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((OriginalLoginActivity) getActivity()).toChooseLogin();
                }
            });
        } else {
            btnReturn.setVisibility(View.GONE);
            btnClose.setVisibility(View.VISIBLE);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestExit(true);
                }
            });
        }

        v.findViewById(ResourcesUtil.getId(getActivity(), "login_login_btn")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loginClick();
            }
        });

        v.findViewById(ResourcesUtil.getId(getActivity(), "login_to_register_btn")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((OriginalLoginActivity) getActivity()).toRegister();
            }
        });

        // Follows the same foreign flag as the label: mobile binding when not foreign, the second
        // email-binding stage when foreign.
        v.findViewById(ResourcesUtil.getId(getActivity(), "login_to_bindemail_btn")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TellanoController.foreign) {
                    ((OriginalLoginActivity) getActivity()).toBindMobile();
                } else {
                    ((OriginalLoginActivity) getActivity()).toBindTwoEmail();
                }
            }
        });

        v.findViewById(ResourcesUtil.getId(getActivity(), "login_to_restorepassword_btn")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((OriginalLoginActivity) getActivity()).toRestorePassword();
            }
        });

        // Each wrapper bundles an edit text, its clear control and its alert view, so calling
        // alert() on a wrapper marks the matching field.
        usernameText = new EditTextWrapper(v.findViewById(ResourcesUtil.getId(getActivity(), "login_username_edittext")), v
                .findViewById(ResourcesUtil.getId(getActivity(), "login_username_clear")),
                v.findViewById(ResourcesUtil.getId(getActivity(), "login_username_alert")));
        passwordText = new EditTextWrapper(v.findViewById(ResourcesUtil.getId(getActivity(), "login_password_edittext")), v
                .findViewById(ResourcesUtil.getId(getActivity(), "login_password_clear")),
                v.findViewById(ResourcesUtil.getId(getActivity(), "login_password_alert")));

        // 隐藏密码
        passwordText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        // Foreign builds ask for an email address as the username and others for a mobile number.
        // Only the hint changes; loginClick validates both cases the same way.
        if (TellanoController.foreign) {
            ((EditText) v.findViewById(ResourcesUtil.getId(getActivity(), "login_username_edittext")))
                    .setHint(ResourcesUtil.getStringId(getActivity(), "tellano_username_email_hint"));
        } else {
            ((EditText) v.findViewById(ResourcesUtil.getId(getActivity(), "login_username_edittext")))
                    .setHint(ResourcesUtil.getStringId(getActivity(), "tellano_username_mobile_hint"));
        }

        initThirdPlatformLayout(v);

        // Records this stage's key with the controller each time the view is built.
        TellanoController.getInstance().saveLastStageKey(LOGIN_STAGE);
        dbHelper = TellanoController.getInstance().getDBHelper();
        return v;
    }

    /**
     * Builds the row of third-party login icons. The platform named "GoogleGame" is looked up
     * first; if it is missing or isSupportGoogle() returns false, the icons for "GoogleGame" and
     * "GooglePlus" are left out while the rest still appear. With no enabled platforms, the row
     * and its divider are hidden.
     */
    private void initThirdPlatformLayout(View v) {
        ThirdPlatform googleGamePlatform = TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName("GoogleGame");
        boolean isSupportGoogle = false;
        if (googleGamePlatform != null) {
            isSupportGoogle = googleGamePlatform.isSupportGoogle();
        }
        List<String> enabledThirdPlatforms = TellanoController.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
        final LinearLayout tpLoginLayout = v.findViewById(ResourcesUtil.getId(getActivity(), "login_tplogin_layout"));
        if (enabledThirdPlatforms.size() == 0) {
            tpLoginLayout.setVisibility(View.GONE);
            v.findViewById(ResourcesUtil.getId(getActivity(), "login_tplogin_divider")).setVisibility(View.GONE);
        } else {
            for (int i = 0; i < enabledThirdPlatforms.size(); i++) {
                final String tpName = enabledThirdPlatforms.get(i);
                ThirdPlatform thirdPlatform = TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName(tpName);
                ImageView tpLoginBtn = new ImageView(v.getContext());
                tpLoginBtn.setImageResource(thirdPlatform.getIconResource());
                // Every icon is a square whose side comes from the tellano_layout_value_40
                // dimension. Buttons after the first, by list index, also get a left margin from
                // tellano_layout_value_12.
                int size = (int) v.getContext().getResources().getDimension(ResourcesUtil.getDimenId(getActivity(), "tellano_layout_value_40"));
                LinearLayout.LayoutParams tpbtnLayoutParams = new LinearLayout.LayoutParams(size, size);
                // 设置间隙
                if (i > 0) {
                    tpbtnLayoutParams.leftMargin = (int) v.getContext().getResources()
                            .getDimension(ResourcesUtil.getDimenId(getActivity(), "tellano_layout_value_12"));
                }
                tpLoginBtn.setLayoutParams(tpbtnLayoutParams);

                // Tapping an icon does not log in directly. It passes the platform name under
                // "tpName" to the activity's reminding stage.
                tpLoginBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Bundle args = new Bundle();
                        args.putString("tpName", tpName);
                        ((OriginalLoginActivity) getActivity()).toSwichtRemindingStage(args);
                    }
                });
                if (!isSupportGoogle) {
                    if (!tpName.equalsIgnoreCase("GoogleGame") && !tpName.equalsIgnoreCase("GooglePlus")) {
                        tpLoginLayout.addView(tpLoginBtn);
                    }
                } else {
                    tpLoginLayout.addView(tpLoginBtn);
                }

            }
        }
    }

    /**
     * Checks the username first, then the password, so only the first failing field is alerted per
     * tap. login() receives the password after PTMD5Util.md5, not the raw text.
     */
    private void loginClick() {
        final String username = usernameText.getText().toString();
        final String password = passwordText.getText().toString();
        if (!validUsernameBlank(username)) {
            usernameText.alert();
        } else if (!validPassword(password)) {
            passwordText.alert();
        } else {
            login(username,  PTMD5Util.md5(password));
        }
    }

    /**
     * Must be called before the view is created for the return and close buttons to reflect it;
     * onBack reads the current value each time.
     */
    public void setLastStage(Stage lastStage) {
        this.lastStage = lastStage;
    }
}
