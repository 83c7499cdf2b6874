package com.telvevio.base.util.webview.util;

/**
 * The feedback page address (FEEDBACK_URL of sdkdscfg.dat).
 */
public class FeedbackUtil {
    private static String sFeedbackUrl;

    public static void setFeedbackUrl(String url) {
        sFeedbackUrl = url;
    }

    public static String getFeedbackUrl() {
        return sFeedbackUrl;
    }
}
