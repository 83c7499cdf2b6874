package com.telvevio.internalpush;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.telvevio.base.util.CMLog;
import com.telvevio.base.util.Configure;
import com.telvevio.base.util.GifIconUtil;
import com.telvevio.base.util.NotifyUtils;
import com.telvevio.base.util.webview.ui.WebViewActivity;
import com.telvevio.internalpush.data.InfoForShow;
import com.telvevio.internalpush.data.InfoForShowFamily;
import com.telvevio.internalpush.data.InfoForShowResultPg;
import com.telvevio.internalpush.data.InfoForShowSetting;
import com.telvevio.internalpush.utils.CommonUtil;
import com.telvevio.internalpush.video.InnerPushVideoManager;
import com.telvevio.internalpush.video.SmallVideoResult;
import com.telvevio.internalpush.video.SmallVideoSetting;

/**
 * Static facade for the host app. Each method forwards to a per-screen singleton or manager, with
 * logging around the red-dot and data calls.
 */
public class TelvevioPromotion {

    /**
     * 改变语言
     * @param currentLanguage 当前语言
     * @param defultLanguage 默认语言
     */

    public static boolean changeLanguage(String currentLanguage, String defultLanguage) {

        return CloudHeplerProxy.changeLanguage(currentLanguage, defultLanguage);
    }

    //=============开屏相关开始======================
    /**
     * 开屏广告是否可以展示
     *
     * @param scenes 场景参数
     * @param isNewPlayer 是否新玩家
     * @return true - 广告可展示；
     * false - 广告不可展示
     */
    public static boolean canShowOpenScreen(Context context, int scenes, boolean isNewPlayer){
        boolean canShow = OpenScreen.getInst().canShow(context, scenes, isNewPlayer);
        CMLog.d("internal_push","CMPPromotion.canShowOpenScreen  scenes:" + scenes+ "    isNewPlayer:"+ isNewPlayer+  "   canShowOpenScreen:" +canShow);
        return canShow;
    }
    /**
     * 开屏广告展示
     */
    public static void showOpenScreen(Context context){
        OpenScreen.getInst().show(context);
    }
    //=============开屏相关结束======================

    //=============插屏相关开始======================
    public static boolean canShowInsertScreen(Context context){
        // The insert screen always passes scene 0 and isNewPlayer false; callers cannot vary them.
        return InsertScreen.getInst().canShow(context, 0, false);
    }
    /**
     * Show insert screen
     */
    public static void showInsertScreen(Context context){
        InsertScreen.getInst().show(context);
    }
    //=============插屏相关结束======================

    //=============结果页相关开始======================
    /**
     * Whether the result card can be shown
     *
     * @param scenes 场景参数
     * @param isNewPlayer 是否新玩家
     *
     * @return true-show result card
     *         false-not show result card
     */
    public static boolean canShowResultCard(Context context, int scenes, boolean isNewPlayer){
        return ResultPage.getInst().canShow(context, scenes, isNewPlayer);
    }

    /**
     * Obtain the data required for the display of result page
     *
     * @return json
     */
    public static String getResultCardData(Context context){
        // Hand this string back unchanged to clickResultCard or isInnerPushAppInstalled.
        String pushDataObj = ResultPage.getInst().getInfoForShow(context);
        CMLog.d("internal_push","getResultCardData  json:"+pushDataObj );
        return pushDataObj;
    }

    /**
     * 获取原生广告数据
     * @param context
     * @return
     */
    public static InfoForShowResultPg getResultCardDataNt(Context context){
        return ResultPage.getInst().getInfoForShowNt(context);
    }
    /**
     * Processing result page click event
     *
     * @param context
     * @param jsonData the json returned by {@link #getResultCardData(Context)}
     */
    public static void clickResultCard(Context context, String jsonData){
        ResultPage.getInst().onClickAd(context, new InfoForShowResultPg(jsonData));
    }
    //=============结果页相关结束======================

