/*
 * Holds one process-wide InnerCallBack and forwards each call to it, so callers need no null
 * checks of their own. Until initCallBack is given a non-null callback, every getter returns an
 * empty string and reportInfoc does nothing.
 */
package com.telvevio.cloudconfig.callback;

import com.telvevio.cloudconfig.util.CloudLog;

public class InnerCallBackHelper {
    /**
     * Static and unsynchronized: written by initCallBack, read by every forwarder, and replaced
     * outright by a later initCallBack.
     */
    private static InnerCallBack sRcmdCallBack = null;

    public static void initCallBack(InnerCallBack rcmdCallBack) {
        sRcmdCallBack = rcmdCallBack;
        CloudLog.d("zzb_cloud", "InnerCallBackHelper.initCallBack   sRcmdCallBack:"+sRcmdCallBack);
    }

    public static String getApkVersion() {
        // An empty string stands for "no callback"; once one is set, its own result is returned
        // unchanged.
        return sRcmdCallBack != null ? sRcmdCallBack.getApkVersion() : "";
    }

    public static String getPkgName() {
        return sRcmdCallBack != null ? sRcmdCallBack.getPkgName() : "";
    }

    public static String getLanParams() {
        return sRcmdCallBack != null ? sRcmdCallBack.getLanParams() : "";
    }

    public static String getChannelId() {
        return sRcmdCallBack != null ? sRcmdCallBack.getChannelId() : "";
    }

    public static String getGaid() {
        return sRcmdCallBack != null ? sRcmdCallBack.getGaid() : "";
    }

    public static String getPicksVersion() {
        return sRcmdCallBack != null ? sRcmdCallBack.getPicksVersion() : "";
    }


    public static String getImei(){
        return  sRcmdCallBack != null ? sRcmdCallBack.getImei() : "";
    }


    /**
     * Events are dropped, not queued, while no callback is set, so anything reported before
     * initCallBack is lost.
     */
    public static void reportInfoc(String magicVer, int action, String remark, String error_url) {
        if (sRcmdCallBack != null) {
            sRcmdCallBack.reportInfoc(magicVer, action, remark, error_url);
        }
    }
}
