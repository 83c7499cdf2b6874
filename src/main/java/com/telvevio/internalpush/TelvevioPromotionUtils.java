package com.telvevio.internalpush;

import com.telvevio.base.util.CMLog;
import com.telvevio.base.util.NetUtil;

public class TelvevioPromotionUtils {
    /** A connected network (Wi-Fi or mobile) restarts the cloud pull service. */
    public static void onNetworkChangeNotify(int type) {
        CMLog.d("internal_push", "onNetworkChangeNotify type:" + type);
        if (type == NetUtil.NETWORK_WIFI || type == NetUtil.NETWORK_MOBILE) {
            TelvevioSDK.startService(TelvevioSDK.mContext);
        }
    }
}
