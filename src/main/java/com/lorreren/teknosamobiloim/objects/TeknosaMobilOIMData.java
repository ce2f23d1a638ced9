/*
 * Keeps process-wide config in public static fields and wraps the default SharedPreferences for
 * the remember, auto-login and last-login values. The static fields are plain memory and stay null
 * until something assigns them; LoginActivityTest shows the login screen filling them from the
 * fetched config. Each getter reads its key fresh, and each setter writes with apply(), which
 * updates memory at once and disk later, so a getter called right after a setter already sees the
 * new value.
 */
package com.lorreren.teknosamobiloim.objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The config loaded at start, and the settings and last login kept in the app's preferences
 */
public class TeknosaMobilOIMData {
    /**
     * Page the login WebView loads; LoginActivityTest expects the served Login.html here after the
     * config fetch.
     */
    public static String loginURL;
    /**
     * Element ids of the phone and password inputs that the injected JavaScript fills; the served
     * config gives "phone" and "pass".
     */
    public static String tagLogin;
    public static String tagPassword;
    /**
     * One JSON object per dashboard button; the served config gives five.
     */
    public static ArrayList<JSONObject> buttonLinks;

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getRememberPhoneNumber(Context context) {
        return preferences(context).getBoolean("rememberPhoneNumber", false);
    }

    public static void setRememberPhoneNumber(Context context, boolean value) {
        preferences(context).edit().putBoolean("rememberPhoneNumber", value).apply();
    }

    public static boolean getRememberPassword(Context context) {
        return preferences(context).getBoolean("rememberPassword", false);
    }

    public static void setRememberPassword(Context context, boolean value) {
        preferences(context).edit().putBoolean("rememberPassword", value).apply();
    }

    public static boolean getAutoLogin(Context context) {
        return preferences(context).getBoolean("autoLogin", false);
    }

    public static void setAutoLogin(Context context, boolean value) {
        preferences(context).edit().putBoolean("autoLogin", value).apply();
    }

    /**
     * null until a login has been stored.
     */
    public static String getLastLogonUser(Context context) {
        return preferences(context).getString("lastLogonUser", null);
    }

    public static void setLastLogonUser(Context context, String value) {
        preferences(context).edit().putString("lastLogonUser", value).apply();
    }

    /**
     * LoginActivityTest reads null here after a sign-in with remember-password off.
     */
    public static String getPassword(Context context) {
        return preferences(context).getString("password", null);
    }

    public static void setPassword(Context context, String value) {
        preferences(context).edit().putString("password", value).apply();
    }
}
