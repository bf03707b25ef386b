package com.fensalin.Batwa.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences store for the session, the user's details and the cached wallet balance.
 * Every accessor reads and writes the same key space.
 */
public class SharedPrefSave {

    private final SharedPreferences mPreferences;

    private SharedPrefSave(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences("Batwa", Context.MODE_PRIVATE);
    }

    public static SharedPrefSave getInstance(Context context) {
        return new SharedPrefSave(context);
    }

    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public void setString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void setBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public String getNameString(String key) {
        return getString(key);
    }

    public void setNameString(String key, String value) {
        setString(key, value);
    }

    public String getEmailString(String key) {
        return getString(key);
    }

    public void setEmailString(String key, String value) {
        setString(key, value);
    }

    public String getNumberString(String key) {
        return getString(key);
    }

    public void removesharedpreferences(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
