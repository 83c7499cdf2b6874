/*
 * Connects a host app to the data reporting manager: it configures reporting, keeps that
 * configuration across runs, routes single report rows and forwards lifecycle events.
 * unityInitData and init both read a logging flag from manifest meta-data into the shared static
 * isLog, which gates every log line here except the one in openDataLog. Both pass their
 * configuration to DataReportManager.initReport. unityInitData always saves the configuration
 * through setConfig and then starts the report service. init saves only when fmtPath is non-empty
 * and otherwise restores the saved values from SharedPreferences. reportNeituiSdkApp sends rows
 * directly inside the service process and otherwise hands them to DataReportSerivce through an
 * Intent.
 */
package com.telvevio.data.report;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.telvevio.data.report.service.DataReportSerivce;
import com.telvevio.base.util.NetUtil;
import com.telvevio.base.util.RuntimeCheck;

public class UnityDataUtil {
    /**
     * Name of the private SharedPreferences file that setConfig writes and init reads back; the
     * keys below are its entries.
     */
    public static final String SHARED_DATA_CONFIG = "dataonfig";
    private static final String SHARED_CHANNEL = "channel";
    private static final String SHARED_CHILDCHANNEL = "childChannel";
    private static final String SHARED_FMTPATH = "fmtPath";
    private static final String SHARED_NMYID = "nMyID";
    private static final String SHARED_NCOMMONID = "nCommonID";
    public static final String SHARED_RPTURL = "rptUrl";

    /**
     * Keys for the inner set of values, stored next to the regular ones so both sets are saved and
     * restored together.
     */
    private static final String SHARED_INNER_FMTPATH = "innerfmtPath";
    private static final String SHARED_INNER_NMYID = "innernMyID";
    private static final String SHARED_INNER_NCOMMONID = "innernCommonID";
    private static final String SHARED_INNER_RPTUR = "innerrptUrl";


    public static final String SET_LOG = "SET_PROMOTION_LOG";
    /**
     * Overwritten from manifest meta-data each time unityInitData or init runs, so a value set
     * earlier through openDataLog can be replaced.
     */
    public static boolean  isLog = false;


    public static void openDataLog( boolean isopen ){
        isLog = isopen ;
        // Logged without checking isLog, so the switch itself always shows up in logcat.
        Log.d("drpt_data" ,"调用了：openDataLog"+", UnityDataUtil.isLog=" + UnityDataUtil.isLog );
    }





    /**
     * Saves the given configuration, initializes the manager with it and starts the report service
     * with the same values, so a later init call with an empty fmtPath can restore it.
     */
    public static void unityInitData(
            Context context,
            String channel,
            String childChannel,
            String fmtPath,
            String inner_fmtPath,
            int nCommonID,
            int inner_nCommonID,
            int nMyID,
            int inner_nMyID,
            String rptUrl,
            String inner_rptUrl

    ) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // A missing SET_PROMOTION_LOG key yields false; if the app has no meta-data at all,
            // the call throws, the exception is caught and isLog keeps its previous value.
            isLog = appInfo.metaData.getBoolean(SET_LOG);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(isLog) Log.d("drpt_data" ,"调用了：unityInitData"+", context=" + context +   "   UnityDataUtil.isLog:" + isLog  );


        // Saving happens before initialization, so the stored copy exists even if a later step
        // throws.
        setConfig(context ,  channel,   childChannel,   fmtPath,   inner_fmtPath,   nCommonID,   inner_nCommonID,   nMyID,   inner_nMyID,   rptUrl,   inner_rptUrl);

        DataReportManager.setmChannel(channel);
        DataReportManager.setmChildChannel(childChannel);

