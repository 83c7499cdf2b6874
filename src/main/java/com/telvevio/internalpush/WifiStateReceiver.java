/*
 * Process-wide singleton receiver that listens for connectivity changes on the application context
 * and, when the current network is Wi-Fi, asks VideoManagerBase to restart the downloads of every
 * registered video section.
 */
package com.telvevio.internalpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.telvevio.base.util.CMLog;
import com.telvevio.base.util.NetUtil;
import com.telvevio.internalpush.video.VideoManagerBase;

/**
 * Resumes the video downloads when Wi-Fi connects.
 */
public class WifiStateReceiver extends BroadcastReceiver {
    private Context mContext;

    private static class Holder {
        private static final WifiStateReceiver INSTANCE = new WifiStateReceiver();
    }

    public static WifiStateReceiver getInstance() {
        return Holder.INSTANCE;
    }

    public void initWifiReceiver(Context context) {
        Context app = context.getApplicationContext();
        // A second call with the same application context is skipped; a different context
        // registers again.
        if (app == mContext) return;
        mContext = app;
        try {
            app.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            // Registration failures are printed and swallowed.
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every connectivity broadcast is checked, disconnects included; only the Wi-Fi state at
        // delivery time decides.
        if (NetUtil.getNetworkState(context) == NetUtil.NETWORK_WIFI) {
            CMLog.d("internal_push_video", "wifi connected, resume video downloads");
            VideoManagerBase.resumeDownloads();
        }
    }
}
