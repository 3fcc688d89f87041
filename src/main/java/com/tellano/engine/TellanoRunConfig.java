/*
 * Reads the application's manifest meta-data once, at construction, and serves its entries as
 * text. TellanoController reads the server address and the foreign flag from it.
 */
package com.tellano.engine;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The context the SDK runs in and its settings: the application's meta-data in the manifest.
 */
public class TellanoRunConfig {

    private final Context mContext;
    /**
     * Starts empty, so a missing meta-data block or a failed lookup leaves every setting null
     * instead of failing.
     */
    private Bundle mSettings = new Bundle();

    public TellanoRunConfig(Context context) {
        mContext = context;
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                mSettings = metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The setting's value as text, or null when it is not set.
     */
    public String getSetting(String name) {
        Object value = mSettings.get(name);
        // Non-text values are turned into text, e.g. a boolean true becomes "true".
        return value == null ? null : String.valueOf(value);
    }
}
