/*
 * Gives the guest entry screen. The guest button shows a progress dialog and logs in with the
 * device's udid alone, the second button opens the account login going forward, and close or back
 * exits with the cancel notice.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellano.engine.controller.SystemInfo;
import com.tellano.engine.controller.TellanoController;
import com.tellano.network.LoginRequest;
import com.tellano.utils.ResourcesUtil;
import com.tellano.utils.TellanoString;

/**
 * The guest entry: play as a guest tied to this device, or go to the account login.
 */
public class TouristLoginStage extends Stage {

    /**
     * Any saved key other than "LoginStage" makes the login activity open this stage next time.
     */
    private static final String TOURIST_LOGIN_STAGE = "TouristLoginStage";

    @Override
    protected void onBack() {
        requestExit(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "tellano_fragment_tourist_login"), null);
        v.findViewById(ResourcesUtil.getId(getActivity(), "tourist_login_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TellanoController.getInstance().showProgressDialog(TellanoString.network_loading_login);
                // Unlike Stage.login, no name or password is sent, only the device id.
                new LoginRequest(SystemInfo.udid).connect();
            }
        });
        v.findViewById(ResourcesUtil.getId(getActivity(), "tourist_to_login_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OriginalLoginActivity) getActivity()).changeStage(new LoginStage(), true);
            }
        });
        v.findViewById(ResourcesUtil.getId(getActivity(), "tourist_close_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestExit(true);
            }
        });
        // Saved each time the view is built, including on return from a later stage.
        TellanoController.getInstance().saveLastStageKey(TOURIST_LOGIN_STAGE);
        return v;
    }
}
