/*
 * addReceiver registers a receiver on the application context for the update broadcast and
 * remembers it; unInit unregisters every remembered receiver and empties the list. PullCloudConfig
 * sends that broadcast, limited to this package, after each saved pull. Both methods are
 * synchronized on the class, so registration and teardown don't interleave. CloudConfigEnv must be
 * initialised first; otherwise registration throws, the error is logged and the receiver is not
 * kept.
 */
package com.telvevio.cloudconfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.telvevio.cloudconfig.init.CloudConfigEnv;

import java.util.ArrayList;
import java.util.List;

public class CloudHelper {
    /** Sent (to this package only) after each successful pull. */
    public static final String ACTION_CLOUD_UPDATED = "com.telvevio.cloudconfig.CLOUD_UPDATED";
    /** When set, sent as pkg instead of the host's package name. */
    public static String testPkgName = "";
    /**
     * Holds only receivers whose registration succeeded, so unInit has exactly these to
     * unregister.
     */
    private static final List<BroadcastReceiver> sReceivers = new ArrayList<BroadcastReceiver>();

    public static synchronized void addReceiver(BroadcastReceiver receiver) {
        try {
            Context ctx = CloudConfigEnv.getApplicationContext();
            IntentFilter filter = new IntentFilter(ACTION_CLOUD_UPDATED);
            // From API 33 a runtime receiver must state whether it is exported;
            // RECEIVER_NOT_EXPORTED keeps out other apps' broadcasts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ctx.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                ctx.registerReceiver(receiver, filter);
            }
            sReceivers.add(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void unInit() {
        // Each unregister has its own try, so one that fails, for example because it was already
        // unregistered, does not stop the rest.
        for (BroadcastReceiver receiver : sReceivers) {
            try {
                CloudConfigEnv.getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sReceivers.clear();
    }
}
