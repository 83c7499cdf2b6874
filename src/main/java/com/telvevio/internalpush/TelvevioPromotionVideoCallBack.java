/*
 * Singleton that turns video-close events into a package-only broadcast, and turns that broadcast
 * back into listener and Unity calls. onVideoClosed sends the scene and completion flag through
 * TelvevioSDK.mContext. initUIVideo registers the receiver on the application context, and each
 * broadcast reaches the OnVideoClosedListener. When a Unity receiver name is configured, it also
 * reaches that object's onVideoClosed method with the scene as text. onVideoReport writes one row
 * per video event.
 */
package com.telvevio.internalpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.telvevio.base.util.CMLog;
import com.telvevio.base.util.Configure;
import com.telvevio.internalpush.data.InfoForShow;
import com.telvevio.internalpush.video.IVideoPlayCallBack;
import com.telvevio.internalpush.video.IVideoReportCallBack;
import com.unity3d.player.UnityPlayer;

/**
 * Both video callbacks. A closed video is broadcast to the own package, so the UI process hears
 * it even when the video played in :innerpush; reports go to table telvevio_video.
 */
public class TelvevioPromotionVideoCallBack implements IVideoPlayCallBack, IVideoReportCallBack {
    private static final String ACTION_VIDEO_CLOSED = "com.telvevio.internalpush.VIDEO_CLOSED";
    private static final String EXTRA_SCENE = "scene";
    private static final String EXTRA_COMPLETED = "is_completed";

    /**
     * Read when a broadcast arrives, so a listener set after initUIVideo still takes effect.
     */
    private OnVideoClosedListener mListener;
    private Context mUIContext;
    private BroadcastReceiver mReceiver;

    private static class Holder {
        private static final TelvevioPromotionVideoCallBack INSTANCE = new TelvevioPromotionVideoCallBack();
    }

    public static TelvevioPromotionVideoCallBack getInstance() {
        return Holder.INSTANCE;
    }

    public void setVideoClosedListener(OnVideoClosedListener listener) {
        mListener = listener;
    }

    /** UI process: hands "video closed" to the listener and to the Unity receiver. */
    public void initUIVideo(Context context) {
        Context app = context.getApplicationContext();
        // Guards against registering twice for the same application context.
        if (app == mUIContext) return;
        mUIContext = app;
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Missing extras default to scene 0 and not completed.
                int scene = intent.getIntExtra(EXTRA_SCENE, 0);
                boolean isCompleted = intent.getBooleanExtra(EXTRA_COMPLETED, false);
                CMLog.d("internal_push_video", "video closed scene:" + scene + " completed:" + isCompleted);
                if (mListener != null) mListener.onVideoClosed(scene, isCompleted);
                String unityReceiver = Configure.getUnityMsgReceiverName();
                if (!TextUtils.isEmpty(unityReceiver)) {
                    UnityPlayer.UnitySendMessage(unityReceiver, "onVideoClosed", "" + scene);
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_VIDEO_CLOSED);
        // RECEIVER_NOT_EXPORTED exists from Android 13 and limits the receiver to broadcasts from
        // this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(mReceiver, filter);
        }
    }

    /** Drops the "video closed" receiver; InnerPushVideoManager.unInit calls it. */
    public void unInitUIVideo() {
        if (mUIContext != null) {
            try {
                // unregisterReceiver throws if the receiver is not registered; that is only
                // logged. The context is cleared either way, so initUIVideo can register again.
                mUIContext.unregisterReceiver(mReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mUIContext = null;
        }
    }

    @Override
    public void onVideoClosed(int scene, boolean isCompleted) {
        Context ctx = TelvevioSDK.mContext;
        // Before the SDK holds a context, the event is dropped.
        if (ctx == null) return;
        Intent intent = new Intent(ACTION_VIDEO_CLOSED);
        // Setting the package limits delivery to this app's own processes.
        intent.setPackage(ctx.getPackageName());
        intent.putExtra(EXTRA_SCENE, scene);
        intent.putExtra(EXTRA_COMPLETED, isCompleted);
        ctx.sendBroadcast(intent);
    }

    @Override
    public void onVideoReport(String section, int action, int scene, InfoForShow info) {
        // info must not be null; pro_id and pkg_name are read from it.
        TelvevioSDK.reportNeituiSdkApp("telvevio_video", "section=" + section + "&action=" + action + "&scene=" + scene
                + "&pro_id=" + info.getProId() + "&pkg_name=" + info.getPkgName(), true);
    }
}
