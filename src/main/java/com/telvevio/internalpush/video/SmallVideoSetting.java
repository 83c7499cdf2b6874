/*
 * Singleton for the "small_video_setting" section: it registers with VideoManagerBase on init and
 * shows its picked item as the VideoPopManager popup over a given activity.
 */
package com.telvevio.internalpush.video;

import android.app.Activity;
import android.content.Context;

/**
 * Small video of the setting page (section "small_video_setting"), shown by VideoPopManager.
 */
public class SmallVideoSetting extends VideoManagerBase {
    private static final SmallVideoSetting sInst = new SmallVideoSetting();

    private SmallVideoSetting() {
        super("small_video_setting");
    }

    public static void init(Context context, boolean wifiOnly, IVideoPlayCallBack playCallBack, IVideoReportCallBack reportCallBack) {
        sInst.initBase(context, wifiOnly, reportCallBack);
    }

    public static void unInit() {
        sInst.unInitBase();
    }

    public static boolean isPlayable(int scene, boolean isClicked) {
        return sInst.find(isClicked, false) != null;
    }

    /**
     * Coordinates use VideoPopManager's setRect frame; true means the popup was posted and
     * reported, not that it is on screen yet.
     */
    public static boolean startPlay(Activity act, int left, int bottom, int width, int height, int scene) {
        return sInst.playSmall(act, left, bottom, width, height, scene);
    }
}
