/*
 * Sets up every account manager from the manifest settings and holds them in one process-wide
 * instance, which the platform entry, the requests and the login screens all reach through
 * getInstance. init must return 0 before anything else is used; until then the getters return
 * null. Login results arrive from LoginRequest on the main thread. They are saved to the user
 * cache and backed up, then passed to UserManager, which reports them to the game. The login
 * screen registers itself so that progress dialogs can show on it.
 */
package com.tellano.engine.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tellano.engine.TellanoRunConfig;
import com.tellano.engine.manager.UserInfoCache;
import com.tellano.engine.manager.UserManager;
import com.tellano.engine.manager.impl.BackupManagerImpl;
import com.tellano.engine.manager.impl.SharedPreferencesUserInfoCache;
import com.tellano.engine.manager.impl.ToolBarManagerImpl;
import com.tellano.engine.thirdplatform.ThirdPlatformManager;
import com.tellano.entity.User;
import com.tellano.event.EventManager;
import com.tellano.event.UserRegisterEvent;
import com.tellano.manager.BackupManager;
import com.tellano.manager.ToolBarManager;
import com.tellano.utils.DBHelper;

import java.io.File;

/**
 * Sets up and holds the SDK's managers, and serves the login screens.
 */
public class TellanoController {

    /** Set by the "tellano_foreign" setting: accounts are named by e-mail instead of mobile number. */
    public static boolean foreign = false;
    /**
     * Name of the preferences file that the backup copies out and restores into shared_prefs.
     */
    private static final String USER_FILE = "SEVENGA_USERINFO.xml";
    private static final String USER_BACKUP = "backup.xml";
    private static TellanoController sInstance;

    private Context mContext;
    private String mServerUrl;
    private UserInfoCache mUserInfoCache;
    private BackupManager mBackupManager;
    private ToolBarManager mToolBarManager;
    private DBHelper mDBHelper;
    private ThirdPlatformManager mThirdPlatformManager;
    private EventManager mEventManager;
    private UserManager mUserManager;
    private Activity mLoginActivity;
    private ProgressDialog mProgressDialog;

    /**
     * Made on the first call; every later call returns the same object.
     */
    public static TellanoController getInstance() {
        if (sInstance == null) {
            sInstance = new TellanoController();
        }
        return sInstance;
    }

    /**
     * @return 0 when set up, 1 when the "tellano_server" setting is missing
     */
    public int init(Context context) {
        // The application context outlives any one screen, so holding it keeps no activity alive.
        mContext = context.getApplicationContext();
        TellanoRunConfig config = new TellanoRunConfig(mContext);
        mServerUrl = config.getSetting("tellano_server");
        if (mServerUrl == null) {
            // Returns before any manager is made, so every getter still gives null.
            return 1;
        }
        // A missing setting reads as null, which parseBoolean turns into false. "true" in any
        // letter case gives true.
        foreign = Boolean.parseBoolean(config.getSetting("tellano_foreign"));
        mBackupManager = new BackupManagerImpl();
        // The user file comes back from the backup before the cache opens it.
        mBackupManager.onRestore(mContext, backupDirectory(), preferencesDirectory(), USER_FILE);
        mUserInfoCache = new SharedPreferencesUserInfoCache();
        mUserInfoCache.init(config);
        mToolBarManager = new ToolBarManagerImpl(mContext);
        mDBHelper = new DBHelper(mContext);
        mThirdPlatformManager = new ThirdPlatformManager();
        mEventManager = new EventManager();
        mUserManager = new UserManager();
        // Comes last because generateUDID reads the context set above. RegisterRequest later sends
        // this value.
        SystemInfo.udid = SystemInfo.generateUDID();
        return 0;
    }

    public void release() {
        // The cache is set only once init has got past the server check, so it marks that the
        // other managers were made.
        if (mUserInfoCache != null) {
            mUserInfoCache.release();
            mToolBarManager.release();
            mDBHelper.close();
        }
    }

    private File preferencesDirectory() {
        return new File(mContext.getApplicationInfo().dataDir, "shared_prefs");
    }

    private File backupDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "Tellano");
    }

    public Context getContext() {
        return mContext;
    }

    public String getServerUrl() {
        return mServerUrl;
    }

    public UserInfoCache getUserInfoCache() {
        return mUserInfoCache;
    }

    public ToolBarManager getToolBarManager() {
        return mToolBarManager;
    }

    public DBHelper getDBHelper() {
        return mDBHelper;
    }

    public ThirdPlatformManager getThirdPlatformManager() {
        return mThirdPlatformManager;
    }

    public EventManager getEventManager() {
        return mEventManager;
    }

    public UserManager getUserManager() {
        return mUserManager;
    }

    public void saveLastStageKey(String stage) {
        mUserInfoCache.saveLastStage(stage);
    }

    public void sendLastTimeLoginKey(String loginKey) {
        mUserInfoCache.saveLastTimeLogin(loginKey);
    }

    /**
     * The login screen now open, on which dialogs show; null once it closes.
     */
    public void setLoginActivity(Activity activity) {
        mLoginActivity = activity;
    }

    public void showProgressDialog(String message) {
        if (mLoginActivity == null) {
            return;
        }
        // One dialog is reused while it is open, and only its message is replaced; a second call
        // changes the text without opening a second dialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mLoginActivity);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Dropping it makes the next show build a fresh dialog on whatever login screen is
            // current then.
            mProgressDialog = null;
        }
    }

    public void showToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    public void post2MainThread(Runnable runnable) {
        // The runnable runs later on the main thread, after whatever that thread is doing now.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void notifyRegisterSuccess(String username, String password, String displayName) {
        // Only the display name and the account type reach the handlers; the username and password
        // are not passed on. Handlers run at once, in registration order.
        mEventManager.dispatchEvent(new UserRegisterEvent(0, new User("", displayName, "", User.TYPE_ACCOUNT)));
    }

    /**
     * A login the server accepted: saved and backed up, the login screen closed, the result reported.
     */
    public void onLoginSuccess(User user, String username, String password) {
        mUserInfoCache.saveLoginInfo(user.getUserId(), user.getDisplayName(), user.getToken());
        mUserInfoCache.saveUsername(username);
        mUserInfoCache.savePassword(password);
        mUserInfoCache.saveUsertype(user.getUserType());
        // Comes after the cache writes above. It copies USER_FILE from the preferences directory
        // to backup.xml in the Tellano folder on external storage.
        mBackupManager.onBackup(mContext, new File(preferencesDirectory(), USER_FILE), backupDirectory(), USER_BACKUP);
        dismissProgressDialog();
        if (mLoginActivity != null) {
            mLoginActivity.finish();
        }
        // Comes last, so the game's handler hears of the login after the dialog is dismissed and
        // the screen is asked to finish.
        mUserManager.onLoginSuccess(user);
    }

    /**
     * A login the server refused: its message shows and the screen stays open for another try.
     */
    public void onLoginFailed(String message) {
        dismissProgressDialog();
        showToast(message);
        // The login screen is not finished here, so the user can try again.
        mUserManager.onLoginFailed();
    }
}
