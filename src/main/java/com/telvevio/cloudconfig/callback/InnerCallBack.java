/*
 * Contract a host app implements so the library can read its version, package, channel and device
 * identifiers and report events.
 */
package com.telvevio.cloudconfig.callback;

public interface InnerCallBack {
    String getApkVersion();
    String getPkgName();
    String getLanParams();
    String getChannelId();
    void reportInfoc(String magicVer, int action, String remark, String error_url);
    String getGaid();
    String getPicksVersion();
    String getImei();
}
