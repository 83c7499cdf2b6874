/*
 * Singleton that acts as the WeChat share and login provider. It registers itself with
 * LoginShareHelper the first time getInstance is called. Each share method builds a
 * SendMessageToWX.Req with a text, image or webpage object. The text, image and webpage methods
 * send through the IWXAPI of one shared, lazily created WechatAuth; the two WXShareContent shares
 * go through a new WeChatShareApi instead. onResp sends login responses to that WechatAuth and
 * turns other responses into result codes 1, 2 or 3. onActivityResult passes those same codes for
 * request 1002 to the callback that the last webpage share stored.
 */
package com.telvevio.libwechat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telvevio.Login.LoginSDK;
import com.telvevio.Login.LoginShareHelper;
import com.telvevio.Login.TokenKeeper;
import com.telvevio.Login.auth.IAuthWechat;
import com.telvevio.Login.auth.IUserInfoResp;
import com.telvevio.libwechat.auth.WechatAuth;
import com.telvevio.loginUtil.BitmapUtil;
import com.telvevio.base.util.CMLog;
import com.telvevio.share.IShareCallback;
import com.telvevio.share.IShareRespCallback;
import com.telvevio.share.IShareWechat;
import com.telvevio.share.ShareCommons;
import com.telvevio.share.WXShareContent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;

public class WechatHelper implements IShareWechat, IAuthWechat {

    /**
     * Scene codes written to req.scene. getTargetScene turns any other value into WXSceneSession.
     */
    public static final int WXSceneSession = 0;
    public static final int WXSceneTimeline = 1;
    public static final int WXSceneFavorite = 2;

    /**
     * Thumbnail edge in pixels. Images are scaled to exactly 100x100, so the aspect ratio is not
     * kept.
     */
    private static final int THUMB_SIZE = 100;

    /**
     * Built by whichever auth, refresh, user-info or share call comes first, then reused. The
     * context and keys from that first call stay in place, and keys passed to later calls are
     * ignored.
     */
    private WechatAuth mWechatAuth = null;
    /**
     * Set by shareWebPageUrlToWechat and read by onActivityResult. Only the most recent webpage
     * share's callback receives results.
     */
    private IShareCallback mIShareCallback = null;
    private IShareRespCallback mCallback = null;

    private WechatHelper() {

        // The holder creates the instance lazily, so this registration only happens once something
        // calls getInstance.
        LoginShareHelper.getInstance().setOnShareWechat(this);
        LoginShareHelper.getInstance().setOnAuthWechat(this);

    }

    /**
     * Holder idiom: the JVM initialises this class, and so builds INSTANCE, just once, on the
     * first getInstance call, with class-initialisation locking.
     */
    static final class WechatHelperHolder {
        static final WechatHelper INSTANCE = new WechatHelper();
    }

    public static WechatHelper getInstance() {
        return WechatHelperHolder.INSTANCE;
    }


    /**
     * 微信分享，分享到好友
     *
     * @param context
     * @param shareContent
     */
    @Override
    public void onShareWechat(Context context, WXShareContent shareContent) {
        // Goes through WeChatShareApi with its own new IWXAPI rather than mWechatAuth, so friend
        // and timeline shares work without any WechatAuth.
        WeChatShareApi api = new WeChatShareApi(context);
        api.shareContent(shareContent, WXSceneSession);
    }

    /**
     * 微信分享，分享朋友圈
     *
     * @param context
     * @param shareContent
     */
    @Override
    public void onShareWechatTimeline(Context context, WXShareContent shareContent) {
        WeChatShareApi api = new WeChatShareApi(context);
        api.shareContent(shareContent, WXSceneTimeline);
    }

    /**
     * 微信登录授权
     *
     * @param context
     * @param appkey    微信开放平台appid
     * @param appSecret 微信开放平台app secret
     */
    @Override
    public void auth(Context context, String appkey, String appSecret) {
        // Creates the WechatAuth only the first time; later calls reuse it even if they pass
        // different keys.
        if (mWechatAuth == null) {
            mWechatAuth = new WechatAuth(context, appkey, appSecret);
        }
        mWechatAuth.authLogin();
    }

