/*
 * Static helpers for app metadata and store pages. The version code and name come from this
 * package's PackageInfo and fall back to "" when the lookup fails. Language and country come from
 * the resources' configuration locale, or the default locale when that is null. The rating helpers
 * try a store-app URI first and fall back to the web page.
 */
package com.telvevio.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.util.Locale;

public class Commons {
    private static final String TAG = "Commons";

    public static String getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // The version code comes back as a decimal string, so 12 becomes "12".
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getLanguage(Context context) {
        return getLocale(context).getLanguage();
    }

    public static String getCountry(Context context) {
        return getLocale(context).getCountry();
    }

    /** Opens this package's Google Play page, in the store app when there is one. */
    public static void doRateUsAtGP(Context context) {
        String pkg = context.getPackageName();
        openStore(context, "market://details?id=" + pkg, "https://play.google.com/store/apps/details?id=" + pkg);
    }

    /** Opens this package's Amazon Appstore page, in the store app when there is one. */
    public static void doRateUsAtAmazon(Context context) {
        String pkg = context.getPackageName();
        openStore(context, "amzn://apps/android?p=" + pkg, "https://www.amazon.com/gp/mas/dl/android?p=" + pkg);
    }

    private static void openStore(Context context, String storeUri, String webUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri));
            // NEW_TASK lets callers pass a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // When no installed app handles the store scheme, the same intent is retargeted to the
            // web URL for a browser.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                CMLog.d(TAG, "no store app, open " + webUrl);
                intent.setData(Uri.parse(webUrl));
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // If nothing can open even the web URL, startActivity throws and the error is only
            // printed.
            e.printStackTrace();
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Locale getLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale == null ? Locale.getDefault() : locale;
    }
}
