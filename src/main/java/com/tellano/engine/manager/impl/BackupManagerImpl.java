/*
 * Copies user data files between app storage and a backup location, but only while write access to
 * external storage is not denied. onBackup copies one file out under a given name. onRestore first
 * seeds the source directory from a fixed external Tellano folder when needed, then copies the
 * matching backup file into the target directory. Every copy failure is printed and swallowed, so
 * callers get no error signal.
 */
package com.tellano.engine.manager.impl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.tellano.manager.BackupManager;
import com.tellano.utils.FileHelper;

import java.io.File;

/**
 * Tellano BackupManager Impl Class
 * 
 */
public class BackupManagerImpl implements BackupManager {

    /**
     * Returns whether the write external storage permission is not denied.
     */
    private static boolean checkerWriteExternalStoragePermission(Context _context) {
        int permission_status = ContextCompat.checkSelfPermission(_context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Any status other than PERMISSION_DENIED, which in practice means PERMISSION_GRANTED,
        // counts as allowed.
        return !(permission_status == PackageManager.PERMISSION_DENIED);
    }

    /**
     * 保存User数据
     */
    @Override
    public void onBackup(Context _context, File fromFile, File toPath,
                         String targetFileName) {
        if (!checkerWriteExternalStoragePermission(_context)) {
            return;
        }
        // The copy lands as toPath/targetFileName; the source file's own name is not reused.
        File targetFile = new File(toPath, targetFileName);
        try {
            FileHelper.copyFile(fromFile, targetFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestore(Context _context, File fromPath, File toPath,
                          String targetFileName) {
        if (!checkerWriteExternalStoragePermission(_context)) {
            return;
        }
        String backupName = "";
        // Only these two target names map to a backup file name; the xml name matches the
        // SharedPreferences file named SEVENGA_USERINFO.
        if ("pt_example.db".equals(targetFileName)) {
            backupName = "backup.db";
        } else if ("SEVENGA_USERINFO.xml".equals(targetFileName)) {
            backupName = "backup.xml";
        }
        String backupAbsolutePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "Tellano";
        File backupFile = new File(backupAbsolutePath, backupName);

        if (backupFile.exists()) {
            File backupFromFile = new File(fromPath, backupName);
            // An existing copy in fromPath is never overwritten by the external one.
            if (!backupFromFile.exists()) {
                try {
                    FileHelper.copyFile(backupFile, backupFromFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Each copy step catches its own exception, so this step still runs when seeding from the
        // external folder failed.
        if (fromPath.exists()) {
            try {
                FileHelper.createDirectory(toPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The backup-named file in fromPath is restored under targetFileName, for example
            // backup.db becomes toPath/pt_example.db.
            backupFile = new File(toPath, targetFileName);
            try {
                FileHelper.copyFile(new File(fromPath, backupName), backupFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
