/*
 * Stores the app's switches, the chosen and blocked app lists and the update address in one
 * private SharedPreferences file, through static getters and setters. init must run before any of
 * them, since each one reads the static preferences field. Setters write with apply, so the next
 * getter sees the value at once while the disk write happens in the background.
 */
package com.jalrarel.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's settings, over its SharedPreferences; BaseApplication calls init once per process.
 */
public class PreferenceData {
    public static final String PREFERENCES_NAME = "btnotification";
    public static final String KEY_UPDATE_URL = "update_url";
    private static final String KEY_SMS = "sms_service_enable";
    private static final String KEY_CALL = "call_service_enable";
    private static final String KEY_NOTIFICATION = "notification_service_enable";
    private static final String KEY_CONNECTION_STATUS = "show_connection_status";
    private static final String KEY_ALWAYS_FORWARD = "always_forward";
    private static final String KEY_NOTIFY_APPS = "notify_apps";
    private static final String KEY_BLOCKED_APPS = "blocked_apps";
    private static final String DEFAULT_UPDATE_URL = "http://api.vendor.example/phone/version.json";

    /**
     * This field is null until init runs, so a call made before it throws NullPointerException.
     */
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The three forwarding switches default to on, so a fresh install forwards SMS, calls and
     * notifications once MainService applies them.
     */
    public static boolean isSmsServiceEnable() {
        return preferences.getBoolean(KEY_SMS, true);
    }

    public static void setSmsServiceEnable(boolean enable) {
        putBoolean(KEY_SMS, enable);
    }

    public static boolean isCallServiceEnable() {
        return preferences.getBoolean(KEY_CALL, true);
    }

    public static void setCallServiceEnable(boolean enable) {
        putBoolean(KEY_CALL, enable);
    }

    public static boolean isNotificationServiceEnable() {
        return preferences.getBoolean(KEY_NOTIFICATION, true);
    }

    public static void setNotificationServiceEnable(boolean enable) {
        putBoolean(KEY_NOTIFICATION, enable);
    }

    /**
     * Off by default, and MainService reads it at start to decide whether to show the link-status
     * notification.
     */
    public static boolean isShowConnectionStatus() {
        return preferences.getBoolean(KEY_CONNECTION_STATUS, false);
    }

    public static void setShowConnectionStatus(boolean show) {
        putBoolean(KEY_CONNECTION_STATUS, show);
    }

    public static boolean isAlwaysForward() {
        return preferences.getBoolean(KEY_ALWAYS_FORWARD, false);
    }

    public static void setAlwaysForward(boolean always) {
        putBoolean(KEY_ALWAYS_FORWARD, always);
    }

    private static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static Set<String> getNotifyApps() {
        // The set returned by getStringSet must not be modified, so callers get their own HashSet,
        // which SelectNotifiActivity adds to or removes from and then saves back.
        return new HashSet<String>(preferences.getStringSet(KEY_NOTIFY_APPS, new HashSet<String>()));
    }

    public static void setNotifyApps(Set<String> packageNames) {
        preferences.edit().putStringSet(KEY_NOTIFY_APPS, packageNames).apply();
    }

    public static Set<String> getBlockedApps() {
        return new HashSet<String>(preferences.getStringSet(KEY_BLOCKED_APPS, new HashSet<String>()));
    }

    public static void setBlockedApps(Set<String> packageNames) {
        preferences.edit().putStringSet(KEY_BLOCKED_APPS, packageNames).apply();
    }

    /**
     * Returns the address stored under KEY_UPDATE_URL, or DEFAULT_UPDATE_URL when none is stored.
     */
    public static String getUpdateUrl() {
        return preferences.getString(KEY_UPDATE_URL, DEFAULT_UPDATE_URL);
    }
}
