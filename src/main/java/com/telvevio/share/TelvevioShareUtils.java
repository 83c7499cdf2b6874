/*
 * Static share entry points for each platform. Most of them hand the work to
 * LoginShareEntryActivity, then build a ShareContent inside its StartUpCallback and pass it to the
 * ShareHelper singleton. When the target app is not installed they fall back to the system share
 * sheet. The WeChat and QQ methods instead forward their arguments to listeners registered on
 * LoginShareHelper, and do nothing if no listener is registered. The Facebook, Twitter and
 * Instagram paths also set ShareCommons.sShareContentType to picture, which changes what
 * ShareCommons.getShareUrl returns. A null activity makes any method return without sharing and
 * without calling the callback.
 */
package com.telvevio.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.telvevio.Login.LoginSDK;
import com.telvevio.Login.LoginShareHelper;
import com.telvevio.LoginShareEntryActivity;
import com.telvevio.base.util.CMLog;
import com.telvevio.loginUtil.Commons;
import com.unity3d.player.UnityPlayer;

public class TelvevioShareUtils {
    public static final int SYSTEM_SHARE_REQUEST = 1001;
    /**
     * Both thumbnail sides are scaled to this many pixels, so the aspect ratio is not kept. A
     * 640x480 image becomes 120x120.
     */
    private static final int THUMB_SIZE = 120;

    /**
     * Each install check reads LoginSDK.mContext at call time and delegates to Commons.
     */
    public static boolean isMessengerInstalled(){
        return Commons.isMessengerInstalled(LoginSDK.mContext);
    }

    public static boolean isFacebookInstalled(){
        return Commons.isFacebookInstalled(LoginSDK.mContext);
    }

    public static boolean isTwitterInstalled(){
        return Commons.isTwitterInstalled(LoginSDK.mContext);
    }

    public static boolean isWechatInstalled(){
        return Commons.isWechatInstalled(LoginSDK.mContext);
    }

    public static boolean isQQInstalled(){
        return Commons.isQQInstalled(LoginSDK.mContext);
    }

    public static boolean isSinaWeiboInstalled(){
        return Commons.isSinaWeiboInstalled(LoginSDK.mContext);
    }

    public static void shareWebPageUrlToFacebookTimeLine(Activity activity,
                                                         final int sceneType,
                                                         final String webPageUrl,
                                                         final String title,
                                                         final String description,
                                                         final String imageUrl,
                                                         final IShareCallback shareCallback){
        CMLog.d("TelvevioShareUtils.shareWebPageUrlToFacebookTimeLine  activity:"+activity);
        if (activity != null){
            // Sharing is deferred until the entry activity reports start-up, and the share UI is
            // then opened from that activity rather than from the caller's.
            LoginShareEntryActivity.starLoginShareEntryActivity(activity,  new LoginShareEntryActivity.StartUpCallback() {
                @Override
                public void onStartUp() {
                    // If the entry activity is already gone, nothing is shared and shareCallback
                    // is never invoked.
                    Activity entryActivity = LoginShareEntryActivity.getActivityRef();
                    if (entryActivity != null) {
                        // Set before the content is handed on, so any ShareCommons.getShareUrl
                        // lookup made during this share takes the picture branch.
                        ShareCommons.sShareContentType = ShareCommons.SHARE_CONTENT_TYPE_PICTURE;
                        ShareContent content = new ShareContent();
                        content.setScene(sceneType);
                        content.setTitle(title);
                        content.setDesc(description);
                        content.setTargetUrl(webPageUrl);
                        content.setImageUrl(imageUrl);
                        if (Commons.isFacebookInstalled(LoginSDK.mContext)) {
                            content.setShareType(ShareCommons.TYPE_FB_TIMELINE);
                            // Web-page shares pass 1 here and the image-path variants pass 2. The
                            // system fallback branch sets no content type.
                            content.setShareContentType(1);
                            ShareHelper.getInstance().shareToFacebook(entryActivity, content,
                                    ShareCommons.TYPE_FB_TIMELINE,shareCallback);
                        } else {
                            content.setShareType(ShareCommons.TYPE_SYSTEM_SHARE);
                            ShareHelper.getInstance().shareToSystem(entryActivity, content,shareCallback);
                        }
                    }
                }
            });
        }
    }

