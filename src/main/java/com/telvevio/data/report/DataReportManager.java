/*
 * initReport stores the context, ids and URLs and loads the two format sets; reportData, or
 * CreateClient with Report, builds a row and hands it to send. send drops rows when reporting is
 * off or the table is not listed, builds a form body from the static channel, product and SDK
 * fields plus the Android ID and the Appsflyer id, and POSTs it on the background thread. All
 * settings are static and per process, so startReportService copies them into the report service's
 * intent. Play time opens at onGameResume and is reported once by the first of pause, stop or
 * exit.
 */
package com.telvevio.data.report;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.telvevio.base.util.BackgroundThread;
import com.telvevio.base.util.CMLog;
import com.telvevio.base.util.Configure;
import com.telvevio.base.util.RuntimeCheck;
import com.telvevio.data.report.service.DataReportSerivce;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

/**
 * Sends report rows (POST, form body) to the game or inner report URL, filtered by the format
 * files, and measures play time between onGameResume and the next end call.
 */
public class DataReportManager {
    private static final String TAG = "DataReport";
    private static final String TABLE_GAME_ACTIVE = "telvevio_game_active";

    /**
     * Empty strings rather than null, so every body carries these keys with empty values until the
     * setters run.
     */
    private static String mChannel = "", mChildChannel = "", mProductName = "", mSdkVer = "";
    private static String mTestReportUrl, mAppsflyerDeviceId = "";
    private static Context mContext;
    /**
     * False until initReport sets it; before then send drops every row.
     */
    private static boolean mIsReport;
    private static String mFmtPath, mInnerFmtPath, mRptUrl, mInnerRptUrl;
    /**
     * The common ids are only passed on to the report service; product_id in the body comes from
     * the my ids.
     */
    private static int mCommonID, mInnerCommonID, mMyID, mInnerMyID;
    /** Tables each format file lists; null = no format file, every table passes. */
    private static Set<String> mFmt, mInnerFmt;

    /**
     * -1 means no play span is open.
     */
    private long mResumeTime = -1;

    /**
     * The holder class is loaded on the first getInstance call, and JVM class initialisation
     * creates exactly one instance even across threads.
     */
    private static class Holder {
        static final DataReportManager INSTANCE = new DataReportManager();
    }

    public static DataReportManager getInstance() {
        return Holder.INSTANCE;
    }

    public static void setmChannel(String channel) { mChannel = channel; }

    public static void setmChildChannel(String childChannel) { mChildChannel = childChannel; }

    public static void setProductName(String productName) { mProductName = productName; }

    public static void setSdkVer(String sdkVer) { mSdkVer = sdkVer; }

    /** When set (non-empty), every row goes to this URL. */
    public static void setTestReportUrl(String url) { mTestReportUrl = url; }

    /** Once set up, another process hands a new id to the report service, which sends its rows. */
    public static void setAppsflyerDeviceId(String id) {
        // Setting the same id again changes nothing and does not restart the service.
        boolean changed = !TextUtils.equals(id, mAppsflyerDeviceId);
        mAppsflyerDeviceId = id;
        // Before initReport mContext is null, so the id is only stored; the service process itself
        // never starts the service again.
        if (changed && mContext != null && !RuntimeCheck.IsServiceProcess()) {
            getInstance().startReportService();
        }
    }

    public static void initReport(Context ctx, String fmtPath, String innerFmtPath, boolean isReport,
                                  int nCommonID, int innerCommonID, int nMyID, int innerMyID,
                                  String rptUrl, String innerRptUrl) {
        // The application context is kept so that no Activity outlives its screen through this
        // field; the raw context is used if there is none.
        mContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        // Initialising RuntimeCheck here is what makes the service-process check in
        // setAppsflyerDeviceId meaningful.
        RuntimeCheck.init(mContext);
        mIsReport = isReport;
        mFmtPath = fmtPath;
        mInnerFmtPath = innerFmtPath;
        mCommonID = nCommonID;
        mInnerCommonID = innerCommonID;
        mMyID = nMyID;
        mInnerMyID = innerMyID;
        mRptUrl = rptUrl;
        mInnerRptUrl = innerRptUrl;
        // mContext is set above first, because loadFmt opens assets through it.
        mFmt = loadFmt(fmtPath);
        mInnerFmt = loadFmt(innerFmtPath);
    }

