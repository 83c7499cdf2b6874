package com.telvevio.internalpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.telvevio.base.util.CMLog;
import com.telvevio.base.util.Commons;
import com.telvevio.cloudconfig.CloudHelper;
import com.telvevio.cloudconfig.callback.InnerCallBack;
import com.telvevio.cloudconfig.callback.InnerCallBackHelper;
import com.telvevio.cloudconfig.common.CommonConfig;
import com.telvevio.cloudconfig.deepcloudconfig.CloudConfigExtra;
import com.telvevio.cloudconfig.deepcloudconfig.PullCloudConfig;
import com.telvevio.cloudconfig.init.CloudConfigEnv;

/**
 * Sets up the cloud config library and hands it the SDK's request values.
 */
public class CloudHeplerProxy {
    static final String EXTRA_LANGUAGE = "language";
    private static final String KEY_LANGUAGE = "chosen_lan";
    /** The language changeLanguage chose; empty = the device's current one. */
    private static String sLanguage = "";
    private static String sGaid = "";
    private static Context sContext;

    public static void initCloud(Context context, final String channel, String product, String hostUrl,
                                 boolean isUI, boolean isService) {
        final Context ctx = context.getApplicationContext();
        sContext = ctx;
        CloudConfigEnv.init(ctx, hostUrl, product);
        sLanguage = CommonConfig.getInstanse().getString(KEY_LANGUAGE, "");
        // The pull may run in another process: refresh this process's parsed sections too.
        CloudHelper.addReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                CloudConfigExtra.updateData();
            }
        });
        InnerCallBackHelper.initCallBack(new InnerCallBack() {
            @Override
            public String getApkVersion() {
                return Commons.getVersionCode(ctx);
            }

            @Override
            public String getPkgName() {
                return ctx.getPackageName();
            }

            @Override
            public String getLanParams() {
                return language();
            }

            @Override
            public String getChannelId() {
                return channel;
            }

            @Override
            public void reportInfoc(String magicVer, int action, String remark, String error_url) {
                TelvevioSDK.reportNeituiSdkApp("telvevio_cloud_pull", "magic_ver=" + magicVer + "&action=" + action
                        + "&remark=" + Uri.encode(remark) + "&error_url=" + Uri.encode(error_url), true);
            }

            @Override
            public String getGaid() {
                return sGaid;
            }

            @Override
            public String getPicksVersion() {
                return String.valueOf(SdkVersion.VERSION_CODE);
            }

            @Override
            public String getImei() {
                return TelvevioNativeUtil.getIMEI();
            }
        });
        // Only the processes that pull need the advertising id.
        if (isUI || isService) {
            TelvevioNativeUtil.getDeviceAdId(ctx, new TelvevioNativeUtil.onGetGAIDListener() {
                @Override
                public void onGetGAID(String advertId) {
                    if (!TextUtils.isEmpty(advertId)) sGaid = advertId;
                }
            });
        }
    }

    /**
     * Pulls the config for the new language (current, else default) and answers true when it
     * differs from the one in use.
     */
    public static boolean changeLanguage(String current, String def) {
        String lan = TextUtils.isEmpty(current) ? def : current;
        CMLog.d("internal_push", "changeLanguage " + sLanguage + " -> " + lan);
        if (TextUtils.isEmpty(lan) || lan.equals(language())) return false;
        setLanguage(lan);
        PullCloudConfig.getInstance().getConfig(lan);
        // The :service process pulls too (InnerPushService): it learns the choice from this intent.
        try {
            sContext.startService(new Intent(sContext, InnerPushService.class).putExtra(EXTRA_LANGUAGE, lan));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /** Keeps the chosen language for this process's pulls, and saved for a process started later. */
    static void setLanguage(String lan) {
        sLanguage = lan;
        CommonConfig.getInstanse().putString(KEY_LANGUAGE, lan);
    }

    private static String language() {
        return TextUtils.isEmpty(sLanguage) ? Commons.getLanguage(sContext) : sLanguage;
    }
}
