/*
 * Starts another installed app by package name and checks whether the Play Store app is installed;
 * both swallow errors and answer false.
 */
package com.telvevio.base.util;

import android.content.Context;
import android.content.Intent;

public class PackageUtils {
    private static final String GP_PACKAGE = "com.android.vending";

    /** Starts the launch activity of pkg; false when it has none. */
    public static boolean openApp(Context context, String pkg) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
            if (intent == null) {
                CMLog.d("PackageUtils", "no launch intent for " + pkg);
                return false;
            }
            // NEW_TASK lets this start from any context, including an Application or Service,
            // which cannot start an activity without it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** True when the Play Store app is installed. */
    public static boolean isGPAvailable(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent; any
            // exception here counts as not installed.
            context.getPackageManager().getPackageInfo(GP_PACKAGE, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
