/*
 * Stores and reads this app's string settings (tokens, login data, server mode, version update
 * info, config, print style and language) as key/value pairs in Android SharedPreferences. The
 * constructor opens the file named by prefName into mPref, and every getter and setter reads or
 * writes through that one handle. getSharedPreferences() opens PREFERENCES_NAME only when mPref is
 * null, which after construction it is not unless something clears it. Setters write with
 * commit(), so the value is on disk when they return, and getters return a fixed default when a
 * key is absent.
 */
package com.syvovik.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    /**
     * Name of the file the constructor opens; every key below is stored inside it.
     */
    public static String prefName = "QUEQ_STAFF";
    public static String PREF_USER_TOKEN = "PREF_USER_TOKEN";
    public static String PREF_BOARD_TOKEN = "PREF_BOARD_TOKEN";
    public static String PREF_USER_TOKEN_SOCKET = "PREF_USER_TOKEN_SOCKET";
    public static String PREF_DATA_LOGIN = "PREF_DATA_LOGIN";
    public static String PREF_SERVER_MODE = "PREF_SERVER_MODE";
    public static String PREF_VERSION_UPDATE = "PREF_VERSION_UPDATE";
    public static String PREF_CONFIG_DATA = "PREF_CONFIG_DATA";
    public static String PREF_PRINT = "PREF_PRINT";
    public static String LANGUAGE_CODE = "LANGUAGE_CODE";
    public static String LANGUAGE_NAME = "LANGUAGE_NAME";

    public static String PREFERENCES_NAME = "QUEQ_SELF_SERVICE";
    /**
     * Languages available on the device, stored as comma-separated
     * language ids. Example : "th,en" , "th" , "en"
     */
    public static String LANGUAGE = "LANGUAGE";
    /**
     * Handle used by all accessors; the constructor sets it, so it is non-null unless reassigned
     * later.
     */
    SharedPreferences mPref;

    /**
     * Falls back to PREFERENCES_NAME only when mPref is null; otherwise it returns the
     * constructor's prefName file, so the language keys sit beside the tokens.
     */
    public SharedPreferences getSharedPreferences() {
        if (mPref == null) {
            mPref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        return mPref;
    }

    /**
     * Kept only so getSharedPreferences() can open the fallback file later.
     */
    Context context;

    /**
     * Opens prefName eagerly, so every instance shares one underlying file.
     */
    public SharedPref(Context context) {
        this.context = context;
        mPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }


    //*********************************** Config ***********************************

    public Boolean setConfigData(String configdata) {
        // Returns true whatever commit() reports, unlike the language setters, which pass
        // commit()'s result back.
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(PREF_CONFIG_DATA, configdata).commit();
        editor.commit();
        return true;
    }

    public String getConfigData() {
        // Empty string when no config has been stored.
        return mPref.getString(PREF_CONFIG_DATA, "");
    }

    public Boolean setPrintStyle(String print) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(PREF_PRINT, print).commit();
        editor.commit();
        return true;
    }

    public String getPrintStyle() {
        // Gives "normal" when no print style has been saved.
        return mPref.getString(PREF_PRINT, "normal");
    }


    //********************************** Token **********************************//

    public Boolean insertBoardToken(String board_token) {
        // commit() writes synchronously, so a following getBoardToken() sees the new value; the
        // method still reports true if the write failed.
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(PREF_BOARD_TOKEN, board_token);
        editor.commit();
        return true;
    }

    public String getBoardToken() {
        // Empty string means no board token was saved or it has been deleted.
        return mPref.getString(PREF_BOARD_TOKEN, "");
    }

    public Boolean deleteBoardToken() {
        // When mPref is null nothing is touched, yet true is still returned; removing a key that
        // is absent changes nothing.
        if (mPref != null) {
            SharedPreferences.Editor edit = mPref.edit();
            edit.remove(PREF_BOARD_TOKEN);
            edit.commit();
        }
        return true;
    }


    public Boolean insertUserTokenSocket(String token_socket) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(PREF_USER_TOKEN_SOCKET, token_socket);
        editor.commit();
        return true;
    }

    public String getUserTokenSocket() {
        // Returns "" when absent, the same convention as the other token getters.
        return mPref.getString(PREF_USER_TOKEN_SOCKET, "");
    }

    public Boolean deleteUserTokenSocket() {
        if (mPref != null) {
            SharedPreferences.Editor edit = mPref.edit();
            edit.remove(PREF_USER_TOKEN_SOCKET);
            edit.commit();
        }
        return true;
    }


    //********************************** User Token **********************************//
    public Boolean insertUserToken(String token) {
        SharedPreferences.Editor editor = mPref.edit();
        // Overwrites any earlier user token under the same key.
        editor.putString(PREF_USER_TOKEN, token);
        editor.commit();
        return true;
    }

    public String getUserToken() {
        return mPref.getString(PREF_USER_TOKEN, "");
    }

    public Boolean deleteUserToken() {
        if (mPref != null) {
            SharedPreferences.Editor edit = mPref.edit();
            edit.remove(PREF_USER_TOKEN);
            edit.commit();
        }
        return true;
    }

    //********************************** Data Login ********************************//
    public Boolean insertDataLogin(String data) {
        SharedPreferences.Editor editor = mPref.edit();
        // Stores the login data as one opaque string; its format is up to the caller.
        editor.putString(PREF_DATA_LOGIN, data);
        editor.commit();
        return true;
    }

    public String getDataLogin() {
        return mPref.getString(PREF_DATA_LOGIN, "");
    }

    public Boolean deleteDataLogin() {
        if (mPref != null) {
            SharedPreferences.Editor edit = mPref.edit();
            edit.remove(PREF_DATA_LOGIN);
            edit.commit();
        }
        return true;
    }


    public Boolean insertServerMode(String data) {
        SharedPreferences.Editor editor = mPref.edit();
        // URLRequest reads this value, and only the exact string "DEMO" selects the demo hosts.
        editor.putString(PREF_SERVER_MODE, data);
        editor.commit();
        return true;
    }

    public String getServerMode() {
        // The "" default counts as live mode in URLRequest, since it is not "DEMO".
        return mPref.getString(PREF_SERVER_MODE, "");
    }

    public Boolean deleteServerMode() {
        if (mPref != null) {
            SharedPreferences.Editor edit = mPref.edit();
            edit.remove(PREF_SERVER_MODE);
            edit.commit();
        }
        return true;
    }

    //********************************** Version Update ********************************//
    public Boolean insertVersionUpdate(String data) {
        SharedPreferences.Editor editor = mPref.edit();
        // Overwrites any earlier version info; deleteVersionUpdate() resets reads to "".
        editor.putString(PREF_VERSION_UPDATE, data);
        editor.commit();
        return true;
    }

    public String getVersionUpdate() {
        return mPref.getString(PREF_VERSION_UPDATE, "");
    }

    public Boolean deleteVersionUpdate() {
        if (mPref != null) {
            SharedPreferences.Editor edit = mPref.edit();
            edit.remove(PREF_VERSION_UPDATE);
            edit.commit();
        }
        return true;
    }


    public Boolean setLanguageCode(String language) {
        // Unlike the insert methods, returns commit()'s own result, so false means the write
        // failed.
        return getSharedPreferences().edit().putString(LANGUAGE_CODE, language)
                .commit();
    }

    public String getLanguageCode() {
        // Defaults to "th" when no code was stored.
        return getSharedPreferences().getString(LANGUAGE_CODE, "th");
    }

    public Boolean setLanguageName(String language) {
        return getSharedPreferences().edit().putString(LANGUAGE_NAME, language)
                .commit();
    }

    public String getLanguageName() {
        // This default name pairs with the "th" default code above.
        return getSharedPreferences().getString(LANGUAGE_NAME, "ไทย");
    }

    public String languageInDevice() {
        // Returns the four-entry default list when the LANGUAGE key was never written.
        return getSharedPreferences().getString(LANGUAGE, "th,en,ja,lo");
    }
}