    //=============设置界面相关开始======================
    /**
     * Determine whether the setting interface has a red dot.
     * If the family games also have a red dot, the one with the higher priority is shown.
     *
     * @return true-show red dot, false-do not show red dot
     */
    public static boolean canShowSettingCardRedDot(Context context){
        // The setting and family red dots are decided together. When both modules are initialized
        // and both have a dot, the single isRedDotPriorityHigherThanSetting answer picks exactly
        // one of them, so this method and canShowFamilyGamesRedDot never both return true.
        boolean canShowRedDot = false;
        canShowRedDot = Setting.getInst().canShowRedDot(context);
        CMLog.d("internal_push","CMPPromotion.canShowSettingCardRedDot  \u8bbe\u7f6e\u9875\u662f\u5426\u6709\u7ea2\u70b9:"+ canShowRedDot);
        //判断家族游戏的红点展示优先级
        if(canShowRedDot){
            //当前设置页有红点展示的情况下,才分析是否要根据家族游戏的红点优先级
            if(InternalPushManager.isFamilyGameInit){//家族游戏是否初始化
                boolean isUpDot = Family.getInst().canShowRedDot(context); //家族游戏是否有红点
                if(isUpDot){
                    boolean isUp = Family.getInst().isRedDotPriorityHigherThanSetting(context);
                    //家族游戏红点是否优先于设置页
                    canShowRedDot = (canShowRedDot && !isUp) ? true : false;
                    CMLog.d("internal_push","CMPPromotion.canShowSettingCardRedDot   \u5bb6\u65cf\u6e38\u620f\u662f\u5426\u5c55\u793a\u7ea2\u70b9\u4f18\u5148:"+ isUp);
                }
            }
        }
        CMLog.d("internal_push","CMPPromotion.canShowSettingCardRedDot \u6700\u7ec8\u4f18\u5148\u7ea7\u5c55\u793a\u7ea2\u70b9:"+ canShowRedDot);
        return canShowRedDot;
    }
    /**
     * Whether the setting card can be shown
     *
     * @return true-can show Setting card, false-not show
     */
    public static boolean canShowSettingCard(Context context){
        return Setting.getInst().canShowSettingCard(context);
    }
    /**
     * Get the push information of the setting page
     *
     * @return json
     */
    public static String  getSettingCardData(Context context){
        // Hand this string back unchanged to clickSettingCard or isInnerPushAppInstalled.
        String pushDataObj = Setting.getInst().getInfoForShow(context);
        CMLog.d("internal_push","getSettingCardData  json:"+pushDataObj );
        return pushDataObj;
    }
    public static InfoForShowSetting getSettingCardDataNt(Context context){
       return Setting.getInst().getInfoForShowNt(context);
    }
    /**
     * Handling setting page click events
     *
     * @param context
     * @param jsonData - the json returned by {@link #getSettingCardData(Context)}
     */
    public static void clickSettingCard(Context context, String jsonData){

        Setting.getInst().onClickAd(context, new InfoForShowSetting(jsonData));

    }
    //=============设置界面相关结束======================

    //=============家族游戏相关开始======================
    /**
     * Determine whether the family game has a red dot.
     * If the setting page also has a red dot, the one with the higher priority is shown.
     *
     * @return true-show red dot, false-not show
     */
    public static boolean canShowFamilyGamesRedDot(Context context ){
        boolean canShowRedDot = false;
        canShowRedDot = Family.getInst().canShowRedDot(context);
        CMLog.d("internal_push","CMPPromotion.canShowFamilyGamesRedDot  \u5bb6\u65cf\u6e38\u620f\u662f\u5426\u6709\u7ea2\u70b9:"+ canShowRedDot);

        //判断通用设置的红点展示优先级
        if(canShowRedDot){
            //当前家族游戏有红点展示的情况下,才分析是否要根据通用设置页面的红点优先级
            if(InternalPushManager.isSettingInit){//通用设置是否初始化
                boolean isUpDot = Setting.getInst().canShowRedDot(context); //设置页是否有红点
                if(isUpDot){
                    boolean isUp = Family.getInst().isRedDotPriorityHigherThanSetting(context);
                    //家族游戏红点是否优先于设置页
                    canShowRedDot = (canShowRedDot && isUp) ? true : false;
                    CMLog.d("internal_push","CMPPromotion.canShowFamilyGamesRedDot   \u5bb6\u65cf\u6e38\u620f\u662f\u5426\u5c55\u793a\u7ea2\u70b9\u4f18\u5148:"+ isUp);
                }
            }
        }
        CMLog.d("internal_push","CMPPromotion.canShowFamilyGamesRedDot \u6700\u7ec8\u4f18\u5148\u7ea7\u5c55\u793a\u7ea2\u70b9:"+ canShowRedDot);
        return canShowRedDot;
    }
    /**
     * Can family games section be shown
     *
     * @return true-show family games section, false-not show
     */
    public static boolean canShowFamilyGamesCard(Context context ){
        return Family.getInst().canShowFamilyCard(context);
    }
    /**
     * Get the information of family games section, used in combination with canShowFamilyGamesRedDot
     * @param context
     *
     * @return Json
     */
    public static String getFamilyGamesData(Context context){
       // Hand this string back unchanged to clickFamilyGameCard or isInnerPushAppInstalled.
       String pushDataObj = Family.getInst().getInfoForShow(context);
        CMLog.d("internal_push","getFamilyGamesData  json:"+pushDataObj );
        return pushDataObj;
    }

