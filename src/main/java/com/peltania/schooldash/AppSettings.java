package com.peltania.schooldash;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login and the app's settings, kept in the same preferences file as StudentStatus.
 */
public class AppSettings {

    public static SharedPreferences getPrefs() {
        return Application.instance.getSharedPreferences("SP_LoginWorker", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }

    public static String getDefaultServer() {
        return Application.instance.getString(R.string.MasaCoreServerUrl);
    }

    // the server given on the login page (the default one when none was given)
    public static String getServerUrl() {
        return getPrefs().getString("ServerUrl", getDefaultServer());
    }

    // the logged-in school's server, that the school lookup named; "" when loggedInOnly and nobody
    // is logged in
    public static String getSdUrl(boolean loggedInOnly) {
        return loggedInOnly && !isLoggedIn() ? "" : getPrefs().getString("SdUrl", "");
    }

    public static boolean isLoggedIn() {
        return getPrefs().getBoolean("IsLoggedIn", false);
    }

    public static String getSchoolCode() {
        return getPrefs().getString("SchoolCode", "");
    }

    public static String getUserName() {
        return getPrefs().getString("UserName", "");
    }

    public static String getPassword() {
        return getPrefs().getString("Password", "");
    }

    public static void savePassword(String pwd) {
        getEditor().putString("Password", pwd).apply();
    }

    public static int getUserFlags() {
        return getPrefs().getInt("UserFlags", 0);
    }

    public static boolean isAlarmEnabled() {
        return getPrefs().getBoolean("AlarmEnabled", true);
    }

    // the session token that the school's server gave at login
    public static String getToken() {
        return getPrefs().getString("Token", "");
    }

    public static String getToken(byte[] key) {
        return AppHelper.encodeToHex(getToken(), key);
    }

    public static String buildTokenSignature(byte[] key) {
        return "&un=" + AppHelper.encodeToHex(getUserName(), key);
    }
}
