/*
 * Process-wide holder of the WeChat share, WeChat auth and QQ share listeners and of the WeChat
 * response callback. Each setter replaces the previous value, and each getter returns null until
 * its setter has run. LoginSDK.init sets the QQ listener and isPlatformSupport reads it back.
 */
package com.telvevio.Login;

import com.telvevio.Login.auth.IAuthWechat;
import com.telvevio.share.IShareQQ;
import com.telvevio.share.IShareRespCallback;
import com.telvevio.share.IShareWechat;

/** Holds the platform listeners (WeChat, QQ) and the WeChat response callback. */
public class LoginShareHelper {
    private IShareWechat mShareWechat;
    private IAuthWechat mAuthWechat;
    private IShareQQ mShareQQ;
    private IShareRespCallback mWechatRespCallback;

    /**
     * The JVM initializes Holder on the first getInstance call, so the instance is created once
     * without explicit locking.
     */
    private static final class Holder {
        static final LoginShareHelper INSTANCE = new LoginShareHelper();
    }

    public static LoginShareHelper getInstance() {
        return Holder.INSTANCE;
    }

    public void setOnShareWechat(IShareWechat listener) {
        mShareWechat = listener;
    }

    public IShareWechat getShareWechatListener() {
        return mShareWechat;
    }

    public void setOnAuthWechat(IAuthWechat listener) {
        mAuthWechat = listener;
    }

    public void setOnShareQQ(IShareQQ listener) {
        mShareQQ = listener;
    }

    public IShareQQ getShareQQListener() {
        return mShareQQ;
    }

    public void setWechatRespCallback(IShareRespCallback callback) {
        mWechatRespCallback = callback;
    }

    public IShareRespCallback getWechatRespCallback() {
        return mWechatRespCallback;
    }
}
