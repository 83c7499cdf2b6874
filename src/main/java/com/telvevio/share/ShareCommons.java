/*
 * Works out which link a share should carry and keeps the shared state behind that choice: result
 * codes, platform and scene constants, a per-process share id, and the current content type. The
 * static fields sShareContentType and sResultShareScene are read from anywhere in the process, so
 * callers set them before asking for a URL. getShareUrl combines the platform type, the scene and
 * sShareContentType, and for web content it falls back to a page URL that carries the current
 * share id from getCurrentShareUUID.
 */
package com.telvevio.share;

import android.text.TextUtils;

import com.telvevio.base.util.CMLog;
import com.telvevio.loginUtil.SharePreferenceLoginSDK;

import java.util.UUID;

public class ShareCommons {
    public static final int RESULT_FAIL = 0;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_CANCEL = 2;

    public static final String SHARE_HOST_URL = "http://p2.share.example/shares";

    public static final String RESULT_SHARE_H5_URL = "http://p2.share.example/statics/share.html";
    public static final String RESULT_SHARE_PICTURE_H5_URL = "http://s.p2.share.example/transfer.html";
    public static final String PREVIEW_IMAGE_URL_RESULT_PICTURE_SHARE_CONTENT_DEFAULT ="http://board.share.example/beta/tmp/005.jpg";
    public static final String LINK_URL = "https://fb.me/0000000000000000";
    public static final String MESSENGER_PREVIEW_IMAGE_URL ="http://board.share.example/beta/tmp/005.png";
    public static final String INVITE_PREVIEW_IMAGE_URL ="http://board.share.example/beta/tmp/006.jpg";

    /**
     * Final, so it is assigned exactly once, in the static block below, when the class is first
     * loaded; the debug log there records that value.
     */
    public static final String BASE_BACKUP_IP;

    public static final String HOSTNAME="p2.share.example";
    public static final String DEFUALT_BACKUP_IP = "203.0.113.10";
    static {
        BASE_BACKUP_IP = "";
        CMLog.debug("deep_link","BASE_BACKUP_IP:"+BASE_BACKUP_IP);
    }


    //share content Type
    public static final int SHARE_CONTENT_TYPE_H5 = 0;
    public static final int SHARE_CONTENT_TYPE_PICTURE = 1;
    public static final int SHARE_CONTENT_INVITE = 2;
    public static final int SHARE_CONTENT_TYPE_H5_PICTURE = 3;
    public static final int SHARE_CONTENT_TYPE_RED_PACKAGE = 4;
    //share type
    public static final int TYPE_FB_INVITE = 1;
    public static final int TYPE_FB_TIMELINE = 2;
    public static final int TYPE_FB_MESSENGER = 3;
    public static final int TYPE_FB_GAME_REQUEST = 9;
    public static final int TYPE_TWITTER_SHARE = 4;
    public static final int TYPE_INSTAGRAM_SHARE = 12;
    public static final int TYPE_SYSTEM_SHARE = 5;
    public static final int TYPE_WECHAT= 6;
    public static final int TYPE_WECHAT_TIMELINE= 7;
    public static final int TYPE_SINA = 8;
    public static final int TYPE_QQ = 10;
    public static final int TYPE_QQZONE = 11;

    //share scene
    public static final int SCENE_MAIN_PAGE = 1;
    public static final int SCENE_RESULT_PAGE = 2;
    public static final int SCENE_SETTING_PAGE = 3;

    //result share scene
    public static final int RESULT_SHARE_SCENE_NORMAL_MUSIC = 1;
    public static final int RESULT_SHARE_SCENE_CHRISTMAS_COPY = 2;

    /**
     * Process-wide and mutable, with no lock; getShareUrl reads it at call time. The Facebook,
     * Twitter and Instagram paths in TelvevioShareUtils set it to SHARE_CONTENT_TYPE_PICTURE
     * before they build their content.
     */
    public static int sShareContentType;

