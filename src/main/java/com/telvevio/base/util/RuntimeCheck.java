/*
 * init records the package name and this process's name, which the three Is checks compare. On API
 * 28 and later the name comes from Application.getProcessName; on older versions the
 * running-process list is scanned for this pid. Before init, or when no name is found, every check
 * returns false. getAndroidID reads the ANDROID_ID secure setting and does not depend on init.
 */
package com.telvevio.base.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

/**
 * Tells the SDK's processes apart by name: the UI process is the package name, the others end in
 * ":service" or ":innerpush".
 */
public class RuntimeCheck {
    private static String sPackageName;
    private static String sProcessName;

    public static void init(Context context) {
        sPackageName = context.getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            sProcessName = Application.getProcessName();
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // When no entry matches this pid, sProcessName keeps its earlier value, which is null
            // on the first call.
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    sProcessName = info.processName;
                }
            }
        }
    }

    public static boolean IsUIProcess() {
        return sProcessName != null && sProcessName.equals(sPackageName);
    }

    /**
     * For package com.example.game the service process must be named exactly
     * com.example.game:service; any other suffix fails this check.
     */
    public static boolean IsServiceProcess() {
        return sProcessName != null && sProcessName.equals(sPackageName + ":service");
    }

    public static boolean IsInnerPushProcess() {
        return sProcessName != null && sProcessName.equals(sPackageName + ":innerpush");
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
