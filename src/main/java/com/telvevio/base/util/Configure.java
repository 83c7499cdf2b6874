/*
 * Process-wide static settings with the defaults in effect until TelvevioSDK.init sets them: table
 * prefix "telvevio", an empty Unity receiver name, cloud function type 3, delay 0, and reward
 * video in an independent process. Each getter returns the last value set. The fields are plain
 * statics with no locking.
 */
package com.telvevio.base.util;

/**
 * Settings that TelvevioSDK.init reads from sdkdscfg.dat and the other parts read back.
 */
public class Configure {
    private static String sProductTableNamePrefix = "telvevio";
    private static String sUnityMsgReceiverName = "";
    /**
     * This default equals the 3 that GameExample passes to CloudConfig.getData.
     */
    private static int sCloudFunctionType = 3;
    private static int sDefaultDelayTime = 0;
    private static boolean sPlayRewardVideoIndependentProcess = true;

    public static String getProductTableNamePrefix() {
        return sProductTableNamePrefix;
    }

    public static void setProductTableNamePrefix(String prefix) {
        sProductTableNamePrefix = prefix;
    }

    public static String getUnityMsgReceiverName() {
        return sUnityMsgReceiverName;
    }

    public static void setUnityMsgReceiverName(String name) {
        sUnityMsgReceiverName = name;
    }

    public static int getCloudFunctionType() {
        return sCloudFunctionType;
    }

    public static void setCloudFunctionType(int type) {
        sCloudFunctionType = type;
    }

    public static int getDefaultDelayTime() {
        return sDefaultDelayTime;
    }

    public static void setDefaultDelayTime(int seconds) {
        sDefaultDelayTime = seconds;
    }

    public static boolean getPlayRewardVideoIndependentProcess() {
        return sPlayRewardVideoIndependentProcess;
    }

    public static void setPlayRewardVideoIndependentProcess(boolean independent) {
        sPlayRewardVideoIndependentProcess = independent;
    }
}
