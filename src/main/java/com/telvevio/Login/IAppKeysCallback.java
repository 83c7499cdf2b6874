package com.telvevio.Login;

/** Supplies the game's platform app keys to the login and share code. */
public interface IAppKeysCallback {
    String getWechatAppId();

    String getWechatSecret();
}
