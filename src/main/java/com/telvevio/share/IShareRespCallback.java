package com.telvevio.share;

/** WeChat response: 1 success, 2 cancel, 3 fail. */
public interface IShareRespCallback {
    void onResponse(int errCode);
}
