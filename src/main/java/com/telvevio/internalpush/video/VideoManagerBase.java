/*
 * Base for video promotion sections. Once initBase adds an instance to the static sManagers list,
 * resumeDownloads (run by the cloud-update receiver and WifiStateReceiver) downloads that
 * section's videos on BackgroundThread. Each URL maps to one cache file, written first to a
 * per-process temp file and then renamed into place. find and pick choose among items whose file
 * exists. click records taps as marker files under the files dir so other processes see them, and
 * report forwards actions to the section's report callback.
 */
package com.telvevio.internalpush.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.telvevio.base.util.BackgroundThread;
import com.telvevio.base.util.CMLog;
import com.telvevio.base.util.NetUtil;
import com.telvevio.internalpush.VideoPopManager;
import com.telvevio.internalpush.data.InfoForShow;
import com.telvevio.internalpush.data.ParseCloudData;
import com.telvevio.internalpush.utils.CommonUtil;


import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One cloud section of video items: parses them, keeps their videos in the app's cache (one file
 * per URL) and picks the item to play. Clicked items are marked by a file per pro_id, so every
 * process sees them.
 */
public class VideoManagerBase {
    private static final String TAG = "internal_push_video";
    /**
     * Copy-on-write, so resumeDownloads iterates a snapshot and an init or unInit on another
     * thread during the loop cannot throw ConcurrentModificationException.
     */
    private static final List<VideoManagerBase> sManagers = new CopyOnWriteArrayList<>();
    private static BroadcastReceiver sCloudReceiver;

    private final String mSection;
    protected Context mContext;
    /**
     * When true, download does nothing off Wi-Fi and waits for a later resumeDownloads.
     */
    private boolean mWifiOnly;
    private IVideoReportCallBack mReportCallBack;

    protected VideoManagerBase(String section) {
        mSection = section;
    }

    protected void initBase(Context context, boolean wifiOnly, IVideoReportCallBack reportCallBack) {
        mContext = context.getApplicationContext();
        mWifiOnly = wifiOnly;
        mReportCallBack = reportCallBack;
        // The contains check keeps repeated init calls from adding the manager twice and running
        // its downloads twice.
        if (!sManagers.contains(this)) sManagers.add(this);
    }

    protected void unInitBase() {
        sManagers.remove(this);
    }

