/*
 * Gives the device one random UUID, stored in private preferences on the first call and read back
 * on every later call.
 */
package com.tellano.engine.controller;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device's id for the account server: made once per installation and kept.
 */
public class SystemInfo {

    private static final String SP_KEY = "TELLANO_DEVICE";
    private static final String UDID_KEY = "UDID";
    public static String udid;

    public static String generateUDID() {
        // Needs the controller's context, so it works only after TellanoController.init has set
        // it.
        SharedPreferences sp = TellanoController.getInstance().getContext()
                .getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        String id = sp.getString(UDID_KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is stored before it is returned.
            sp.edit().putString(UDID_KEY, id).commit();
        }
        return id;
    }
}
