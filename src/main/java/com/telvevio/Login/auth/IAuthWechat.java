/*
 * Contract for WeChat login: authorize and refresh with an app key and secret, and fetch user
 * info.
 */
package com.telvevio.Login.auth;

import android.content.Context;

public interface IAuthWechat {
    void auth(Context context, String appkey, String appSecret);

    void refreshToken(Context context, String appkey, String appSecret);

    void requestUserInfo(Context context, IUserInfoResp callback);
}
