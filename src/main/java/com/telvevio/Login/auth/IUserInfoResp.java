package com.telvevio.Login.auth;

/** Answer of a user info request: success flag and the server's JSON (or an error text). */
public interface IUserInfoResp {
    void onResp(boolean isSuccess, String info);
}
