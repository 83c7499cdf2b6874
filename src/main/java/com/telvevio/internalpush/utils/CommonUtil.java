/*
 * Static helpers for the promotion code: acting on a tapped item, checking whether a package is
 * installed, and reading storage and memory sizes. JumpByType first tries to open an installed app
 * and otherwise follows the item's jump_type. isApplicationExsit is the install test that
 * ParseCloudData and VideoManagerBase use to skip items.
 */
package com.telvevio.internalpush.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.telvevio.base.util.ApkDownload.ApkDownloadManager;
import com.telvevio.base.util.CMLog;
import com.telvevio.base.util.PackageUtils;
import com.telvevio.base.util.webview.ui.WebViewActivity;
import com.telvevio.internalpush.TelvevioSDK;
import com.telvevio.internalpush.data.InfoForShow;
import com.telvevio.loginUtil.Commons;


public class CommonUtil {

    /**
     * Opens the item's app when installed; otherwise jump_type 1 = Play page of pkg_name,
     * 2 = jump_url in WebViewActivity, 3 = download the APK at jump_url.
     */
    public static void JumpByType(Context context, InfoForShow info, Object unused) {
        if (info == null) return;
        String pkg = info.getPkgName();
        // An installed app that fails to open falls through to the jump type below.
        if (isApplicationExsit(context, pkg) && PackageUtils.openApp(context, pkg)) return;
        CMLog.d("internal_push", "JumpByType type:" + info.getJumpType() + " pkg:" + pkg);
        // Jump types other than 1, 2 and 3 do nothing.
        switch (info.getJumpType()) {
            case 1:
                String url = (PackageUtils.isGPAvailable(context) ? "market://details?id="
                        : "https://play.google.com/store/apps/details?id=") + pkg;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK lets this start from a non-activity context, such as an application
                    // context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                WebViewActivity.StartWebViewActivity(context, info.getJumpUrl(), 0);
                break;
            case 3:
                ApkDownloadManager.getInstance(context).download(info.getJumpUrl());
                break;
        }
    }

    public static boolean isInnerPushAppInstalled(Context context, InfoForShow info) {
        return info != null && isApplicationExsit(context, info.getPkgName());
    }

    public static boolean isApplicationExsit(Context context, String pkg) {
        // An empty package name counts as not installed, so items without pkg_name are never
        // skipped as installed.
        return !TextUtils.isEmpty(pkg) && Commons.isPackageInstalled(context, pkg);
    }

    public static long getMaxSDCardMemory() {
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Total bytes are block count times block size; for example, 1,000,000 blocks of 4096
        // bytes give 4,096,000,000 bytes.
        return fs.getBlockCountLong() * fs.getBlockSizeLong();
    }

    public static long getAvailableSDCardMemory() {
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return fs.getAvailableBlocksLong() * fs.getBlockSizeLong();
    }

    public static long getMaxRamMemory() {
        // Reads through the SDK's static context rather than a parameter, so that context must
        // already be set.
        return memoryInfo(TelvevioSDK.mContext).totalMem;
    }

    public static long getAvailableMemory(Context context) {
        return memoryInfo(context).availMem;
    }

    /**
     * Fills a fresh MemoryInfo from ActivityManager; totalMem and availMem are in bytes.
     */
    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }
}
