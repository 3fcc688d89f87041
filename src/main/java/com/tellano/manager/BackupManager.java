/*
 * TellanoController restores the user file through onRestore before opening its cache, and calls
 * onBackup after each accepted login.
 */
package com.tellano.manager;

import android.content.Context;

import java.io.File;

/**
 * Keeps a copy of the SDK's user file on external storage, so it outlives a reinstall.
 */
public interface BackupManager {

    void onBackup(Context context, File fromFile, File toPath, String targetFileName);

    void onRestore(Context context, File fromPath, File toPath, String targetFileName);
}
