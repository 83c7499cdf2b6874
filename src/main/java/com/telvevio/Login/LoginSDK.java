package com.telvevio.Login;

import android.content.Context;

import com.telvevio.libwechat.WechatHelper;
import com.telvevio.share.ShareHelper;

/** Entry point of login and share: keeps the context, the Unity receiver and the app keys. */
public class LoginSDK {
    public static final int PLATFORM_QQ = 1003;
    public static Context mContext;
    private static String sUnityReceiver;
    private static IAppKeysCallback sAppKeysCallback;

    public static void init(Context context, String unityReceiver, IAppKeysCallback keys) {
        mContext = context.getApplicationContext();
        sUnityReceiver = unityReceiver;
        sAppKeysCallback = keys;
        WechatHelper.getInstance();
        LoginShareHelper.getInstance().setOnShareQQ(ShareHelper.getInstance());
    }

    public static IAppKeysCallback getAppKeysCallback() {
        return sAppKeysCallback;
    }

    public static String getUnityReceiver() {
        return sUnityReceiver;
    }

    /** PLATFORM_QQ (QQ share) is supported while a QQ share listener is registered. */
    public static boolean isPlatformSupport(int platform) {
        return platform == PLATFORM_QQ && LoginShareHelper.getInstance().getShareQQListener() != null;
    }
}
