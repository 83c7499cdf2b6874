/*
 * Broadcast receiver that pulls cloud config again when the device locale changes. The package
 * name comes from the host callback, falling back to the context's own package. Two named packages
 * use the getConfig(String) overload with an empty string; every other package calls
 * getConfig(false).
 */
package com.telvevio.cloudconfig.deepcloudconfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.telvevio.cloudconfig.callback.InnerCallBackHelper;
import com.telvevio.cloudconfig.util.UtilsHelper;

public class EnvChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().contentEquals(Intent.ACTION_LOCALE_CHANGED)){
            String pkg = InnerCallBackHelper.getPkgName();
            // Empty when no host callback has been set.
            if (TextUtils.isEmpty(pkg)) {
                pkg = UtilsHelper.getPkgName(context);
            }

            if ("com.telvevio.mguard_cn".equals(pkg) || "com.telvevio.mguard".equals(pkg)) {
                PullCloudConfig.getInstance().getConfig("");
            } else {
                PullCloudConfig.getInstance().getConfig(false);
            }
        }
    }
}
