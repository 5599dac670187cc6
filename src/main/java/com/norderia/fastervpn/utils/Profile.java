/*
 * Stores one proxy profile's fields in SharedPreferences, each under its own prefixed key. Every
 * change is written with apply, which updates memory at once and saves to disk in the background.
 */
package com.norderia.fastervpn.utils;

import android.content.SharedPreferences;

/**
 * One named SOCKS proxy setting, kept in the given preferences under keys prefixed by its name, so
 * several profiles can share one preferences file.
 */
public class Profile {
    private final SharedPreferences mPref;
    private final String mName;

    public Profile(SharedPreferences pref, String name) {
        mPref = pref;
        mName = name;
    }

    /**
     * False when never set, so a new profile sends no credentials.
     */
    public boolean isUserpw() {
        return mPref.getBoolean(key("userpw"), false);
    }

    public void setIsUserpw(boolean isUserpw) {
        mPref.edit().putBoolean(key("userpw"), isUserpw).apply();
    }

    public String getServer() {
        return mPref.getString(key("server"), "");
    }

    public void setServer(String server) {
        mPref.edit().putString(key("server"), server).apply();
    }

    public int getPort() {
        // 1080 when no port was ever stored.
        return mPref.getInt(key("port"), 1080);
    }

    public void setPort(int port) {
        mPref.edit().putInt(key("port"), port).apply();
    }

    public String getUsername() {
        return mPref.getString(key("username"), "");
    }

    public void setUsername(String username) {
        mPref.edit().putString(key("username"), username).apply();
    }

    public String getPassword() {
        return mPref.getString(key("password"), "");
    }

    public void setPassword(String password) {
        mPref.edit().putString(key("password"), password).apply();
    }

    /**
     * For a profile named p1, the field port maps to the key p1_port.
     */
    private String key(String field) {
        return mName + "_" + field;
    }
}
