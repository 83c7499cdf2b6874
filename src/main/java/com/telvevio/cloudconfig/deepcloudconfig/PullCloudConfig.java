/*
 * Both getConfig overloads post pull to the background thread. pull checks the environment,
 * resolves the language, throttles unforced calls using the stored time and language, then sends a
 * GET with the host app's details encoded as query parameters. A 200 body is parsed for magic_ver,
 * saved through CloudConfig, handed to CloudConfigExtra and announced by broadcast; only then are
 * the time and language stored. Each attempt that gets past the throttle is reported as success or
 * failure through reportInfoc.
 */
package com.telvevio.cloudconfig.deepcloudconfig;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.telvevio.base.util.BackgroundThread;
import com.telvevio.cloudconfig.CloudHelper;
import com.telvevio.cloudconfig.callback.InnerCallBackHelper;
import com.telvevio.cloudconfig.common.CommonConfig;
import com.telvevio.cloudconfig.init.CloudConfigEnv;
import com.telvevio.cloudconfig.util.CloudLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Pulls the cloud config on the background thread, saves it and tells the listeners.
 */
public class PullCloudConfig {
    private static final String TAG = "zzb_cloud";
    /**
     * 8 h × 60 min × 60 s × 1000 ms = 28,800,000 ms between unforced pulls for the same language.
     */
    private static final long PULL_INTERVAL = 8 * 60 * 60 * 1000L;
    private static final String KEY_PULL_TIME = "last_pull_time";
    private static final String KEY_PULL_LAN = "last_pull_lan";
    /**
     * Action codes passed to reportInfoc for a saved pull and for any failure after the throttle.
     */
    private static final int ACTION_SUCCESS = 1;
    private static final int ACTION_FAIL = 2;
    private static volatile PullCloudConfig sInstance;

    public static PullCloudConfig getInstance() {
        if (sInstance == null) {
            synchronized (PullCloudConfig.class) {
                if (sInstance == null) {
                    sInstance = new PullCloudConfig();
                }
            }
        }
        return sInstance;
    }

    /** Not forced: skipped when the last pull used the same language less than 8 hours ago. */
    public void getConfig(final boolean isForce) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                pull(isForce, null);
            }
        });
    }

    /** Always pulls, for that language ("" = the current one). */
    public void getConfig(final String lan) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                pull(true, lan);
            }
        });
    }

    private void pull(boolean isForce, String lan) {
        // EnvChangeReceiver may start the app cold, before anything has initialised CloudConfigEnv.
        if (CloudConfigEnv.getApplicationContext() == null) {
            CloudLog.d(TAG, "PullCloudConfig skipped, CloudConfigEnv not initialised");
            return;
        }
        // Null or empty resolves to the current language, and that resolved value is what gets
        // stored, so the throttle always compares resolved languages.
        if (TextUtils.isEmpty(lan)) {
            lan = InnerCallBackHelper.getLanParams();
        }
        CommonConfig config = CommonConfig.getInstanse();
        long now = System.currentTimeMillis();
        long last = config.getLong(KEY_PULL_TIME, 0);
        // Trace: pulled at T for "en"; an unforced call at T+3 h with "en" skips, at T+9 h pulls,
        // with "fr" pulls, and after the clock moves back so that now < T it pulls as well.
        if (!isForce && TextUtils.equals(lan, config.getString(KEY_PULL_LAN, null))
                && now >= last && now - last < PULL_INTERVAL) {
            CloudLog.d(TAG, "PullCloudConfig skipped, pulled at " + last + " for " + lan);
            return;
        }
        String url = null;
        String magicVer = "";
        try {
            // A non-empty testPkgName replaces the host's package name in the request.
            String pkg = TextUtils.isEmpty(CloudHelper.testPkgName)
                    ? InnerCallBackHelper.getPkgName() : CloudHelper.testPkgName;
            // The host URL is used as given and the query follows a literal ?; each value is
            // URL-encoded, with null sent as an empty value.
            url = CloudConfigEnv.getHostUrl() + "?pkg=" + encode(pkg)
                    + "&channel=" + encode(InnerCallBackHelper.getChannelId())
                    + "&lan=" + encode(lan)
                    + "&apkver=" + encode(InnerCallBackHelper.getApkVersion())
                    + "&product=" + encode(CloudConfigEnv.getProductName())
                    + "&sdkver=" + encode(InnerCallBackHelper.getPicksVersion())
                    + "&gaid=" + encode(InnerCallBackHelper.getGaid())
                    + "&imei=" + encode(InnerCallBackHelper.getImei());
            CloudLog.d(TAG, "PullCloudConfig " + url);
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // getResponseCode sends the GET and waits for the status, within the 15 s connect and
            // 15 s read timeouts.
            int code = conn.getResponseCode();
            // Any status other than 200 goes to the failure path with a reason such as http 404 in
            // the report.
            if (code != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                throw new Exception("http " + code);
            }
            String body = read(conn.getInputStream());
            conn.disconnect();
            // Parsing before saving means a body that is not a JSON object throws here and never
            // replaces the stored config; magicVer is set first so a later save failure still
            // reports it.
            magicVer = new JSONObject(body).optString("magic_ver");
            if (!CloudConfig.getInstance().save(body)) {
                throw new Exception("save failed");
            }
            // Order matters: the file is saved before the extras update and the broadcast, so
            // every listener reads the new data.
            CloudConfigExtra.updateData();
            Context context = CloudConfigEnv.getApplicationContext();
            context.sendBroadcast(new Intent(CloudHelper.ACTION_CLOUD_UPDATED).setPackage(context.getPackageName()));
            // The time and language are stored only after success, so a failed pull leaves them
            // unchanged and the next unforced call tries again.
            config.putLong(KEY_PULL_TIME, now);
            config.putString(KEY_PULL_LAN, lan);
            InnerCallBackHelper.reportInfoc(magicVer, ACTION_SUCCESS, "", "");
        } catch (Exception e) {
            e.printStackTrace();
            // url is still null when the failure happened before the URL was built.
            InnerCallBackHelper.reportInfoc(magicVer, ACTION_FAIL, String.valueOf(e), url);
        }
    }

    /**
     * null becomes an empty value; UTF-8 encoding turns a space into + and non-ASCII characters
     * into percent escapes.
     */
    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[8192];
            // Reads until end of stream; the stream is closed in finally even when a read fails.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }
}
