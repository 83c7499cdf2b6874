/*
 * Checks whether an app is installed by asking PackageManager for its package info. Each named
 * helper passes one fixed package name to isPackageInstalled. A missing package raises
 * NameNotFoundException, which becomes false, and a null context also gives false, so callers can
 * use these before the SDK context is set.
 */
package com.telvevio.loginUtil;

import android.content.Context;
import android.content.pm.PackageManager;

/** Installed checks of the share target apps. */
public class Commons {
    public static boolean isMessengerInstalled(Context context) {
        return isPackageInstalled(context, "com.facebook.orca");
    }

    public static boolean isFacebookInstalled(Context context) {
        return isPackageInstalled(context, "com.facebook.katana");
    }

    public static boolean isTwitterInstalled(Context context) {
        return isPackageInstalled(context, "com.twitter.android");
    }

    public static boolean isWechatInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.mm");
    }

    public static boolean isQQInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isSinaWeiboInstalled(Context context) {
        return isPackageInstalled(context, "com.sina.weibo");
    }

    public static boolean isInstagramInstalled(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        if (context == null) {
            return false;
        }
        try {
            // Flags 0 ask for no extra details; only whether the lookup succeeds matters.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
