package com.telvevio.internalpush;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.telvevio.base.util.CMLog;
import com.telvevio.base.util.Configure;
import com.telvevio.cloudconfig.deepcloudconfig.PullCloudConfig;

/**
 * Runs in the service process; command "pull_cloud_config" pulls the cloud config after the
 * configured delay, in the language changeLanguage last handed over.
 */
public class InnerPushService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // The service process has no game activity to call init.
        TelvevioSDK.init(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String command = intent != null ? intent.getStringExtra("command_key") : null;
        CMLog.d("internal_push", "InnerPushService command:" + command);
        if (intent != null && intent.hasExtra(CloudHeplerProxy.EXTRA_LANGUAGE)) {
            CloudHeplerProxy.setLanguage(intent.getStringExtra(CloudHeplerProxy.EXTRA_LANGUAGE));
        }
        if ("pull_cloud_config".equals(command)) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    PullCloudConfig.getInstance().getConfig(false);
                }
            }, Configure.getDefaultDelayTime() * 1000L);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
