/*
 * Singleton for the "video" section that chooses a downloaded item and opens VideoActivity to play
 * it full screen. init stores the play callback in a static field and registers the instance with
 * VideoManagerBase for downloads and reports. VideoActivity calls back into reportEvent and
 * onClick and reads mInnerPushVideoCallBack when it closes. Before init, mContext is null, so find
 * returns null and the playable checks and startPlay return false.
 */
package com.telvevio.internalpush.video;

import android.content.Context;
import android.content.Intent;

import com.telvevio.base.util.CMLog;
import com.telvevio.base.util.Configure;
import com.telvevio.internalpush.TelvevioPromotionVideoCallBack;
import com.telvevio.internalpush.data.InfoForShow;

/**
 * Rewarded video (section "video"), played full screen by VideoActivity.
 */
public class InnerPushVideoManager extends VideoManagerBase {
    /**
     * Public and static so VideoActivity can call onVideoClosed in whichever process it runs.
     */
    public static IVideoPlayCallBack mInnerPushVideoCallBack;
    private static final InnerPushVideoManager sInst = new InnerPushVideoManager();

    private InnerPushVideoManager() {
        super("video");
    }

    public static void init(Context context, boolean wifiOnly, IVideoPlayCallBack playCallBack, IVideoReportCallBack reportCallBack) {
        mInnerPushVideoCallBack = playCallBack;
        sInst.initBase(context, wifiOnly, reportCallBack);
    }

    public static void unInit() {
        sInst.unInitBase();
        // After the section leaves the download list, a callback of the UI type also gets its own
        // teardown.
        if (mInnerPushVideoCallBack instanceof TelvevioPromotionVideoCallBack) {
            ((TelvevioPromotionVideoCallBack) mInnerPushVideoCallBack).unInitUIVideo();
        }
    }

    /**
     * isClicked true skips items already tapped; false accepts them too.
     */
    public static boolean isPlayable(int scene, boolean isClicked) {
        return sInst.find(isClicked, false) != null;
    }

    public static boolean isHitTopPlayable(int scene, boolean isClicked) {
        return sInst.find(isClicked, true) != null;
    }

    /** Opens VideoActivity (its :innerpush twin when configured) with the item's video file. */
    public static boolean startPlay(int scene) {
        InfoForShow info = sInst.pick();
        if (info == null) return false;
        Context ctx = sInst.mContext;
        // The Configure flag chooses the InnerPush subclass, meant for the :innerpush process,
        // instead of the main-process activity.
        Class<?> cls = Configure.getPlayRewardVideoIndependentProcess() ? VideoActivity.InnerPush.class : VideoActivity.class;
        Intent intent = new Intent(ctx, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Passes the cached file path derived from the URL; pick returns only items whose file
        // already exists.
        intent.putExtra(VideoActivity.EXTRA_PATH, videoFile(ctx, info.getVideoUrl()).getAbsolutePath());
        intent.putExtra(VideoActivity.EXTRA_INFO, info.toJson());
        intent.putExtra(VideoActivity.EXTRA_SCENE, scene);
        try {
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        CMLog.d("internal_push_video", "startPlay failed");
        return false;
    }

    static void reportEvent(int action, int scene, InfoForShow info) {
        sInst.report(action, scene, info);
    }

    static void onClick(Context ctx, int scene, InfoForShow info) {
        sInst.click(ctx, scene, info);
    }
}
