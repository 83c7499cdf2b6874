/*
 * Tracks whether the cloud data holds "setting" and "family" sections, and relays each cloud
 * update. init stores the application context and callback, computes both flags at once, then
 * registers a receiver with CloudHelper. Each broadcast recomputes the flags before calling the
 * callback, so the callback always sees current flags. unInit clears only the callback and the
 * flags.
 */
package com.telvevio.internalpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.telvevio.base.util.CMLog;
import com.telvevio.base.util.Configure;
import com.telvevio.cloudconfig.CloudHelper;
import com.telvevio.cloudconfig.deepcloudconfig.CloudConfig;

/**
 * Keeps the section flags in step with the cloud data and tells the callback of each update.
 */
public class InternalPushManager {
    public static Context mContext;
    /**
     * True when the setting section's data for the current cloud function type is non-empty;
     * isFamilyGameInit does the same for "family".
     */
    public static boolean isSettingInit;
    public static boolean isFamilyGameInit;
    private static InnerPushCallBack sCallBack;

    public interface InnerPushCallBack {
        void onCloudUpdate();
    }

    private static final BroadcastReceiver sCloudReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
            CMLog.d("internal_push", "cloud updated  setting:" + isSettingInit + " family:" + isFamilyGameInit);
            if (sCallBack != null) {
                sCallBack.onCloudUpdate();
            }
        }
    };

    public static void init(Context context, InnerPushCallBack callBack) {
        mContext = context.getApplicationContext();
        sCallBack = callBack;
        // Computed before registering, so the flags are right even before the first broadcast
        // arrives.
        refresh();
        CloudHelper.addReceiver(sCloudReceiver);
    }

    public static InnerPushCallBack getInnerPushCallBack() {
        return sCallBack;
    }

    /** The receiver itself is dropped by CloudHelper.unInit(). */
    public static void unInit() {
        sCallBack = null;
        isSettingInit = false;
        isFamilyGameInit = false;
    }

    private static void refresh() {
        // The function type is read on every refresh, so a changed type takes effect at the next
        // broadcast.
        int type = Configure.getCloudFunctionType();
        isSettingInit = !TextUtils.isEmpty(CloudConfig.getInstance().getData(type, "setting"));
        isFamilyGameInit = !TextUtils.isEmpty(CloudConfig.getInstance().getData(type, "family"));
    }
}