    /**
     * Unlike its siblings, this method starts no entry activity: it builds the content and calls
     * ShareHelper at once, using the caller's activity.
     */
    public static void shareImageToFacebookTimeLine(Activity activity,int sceneType,String imagePath,IShareCallback shareCallback){
        CMLog.d("TelvevioShareUtils.shareImageToFacebookTimeLine  activity:"+activity);
        if (activity != null){
            ShareCommons.sShareContentType = ShareCommons.SHARE_CONTENT_TYPE_PICTURE;
            ShareContent content = new ShareContent();
            content.setScene(sceneType);
            content.setImgPath(imagePath);
            if (Commons.isFacebookInstalled(LoginSDK.mContext)) {
                content.setShareType(ShareCommons.TYPE_FB_TIMELINE);
                content.setShareContentType(2);
                ShareHelper.getInstance().shareToFacebook(activity, content, ShareCommons.TYPE_FB_TIMELINE, shareCallback);
            } else {
                content.setShareType(ShareCommons.TYPE_SYSTEM_SHARE);
                ShareHelper.getInstance().shareToSystem(activity, content,shareCallback);
            }
        }
    }

    public static void shareWebPageUrlToFacebookMessenger(Activity activity,
                                                         final int sceneType,
                                                         final String webPageUrl,
                                                         final String title,
                                                         final String description,
                                                         final String imageUrl,
                                                         final IShareCallback shareCallback){
        CMLog.d("TelvevioShareUtils.shareWebPageUrlToFacebookMessenger  activity:"+activity);
        if (activity != null){
            LoginShareEntryActivity.starLoginShareEntryActivity(activity,  new LoginShareEntryActivity.StartUpCallback() {
                @Override
                public void onStartUp() {
                    Activity entryActivity = LoginShareEntryActivity.getActivityRef();
                    if (entryActivity != null) {
                        ShareCommons.sShareContentType = ShareCommons.SHARE_CONTENT_TYPE_PICTURE;
                        ShareContent content = new ShareContent();
                        content.setScene(sceneType);
                        content.setTitle(title);
                        content.setDesc(description);
                        content.setTargetUrl(webPageUrl);
                        content.setImageUrl(imageUrl);
                        if (Commons.isMessengerInstalled(LoginSDK.mContext)) {
                            content.setShareType(ShareCommons.TYPE_FB_MESSENGER);
                            content.setShareContentType(1);
                            ShareHelper.getInstance().shareToFacebook(entryActivity, content,
                                    ShareCommons.TYPE_FB_MESSENGER,shareCallback);
                        } else {
                            content.setShareType(ShareCommons.TYPE_SYSTEM_SHARE);
                            ShareHelper.getInstance().shareToSystem(entryActivity, content,shareCallback);
                        }
                    }
                }
            });
        }
    }

    public static void shareImageToFacebookMessenger(Activity activity,final int sceneType,final String imagePath,final IShareCallback shareCallback){
        // Sends a local image path rather than a URL, with content type 2, through the entry
        // activity.
        CMLog.d("TelvevioShareUtils.shareImageToFacebookMessenger  activity:"+activity);
        if (activity != null){
            LoginShareEntryActivity.starLoginShareEntryActivity(activity,  new LoginShareEntryActivity.StartUpCallback() {
                @Override
                public void onStartUp() {
                    Activity entryActivity = LoginShareEntryActivity.getActivityRef();
                    if (entryActivity != null) {
                        ShareCommons.sShareContentType = ShareCommons.SHARE_CONTENT_TYPE_PICTURE;
                        ShareContent content = new ShareContent();
                        content.setScene(sceneType);
                        content.setImgPath(imagePath);
                        if (Commons.isMessengerInstalled(LoginSDK.mContext)) {
                            content.setShareType(ShareCommons.TYPE_FB_MESSENGER);
                            content.setShareContentType(2);
                            ShareHelper.getInstance().shareToFacebook(entryActivity, content, ShareCommons.TYPE_FB_MESSENGER, shareCallback);
                        } else {
                            content.setShareType(ShareCommons.TYPE_SYSTEM_SHARE);
                            ShareHelper.getInstance().shareToSystem(entryActivity, content,shareCallback);
                        }
                    }
                }
            });
        }
    }

