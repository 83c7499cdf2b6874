/*
 * Stores one WeChat token set per app key in the private "telvevio_login_token" preferences, under
 * the app key followed by _access_token, _openid and _refresh_token (for app key wx1,
 * wx1_access_token). getTokenInfo treats a missing or empty access token as logged out and returns
 * null even when the other two keys exist.
 */
package com.telvevio.Login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/** Keeps the WeChat tokens per app id in SharedPreferences. */
public class TokenKeeper {
    private static final String PREFS = "telvevio_login_token";

    public static class TokenInfo {
        public String accessToken;
        public String openId;
        public String refreshToken;
    }

    private static final class Holder {
        static final TokenKeeper INSTANCE = new TokenKeeper();
    }

    public static TokenKeeper getInstance() {
        return Holder.INSTANCE;
    }

    /** The kept token of appKey, null when not logged in. */
    public TokenInfo getTokenInfo(Context context, String appKey) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String access = sp.getString(appKey + "_access_token", null);
        if (TextUtils.isEmpty(access)) {
            return null;
        }
        TokenInfo info = new TokenInfo();
        info.accessToken = access;
        info.openId = sp.getString(appKey + "_openid", null);
        info.refreshToken = sp.getString(appKey + "_refresh_token", null);
        return info;
    }

    /**
     * All three keys are written in one edit, and apply commits to disk asynchronously. A null
     * accessToken is stored as a removal, so getTokenInfo then returns null.
     */
    public void saveTokenInfo(Context context, String appKey, TokenInfo info) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(appKey + "_access_token", info.accessToken)
                .putString(appKey + "_openid", info.openId)
                .putString(appKey + "_refresh_token", info.refreshToken).apply();
    }
}
