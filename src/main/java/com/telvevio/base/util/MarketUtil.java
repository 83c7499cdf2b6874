/*
 * Caches the default WebView user agent once initUserAgent has run; before that call, or when
 * WebSettings throws, callers get the JVM's http.agent system property instead.
 */
package com.telvevio.base.util;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * Keeps the WebView user agent that ApkDownloadManager sends with its downloads.
 */
public class MarketUtil {
    private static String sUserAgent;

    public static void initUserAgent(Context context) {
        try {
            sUserAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            e.printStackTrace();
            sUserAgent = System.getProperty("http.agent");
        }
    }

    public static String getUserAgent() {
        return sUserAgent != null ? sUserAgent : System.getProperty("http.agent");
    }
}