    /**
     * The scene is set in both branches. The image path, description and target URL all go into
     * one content object, whether it ends up with Twitter or with the system sheet.
     */
    public static void shareToTwitter(Activity activity,final int sceneType,final String description,final String targetUrl,final String imgPath,final IShareCallback shareCallback){
        CMLog.d("TelvevioShareUtils.shareToTwitter  activity:"+activity);
        if (activity != null) {
            LoginShareEntryActivity.starLoginShareEntryActivity(activity,  new LoginShareEntryActivity.StartUpCallback() {
                @Override
                public void onStartUp() {
                    Activity entryActivity = LoginShareEntryActivity.getActivityRef();
                    if (entryActivity != null) {
                        ShareCommons.sShareContentType = ShareCommons.SHARE_CONTENT_TYPE_PICTURE;
                        ShareContent content = new ShareContent();
                        content.setDesc(description);
                        content.setTargetUrl(targetUrl);
                        content.setImgPath(imgPath);
                        if (Commons.isTwitterInstalled(LoginSDK.mContext)) {
                            content.setShareType(ShareCommons.TYPE_TWITTER_SHARE);
                            content.setScene(sceneType);
                            ShareHelper.getInstance().shareToTwitter(entryActivity, content, shareCallback);
                        } else {
                            content.setShareType(ShareCommons.TYPE_SYSTEM_SHARE);
                            content.setScene(sceneType);
                            ShareHelper.getInstance().shareToSystem(entryActivity, content,shareCallback);
                        }
                    }
                }
            });
        }
    }


