/*
 * Queues APK downloads on the system DownloadManager and opens the package installer on each
 * finished file. The ids of its own downloads are kept in mIds. One lazily registered
 * ACTION_DOWNLOAD_COMPLETE receiver checks each broadcast against that set, so completions of
 * other downloads are ignored. The singleton keeps only the application context. unInit
 * unregisters the receiver, and a later download registers a fresh one.
 */
package com.telvevio.base.util.ApkDownload;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.telvevio.base.util.CMLog;
import com.telvevio.base.util.MarketUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Downloads an APK with the system DownloadManager and opens the installer when it is done.
 */
public class ApkDownloadManager {
    private static final String TAG = "ApkDownloadManager";
    private static final String APK_MIME = "application/vnd.android.package-archive";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ApkDownloadManager sInstance;
    private final Context mContext;
    private final Set<Long> mIds = new HashSet<>();
    private BroadcastReceiver mReceiver;

    /**
     * Only the context from the first getInstance call is kept; contexts passed on later calls are
     * ignored.
     */
    private ApkDownloadManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static ApkDownloadManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ApkDownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new ApkDownloadManager(context);
                }
            }
        }
        return sInstance;
    }

    public void download(String url) {
        try {
            DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            String userAgent = MarketUtil.getUserAgent();
            if (!TextUtils.isEmpty(userAgent)) {
                request.addRequestHeader("User-Agent", userAgent);
            }
            // The file is named after the last path segment, so a URL ending in /game.apk saves
            // game.apk. A URL with no path segment saves download.apk.
            String name = uri.getLastPathSegment();
            request.setMimeType(APK_MIME);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS,
                    TextUtils.isEmpty(name) ? "download.apk" : name);
            // The receiver is registered before enqueue, so it is already listening when the
            // completion broadcast can arrive.
            registerReceiver();
            // The receiver reads mIds on the main thread, so every access to it locks the set.
            synchronized (mIds) {
                mIds.add(dm.enqueue(request));
            }
            CMLog.d(TAG, "download " + url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void unInit() {
        if (mReceiver != null) {
            try {
                mContext.unregisterReceiver(mReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mReceiver = null;
        }
    }

    private synchronized void registerReceiver() {
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                synchronized (mIds) {
                    // remove doubles as the check: ids this class did not queue, the -1 default of
                    // a missing extra, and a repeated broadcast for an id already handled all
                    // return early.
                    if (!mIds.remove(id)) return;
                }
                install(id);
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The download provider is another app, so the receiver has to be exported to hear it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    private void install(long id) {
        try {
            DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri apk = dm.getUriForDownloadedFile(id);
            // getUriForDownloadedFile gives null when the download did not finish successfully.
            if (apk == null) {
                CMLog.d(TAG, "download " + id + " failed");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(apk, APK_MIME);
            // NEW_TASK is needed because the activity is started from the application context. The
            // read grant lets the installer open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
