package com.telvevio.share;

/** Share result: ShareCommons.RESULT_SUCCESS, RESULT_CANCEL or RESULT_FAIL. */
public interface IShareCallback {
    void onShareResult(int result);
}