    /**
     * Handles the user clicking on the family game module
     * @param context
     * @param pushRecordJson The json obtained in {@link #getFamilyGamesData(Context)}
     */
    public static void clickFamilyGameCard(Context context, String pushRecordJson){
        Family.getInst().onClickAd(context, new InfoForShowFamily(pushRecordJson));
    }

    /**
     * Determine whether the recommended  app is installed
     * @param context
     * @param  data getSettingCardData
     *             getResultCardData
     *             getFamilyGamesData
     * @return
     */
    public static boolean isInnerPushAppInstalled(Context context, String data) {
        // Empty or null input returns false without parsing.
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        InfoForShow infoForShow = new InfoForShow();
        // The input is parsed into the base InfoForShow, so JSON from the setting, result or
        // family data calls can all be checked.
        infoForShow.fromJson(data);
        return CommonUtil.isInnerPushAppInstalled(context, infoForShow);
    }
    //=============家族游戏相关结束======================

    //=============小视频相关开始======================
    /**
     * Set style of video icon
     * @param textSize
     * @param textColor
     * @param fillColor
     * @param strokeColor
     */
    public static void setSmallVideoAttributes(float textSize, String textColor,
                                               String fillColor,String strokeColor) {
         VideoPopManager.getInstance().setAttributes(textSize, textColor,
                fillColor, strokeColor);
    }

    public static void setVideoPopParentRect(int parentWidth, int parentHeight) {
        VideoPopManager.getInstance().setRect(parentWidth, parentHeight);
    }

    /**
     * Can small video of setting page be displayed?
     * @param scene 场景参数
     * @param isClicked 是否已点击
     * @return true - yes  false - no
     */
    public static boolean canShowSettingSmallVideo(int scene, boolean isClicked) {
        return SmallVideoSetting.isPlayable(scene, isClicked);
    }

    /**
     * Show small video of setting page
     * @param act
     * @param leftMargin 以左屏幕为0点 距离左边距离 。  px
     * @param bottomMargin 以左屏幕为0点 距离下边距离。
     * @param width  prop ： px
     * @param height
     * @param  scene 场景参数
     * @return
     */
    public static boolean showSettingSmallVideo(Activity act, int leftMargin, int bottomMargin, int width, int height,int scene) {
        CMLog.d("internal_push","CMPPromotion showSettingSmallVideo");
        return SmallVideoSetting.startPlay(act, leftMargin, bottomMargin, width, height,scene);
    }


    /**
     * Hide setting page small video
     *
     * @param act
     */
    public static void hideSettingSmallVideo(Activity act) {
        // Both pages drive the same VideoPopManager singleton, so this hides whichever small video
        // is showing. The hide flag is set before hide is called.
        VideoPopManager.getInstance().setHide(true);
        VideoPopManager.getInstance().hide(act);
    }

    /**
     * Can small video of result page be displayed?
     *
     * @param scene 场景参数
     * @param isClicked 是否已点击
     * @return true - yes  false - no
     */
    public static boolean canShowResultSmallVideo(int scene, boolean isClicked) {
        return SmallVideoResult.isPlayable(scene, isClicked);
    }

    /**
     * Show small video of result page
     *
     * @param act
     * @param leftMargin  以左屏幕为0点 距离左边距离
     * @param bottomMargin 以左屏幕为0点 距离下边距离
     * @param width
     * @param height
     * @param scene 场景参数
     * @return
     */
    public static boolean showResultSmallVideo(Activity act, int leftMargin, int bottomMargin, int width, int height,int scene) {
        CMLog.d("internal_push","CMPPromotion showResultSmallVideo");
        return SmallVideoResult.startPlay(act, leftMargin, bottomMargin, width, height,scene);
    }


    /**
     * Hide result page small video
     *
     * @param act
     */
    public static void hideResultSmallVideo(Activity act) {
        // Same calls as hideSettingSmallVideo, acting on the same shared popup.
        VideoPopManager.getInstance().setHide(true);
        VideoPopManager.getInstance().hide(act);
    }
    //=============小视频相关结束======================

    //=============激励视频相关开始======================
    /**
     * Can rewarded video be played ?
     * @param scene 场景参数
     * @param isClicked 是否已点击
     * @return true - yes  false - no
     */
    public static boolean canShowRewardedVideo(int scene, boolean isClicked) {
        return InnerPushVideoManager.isPlayable(scene, isClicked);

    }

    /**
     * Play rewarded video
     */
    public static boolean showRewardedVideo(int scene) {
        return InnerPushVideoManager.startPlay(scene);

    }

    /**
     * Judges whether the hit-top rewarded video can be played.
     * This method is combined with showHitTopRewardedVideo().
     */