    /** Table names, one a line, from an asset path, else a file path; null when path is empty. */
    private static Set<String> loadFmt(String path) {
        // An empty path gives null, which lets every table pass.
        if (TextUtils.isEmpty(path)) return null;
        InputStream in;
        try {
            in = mContext.getAssets().open(path);
        } catch (Exception e) {
            // The asset lookup comes first; only when no asset has that path is it opened as a
            // file path.
            try {
                in = new FileInputStream(path);
            } catch (Exception e2) {
                CMLog.d(TAG, "format file not found: " + path);
                // A missing format file gives null, the same as no format file, so every table
                // then passes.
                return null;
            }
        }
        Set<String> tables = new HashSet<>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                // Lines are trimmed and blank ones skipped, and the set merges duplicates, so "
                // active \n\nactive" gives {"active"}.
                if (!line.trim().isEmpty()) tables.add(line.trim());
            }
            // When a read fails partway, the tables read so far are kept and returned.
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tables;
    }

    /** Routes to the inner side when the table contains the product table prefix. */
    public static void reportData(String table, String params) {
        DataReportManager m = getInstance();
        // contains, not a prefix test: with prefix "px_", both "px_login" and "a_px_b" go to the
        // inner side, and "login" to the game side.
        DataReportClient client = table.contains(Configure.getProductTableNamePrefix())
                ? m.CreateInnerClient() : m.CreateClient();
        client.SetTable(table);
        client.AddInfo(params);
        m.send(client);
    }

    public DataReportClient CreateClient() {
        // The client captures the URL and format set at creation; a client made before initReport
        // has a null URL and a null set.
        return new DataReportClient(mMyID, mRptUrl, mFmt);
    }

    public DataReportClient CreateInnerClient() {
        return new DataReportClient(mInnerMyID, mInnerRptUrl, mInnerFmt);
    }

    /**
     * Report and ReportInner both just send; the side is already fixed by the client's URL, id and
     * format set.
     */
    public void Report(DataReportClient client) {
        send(client);
    }

    public void ReportInner(DataReportClient client) {
        send(client);
    }

    private void send(DataReportClient client) {
        if (!mIsReport) return;
        // Table names must match a line of the format file exactly, including case.
        if (client.fmt != null && !client.fmt.contains(client.table)) {
            CMLog.d(TAG, "table not in format file, dropped: " + client.table);
            return;
        }
        // A non-empty test URL overrides both the game and the inner URL.
        final String url = TextUtils.isEmpty(mTestReportUrl) ? client.url : mTestReportUrl;
        // Example: table login, my id 12 and channel gp give
        // "table=login&product_id=12&channel=gp&child_channel=&..."; the info params are appended
        // as given, without encoding, so callers must encode their own values.
        final String body = "table=" + enc(client.table) + "&product_id=" + client.myID
                + "&channel=" + enc(mChannel) + "&child_channel=" + enc(mChildChannel)
                + "&product_name=" + enc(mProductName) + "&sdk_ver=" + enc(mSdkVer)
                + "&android_id=" + enc(getAndroidID()) + "&appsflyer_id=" + enc(mAppsflyerDeviceId)
                + (client.info.length() > 0 ? "&" + client.info : "");
        // The body is fixed on the caller's thread; the request runs on the background thread, one
        // POST per row, and a failure is only logged, with no retry.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    // getResponseCode waits for the server's answer; the status is only logged and
                    // never checked.
                    CMLog.d(TAG, "report " + conn.getResponseCode() + " " + url + " " + body);
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * null becomes ""; every JVM supports UTF-8, so the catch stays a fallback.
     */
    private static String enc(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Forwards the values from the last initReport and setters.
     */
    public void startReportService() {
        startReportService(mChannel, mChildChannel, mFmtPath, mInnerFmtPath, mCommonID, mInnerCommonID,
                mMyID, mInnerMyID, mRptUrl, mInnerRptUrl);
    }

    /** Starts DataReportSerivce, which calls initReport with these values in its own process. */
    public void startReportService(String channel, String childChannel, String fmtPath, String innerFmtPath,
                                   int nCommonID, int innerCommonID, int nMyID, int innerMyID,
                                   String rptUrl, String innerRptUrl) {
        try {
            // product_name, sdk_ver, test_url and appsflyer_id always come from the static fields,
            // whichever overload is called.
            Intent intent = new Intent(mContext, DataReportSerivce.class);
            intent.putExtra("channel", channel);
            intent.putExtra("child_channel", childChannel);
            intent.putExtra("fmt_path", fmtPath);
            intent.putExtra("inner_fmt_path", innerFmtPath);
            intent.putExtra("common_id", nCommonID);
            intent.putExtra("inner_common_id", innerCommonID);
            intent.putExtra("my_id", nMyID);
            intent.putExtra("inner_my_id", innerMyID);
            intent.putExtra("rpt_url", rptUrl);
            intent.putExtra("inner_rpt_url", innerRptUrl);
            intent.putExtra("product_name", mProductName);
            intent.putExtra("sdk_ver", mSdkVer);
            intent.putExtra("test_url", mTestReportUrl);
            intent.putExtra("appsflyer_id", mAppsflyerDeviceId);
            // On API 26 and later startService throws when the app is in the background; the catch
            // logs it and the service is not started.
            mContext.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read fresh from the secure settings on each send.
     */
    public String getAndroidID() {
        return RuntimeCheck.getAndroidID(mContext);
    }

    public synchronized void onGameResume() {
        // Only the first resume opens a span; repeated resumes keep the earliest stamp.
        // elapsedRealtime counts deep sleep and ignores wall-clock changes.
        if (mResumeTime < 0) mResumeTime = SystemClock.elapsedRealtime();
    }

    /**
     * Pause, stop and exit all close the span; the first one reports, and the later ones find no
     * open span.
     */
    public void onGamePause() {
        endPlay();
    }

    public void onGameStop() {
        endPlay();
    }

    public void onGameExit() {
        endPlay();
    }

    /** Reports the open play span's whole seconds once. */
    private synchronized void endPlay() {
        if (mResumeTime < 0) return;
        // Example: resume at 10,000 ms and pause at 75,900 ms give 65,900 / 1000 = 65 seconds,
        // with the fraction dropped.
        long seconds = (SystemClock.elapsedRealtime() - mResumeTime) / 1000;
        // Clearing the stamp before reporting, under the lock, ensures one span is reported once.
        mResumeTime = -1;
        // Always goes to the inner side, so it is still subject to mIsReport and the inner format
        // file.
        DataReportClient client = CreateInnerClient();
        client.SetTable(TABLE_GAME_ACTIVE);
        client.AddInfo("play_time=" + seconds);
        ReportInner(client);
    }
}