    /**
     * The install check goes to Commons.isInstagramInstalled directly, since this class has no
     * Instagram wrapper.
     */
    public static void shareImageInstagram(Activity activity,final int sceneType,final String imgPath,final IShareCallback shareCallback){
        CMLog.d("TelvevioShareUtils.shareImageInstagram  activity:"+activity);
        if (activity != null) {
            LoginShareEntryActivity.starLoginShareEntryActivity(activity,  new LoginShareEntryActivity.StartUpCallback() {
                @Override
                public void onStartUp() {
                    Activity entryActivity = LoginShareEntryActivity.getActivityRef();
                    if (entryActivity != null) {
                        ShareCommons.sShareContentType = ShareCommons.SHARE_CONTENT_TYPE_PICTURE;
                        ShareContent content = new ShareContent();
                        content.setImgPath(imgPath);
                        if (Commons.isInstagramInstalled(LoginSDK.mContext)) {
                            content.setShareType(ShareCommons.TYPE_INSTAGRAM_SHARE);
                            content.setScene(sceneType);
                            ShareHelper.getInstance().shareToInstagram(entryActivity, content,shareCallback);
                        } else {
                            content.setShareType(ShareCommons.TYPE_SYSTEM_SHARE);
                            content.setScene(sceneType);
                            ShareHelper.getInstance().shareToSystem(entryActivity, content,shareCallback);
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs synchronously with the caller's activity and starts no entry activity. If no WeChat
     * listener is registered, the call does nothing and reports nothing.
     */
    public static void shareTextToWechat(Activity activity,final int sceneType,final String text,final int targetScene){
        CMLog.d("TelvevioShareUtils.shareTextToWechat  activity:"+activity+"  text:"+text+"  targetScene:"+targetScene);
        if (activity != null) {
            IShareWechat shareWechat = LoginShareHelper.getInstance().getShareWechatListener();
                if (shareWechat != null){
                    shareWechat.shareTextToWechat(activity,text,targetScene);
                }
        }
    }

    /**
     * Same as the text variant, but the listener receives the image path and targetScene.
     */
    public static void shareImageToWechat(Activity activity,final int sceneType,final String imagePath,final int targetScene){
        CMLog.d("TelvevioShareUtils.shareImageToWechat  activity:"+activity+"  imagePath:"+imagePath+"  targetScene:"+targetScene);
        if (activity != null) {
            IShareWechat shareWechat = LoginShareHelper.getInstance().getShareWechatListener();
            if (shareWechat != null){
                shareWechat.shareImageToWechat(activity,imagePath,targetScene);
            }
        }
    }

    /**
     * The callback is handed to the listener as is. When no listener is registered it is never
     * invoked.
     */
    public static void shareWebPageUrlToWechat(Activity activity,final int sceneType,final String title,final String description,
                                               final String webPageUrl,final String thumbImagePath,final int targetScene,final IShareCallback shareCallback){
        CMLog.d("TelvevioShareUtils.shareWebPageUrlToWechat  activity:"+activity+"  title:"+title+
                "  description:"+description+"  webPageUrl:"+webPageUrl+"  thumbImagePath:"+thumbImagePath+
                "targetScene:"+targetScene);
        if (activity != null) {
            CMLog.d("TelvevioShareUtils:shareWechat");
            IShareWechat shareWechat = LoginShareHelper.getInstance().getShareWechatListener();
            CMLog.d("TelvevioShareUtils:Boolean shareWechat-null = "+ String.valueOf(shareWechat==null));
            if (shareWechat != null){
                CMLog.d("TelvevioShareUtils:shareWebPageUrlToWechat");
                shareWechat.shareWebPageUrlToWechat(activity,title,description,webPageUrl,thumbImagePath,targetScene,shareCallback);
            }
        }
    }

    public static void shareTextToQQ(Activity activity,final int sceneType,final String appName,final String text,final int targetScene){
        CMLog.d("TelvevioShareUtils.shareTextToQQ  activity:"+activity+"  appName:"+appName+"  text:"+text+"  targetScene:"+targetScene);
        if (activity != null) {
            // Returns before any activity is started when LoginSDK.isPlatformSupport(PLATFORM_QQ) is
            // false.
            if (!LoginSDK.isPlatformSupport(LoginSDK.PLATFORM_QQ)) {
                CMLog.d("！！！不支持该功能！！！ 请检查当前是否接入实现对应功能的lib库");
                return;
            }
            // The listener is looked up before the entry activity is launched, so a missing
            // listener means no activity is started at all.
            final IShareQQ shareQQ = LoginShareHelper.getInstance().getShareQQListener();
            if (shareQQ != null){
                LoginShareEntryActivity.starLoginShareEntryActivity(activity,  new LoginShareEntryActivity.StartUpCallback() {
                    @Override
                    public void onStartUp() {
                        Activity entryActivity = LoginShareEntryActivity.getActivityRef();
                        if (entryActivity != null) {
                            shareQQ.shareTextToQQ(entryActivity,appName,text,targetScene);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same flow as shareTextToQQ, with the platform check, then the listener lookup, then the
     * entry activity, but it passes a local image path.
     */
    public static void shareImageToQQ(Activity activity,final int sceneType,final String appName,final String localImagePath,final int targetScene){
        CMLog.d("TelvevioShareUtils.shareImageToQQ  activity:"+activity+"  appName:"+appName+"  localImagePath:"+localImagePath);
        if (activity != null) {
            if (!LoginSDK.isPlatformSupport(LoginSDK.PLATFORM_QQ)) {
                CMLog.d("！！！不支持该功能！！！ 请检查当前是否接入实现对应功能的lib库");
                return;
            }
            final IShareQQ shareQQ = LoginShareHelper.getInstance().getShareQQListener();
            if (shareQQ != null){
                LoginShareEntryActivity.starLoginShareEntryActivity(activity,  new LoginShareEntryActivity.StartUpCallback() {
                    @Override
                    public void onStartUp() {
                        Activity entryActivity = LoginShareEntryActivity.getActivityRef();
                        if (entryActivity != null) {
                            shareQQ.shareImageToQQ(entryActivity,appName,localImagePath,targetScene);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same flow as the other QQ methods, but with no LoginSDK.isPlatformSupport check before the
     * listener lookup.
     */
    public static void shareWebPageUrlToQQ(Activity activity,final int sceneType,final String appName,final String title,
                                           final String summary,final String imageUrl,final String targetUrl,final int targetScene){
        CMLog.d("TelvevioShareUtils.shareWebPageUrlToQQ  activity:"+activity+"  title:"+title+"  appName:"+appName+
                "  summary:"+summary+"  imageUrl:"+imageUrl+"targetUrl:"+targetUrl);
        if (activity != null) {
            final IShareQQ shareQQ = LoginShareHelper.getInstance().getShareQQListener();
            if (shareQQ != null){
                LoginShareEntryActivity.starLoginShareEntryActivity(activity,  new LoginShareEntryActivity.StartUpCallback() {
                    @Override
                    public void onStartUp() {
                        Activity entryActivity = LoginShareEntryActivity.getActivityRef();
                        if (entryActivity != null) {
                            shareQQ.shareWebPageUrlToQQ(entryActivity,appName,title,summary,imageUrl,targetUrl,targetScene);
                        }
                    }
                });
            }
        }
    }

    /**
     * Leaves ShareCommons.sShareContentType untouched, so it keeps whatever value the last share
     * set.
     */
    public static void shareTextToSinaWeibo(Activity activity,final int sceneType,final String text,final int targetScene,final IShareCallback shareCallback){
        CMLog.d("TelvevioShareUtils.shareTextToSinaWeibo  activity:"+activity+"  text:"+text+"  targetScene:"+targetScene);
        if (activity != null) {
            LoginShareEntryActivity.starLoginShareEntryActivity(activity,  new LoginShareEntryActivity.StartUpCallback() {
                @Override
                public void onStartUp() {
                    Activity entryActivity = LoginShareEntryActivity.getActivityRef();
                    if (entryActivity != null) {
                        ShareContent content = new ShareContent();
                        content.setScene(sceneType);
                        content.setDesc(text);
                        if (Commons.isSinaWeiboInstalled(LoginSDK.mContext)) {
                            content.setShareType(ShareCommons.TYPE_SINA);
                            ShareHelper.getInstance().shareToSina(entryActivity, content,shareCallback);
                        } else {
                            content.setShareType(ShareCommons.TYPE_SYSTEM_SHARE);
                            ShareHelper.getInstance().shareToSystem(entryActivity, content,shareCallback);
                        }
                    }
                }
            });
        }
    }

    public static void shareImageToSinaWeibo(Activity activity,final int sceneType,final String imagePath,final int targetScene,final IShareCallback shareCallback){
        CMLog.d("TelvevioShareUtils.shareImageToSinaWeibo  activity:"+activity+"  sceneType:"+sceneType+"  imagePath:"+imagePath+"  targetScene:"+targetScene);
        if (activity != null) {
            LoginShareEntryActivity.starLoginShareEntryActivity(activity,  new LoginShareEntryActivity.StartUpCallback() {
                @Override
                public void onStartUp() {
                    Activity entryActivity = LoginShareEntryActivity.getActivityRef();
                    if (entryActivity != null) {
                        ShareContent content = new ShareContent();
                        content.setScene(sceneType);
                        content.setImgPath(imagePath);
                        // decodeFile gives null for a missing or undecodable file. In that case no
                        // thumbnail is made and the content carries a null icon.
                        Bitmap bmp = BitmapFactory.decodeFile(imagePath);
                        Bitmap thumbBmp = bmp == null ? null : Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                        // The source bitmap is recycled only after the scaled copy has been made
                        // from it, and not when scaling handed back the source itself.
                        if (thumbBmp != bmp) bmp.recycle();
                        content.setBtIcon(thumbBmp);
                        if (Commons.isSinaWeiboInstalled(LoginSDK.mContext)) {
                            content.setShareType(ShareCommons.TYPE_SINA);
                            ShareHelper.getInstance().shareToSina(entryActivity, content,shareCallback);
                        } else {
                            content.setShareType(ShareCommons.TYPE_SYSTEM_SHARE);
                            ShareHelper.getInstance().shareToSystem(entryActivity, content,shareCallback);
                        }
                    }
                }
            });
        }
    }

    /**
     * thumbImagePath is used only to build the thumbnail icon; it is not stored as the content's
     * image path.
     */
    public static void shareWebPageUrlToSinaWeibo(Activity activity,final int sceneType,final String title,final String description,
                                                  final String webPageUrl,final String thumbImagePath,final int targetScene,final IShareCallback shareCallback){
        CMLog.d("TelvevioShareUtils.shareWebPageUrlToSinaWeibo  activity:"+activity+"  sceneType:"+sceneType+"  title:"+title+
                "  description:"+description+"  webPageUrl:"+webPageUrl+"  thumbImagePath:"+thumbImagePath+"  targetScene:"+targetScene);
        if (activity != null) {
            LoginShareEntryActivity.starLoginShareEntryActivity(activity,  new LoginShareEntryActivity.StartUpCallback() {
                @Override
                public void onStartUp() {
                    Activity entryActivity = LoginShareEntryActivity.getActivityRef();
                    if (entryActivity != null) {
                        ShareContent content = new ShareContent();
                        content.setScene(sceneType);
                        content.setTitle(title);
                        content.setDesc(description);
                        content.setTargetUrl(webPageUrl);
                        Bitmap bmp = BitmapFactory.decodeFile(thumbImagePath);
                        Bitmap thumbBmp = bmp == null ? null : Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                        if (thumbBmp != bmp) bmp.recycle();
                        content.setBtIcon(thumbBmp);
                        if (Commons.isSinaWeiboInstalled(LoginSDK.mContext)) {
                            content.setShareType(ShareCommons.TYPE_SINA);
                            ShareHelper.getInstance().shareToSina(entryActivity, content,shareCallback);
                        } else {
                            content.setShareType(ShareCommons.TYPE_SYSTEM_SHARE);
                            ShareHelper.getInstance().shareToSystem(entryActivity, content,shareCallback);
                        }
                    }
                }
            });
        }
    }

    /**
     * Takes no callback from the caller. The result is reported to Unity instead, through the
     * callback built below.
     */
    public static void shareToSystem(Activity activity,final int sceneType,final String msg,final String imgPath){
        CMLog.d("TelvevioShareUtils.shareToSystem  activity:"+activity+"  sceneType:"+sceneType+"  msg:"+msg+"  imgPath:"+imgPath);
        if (activity != null){
            LoginShareEntryActivity.starLoginShareEntryActivity(activity,  new LoginShareEntryActivity.StartUpCallback() {
                @Override
                public void onStartUp() {
                    Activity entryActivity = LoginShareEntryActivity.getActivityRef();
                    if (entryActivity != null) {
                        ShareContent content = new ShareContent();
                        content.setDesc(msg);
                        content.setImgPath(imgPath);
                        content.setShareType(ShareCommons.TYPE_SYSTEM_SHARE);
                        content.setScene(sceneType);
                        ShareHelper.getInstance().shareToSystem(entryActivity, content,new IShareCallback(){
                            @Override
                            public void onShareResult(int result) {
                                // The result is sent only when a Unity receiver name is set, as
                                // the "shareCallBack" message with the int in decimal text, so a
                                // result of 1 arrives as "1".
                                if (!TextUtils.isEmpty(LoginSDK.getUnityReceiver())) {
                                    CMLog.d("TelvevioShareUtils.shareToSystem  shareCallBack    result:"+result);
                                    UnityPlayer.UnitySendMessage(LoginSDK.getUnityReceiver(),
                                            "shareCallBack",""+result);
                                }

                            }
                        });
                    }
                }
            });
        }
    }
}
