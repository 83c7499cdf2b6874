/*
 * Declares the WeChat share entry points: two take a WXShareContent bundle and three take plain
 * fields plus a targetScene. One of those three reports through IShareCallback, and
 * onActivityResult forwards activity results.
 */
package com.telvevio.share;

import android.content.Context;
import android.content.Intent;

public interface IShareWechat {
    void onShareWechat(Context context, WXShareContent shareContent);

    void onShareWechatTimeline(Context context, WXShareContent shareContent);

    void shareTextToWechat(Context context, String text, int targetScene);

    void shareImageToWechat(Context context, String imgPath, int targetScene);

    void shareWebPageUrlToWechat(Context context, String title, String description, String webPageUrl,
                                 String thumbImagePath, int targetScene, IShareCallback shareCallback);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
