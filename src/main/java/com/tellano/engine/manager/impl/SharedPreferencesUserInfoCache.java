/*
 * Persists the user info cache in a private SharedPreferences file, one key per value, with
 * getters that fall back to defaults when a key is absent. init must run first: it opens the file
 * from the run config's context and performs a one-time migration that hashes a stored plain
 * password and writes a marker key. Every save method opens an editor, writes its key or keys and
 * commits synchronously. After release the preferences handle is null, so any further call throws
 * NullPointerException until init runs again.
 */
package com.tellano.engine.manager.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.ptcommon.utils.PTMD5Util;
import com.tellano.engine.TellanoRunConfig;
import com.tellano.engine.manager.UserInfoCache;

/**
 * Tellano SharedPreferences Cache Util
 *
 */
public final class SharedPreferencesUserInfoCache implements UserInfoCache {

    /**
     * Name of the preferences file; Android stores it as SEVENGA_USERINFO.xml, the name
     * BackupManagerImpl restores.
     */
    private static final String SP_KEY = "SEVENGA_USERINFO";
    private static final int CONTEXT_MODE = Context.MODE_PRIVATE;
    private static final String LOGIN_TOKEN_KEY = "SEVENGA_LOGIN_TOKEN";
    private static final String USERTYPE_KEY = "SEVENGA_USERTYPE";
    private static final String USERNAME_KEY = "SEVENGA_USERNAME_";
    private static final String PASSWORD_KEY = "SEVENGA_PASSWORD_";
    private static final String SEVENGA_EMAIL = "SEVENGA_EMAIL";
    private static final String USERID_KEY = "SEVENGA_USER_ID";
    private static final String DISPLAYNAME_KEY = "SEVENGA_DISPLAY_NAME";
    private static final String LASTSTAGE = "LAST_STAGE";
    private static final String FIRST_LOGIN = "FIRST_LOGIN";
    private static final String LOGIN_FREQUENCY_KEY = "SEVENGA_LOGIN_FREQUENCY_KEY";
    private static final String LAST_TIME_LOGIN_KEY = "LAST_TIME_LOGIN_KEY";
    private static final String ISSUPORT_GOOGLE = "ISSUPORT_GOOGLE";
    private static final String CLICKNONELOGIN = "CLICKNONELOGIN";
    private static final String GET_GIFT = "GET_GIFT";
    private static final String TOURIST_USERID_KEY = "SEVENGA_TOURIST_USERID_KEY";
    private static final String TOURIST_LOGIN_TOKEN_KEY = "SEVENGA_TOURIST_LOGIN_TOKEN_KEY";
    /**
     * Mirrors whether the marker key existed when init last ran; being static, it is shared by
     * every instance and overwritten by each init.
     */
    public static boolean isEncrypt;
    private static final String ISENCRYPT = "ISENCRYPT";
    /**
     * Null until init and after release; every getter and save method dereferences it.
     */
    private SharedPreferences sp;

    /**
     * Runs once per preference file: the ISENCRYPT marker written at the end makes later calls
     * skip the body, which keeps the password from being hashed twice.
     */
    private void checkIsEncrypted() {
        isEncrypt = sp.contains(ISENCRYPT);
        if (!isEncrypt) {
            Editor editor = sp.edit();
            if (sp.contains(USERNAME_KEY)) {
                editor.putString(USERNAME_KEY, sp.getString(USERNAME_KEY, ""));
            }
            // Only a non-empty stored password is replaced by its PTMD5Util.md5 value; every other
            // listed key is written back with the value it already holds.
            if (sp.contains(PASSWORD_KEY) && !TextUtils.isEmpty(sp.getString(PASSWORD_KEY, ""))) {
                editor.putString(PASSWORD_KEY, PTMD5Util.md5(sp.getString(PASSWORD_KEY, "")));
            }

            if (sp.contains(USERID_KEY)) {
                editor.putString(USERID_KEY, sp.getString(USERID_KEY, ""));
            }

            if (sp.contains(DISPLAYNAME_KEY)) {
                editor.putString(DISPLAYNAME_KEY, sp.getString(DISPLAYNAME_KEY, ""));
            }

            if (sp.contains(LOGIN_TOKEN_KEY)) {
                editor.putString(LOGIN_TOKEN_KEY, sp.getString(LOGIN_TOKEN_KEY, ""));
            }

            if (sp.contains(TOURIST_USERID_KEY)) {
                editor.putString(TOURIST_USERID_KEY, sp.getString(TOURIST_USERID_KEY, ""));
            }

            if (sp.contains(TOURIST_LOGIN_TOKEN_KEY)) {
                editor.putString(TOURIST_LOGIN_TOKEN_KEY, sp.getString(TOURIST_LOGIN_TOKEN_KEY, ""));
            }

            if (sp.contains(LAST_TIME_LOGIN_KEY)) {
                editor.putString(LAST_TIME_LOGIN_KEY, sp.getString(LAST_TIME_LOGIN_KEY, ""));
            }

            if (sp.contains(USERTYPE_KEY)) {
                editor.putString(USERTYPE_KEY, sp.getString(USERTYPE_KEY, ""));
            }

            if (sp.contains(LASTSTAGE)) {
                editor.putString(LASTSTAGE, sp.getString(LASTSTAGE, ""));
            }

            if (sp.contains(SEVENGA_EMAIL)) {
                editor.putString(SEVENGA_EMAIL, sp.getString(SEVENGA_EMAIL, ""));
            }

            // The marker and all rewrites go into one commit, so they are stored together.
            editor.putBoolean(ISENCRYPT, true);
            editor.commit();
        }
    }

    @Override
    public Boolean getClickGetGift() {
        return sp.getBoolean(GET_GIFT, false);
    }