        DataReportManager.initReport(context, fmtPath, inner_fmtPath, true, nCommonID, inner_nCommonID, nMyID, inner_nMyID, rptUrl, inner_rptUrl);
        DataReportManager.getInstance().startReportService(channel, childChannel, fmtPath, inner_fmtPath, nCommonID, inner_nCommonID, nMyID, inner_nMyID, rptUrl, inner_rptUrl);




    }


    /**
     * Initializes the manager without starting the report service, either from the arguments or
     * from the configuration saved earlier.
     */
    public static void init(
            Context context,
            String channel,
            String childChannel,
            String fmtPath,
            String inner_fmtPath,
            int nCommonID,
            int inner_nCommonID,
            int nMyID,
            int inner_nMyID,
            String rptUrl,
            String inner_rptUrl
            ) {

        // Working copies start as the arguments and are replaced only on the restore branch below.
        String mchannel = channel;
        String mchildChannel = childChannel;
        String mfmtPath = fmtPath;
        int mnCommonID = nCommonID;
        int mnMyID = nMyID;
        String mrptUrl = rptUrl;
        String inner_mfmtPath = inner_fmtPath;
        int inner_mnCommonID = inner_nCommonID;
        int inner_mnMyID = inner_nMyID;
        String inner_mrptUrl = inner_rptUrl;


        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            isLog = appInfo.metaData.getBoolean(SET_LOG);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isLog)
            Log.d("drpt_data", "调用了：init" + ", context=" + context + "   UnityDataUtil.isLog:" + isLog);

        // A non-empty fmtPath counts as a new configuration and is saved. For example, init(ctx,
        // "a", "b", "", ...) instead takes every value from preferences, and each value falls back
        // to its argument when its key was never stored.
        if (fmtPath != null && !fmtPath.isEmpty() ){
            setConfig(context ,  channel,   childChannel,   fmtPath,   inner_fmtPath,   nCommonID,   inner_nCommonID,   nMyID,   inner_nMyID,   rptUrl,   inner_rptUrl);

        }else{
            SharedPreferences pref = context.getSharedPreferences(SHARED_DATA_CONFIG, Context.MODE_PRIVATE);
            if (pref != null) {

                mchannel = pref.getString(SHARED_CHANNEL, channel);
                mchildChannel =  pref.getString(SHARED_CHILDCHANNEL, childChannel);
                mfmtPath = pref.getString(SHARED_FMTPATH, fmtPath);

                mnCommonID =  pref.getInt(SHARED_NCOMMONID, nCommonID);
                mnMyID = pref.getInt(SHARED_NMYID, nMyID);
                mrptUrl = pref.getString(SHARED_RPTURL, rptUrl);

                inner_mfmtPath =  pref.getString(SHARED_INNER_FMTPATH, inner_fmtPath );
                inner_mnCommonID =   pref.getInt(SHARED_INNER_NCOMMONID, inner_nCommonID);
                inner_mnMyID =   pref.getInt(SHARED_INNER_NMYID, inner_nMyID);
                inner_mrptUrl  =  pref.getString(SHARED_INNER_RPTUR , inner_rptUrl);


            }


        }

        // Uses the working copies, so on the restore branch the manager gets the stored values
        // rather than the arguments.
        DataReportManager.setmChannel(mchannel);
        DataReportManager.setmChildChannel(mchildChannel);

        DataReportManager.initReport(context, mfmtPath, inner_mfmtPath, true, mnCommonID, inner_mnCommonID, mnMyID, inner_mnMyID, mrptUrl, inner_mrptUrl);

        if (isLog)
            Log.d("drpt_data", "调用了：init" + "----");

    }


    public static void  setAppsflyerDeviceId(  String appsflyerDeviceId  ){
        DataReportManager.setAppsflyerDeviceId(appsflyerDeviceId);
    }









    /**
     * Sends one row. strTableName picks the inner or the regular client, and strParams is a
     * query-style string of fields.
     */
    public static void reportNeituiSdkApp(Context context, String strTableName, String strParams, boolean is_telvevio) {
        try {



            String data = strParams;
            // Only the service process builds and sends clients itself; any other process forwards
            // the row to the service.
            if (RuntimeCheck.IsServiceProcess()) {
                // Appends the network state unless the data already mentions "network", so "lv=3"
                // becomes "lv=3&network=" plus the state. Empty or null data gets nothing
                // appended.
                if(!TextUtils.isEmpty(data) && !data.contains("network") ){
                    data = data + "&network=" + NetUtil.getNetworkState(context) ;
                }




                // Table names containing "telvevio" go through the inner client and ReportInner; all
                // others go through the regular client.
                if (strTableName.contains("telvevio")) {

                    // The client is created, filled with a table and data, and then handed to
                    // ReportInner, in that order.
                    DataReportClient client = DataReportManager.getInstance().CreateInnerClient();
                    client.SetTable(strTableName);
                    client.AddInfo(data);
                    DataReportManager.getInstance().ReportInner(client);

                    if (isLog)
                        Log.d("drpt_data", "UnityDataUtil.reportData  telvevio strTableName:" + strTableName + "  strParams:" + strParams);

                } else {

                    // Same sequence as the inner path, but the regular client goes to Report.
                    DataReportClient client = DataReportManager.getInstance().CreateClient();
                    client.SetTable(strTableName);
                    client.AddInfo(data);
                    DataReportManager.getInstance().Report(client);
                    if (isLog)
                        Log.d("drpt_data", "UnityDataUtil.reportData  game   strTableName:" + strTableName +"  data:"+data);

                }




            } else {

                // The raw strParams is forwarded with extra_type 5; the network suffix is added
                // only on the direct path above.
                Intent intent = new Intent(context, DataReportSerivce.class);
                intent.setAction("start_service");
                intent.putExtra("extra_type", 5);
                intent.putExtra("tableName", strTableName);
                intent.putExtra("data", strParams);
                // startService can throw, for example when newer Android versions block starting a
                // service while the app is in the background; the row is then dropped after the
                // stack trace prints.
                try {
                    context.startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isLog)
                    Log.i("drpt_data", "UnityDataUtil.reportData  DataReportSerivce");
            }

        } catch (Exception e) {

            // Any other failure, such as a null table name, is caught and printed, so reporting
            // never throws into the caller.
            e.printStackTrace();
        }
    }


    public static void onResume() {

        // Each lifecycle forwarder checks the manager instance for null before delegating, and
        // logs only when isLog is set.
        if (DataReportManager.getInstance() != null)
            DataReportManager.getInstance().onGameResume();

        if (isLog)
            Log.d("drpt_data", "调用了：onResume" +"----");

    }


    public static void onPause() {

        if (DataReportManager.getInstance() != null)
            DataReportManager.getInstance().onGamePause();

        if (isLog)
            Log.d("drpt_data", "调用了：onPause" +"----");

    }

    public static void onStop() {

        if (DataReportManager.getInstance() != null) {
            DataReportManager.getInstance().onGameStop();
        }

        if (isLog)
            Log.d("drpt_data", "调用了：onPause" +"----");

    }


    public static void onGameExit() {

        if (DataReportManager.getInstance() != null)
            DataReportManager.getInstance().onGameExit();

        if (isLog)
            Log.d("drpt_data", "调用了：onGameExit" + "----");

    }





    /**
     * Lets callers send messages through the same isLog gate and tag as this class.
     */
    public static void CMLog(String message) {
        if (isLog) {

            Log.d("drpt_data",  message);

        }
    }













    /////////////////////////////////////config

    private static void setConfig(Context context ,
    String channel,
    String childChannel,
    String fmtPath,
    String inner_fmtPath,
    int nCommonID,
    int inner_nCommonID,
    int nMyID,
    int inner_nMyID,
    String rptUrl,
    String inner_rptUrl)
    {
        // All ten values are written through one editor, so they are stored together.
        SharedPreferences pref = context.getSharedPreferences(SHARED_DATA_CONFIG, Context.MODE_PRIVATE);
        if (pref != null){
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(SHARED_CHANNEL ,channel);
            editor.putString(SHARED_CHILDCHANNEL , childChannel);
            editor.putString(SHARED_FMTPATH, fmtPath);
            editor.putString(SHARED_INNER_FMTPATH , inner_fmtPath);

            editor.putInt(SHARED_NCOMMONID, nCommonID);
            editor.putInt(SHARED_INNER_NCOMMONID, inner_nCommonID);
            editor.putInt(SHARED_NMYID , nMyID);
            editor.putInt(SHARED_INNER_NMYID , inner_nMyID);

            editor.putString(SHARED_RPTURL,rptUrl);
            editor.putString(SHARED_INNER_RPTUR,inner_rptUrl);

            applyToEditor(editor);
        }

    }

    /**
     * apply writes asynchronously and exists from GINGERBREAD on; commit is the synchronous
     * fallback for older versions.
     */
    private static void applyToEditor(SharedPreferences.Editor editor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

}
