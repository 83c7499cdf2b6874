/*
 * Sets up the SDK for the host app. init() reads a settings file from assets into the public
 * static fields, then passes those values to Configure and to the cloud, data-report, push, video
 * and feedback subsystems. What else starts depends on RuntimeCheck's process checks: the UI
 * process also starts InnerPushService and the report service and listens for connectivity
 * changes, while the service process registers the Wi-Fi receiver. mContext doubles as the
 * "already initialised" flag, so init() does its work once until unInit() clears it.
 * reportNeituiSdkApp and reportData are the reporting entry points used after init.
 */
package com.telvevio.internalpush;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.telvevio.ChannelInfoUtils;
import com.telvevio.base.util.ApkDownload.ApkDownloadManager;
import com.telvevio.base.util.BackgroundThread;
import com.telvevio.base.util.CMLog;
import com.telvevio.base.util.Configure;
import com.telvevio.base.util.IniResolver;
import com.telvevio.base.util.MarketUtil;
import com.telvevio.base.util.NetUtil;
import com.telvevio.base.util.RuntimeCheck;
import com.telvevio.base.util.webview.ui.WebViewActivity;
import com.telvevio.base.util.webview.util.FeedbackUtil;
import com.telvevio.cloudconfig.CloudHelper;
import com.telvevio.cloudconfig.util.CloudLog;
import com.telvevio.data.report.DataReportClient;
import com.telvevio.data.report.DataReportManager;
import com.telvevio.data.report.service.NetWorkChangeReceiver;
import com.telvevio.internalpush.utils.SharePreferenceHelper;
import com.telvevio.internalpush.video.InnerPushVideoManager;
import com.telvevio.internalpush.video.SmallVideoResult;
import com.telvevio.internalpush.video.SmallVideoSetting;
import com.telvevio.internalpush.video.VideoManagerBase;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TelvevioSDK {
    public static final String SET_LOG = "SET_PROMOTION_LOG";
    /**
     * Fixed inner product id, passed to DataReportManager.initReport alongside the product id read
     * from the file.
     */
    public static final int DATA_INNER_PRODUCT_ID = 430;
    /**
     * Passed to Configure as the table-name prefix, which reportNeituiSdkApp then uses to route
     * reports.
     */
    public static final String DATA_TABLE_NAME_PREFIX = "telvevio";//表name前缀
    public static final String INI_SECTION_NAME = "common";
    public static final String INI_SETTING_FILE_NAME = "sdkdscfg.dat";
    public static final String DATA_INNER_KFMT_PATH = "data/innerkfmt.dat";

    /**
     * These defaults are replaced in init() only by non-empty strings or positive ints from the
     * assets file. DATA_PRODUCT_ID, FEEDBACK_APP_ID and DEFAULT_DELAY_TIME are the exception: they
     * are always overwritten with whatever getIntValue returns.
     */
    public static String CLOUD_CHANNELID = "gp";
    public static String CLOUD_PRODUCT_NAME = "";
    public static String CLOUD_PACKAGE_NAME = "";
    public static String CLOUD_HOST_URL = "";
    public static int CLOUD_INNER_PUSH_FUNCTION_TYPE = 3;

    public static String DATA_CHANNELID = "gp";
    public static String DATA_CHILD_CHANNELID = "gp";
    public static String DATA_PRODUCT_NAME = "";
    public static String DATA_KFMT_PATH = "";
    public static String DATA_REPORT_URL = "";
    public static String DATA_REPORT_URL_FOR_TEST = "";
    public static int DATA_PRODUCT_ID = 0;
    public static String DATA_INNER_REPORT_URL = "";

    public static String UNITY_MSG_RECEIVER = "";

    public static int FEEDBACK_APP_ID = 0;
    public static int FEEDBACK_PRODUCT_ID = 2;
    public static String FEEDBACK_URL = "";

    public static int DEFAULT_DELAY_TIME = 0;

    public static boolean PLAY_REWARD_VIDEO_INDEPENDENT_PROCESS = true;

    public static String ADS_REPORT_TABLE_NAME = "";//广告源自己的表名

    public static boolean isVideoCanshow=false;

    /**
     * One static receiver and one listener, so unInit() unregisters the same objects that init()
     * registered.
     */
    private static NetWorkChangeReceiver mNetWorkChangeReceiver = new NetWorkChangeReceiver();
    /**
     * Passes each connectivity change type on to TelvevioPromotionUtils. It is registered only in
     * the UI process.
     */
    private static NetWorkChangeReceiver.NetworkListener listener = new NetWorkChangeReceiver.NetworkListener() {
        @Override
        public void NetworkChangeNotify(int type) {
            CMLog.d("internal_push","NetworkChangeNotify  type:"+type);
            TelvevioPromotionUtils.onNetworkChangeNotify(type);
        }
    };

    /**
     * Holds the application context. A non-null value means init() has already run.
     */
    public static Context mContext;

    /***
     * 必须第一个调用的接口
     */
    public static void init(Context context) {
        // A repeat call only logs the current process flags and returns, so the settings file is
        // read once per process.
        if (mContext != null) {
            CMLog.d("internal_push","TelvevioSDK.init return  ##have init before##"+"\nUI 进程:" + RuntimeCheck.IsUIProcess() + "\nservice 进程:" + RuntimeCheck.IsServiceProcess() + "\ninner 进程:" + RuntimeCheck.IsInnerPushProcess());
            return;
        }
        long t=System.currentTimeMillis();
        // The application context is kept, so holding it in a static field does not keep an
        // Activity alive.
        mContext = context.getApplicationContext();
        try {
            // The boolean SET_PROMOTION_LOG in the manifest meta-data turns on debug logging for
            // CMLog and CloudLog. Any exception here, such as when the app declares no meta-data,
            // leaves logging as it was and init carries on.
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            boolean isDebug = appInfo.metaData.getBoolean(SET_LOG);
            Log.d("sdk_log", "isDebug =" + isDebug);
            if (isDebug) {
                CMLog.setDebugModel(true);
                CloudLog.isDebug = true;
            }
        } catch (Exception e) {
            Log.d("sdk_log", "isDebug =" + e.getMessage());
            e.printStackTrace();
        }
        //读取配置项
        IniResolver iniResolver = new IniResolver();
        AssetManager assetManager = mContext.getAssets();
        InputStream input = null;
        InputStreamReader inputReader = null;
        try {
            // If the asset is missing or unreadable, the IOException is logged. Fields assigned
            // before the failure keep their file values, and the rest keep their static defaults.
            input = assetManager.open(INI_SETTING_FILE_NAME);
            inputReader = new InputStreamReader(input, "utf-8");
            iniResolver.load(inputReader);
            String channelId = iniResolver.getStringValue(INI_SECTION_NAME, "CHANNELID");
            // A single CHANNELID entry sets both the cloud and the data-report channel.
            if (!TextUtils.isEmpty(channelId)) {
                CLOUD_CHANNELID = channelId;
                DATA_CHANNELID = channelId;
            }
            String child_channelid = iniResolver.getStringValue(INI_SECTION_NAME, "CHILD_CHANNELID");
            if (!TextUtils.isEmpty(child_channelid)) DATA_CHILD_CHANNELID = child_channelid;
            String cloud_product_name = iniResolver.getStringValue(INI_SECTION_NAME, "CLOUD_PRODUCT_NAME");
            if (!TextUtils.isEmpty(cloud_product_name)) CLOUD_PRODUCT_NAME = cloud_product_name;
            String cloud_package_name = iniResolver.getStringValue(INI_SECTION_NAME, "CLOUD_PACKAGE_NAME");
            if (!TextUtils.isEmpty(cloud_package_name)) CLOUD_PACKAGE_NAME = cloud_package_name;

            String cloud_host_url = iniResolver.getStringValue(INI_SECTION_NAME, "CLOUD_HOST_URL");
            if (!TextUtils.isEmpty(cloud_host_url)) CLOUD_HOST_URL = cloud_host_url;

            int cloud_function_type = iniResolver.getIntValue(INI_SECTION_NAME, "CLOUD_INNER_PUSH_FUNCTION_TYPE");
            // Only a positive value replaces the default of 3, so 0 or a negative value keeps 3.
            if (cloud_function_type > 0) CLOUD_INNER_PUSH_FUNCTION_TYPE = cloud_function_type;

            String data_kfmt_path = iniResolver.getStringValue(INI_SECTION_NAME, "DATA_KFMT_PATH");
            if (!TextUtils.isEmpty(data_kfmt_path)) DATA_KFMT_PATH = data_kfmt_path;
            String data_product_name = iniResolver.getStringValue(INI_SECTION_NAME, "DATA_PRODUCT_NAME");
            if (!TextUtils.isEmpty(data_product_name)) DATA_PRODUCT_NAME = data_product_name;
            String data_report_url = iniResolver.getStringValue(INI_SECTION_NAME, "DATA_REPORT_URL");
            if (!TextUtils.isEmpty(data_report_url)) DATA_REPORT_URL = data_report_url;
            String data_report_url_for_test = iniResolver.getStringValue(INI_SECTION_NAME, "DATA_REPORT_URL_FOR_TEST");
            if (!TextUtils.isEmpty(data_report_url_for_test))
                DATA_REPORT_URL_FOR_TEST = data_report_url_for_test;
            String data_inner_report_url = iniResolver.getStringValue(INI_SECTION_NAME, "DATA_INNER_REPORT_URL");
            if (!TextUtils.isEmpty(data_inner_report_url))
                DATA_INNER_REPORT_URL = data_inner_report_url;

            // Assigned without a check, unlike most keys, so the file alone decides this id.
            DATA_PRODUCT_ID = iniResolver.getIntValue(INI_SECTION_NAME, "DATA_PRODUCT_ID");

            String unity_receiver = iniResolver.getStringValue(INI_SECTION_NAME, "UNITY_MSG_RECEIVER");
            if (!TextUtils.isEmpty(unity_receiver)) UNITY_MSG_RECEIVER = unity_receiver;

            FEEDBACK_APP_ID = iniResolver.getIntValue(INI_SECTION_NAME, "FEEDBACK_APP_ID");
            int feedback_product_id = iniResolver.getIntValue(INI_SECTION_NAME, "FEEDBACK_PRODUCT_ID");
            if (feedback_product_id > 0) FEEDBACK_PRODUCT_ID = feedback_product_id;
            String feedback_url = iniResolver.getStringValue(INI_SECTION_NAME, "FEEDBACK_URL");
            if (!TextUtils.isEmpty(feedback_url)) FEEDBACK_URL = feedback_url;

            DEFAULT_DELAY_TIME = iniResolver.getIntValue(INI_SECTION_NAME, "DEFAULT_DELAY_TIME");

            int play_reward_video_independent_process_value = iniResolver.getIntValue(INI_SECTION_NAME, "PLAY_REWARD_VIDEO_INDEPENDENT_PROCESS");
            // Only an exact 1 keeps playback in an independent process. Any other value, such as 0
            // or 2, turns the default true into false.
            if (1 == play_reward_video_independent_process_value) {
                PLAY_REWARD_VIDEO_INDEPENDENT_PROCESS = true;
            } else {
                PLAY_REWARD_VIDEO_INDEPENDENT_PROCESS = false;
            }

            String ads_report_table_name=iniResolver.getStringValue(INI_SECTION_NAME,"ADS_REPORT_TABLE_NAME");
            if(!TextUtils.isEmpty(ads_report_table_name)){
                ADS_REPORT_TABLE_NAME=ads_report_table_name;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader is closed before the stream. Errors while closing are ignored, so init
            // always continues to the setup below.
            try {
                if (inputReader != null) inputReader.close();
                if (input != null) input.close();
            } catch (Exception e) {
            }
        }

        // These values are passed to Configure only after parsing, so they carry the file's
        // values. The table prefix comes from the constant, not from the file.
        CloudHelper.testPkgName=CLOUD_PACKAGE_NAME;
        Configure.setProductTableNamePrefix(DATA_TABLE_NAME_PREFIX);
        Configure.setUnityMsgReceiverName(UNITY_MSG_RECEIVER);
        Configure.setCloudFunctionType(CLOUD_INNER_PUSH_FUNCTION_TYPE);
        Configure.setDefaultDelayTime(DEFAULT_DELAY_TIME);
        Configure.setPlayRewardVideoIndependentProcess(PLAY_REWARD_VIDEO_INDEPENDENT_PROCESS);

        // RuntimeCheck is set up before initData, initInnerPush and initVideo, because each of
        // them branches on RuntimeCheck's process checks.
        RuntimeCheck.init(context);
        SharePreferenceHelper.init(context);
        // initData runs before the push and video setup, and all three receive the caller's
        // context rather than mContext.
        initData(context);
        initInnerPush(context);
        initVideo(context);

        //初始化反馈
        WebViewActivity.init(context, FEEDBACK_APP_ID, FEEDBACK_PRODUCT_ID);
        FeedbackUtil.setFeedbackUrl(FEEDBACK_URL);

        // The Wi-Fi receiver is set up only in the service process.
        if (RuntimeCheck.IsServiceProcess()) {
            WifiStateReceiver.getInstance().initWifiReceiver(context);
        }
        //UI进程
        if (RuntimeCheck.IsUIProcess()) {
            MarketUtil.initUserAgent(mContext);
            IntentFilter mNetWorkChangeReceiverFilter = new IntentFilter(
                    android.net.ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered on the application context for CONNECTIVITY_ACTION. unInit() removes it
            // in the same process type.
            mContext.registerReceiver(mNetWorkChangeReceiver, mNetWorkChangeReceiverFilter);
            NetWorkChangeReceiver.registerNetworkListener(listener);
        }
        // Logs the time taken by init in milliseconds.
        CMLog.d("sdk","内推初始化时间："+(System.currentTimeMillis()-t));
        CMLog.d("internal_push", "TelvevioSDK.init finish  \nandroid_id:"+DataReportManager.getInstance().getAndroidID() +"\nUI 进程:" + RuntimeCheck.IsUIProcess() + "\nservice 进程:" + RuntimeCheck.IsServiceProcess() + "\ninner 进程:" + RuntimeCheck.IsInnerPushProcess()+"\nSDK version code:"+ SdkVersion.VERSION_CODE
                +"\nCLOUD_CHANNELID:"+CLOUD_CHANNELID+"\nCLOUD_PRODUCT_NAME:"+CLOUD_PRODUCT_NAME+"\nCLOUD_PACKAGE_NAME:"+CLOUD_PACKAGE_NAME
                +"\nCLOUD_HOST_URL:"+CLOUD_HOST_URL+"\nCLOUD_INNER_PUSH_FUNCTION_TYPE:"+CLOUD_INNER_PUSH_FUNCTION_TYPE
                +"\nDATA_CHANNELID:"+DATA_CHANNELID+"\nDATA_CHILD_CHANNELID:"+DATA_CHILD_CHANNELID+"\nDATA_PRODUCT_NAME:"+DATA_PRODUCT_NAME
                +"\nDATA_KFMT_PATH:"+DATA_KFMT_PATH +"\nDATA_REPORT_URL:"+DATA_REPORT_URL+"\nDATA_REPORT_URL_FOR_TEST:"+DATA_REPORT_URL_FOR_TEST
                +"\nDATA_PRODUCT_ID:"+DATA_PRODUCT_ID+"\nFEEDBACK_APP_ID:"+FEEDBACK_APP_ID+"\nFEEDBACK_PRODUCT_ID:"+FEEDBACK_PRODUCT_ID
                +"\nFEEDBACK_URL:"+FEEDBACK_URL+"\nUNITY_MSG_RECEIVER:"+UNITY_MSG_RECEIVER+"\nDEFAULT_DELAY_TIME:"+DEFAULT_DELAY_TIME+"\nPLAY_REWARD_VIDEO_INDEPENDENT_PROCESS:"+PLAY_REWARD_VIDEO_INDEPENDENT_PROCESS);
    }

    public static void initInnerPush(Context context) {
        // Processes other than UI, service and inner push skip the cloud config and
        // InternalPushManager entirely.
        if (RuntimeCheck.IsUIProcess() || RuntimeCheck.IsServiceProcess() || RuntimeCheck.IsInnerPushProcess()) {
            CloudHeplerProxy.initCloud(context, CLOUD_CHANNELID,CLOUD_PRODUCT_NAME, CLOUD_HOST_URL, RuntimeCheck.IsUIProcess(), RuntimeCheck.IsServiceProcess());
            InternalPushManager.init(context, new TelvevioPromotionCallBack());
        }
        if (RuntimeCheck.IsUIProcess()) {
            // Only the UI process starts InnerPushService.
            startService(context);
        }
    }

    public static void startService(Context context) {
        Intent intent = new Intent(context, InnerPushService.class);
        // The command extra asks the service to pull the cloud config.
        intent.putExtra("command_key", "pull_cloud_config");

        // The UI-process check is repeated here, so direct callers from other processes do
        // nothing.
        if (RuntimeCheck.IsUIProcess()) {
            try {
                // On Android 8 and later, startService throws IllegalStateException while the app
                // is in the background. That and any other failure is logged and swallowed.
                context.startService(intent);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void initVideo(Context context) {
        TelvevioPromotionVideoCallBack callBack=TelvevioPromotionVideoCallBack.getInstance();
        // One callback object fills both callback arguments for each of the three video managers.
        InnerPushVideoManager.init(context, true, callBack, callBack);
        SmallVideoResult.init(context, true, callBack, callBack);
        SmallVideoSetting.init(context, true, callBack, callBack);
        // The video cloud receiver is added in every process, while the UI-only video setup below
        // runs only in the UI process.
        CloudHelper.addReceiver(VideoManagerBase.getCloudVieoReceiver());
        if(RuntimeCheck.IsUIProcess()){
            TelvevioPromotionVideoCallBack.getInstance().initUIVideo(context);
        }
    }

    /**
     * Sets DataReportManager's static settings before initReport. The channel ids come from
     * ChannelInfoUtils via mContext rather than from DATA_CHANNELID, so mContext must already be
     * set, as init() ensures.
     */
    public static void initData(Context context) {
        // 游戏通用数据上传
        if (!TextUtils.isEmpty(DATA_REPORT_URL_FOR_TEST))
            DataReportManager.setTestReportUrl(DATA_REPORT_URL_FOR_TEST);
        DataReportManager.setProductName(DATA_PRODUCT_NAME);
        DataReportManager.setSdkVer(SdkVersion.VERSION_CODE + "");
        DataReportManager.setmChannel(ChannelInfoUtils.getChannelId(mContext));
        DataReportManager.setmChildChannel(ChannelInfoUtils.getChildChannelId(mContext));
        // Passes the host app's id, format path and URL from the file, together with the fixed
        // inner id and inner format asset.
        DataReportManager.initReport(context, TelvevioSDK.DATA_KFMT_PATH, DATA_INNER_KFMT_PATH, true, DATA_PRODUCT_ID, TelvevioSDK.DATA_INNER_PRODUCT_ID, DATA_PRODUCT_ID, DATA_INNER_PRODUCT_ID, DATA_REPORT_URL, DATA_INNER_REPORT_URL);
        // The report service is started only from the UI process. Any exception from starting it
        // is logged and init continues.
        if (RuntimeCheck.IsUIProcess()) {
            try {
                DataReportManager.getInstance().startReportService();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the report to BackgroundThread, so it returns before anything is sent, and any
     * exception is logged and dropped.
     */
    public static void reportNeituiSdkApp(final String strTableName, final String strParams, final boolean isForce) {

        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String data = strParams;
                    // For example, "a=1" becomes "a=1&network=N" with N from NetUtil. Data that is
                    // empty, or already contains "network" anywhere, is left as it is.
                    if (!TextUtils.isEmpty(data) && !data.contains("network")) {
                        int networkState = NetUtil.getNetworkState(InternalPushManager.mContext);
                        data = data + "&network=" + String.valueOf(networkState);
                    }
                    // Routing depends on the table name containing the prefix set in init(). For
                    // example, "telvevio_xxx" goes to the inner client and any other name goes to the
                    // ad client.
                    if (strTableName.contains(Configure.getProductTableNamePrefix())) { //内推
                        DataReportClient dataClient = DataReportManager.getInstance().CreateInnerClient();
                        dataClient.SetTable(strTableName);
                        dataClient.AddInfo(data);
                        DataReportManager.getInstance().ReportInner(dataClient);
                        CMLog.d("Data_rpt", "TelvevioSDK.reportNeituiSdkApp  TelvevioSDK strTableName:"+strTableName+"  data:"+data);
                    } else { //广告
                        DataReportClient dataClient = DataReportManager.getInstance().CreateClient();
                        dataClient.SetTable(strTableName);
                        dataClient.AddInfo(data);
                        DataReportManager.getInstance().Report(dataClient);
                        CMLog.d("Data_rpt", "TelvevioSDK.reportNeituiSdkApp  game   strTableName:"+strTableName+"  data:"+data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * @param strTableName 自定义输入表名称（包括广告）
     * @param strParams    表字段
     */
    public static void reportData(final String strTableName, final String strParams) {
        // Unlike reportNeituiSdkApp, this runs on the caller's thread. Exceptions are logged, not
        // thrown.
        try {
            DataReportManager.getInstance();
            DataReportManager.reportData(strTableName, strParams);
            CMLog.d("Data_rpt", "TelvevioSDK.reportData  strTableName:"+strTableName+"  data:"+strParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receiver teardown mirrors init(): it happens only in the UI process. unregisterReceiver
     * throws if the receiver was never registered, so that failure is caught. mContext is cleared
     * last, so a later init() sets the SDK up again.
     */
    public static void unInit() {
        //UI进程
        if (RuntimeCheck.IsUIProcess()) {
            NetWorkChangeReceiver.unregisterNetworkListener(listener);
            try {
                mContext.unregisterReceiver(mNetWorkChangeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The teardown calls below run in every process, whichever parts init started.
        // ApkDownloadManager needs mContext, so it runs before mContext is cleared.
        InternalPushManager.unInit();
        InnerPushVideoManager.unInit();
        SmallVideoResult.unInit();
        SmallVideoSetting.unInit();
        CloudHelper.unInit();
        ApkDownloadManager.getInstance(mContext).unInit();
        mContext = null;
    }
}
