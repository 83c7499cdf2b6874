/*
 * Keeps the current connectivity type in the static APP_NETTYPE and notifies registered listeners
 * when a broadcast reports a different type. The listener list and APP_NETTYPE are static, so all
 * receiver instances share them. Only instances built with REGIST_TYPE_APP dispatch notifications;
 * a REGIST_TYPE_PC_CONN instance queries the state but notifies no one. initNetType sets the
 * stored type without notifying, so listeners hear only about real changes after that point.
 */
package com.telvevio.data.report.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvevio.base.util.NetUtil;

import java.util.ArrayList;

public class NetWorkChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "ConnectionChangedReceiver";
    /**
     * Shared by all receivers; registering a listener that is already present does nothing, so
     * each listener is called at most once per change.
     */
    private static ArrayList<NetworkListener> networkListeners = new ArrayList<>();
    public static int APP_NETTYPE = 4;
    private static int SERVICE_NETTYPE = 4;
    /**
     * A constructor argument other than the two REGIST_TYPE values leaves this default in place.
     */
    private int registType = REGIST_TYPE_APP ;

    public static final int REGIST_TYPE_APP = 0;
    public static final int REGIST_TYPE_PC_CONN = 1;

    public NetWorkChangeReceiver(){
        this.registType = REGIST_TYPE_APP;
    }

    public NetWorkChangeReceiver(int type){
        if (REGIST_TYPE_APP == type ||REGIST_TYPE_PC_CONN==type){
            this.registType = type;
        }
    }


    public interface NetworkListener {
        void NetworkChangeNotify(int networkState);
    }

    public static void registerNetworkListener(NetworkListener listener) {
        if (!networkListeners.contains(listener)) {
            networkListeners.add(listener);
        }
    }

    public static void unregisterNetworkListener(NetworkListener listener) {
        if (networkListeners.contains(listener)) {
            networkListeners.remove(listener);
        }
    }



    public static void initNetType(Context context) {
        int current_net_type = NetUtil.getNetworkState(context.getApplicationContext());
        if (current_net_type != APP_NETTYPE) {
            APP_NETTYPE = current_net_type;
        }
    }


    private static void notifyNetWrokChange(int networkState) {
        if (networkState != APP_NETTYPE) {
            APP_NETTYPE = networkState;
            // Iterates over a copy, so a listener may unregister itself inside its callback
            // without a ConcurrentModificationException.
            for (NetworkListener listener : new ArrayList<>(networkListeners)) {
                listener.NetworkChangeNotify(networkState);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Exceptions from the network query or from any listener are swallowed, and listeners
        // after the failing one are skipped for that change.
        try {
            int current_net_type = NetUtil.getNetworkState(context);
            if(registType == REGIST_TYPE_APP){
                notifyNetWrokChange(current_net_type);
            }
        } catch (Exception e) {
        }


    }


}
