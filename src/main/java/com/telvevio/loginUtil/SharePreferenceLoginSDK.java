/*
 * Reads string settings from a private SharedPreferences file through the static
 * LoginSDK.mContext. Returns def when that context is not set yet or the key is absent.
 */
package com.telvevio.loginUtil;

import android.content.Context;

import com.telvevio.Login.LoginSDK;

/** The login SDK's settings (SharedPreferences of LoginSDK.mContext). */
public class SharePreferenceLoginSDK {
    private static final String PREFS = "telvevio_login_sdk";

    public static String getString(String key, String def) {
        if (LoginSDK.mContext == null) {
            return def;
        }
        return LoginSDK.mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, def);
    }
}