    @Override
    public Boolean getClickNoneLogin() {
        return sp.getBoolean(CLICKNONELOGIN, false);
    }

    @Override
    public String getDisplayName() {
        // A missing key yields an empty string here and in the other string getters.
        return sp.getString(DISPLAYNAME_KEY, "");
    }

    @Override
    public String getEmail() {
        return sp.getString(SEVENGA_EMAIL, "");
    }

    @Override
    public Boolean getIsSuportGoogle() {
        // Unlike the other flags, this one defaults to true when never saved.
        return sp.getBoolean(ISSUPORT_GOOGLE, true);
    }

    @Override
    public String getLastStage() {
        return sp.getString(LASTSTAGE, "");
    }

    @Override
    public String getLastTimeLogin() {
        return sp.getString(LAST_TIME_LOGIN_KEY, "");
    }

    @Override
    public int getLoginFrequency() {
        // Zero until the first saveLoginFrequency call.
        return sp.getInt(LOGIN_FREQUENCY_KEY, 0);
    }

    @Override
    public String getLoginToken() {
        return sp.getString(LOGIN_TOKEN_KEY, "");
    }

    @Override
    public Boolean getMark() {
        // Reads the FIRST_LOGIN key, false when never saved.
        return sp.getBoolean(FIRST_LOGIN, false);
    }

    @Override
    public String getPassword() {
        // Returns whatever was last stored: the md5 value after migration, or the raw argument of
        // a later savePassword, which does no hashing.
        return sp.getString(PASSWORD_KEY, "");
    }

    @Override
    public String getTouristLoginToken() {
        return sp.getString(TOURIST_LOGIN_TOKEN_KEY, "");
    }

    @Override
    public String getTouristUserId() {
        return sp.getString(TOURIST_USERID_KEY, "");
    }

    @Override
    public String getUserId() {
        return sp.getString(USERID_KEY, "");
    }

    @Override
    public String getUsername() {
        return sp.getString(USERNAME_KEY, "");
    }

    @Override
    public String getUsertype() {
        return sp.getString(USERTYPE_KEY, "");
    }

    @Override
    public void init(TellanoRunConfig _config) {
        this.sp = _config.getContext().getSharedPreferences(SP_KEY, CONTEXT_MODE);
        // Migration runs right after opening, before any caller can read the password.
        checkIsEncrypted();
    }

    @Override
    public void release() {
        // Only drops the handle; stored values stay in the file.
        this.sp = null;
    }

    @Override
    public void saveClickGetGift(Boolean getGift) {
        Editor editor = sp.edit();
        // putBoolean takes a primitive, so a null Boolean argument fails on unboxing; the same
        // holds for the other Boolean saves.
        editor.putBoolean(GET_GIFT, getGift);
        editor.commit();
    }

    @Override
    public void saveClickNoneLogin(Boolean clickNoneLogin) {
        Editor editor = sp.edit();
        editor.putBoolean(CLICKNONELOGIN, clickNoneLogin);
        editor.commit();
    }

    @Override
    public void saveEmail(String email) {
        Editor editor = sp.edit();
        editor.putString(SEVENGA_EMAIL, email);
        editor.commit();
    }

    @Override
    public void saveIsSuportGoogle(Boolean isSupportGoogle) {
        Editor editor = sp.edit();
        editor.putBoolean(ISSUPORT_GOOGLE, isSupportGoogle);
        editor.commit();
    }

    @Override
    public void saveLastStage(String laststage) {
        Editor editor = sp.edit();
        editor.putString(LASTSTAGE, laststage);
        editor.commit();
    }

    @Override
    public void saveLastTimeLogin(String loginKey) {
        Editor editor = sp.edit();
        editor.putString(LAST_TIME_LOGIN_KEY, loginKey);
        editor.commit();
    }

    @Override
    public void saveLoginFrequency() {
        // Reads, increments and writes back the count: an absent key gives 0 and stores 1, a
        // stored 3 becomes 4.
        int _loginFrequency = sp.getInt(LOGIN_FREQUENCY_KEY, 0);
        Editor editor = sp.edit();
        editor.putInt(LOGIN_FREQUENCY_KEY, ++_loginFrequency);
        editor.commit();
    }

    @Override
    public void saveLoginInfo(String userId, String displayName, String loginToken) {
        // All three login values go into one editor and one commit, so they are saved together.
        Editor editor = sp.edit();
        editor.putString(USERID_KEY, userId);
        editor.putString(DISPLAYNAME_KEY, displayName);
        editor.putString(LOGIN_TOKEN_KEY, loginToken);
        editor.commit();
    }

    @Override
    public void saveMark(Boolean mark) {
        Editor editor = sp.edit();
        editor.putBoolean(FIRST_LOGIN, mark);
        editor.commit();
    }

    @Override
    public void savePassword(String password) {
        Editor editor = sp.edit();
        editor.putString(PASSWORD_KEY, password);
        editor.commit();
    }

    @Override
    public void saveTouristUpgade(String tuserId, String tLoginToken) {
        // Stores the tourist id and token as a pair under their own keys, separate from the main
        // login values.
        Editor editor = sp.edit();
        editor.putString(TOURIST_USERID_KEY, tuserId);
        editor.putString(TOURIST_LOGIN_TOKEN_KEY, tLoginToken);
        editor.commit();
    }

    @Override
    public void saveUsername(String username) {
        Editor editor = sp.edit();
        editor.putString(USERNAME_KEY, username);
        editor.commit();
    }

    @Override
    public void saveUsertype(String usertype) {
        Editor editor = sp.edit();
        editor.putString(USERTYPE_KEY, usertype);
        editor.commit();
    }
}
