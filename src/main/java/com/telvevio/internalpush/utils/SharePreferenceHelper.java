/*
 * Static wrapper over one private SharedPreferences file that holds integer state such as red-dot
 * status.
 */
package com.telvevio.internalpush.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences (clicked / shown states). init() must run first.
 */
public class SharePreferenceHelper {
    /**
     * Null until init(), so getInt and putInt throw NullPointerException before it runs.
     */
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("telvevio_internalpush", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public static void putInt(String key, int v) {
        // apply() writes to disk asynchronously, while the new value is readable at once.
        sp.edit().putInt(key, v).apply();
    }
}
