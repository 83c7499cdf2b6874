/*
 * Android service that configures data reporting and forwards report rows from other processes.
 * Configuration arrives two ways: onCreate restores it from saved preferences when the process
 * starts, and onStartCommand applies it from intent extras whenever "rpt_url" is present, saving
 * the AppsFlyer id for a later restart. A "start_service" intent with extra_type 5 carries one
 * table name and data string. These go through UnityDataUtil in the service process, or straight
 * to DataReportManager elsewhere. An intent's configuration is applied before that same intent's
 * row is reported.
 */
package com.telvevio.data.report.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.telvevio.base.util.NetUtil;
import com.telvevio.base.util.RuntimeCheck;
import com.telvevio.data.report.DataReportManager;
import com.telvevio.data.report.UnityDataUtil;
import com.telvevio.internalpush.TelvevioSDK;

/**
 * Runs in the service process: takes the report configuration from startReportService's extras
 * and reports the rows other processes hand over (action "start_service", extra_type 5).
 */
public class DataReportSerivce extends Service {

    /**
     * Preference file private to this service; it holds only the AppsFlyer id, under
     * KEY_APPSFLYER_ID.
     */
    private static final String PREFS = "telvevio_report_service";
    private static final String KEY_APPSFLYER_ID = "appsflyer_id";

    /**
     * A :service process the system restarted has no configuration: set it up as the game process
     * is (sdkdscfg.dat), let what UnityDataUtil saved ("dataonfig") take over, and restore the last
     * AppsFlyer id.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        TelvevioSDK.init(this);
        // UnityDataUtil.init, with null and zero arguments, runs only when its preferences already
        // hold a report URL. With nothing saved, the process stays unconfigured until an intent
        // brings rpt_url.
        if (getSharedPreferences(UnityDataUtil.SHARED_DATA_CONFIG, MODE_PRIVATE).contains(UnityDataUtil.SHARED_RPTURL)) {
            UnityDataUtil.init(this, null, null, "", null, 0, 0, 0, 0, null, null);
        }
        // Falls back to an empty string when no id was saved.
        DataReportManager.setAppsflyerDeviceId(getSharedPreferences(PREFS, MODE_PRIVATE).getString(KEY_APPSFLYER_ID, ""));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an intent there are no extras to apply or report.
        if (intent == null) return START_NOT_STICKY;
        try {
            // rpt_url marks an intent carrying the full configuration, and the other extras are
            // read only then. A missing string extra comes back null and a missing id as 0.
            if (intent.hasExtra("rpt_url")) {
                DataReportManager.setmChannel(intent.getStringExtra("channel"));
                DataReportManager.setmChildChannel(intent.getStringExtra("child_channel"));
                DataReportManager.setProductName(intent.getStringExtra("product_name"));
                DataReportManager.setSdkVer(intent.getStringExtra("sdk_ver"));
                DataReportManager.setTestReportUrl(intent.getStringExtra("test_url"));
                DataReportManager.setAppsflyerDeviceId(intent.getStringExtra("appsflyer_id"));
                // Saved so that onCreate can restore the id after the process is restarted.
                getSharedPreferences(PREFS, MODE_PRIVATE).edit()
                        .putString(KEY_APPSFLYER_ID, intent.getStringExtra("appsflyer_id")).apply();
                DataReportManager.initReport(this, intent.getStringExtra("fmt_path"),
                        intent.getStringExtra("inner_fmt_path"), true,
                        intent.getIntExtra("common_id", 0), intent.getIntExtra("inner_common_id", 0),
                        intent.getIntExtra("my_id", 0), intent.getIntExtra("inner_my_id", 0),
                        intent.getStringExtra("rpt_url"), intent.getStringExtra("inner_rpt_url"));
            }
            if ("start_service".equals(intent.getAction()) && intent.getIntExtra("extra_type", 0) == 5) {
                String table = intent.getStringExtra("tableName");
                String data = intent.getStringExtra("data");
                // The row takes one of two paths, depending on which process runs this.
                if (RuntimeCheck.IsServiceProcess()) {
                    UnityDataUtil.reportNeituiSdkApp(this, table, data, false);
                } else {
                    // Same routing as UnityDataUtil in the service process, when run elsewhere.
                    if (!TextUtils.isEmpty(data) && !data.contains("network")) {
                        // Example: "a=1" becomes "a=1&network=" followed by the network state.
                        // Data that is empty, or that already contains "network" anywhere, is left
                        // as it is.
                        data = data + "&network=" + NetUtil.getNetworkState(this);
                    }
                    DataReportManager.reportData(table, data);
                }
            }
        } catch (Exception e) {
            // Any failure while configuring or reporting is logged and swallowed, and the service
            // still returns START_NOT_STICKY.
            e.printStackTrace();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