    public static boolean canShowHitTopRewardedVideo(int scene, boolean isClicked){
        return InnerPushVideoManager.isHitTopPlayable(scene, isClicked);
    }
    /**
     * Play hit-top rewarded video
     */
    public static void showHitTopRewardedVideo(int sence) {
        // The hit-top video differs from the ordinary rewarded video only in its playability
        // check. Playing reuses showRewardedVideo and drops its boolean result.
        showRewardedVideo(sence);
    }

    /**
     * Does nothing while InnerPushVideoManager.mInnerPushVideoCallBack is null, so a listener set
     * before the callback exists is not kept. The callback is assumed to be a
     * TelvevioPromotionVideoCallBack.
     */
    public static void setVideoClosedListener(OnVideoClosedListener listener) {
        if (InnerPushVideoManager.mInnerPushVideoCallBack != null) {
            ((TelvevioPromotionVideoCallBack) InnerPushVideoManager.mInnerPushVideoCallBack).setVideoClosedListener(listener);
        }
    }
    //=============激励视频相关结束======================

    //=============settings 和 family 推荐监听相关开始======================
    /**
     * Set settings page push update listening
     */
    public static void setSettingsPushUpdateListener(OnPushUpdateListener settingsPushUpdateListener) {
        // Ignored while the inner push callback is null, so register after InternalPushManager has
        // one. The callback is cast to TelvevioPromotionCallBack.
        if (InternalPushManager.getInnerPushCallBack() != null) {
            ((TelvevioPromotionCallBack) InternalPushManager.getInnerPushCallBack()).setSettingsPushUpdateListener(settingsPushUpdateListener);
        }
    }
    /**
     * Set family page push update listening
     */
    public static void setFamilyGamesPushUpdateListener(OnPushUpdateListener familyGamesPushUpdateListener) {
        // Same precondition and cast as setSettingsPushUpdateListener.
        if (InternalPushManager.getInnerPushCallBack() != null) {
            ((TelvevioPromotionCallBack) InternalPushManager.getInnerPushCallBack()).setFamilyGamesPushUpdateListener(familyGamesPushUpdateListener);
        }
    }
    //=============settings 和 family 推荐监听相关结束======================

    public static void setDebugModel(boolean isDebug) {
        CMLog.setDebugModel(isDebug);
    }


    /**
     * 上报打点数据
     */
    public static void reportData(String tableName, String data) {
        // The test uses contains rather than startsWith, so the product prefix anywhere in the
        // name routes to the inner push report, which is sent with true as its third argument.
        // Other names go through the general report. A null tableName throws here.
        if (tableName.contains(Configure.getProductTableNamePrefix())) {
            //表名带产品前缀时, 走内推上报接口
            TelvevioSDK.reportNeituiSdkApp(tableName,data,true);
        } else {
            TelvevioSDK.reportData(tableName, data);
        }
    }

    /**
     *
     * 调用webView 中显示 url 链接
     * @param url
     */
    public static void startWebView(String url){

        // Opens from TelvevioSDK.mContext rather than a caller's context, so that field must be set
        // first.
        WebViewActivity.StartWebViewActivity(TelvevioSDK.mContext,url,0);
    }

    /**
     * set notify
     * @param context
     * @param isForegroundHiden     前台展示时是否屏蔽通知栏通知
     * @param id                    通知id
     * @param title
     * @param des
     * @param triggerAtMillis       通知触发的时间点
     * @param intervalTime          通知频率
     * @param notifyInfo            通知信息
     */
    public static void setNotify(Context context, boolean isForegroundHiden, int id, String title, String des, long triggerAtMillis, long intervalTime, String notifyInfo) {
        NotifyUtils.setNotify(context, isForegroundHiden,id,title,des,triggerAtMillis,intervalTime,notifyInfo);
    }

    /**
     * cancel notify
     * @param context
     * @param id
     */
    public static void cancelNotify(Context context, int id){
        NotifyUtils.cancelNotify(context, id);
    }


    /**
     * @param act
     * @param leftMargin  以左屏幕为0点 距离左边距离    px
     * @param bottomMargin 以左屏幕为0点 距离下边距离    px
     * @param width
     * @param height
     * @param gifUrl     gif图片地址
     * @param clickUrl   点击gif图片跳转的地址
     */
    public static void showGifIcon(Activity act, int leftMargin, int bottomMargin, int width, int height,String gifUrl,String clickUrl) {
        GifIconUtil.show( act, leftMargin, bottomMargin, width, height,gifUrl,clickUrl) ;
    }


    /**
     * Hide page gif icon
     *
     * @param act
     */
    public static void hideGifIcon(Activity act) {
        GifIconUtil.hide(act);
    }
}