    /**
     * Read only by getSceneTypeOfResultPage.
     */
    public static int sResultShareScene;
    public static String sUUID;

    /**
     * Creates the id lazily on first use and then returns the same value on every call, until
     * generateNewShareUUID replaces it.
     */
    public static String getCurrentShareUUID(){
        if (TextUtils.isEmpty(sUUID)){
            generateNewShareUUID();
        }
        return sUUID;
    }

    /**
     * Replaces the id outright, so later H5 fallback URLs from getShareUrl carry the new value and
     * no longer match links already handed out.
     */
    public static void generateNewShareUUID(){
        sUUID = UUID.randomUUID().toString();
        CMLog.debug("deep_link","generateNewShareUUID   sUUID:"+sUUID);
    }

    /**
     * Returns null for any combination not listed. For example, SCENE_MAIN_PAGE with picture
     * content and TYPE_TWITTER_SHARE gives RESULT_SHARE_PICTURE_H5_URL, but TYPE_QQ in that same
     * case gives null, and so does an unknown sceneType.
     */
    public static String getShareUrl(int type,int sceneType){
        String gpUrl = null;
        switch (sceneType){
            case SCENE_RESULT_PAGE:
            case SCENE_MAIN_PAGE:
                // Picture content decides the link by platform: both Facebook types get LINK_URL,
                // and Twitter, system share and both WeChat types get the picture page.
                if (SHARE_CONTENT_TYPE_PICTURE == sShareContentType){
                    switch (type){
                        case TYPE_FB_TIMELINE:
                        case TYPE_FB_MESSENGER:
                            gpUrl = LINK_URL;
                            break;
                        case TYPE_TWITTER_SHARE:
                        case TYPE_SYSTEM_SHARE:
                        case TYPE_WECHAT:
                        case TYPE_WECHAT_TIMELINE:
                            gpUrl = RESULT_SHARE_PICTURE_H5_URL;
                            break;
                    }
                    // This break leaves the outer switch, so picture content never reaches the H5
                    // branch below.
                    break;
                } else if(SHARE_CONTENT_TYPE_H5 == sShareContentType
                    ||SHARE_CONTENT_TYPE_H5_PICTURE == sShareContentType){
                    // A stored preference under this key overrides the built-in page. Only when it
                    // is absent or empty is the default page used, with the current share id
                    // appended as the uuid query parameter.
                    gpUrl = SharePreferenceLoginSDK.getString("key_share_h5_url","");
                    if (TextUtils.isEmpty(gpUrl)) {
                        gpUrl = RESULT_SHARE_H5_URL + "?uuid=" + getCurrentShareUUID();
                    }
                }
                break;
            // The settings scene ignores sShareContentType and uses only the platform type.
            case SCENE_SETTING_PAGE:
                switch (type){
                    case TYPE_FB_INVITE:
                    case TYPE_FB_MESSENGER:
                    case TYPE_SYSTEM_SHARE:
                    case TYPE_WECHAT:
                    case TYPE_WECHAT_TIMELINE:
                    case TYPE_FB_GAME_REQUEST:
                        gpUrl = RESULT_SHARE_PICTURE_H5_URL;
                        break;
                }
                break;
        }

        CMLog.debug("deep_link","gpUrl:"+gpUrl+"  type:"+type+"  sceneType:"+sceneType);
        return gpUrl;
    }

    /**
     * Both listed cases, and any other value of sResultShareScene, leave the initial
     * SCENE_RESULT_PAGE, so every call returns 2.
     */
    public static int getSceneTypeOfResultPage(){
        int sceneType = SCENE_RESULT_PAGE;
        switch (sResultShareScene){
            case RESULT_SHARE_SCENE_NORMAL_MUSIC:
                sceneType = SCENE_RESULT_PAGE;
                break;
            case RESULT_SHARE_SCENE_CHRISTMAS_COPY:
                break;
        }
        return sceneType;
    }
}
