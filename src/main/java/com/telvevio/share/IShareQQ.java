/*
 * Declares text, local-image and web-page shares to QQ. Each takes the activity that starts the
 * share and a targetScene that picks the destination.
 */
package com.telvevio.share;

import android.app.Activity;

/** QQ shares; targetScene ShareCommons.TYPE_QQZONE sends to QZone. */
public interface IShareQQ {
    void shareTextToQQ(Activity activity, String appName, String text, int targetScene);

    void shareImageToQQ(Activity activity, String appName, String localImagePath, int targetScene);

    void shareWebPageUrlToQQ(Activity activity, String appName, String title, String summary,
                             String imageUrl, String targetUrl, int targetScene);
}
