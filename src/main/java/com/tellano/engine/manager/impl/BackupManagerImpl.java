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
 * Tellano BackupManager Impi Class
 * 
 */
public class BackupManagerImpl implements BackupManager {

    /**
     * Returns whether the write external storage permission is not denied.
     */
    private static boolean checkerWriteExternalStoragePermission(Context _context) {
        int permission_status = ContextCompat.checkSelfPermission(_context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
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
        File mTargetFile = new File(toPath, targetFileName);
        try {
            FileHelper.copyFile(fromFile, mTargetFile);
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
        String backupDBname = "";
        if ("pt_example.db".equals(targetFileName)) {
            backupDBname = "backup.db";
        } else if ("SEVENGA_USERINFO.xml".equals(targetFileName)) {
            backupDBname = "backup.xml";
        }
        String mBackupAbsolutePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "Tellano";
        File mbackupFile = new File(mBackupAbsolutePath, backupDBname);

        if (mbackupFile.exists()) {
            File mBackupfromFile = new File(fromPath, backupDBname);
            if (!mBackupfromFile.exists()) {
                try {
                    FileHelper.copyFile(mbackupFile, mBackupfromFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (fromPath.exists()) {
            try {
                FileHelper.createDirectory(toPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mbackupFile = new File(toPath, targetFileName);
            try {
                FileHelper.copyFile(new File(fromPath, backupDBname), mbackupFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
