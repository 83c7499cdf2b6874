/*
 * Returns the context's package name, or an empty string when that call throws.
 */
package com.telvevio.cloudconfig.util;

import android.content.Context;

public class UtilsHelper {
    public static String getPkgName(Context context) {
        try {
            return context.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