    /** Registered for the "cloud updated" broadcast: downloads the new sections' videos. */
    public static synchronized BroadcastReceiver getCloudVieoReceiver() {
        // Created lazily once; synchronized so concurrent first calls share one receiver.
        if (sCloudReceiver == null) {
            sCloudReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    CMLog.d(TAG, "cloud updated, download videos");
                    resumeDownloads();
                }
            };
        }
        return sCloudReceiver;
    }

    /** Starts the downloads of every initialised section (WifiStateReceiver calls it on Wi-Fi). */
    public static void resumeDownloads() {
        for (VideoManagerBase m : sManagers) {
            m.download();
        }
    }

    private void download() {
        final Context ctx = mContext;
        // A manager that was never initialised has no context and downloads nothing.
        if (ctx == null) return;
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // Network state is checked on the background thread when the task runs, not when
                // download was called.
                if (mWifiOnly && NetUtil.getNetworkState(ctx) != NetUtil.NETWORK_WIFI) {
                    CMLog.d(TAG, mSection + " download waits for wifi");
                    return;
                }
                // The item list is read fresh from the cloud section, so URLs added by a config
                // update are fetched.
                for (InfoForShow info : getItems()) {
                    if (!TextUtils.isEmpty(info.getVideoUrl())) fetch(ctx, info.getVideoUrl());
                }
            }
        });
    }

    private static void fetch(Context ctx, String url) {
        File file = videoFile(ctx, url);
        // An existing file counts as complete, because only finished downloads are renamed to this
        // name.
        if (file.exists()) return;
        // The pid suffix keeps two processes fetching the same URL from writing into one temp
        // file.
        File tmp = new File(file.getPath() + "." + android.os.Process.myPid() + ".tmp");
        HttpURLConnection conn = null;
        try {
            file.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Non-200 responses return before the temp file is created; finally still disconnects.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            out.close();
            in.close();
            // When the rename fails, for example because another process already produced the
            // file, the temp copy is discarded.
            if (!tmp.renameTo(file)) tmp.delete();
            CMLog.d(TAG, "downloaded " + url);
        } catch (Exception e) {
            // Any failure deletes the partial temp file, so the next resume starts over.
            tmp.delete();
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    static File videoFile(Context ctx, String url) {
        // The name is the hex of url.hashCode() plus the URL length; a 40-character URL gives a
        // name ending in _40.mp4. Download, find and playback all locate the file through this
        // method.
        return new File(ctx.getCacheDir(), "telvevio_video/" + Integer.toHexString(url.hashCode()) + "_" + url.length() + ".mp4");
    }

    private static File clickFile(Context ctx, InfoForShow info) {
        // One empty file per pro_id in the files dir; the path has no section, so items with the
        // same pro_id in different sections share a marker.
        return new File(ctx.getFilesDir(), "telvevio_video_clicked/" + info.getProId());
    }

    private List<InfoForShow> getItems() {
        // Module 0 is passed, but ParseCloudData keeps whichever module first created that
        // section's parser.
        return ParseCloudData.getInstance(mContext, mSection, 0).getItems();
    }

    /** Highest-priority downloaded item whose app is not installed (hit_top ones only when asked). */
    protected InfoForShow find(boolean isClicked, boolean hitTopOnly) {
        Context ctx = mContext;
        if (ctx == null) return null;
        InfoForShow best = null;
        for (InfoForShow info : getItems()) {
            // Filters run in order: hit_top when asked, clicked when asked, not yet downloaded,
            // and app installed.
            if (hitTopOnly && info.getHitTop() != 1) continue;
            if (isClicked && clickFile(ctx, info).exists()) continue;
            if (TextUtils.isEmpty(info.getVideoUrl()) || !videoFile(ctx, info.getVideoUrl()).exists()) continue;
            if (CommonUtil.isApplicationExsit(ctx, info.getPkgName())) continue;
            // Strictly greater, so equal priorities keep the earlier item; downloaded, uninstalled
            // items with priorities 2, 4, 4 give the first 4.
            if (best == null || info.getPriority() > best.getPriority()) best = info;
        }
        CMLog.d(TAG, mSection + " playable item:" + (best == null ? "none" : best.getProId()));
        return best;
    }

    /** The item to play: an unclicked one first. */
    protected InfoForShow pick() {
        // Falls back to tapped items, so a section whose playable items were all tapped still
        // plays.
        InfoForShow info = find(true, false);
        return info != null ? info : find(false, false);
    }

    protected void report(int action, int scene, InfoForShow info) {
        // Without a report callback the event is dropped.
        if (mReportCallBack != null) mReportCallBack.onVideoReport(mSection, action, scene, info);
    }

    /** A tap on a video: jump like a promotion click, remember the click, report it. */
    protected void click(Context ctx, int scene, InfoForShow info) {
        // The jump happens before the marker is written; a failed marker write is printed, and the
        // click is still reported.
        CommonUtil.JumpByType(ctx, info, null);
        try {
            File f = clickFile(ctx, info);
            f.getParentFile().mkdirs();
            f.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        report(2, scene, info);
    }

    protected boolean playSmall(final Activity act, int left, int bottom, int width, int height, final int scene) {
        final InfoForShow info = pick();
        // pick runs before the null check on act; a null activity returns false.
        if (act == null || info == null) return false;
        boolean shown = VideoPopManager.getInstance().show(act, left, bottom, width, height,
                videoFile(act, info.getVideoUrl()).getAbsolutePath(), info.getTitle(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        click(act, scene, info);
                    }
                });
        // The show is reported once posting succeeds, even if VideoPopManager later drops it
        // through setHide.
        if (shown) report(1, scene, info);
        return shown;
    }
}
