/*
 * Builds and sends a single WeChat share request from a WXShareContent. Each call creates and
 * registers a fresh IWXAPI using the app id from LoginSDK, then picks the media object. A local
 * image file is used when one exists; otherwise the target web page is shared. The thumbnail,
 * title and description are added, and the request goes to the given scene.
 */
package com.telvevio.libwechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.telvevio.Login.LoginSDK;
import com.telvevio.share.WXShareContent;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

class WeChatShareApi {
    /**
     * Replaced on every shareContent call, so nothing carries over from one share to the next.
     */
    private IWXAPI mApi = null;
    private Context mContext;

    public WeChatShareApi(Context context) {
        this.mContext = context;
    }

    /**
     * 分享消息到微信
     *
     * @param shareContent 要分享的内容
     * @param sence        目标场景
     */
    public void shareContent(WXShareContent shareContent, int sence) {

        String appID = LoginSDK.getAppKeysCallback().getWechatAppId();
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        mApi = WXAPIFactory.createWXAPI(mContext, appID, true);
        mApi.registerApp(appID);

        SendMessageToWX.Req req = new SendMessageToWX.Req();

        WXMediaMessage msg = new WXMediaMessage();

        //如果图片可用
        String imagePath = shareContent.getImgPath();
        // The image wins only when the path is non-empty and the file exists. Otherwise
        // mediaObject stays null, and the next block falls back to the target URL.
        if (!TextUtils.isEmpty(imagePath)) {
            File file = new File(imagePath);
            if (file.exists()) {
                WXImageObject imgObj = new WXImageObject();
                imgObj.imagePath = imagePath;
                msg.mediaObject = imgObj;
            }
        }

        //图片不可用，分享webpage
        if (msg.mediaObject == null) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareContent.getTargetUrl();
            msg.mediaObject = webpage;
        }

        //设置缩略图
        Bitmap logo = shareContent.getBtIcon();
        msg.setThumbImage(logo);
        msg.title = shareContent.getTitle();
        msg.description = shareContent.getDesc();

        // The transaction is the plain millisecond timestamp, so two shares started in the same
        // millisecond get the same transaction value.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = sence;
        //调用api接口，发送数据到微信
        mApi.sendReq(req);
    }
}
