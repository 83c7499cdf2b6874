package com.telvevio.cloudconfig.init;

import android.content.Context;

/**
 * Where and for whom the cloud config is pulled; set once by the host before any pull.
 */
public class CloudConfigEnv {
    private static Context sContext;
    private static String sHostUrl = "";
    private static String sProductName = "";

    public static void init(Context context, String hostUrl, String productName) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sHostUrl = hostUrl;
        sProductName = productName;
    }

    public static Context getApplicationContext() {
        return sContext;
    }

    public static String getHostUrl() {
        return sHostUrl;
    }

    public static String getProductName() {
        return sProductName;
    }
}