    /**
     * 微信刷新token
     *
     * @param context
     */
    @Override
    public void refreshToken(Context context, String appkey, String appSecret) {
        if (mWechatAuth == null) {
            mWechatAuth = new WechatAuth(context, appkey, appSecret);
        }
        mWechatAuth.refreshToken(true);
    }

    public void onResp(BaseResp resp) {

        CMLog.d("LoginSDK", "WechatHelper.onResp " + " resp.errCode:" + resp.errCode + "  resp.getType():" + resp.getType());
        // 0: 成功, -2: 用户取消, 其他: 失败
        int errCode = 3;
        // Maps the SDK code to 1 for success (0) and 2 for user cancel (-2). Any other value, for
        // example -4, keeps the default 3 for failure. These are the same 1/2/3 values that
        // onActivityResult reads as result codes.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                errCode = 1;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                errCode = 2;
                break;
        }

        // 类型1为授权登录
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            CMLog.d("LoginSDK", "WechatHelper.onResp  授权登录");
            if (mWechatAuth != null) {
                // A login response goes only to WechatAuth. If none exists yet, the response is
                // dropped and the errCode worked out above is not used.
                mWechatAuth.responseCode((SendAuth.Resp) resp);
            }

        } else {
            // Despite the log text, this branch handles every response that is not a login,
            // including successful shares.
            CMLog.d("LoginSDK", "WechatHelper.onResp  取消登录或者登录失败");
            // The callback comes from LoginShareHelper, not from this class's own callback fields.
            IShareRespCallback callback = LoginShareHelper.getInstance().getWechatRespCallback();
            if (callback != null) {
                callback.onResponse(errCode);
            }
        }
    }

    /**
     * 请求微信接口
     *
     * @param context
     * @param callback
     */
    @Override
    public void requestUserInfo(Context context, IUserInfoResp callback) {
        CMLog.d("LoginSDK", "WechatHelper.requestUserInfo");

        // The app id is needed both to build WechatAuth and as the lookup key for the stored token
        // below.
        String wechatAppKey = LoginSDK.getAppKeysCallback().getWechatAppId();
        if (mWechatAuth == null) {
            String wechatAppSecret = LoginSDK.getAppKeysCallback().getWechatSecret();
            mWechatAuth = new WechatAuth(context, wechatAppKey, wechatAppSecret);
        }

        //获取access_token  openid
        TokenKeeper keeper = TokenKeeper.getInstance();
        TokenKeeper.TokenInfo info = keeper.getTokenInfo(context, wechatAppKey);
        // User info needs a saved access token and openid. Without them, the callback gets a
        // failure message and no request is made.
        if (null != info) {
            mWechatAuth.accessUserInfo(info.accessToken, info.openId, callback);
        } else {
            callback.onResp(false, "CMP CHECKED NOT LOGIN");
        }
    }

    /**
     * 分享文字
     *
     * @param context
     * @param text
     * @param targetScene
     */
    @Override
    public void shareTextToWechat(Context context, String text, int targetScene) {

        CMLog.d("LoginSDK", "WechatShareHelper.shareTextToWechat");
        // Null or empty text returns silently, with no callback and nothing sent.
        if (context == null || text == null || text.length() == 0) {
            return;
        }

        // Created here so that getWXAPI has an instance to send through; the keys come from
        // LoginSDK.
        if (mWechatAuth == null) {
            mWechatAuth = new WechatAuth(context, LoginSDK.getAppKeysCallback().getWechatAppId()
                    , LoginSDK.getAppKeysCallback().getWechatSecret());
        }

        // 初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // For example, a time of 1234 ms gives the transaction "text1234".
        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = getTargetScene(targetScene);

        // 调用api接口发送数据到微信
        mWechatAuth.getWXAPI().sendReq(req);
    }

    /**
     * 分享图片
     *
     * @param context
     * @param imgPath
     */
    @Override
    public void shareImageToWechat(Context context, String imgPath, int targetScene) {

        CMLog.d("LoginSDK", "WechatShareHelper.shareImageToWechat");

        if (context == null) {
            return;
        }

        File file = new File(imgPath);
        // A missing file returns silently and nothing is sent.
        if (!file.exists()) {
            return;
        }

        if (mWechatAuth == null) {
            mWechatAuth = new WechatAuth(context, LoginSDK.getAppKeysCallback().getWechatAppId()
                    , LoginSDK.getAppKeysCallback().getWechatSecret());
        }

        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(imgPath);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // If the file cannot be decoded, the image is still shared, just without thumbData.
        Bitmap bmp = BitmapFactory.decodeFile(imgPath);
        if (bmp != null) {
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            // createScaledBitmap can hand back the same bitmap when it is already 100x100. The
            // source is recycled only when a new bitmap was made, so the thumbnail is never
            // recycled by mistake.
            if (thumbBmp != bmp) bmp.recycle();
            msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = getTargetScene(targetScene);

        // 调用api接口发送数据到微信
        mWechatAuth.getWXAPI().sendReq(req);
    }

    /**
     * 发送网页
     *
     * @param context
     * @param title
     * @param description
     * @param webPageUrl
     * @param thumbImagePath
     */
    @Override
    public void shareWebPageUrlToWechat(Context context, String title, String description, String webPageUrl,
                                        String thumbImagePath, int targetScene, IShareCallback shareCallback) {

        CMLog.d("LoginSDK", "WechatShareHelper.shareWebPageUrlToWechat");
        // Stored before the checks below, so an early return still replaces the previous share's
        // callback.
        mIShareCallback = shareCallback;
        if (context == null) {
            CMLog.d("LoginSDK", "WechatShareHelper---null == context");
            return;
        }

        // The thumbnail file must exist. If it does not, the whole webpage share stops, even
        // though a failed decode later would only skip the thumbnail.
        File file = new File(thumbImagePath);
        if (!file.exists()) {
            CMLog.d("LoginSDK", "WechatShareHelper---!file.exists()");
            return;
        }

        if (mWechatAuth == null) {
            CMLog.d("LoginSDK", "WechatShareHelper---mWechatAuth == null");
            mWechatAuth = new WechatAuth(context, LoginSDK.getAppKeysCallback().getWechatAppId()
                    , LoginSDK.getAppKeysCallback().getWechatSecret());
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webPageUrl;
        // The constructor takes the webpage as the media object, doing the same job as setting
        // mediaObject by hand in the other methods.
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        Bitmap bmp = BitmapFactory.decodeFile(thumbImagePath);
        if (bmp != null) {
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            if (thumbBmp != bmp) bmp.recycle();
            msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = getTargetScene(targetScene);

        // 调用api接口发送数据到微信
        mWechatAuth.getWXAPI().sendReq(req);
        CMLog.d("LoginSDK", "WechatShareHelper---sendReq");
    }


    private String buildTransaction(final String type) {
        // A null type gives just the timestamp; otherwise the type is put in front of it, as in
        // "img1234".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * For example, 1 gives WXSceneTimeline and 2 gives WXSceneFavorite. 0, 5 or -1 all fall
     * through to WXSceneSession.
     */
    private int getTargetScene(int targetScene) {
        int scene = WXSceneSession;

        switch (targetScene) {

            case WechatHelper.WXSceneTimeline:
                scene = WXSceneTimeline;
                break;
            case WechatHelper.WXSceneFavorite:
                scene = WXSceneFavorite;
                break;
        }

        return scene;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CMLog.d("LoginSDK", "WechatShareHelper:onActivityResult:requestCode = " + requestCode);
        CMLog.d("LoginSDK", "WechatShareHelper:onActivityResult:resultCode = " + resultCode);

        // Only request code 1002 is handled, and any result code other than 1, 2 or 3 is ignored.
        // This assumes an earlier shareWebPageUrlToWechat call has set mIShareCallback.
        if (requestCode == 1002) {  // 处理微信回调

            switch (resultCode) {
                case 1:
                    CMLog.d("LoginSDK", "WechatShareHelper.onActivityResult()  SUCCESS");
                    mIShareCallback.onShareResult(ShareCommons.RESULT_SUCCESS);
                    break;
                case 2:
                    CMLog.d("LoginSDK", "WechatShareHelper.onActivityResult()  CANCEL");
                    mIShareCallback.onShareResult(ShareCommons.RESULT_CANCEL);
                    break;
                case 3:
                    CMLog.d("LoginSDK", "WechatShareHelper.onActivityResult()  FAIL");
                    mIShareCallback.onShareResult(ShareCommons.RESULT_FAIL);
                    break;
            }
        }
    }
}
