/*
 * Static helpers for device, app, SIM, memory and CPU data, most of which pass the shared
 * TelvevioSDK.mContext to helper classes and return the result unchanged. Version code and name
 * are cached in static fields after the first non-empty read. The advertising ID is fetched on a
 * background task and handed to a listener on completion. An IMEI is read from telephony or,
 * failing that, generated once and reused. A/B grouping is derived from a CRC32 of the Android ID.
 */
package com.telvevio.internalpush;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.telvevio.base.util.CPUInfoUtil;
import com.telvevio.base.util.Commons;
import com.telvevio.base.util.NetUtil;
import com.telvevio.base.util.PackageUtils;
import com.telvevio.base.util.RuntimeCheck;
import com.telvevio.data.report.DataCommon;
import com.telvevio.data.report.DeviceInfo;
import com.telvevio.internalpush.utils.CommonUtil;

import java.util.Random;
import java.util.zip.CRC32;

/**
 * Static accessors over device, app and SIM data. Apart from getMnc and getMcc, every method that
 * reads TelvevioSDK.mContext uses it without a null check, so it must be set before those calls.
 */
public class TelvevioNativeUtil {
    /**
     * Request code passed to getErrorDialog, so the activity receives the dialog's outcome in
     * onActivityResult under this value.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Lazily filled caches; an empty or null value counts as unset, so an empty result from
     * Commons is re-fetched on every call.
     */
    private static String sAppVersionCode;
    private static String sAppVersionName;
    /**
     * The two possible return values of getABTestType.
     */
    public static final int AB_TEST_TYPE_A = 0;
    public static final int AB_TEST_TYPE_B = 1;

    public static String getVersionCode() {
        if (TextUtils.isEmpty(sAppVersionCode)) {
            sAppVersionCode = Commons.getVersionCode(TelvevioSDK.mContext);
        }
        return sAppVersionCode;
    }

    public static String getVersionName() {
        if (TextUtils.isEmpty(sAppVersionName)) {
            sAppVersionName = Commons.getVersionName(TelvevioSDK.mContext);
        }
        return sAppVersionName;
    }

    public static String getAndroidId() {
        return RuntimeCheck.getAndroidID(TelvevioSDK.mContext);
    }

    public static String getModel() {
        // Each getter below calls DataCommon.getDeviceInfo anew and returns a single field of the
        // result.
        DeviceInfo info = DataCommon.getDeviceInfo(TelvevioSDK.mContext);
        return info.strModel;
    }

    public static String getBoard() {
        DeviceInfo info = DataCommon.getDeviceInfo(TelvevioSDK.mContext);
        return info.strBoard;
    }

    public static String getBranch() {
        DeviceInfo info = DataCommon.getDeviceInfo(TelvevioSDK.mContext);
        // Returns the strBrand field of DeviceInfo.
        return info.strBrand;
    }

    public static String getOSVersion() {
        DeviceInfo info = DataCommon.getDeviceInfo(TelvevioSDK.mContext);
        // The SDK level is an integer field and is converted to its decimal string.
        return String.valueOf(info.sdk);
    }

    public static String getDevice() {
        DeviceInfo info = DataCommon.getDeviceInfo(TelvevioSDK.mContext);
        return info.strDevice;
    }

    public static String getDisplay() {
        DeviceInfo info = DataCommon.getDeviceInfo(TelvevioSDK.mContext);
        return info.strDisplay;
    }

    public static String getProduct() {
        DeviceInfo info = DataCommon.getDeviceInfo(TelvevioSDK.mContext);
        return info.strProduct;
    }

    public static String getCodeName() {
        DeviceInfo info = DataCommon.getDeviceInfo(TelvevioSDK.mContext);
        return info.strCodeName;
    }

    public static String getBuildID() {
        DeviceInfo info = DataCommon.getDeviceInfo(TelvevioSDK.mContext);
        // Returns the strNid field of DeviceInfo.
        return info.strNid;
    }

    public static int getCurrentNetStatue() {
        return NetUtil.getNetworkState(TelvevioSDK.mContext);
    }

    public static long getTotalDiskSpace() {
        // Disk and RAM figures come straight from CommonUtil; only the free-RAM call needs the
        // context.
        return CommonUtil.getMaxSDCardMemory();
    }

    public static long getFreeDiskSpace() {
        return CommonUtil.getAvailableSDCardMemory();
    }

    public static long getTotalRamSpace() {
        return CommonUtil.getMaxRamMemory();
    }

    public static long getFreeRamSpace() {
        return CommonUtil.getAvailableMemory(TelvevioSDK.mContext);
    }

    public static String getLanguage() {
        return Commons.getLanguage(TelvevioSDK.mContext);
    }

    public static String getCountry() {
        return Commons.getCountry(TelvevioSDK.mContext);
    }

    public static String getMnc() {
        String mnc = null;
        Context context = TelvevioSDK.mContext;
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String mcc_mnc = tm.getSimOperator();
            // getSimOperator yields MCC digits followed by MNC digits; for "12345" this returns
            // "45", and it returns null if the context is null or fewer than five digits are
            // present.
            if (mcc_mnc != null && mcc_mnc.length() >= 5) {
                mnc = mcc_mnc.substring(3, 5);
            }
        }
        return mnc;
    }

    public static String getMcc() {
        String mcc = null;
        Context context = TelvevioSDK.mContext;
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String mcc_mnc = tm.getSimOperator(); //国家码
            // Only three digits are needed here, so "12345" gives "123" even when the MNC part is
            // missing.
            if (mcc_mnc != null && mcc_mnc.length() >= 3) {
                mcc = mcc_mnc.substring(0, 3);
            }
        }
        return mcc;
    }

    public static String getSimCountry() {
        String CountryZipCode = "";
        TelephonyManager manager = (TelephonyManager) TelvevioSDK.mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The ISO code is upper-cased before matching, and each side is trimmed in the comparison.
        String CountryID = manager.getSimCountryIso().toUpperCase();
        String[] countryCodes = TelvevioSDK.mContext.getResources().getStringArray(com.telvevio.base.util.R.array.CountryCodes);
        // Each array entry is split on commas, and field 1 is compared with the ISO code; the
        // first match wins, so for an entry "NN,XX" and ISO "XX" the result is "NN". If nothing
        // matches, the result is "".
        for (int i = 0; i < countryCodes.length; i++) {
            String[] fields = countryCodes[i].split(",");
            if (fields[1].trim().equals(CountryID.trim())) {
                CountryZipCode = fields[0];
                break;
            }
        }
        return CountryZipCode;
    }

    /**
     * 根据应用的包名直接打开应用程序
     *
     * @param packageName
     */
    public static boolean openApp(String packageName) {
        return PackageUtils.openApp(TelvevioSDK.mContext, packageName);
    }

    public static boolean isAppExist(String packageName) {
        return CommonUtil.isApplicationExsit(TelvevioSDK.mContext, packageName);
    }

    public static void getDeviceAdId(Context context, onGetGAIDListener listener) {
        // The lookup runs in doInBackground because the advertising ID client must not be called
        // on the main thread. onPostExecute then delivers the result on the main thread.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String advertId = null;
                // Every Exception and Error is caught and printed, so any failure reaches the
                // listener as a null ID rather than propagating.
                try {
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (idInfo != null) {
                        advertId = idInfo.getId();
                    }
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
                return advertId;
            }

            @Override
            protected void onPostExecute(String advertId) {
                // A null listener is allowed; the ID is then fetched and discarded.
                if (listener != null) {
                    listener.onGetGAID(advertId);
                }
            }
        };
        task.execute();
    }

    public interface onGetGAIDListener {
        void onGetGAID(String advertId);
    }

    public static boolean isHasGooglePlayServices(Activity activity, boolean displayDialog) {
        boolean isHasGooglePlayServices = false;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // The check uses the application context, while the error dialog below needs the activity
        // itself.
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity.getApplicationContext());
        // Returns true only on SUCCESS. On any other code, a dialog is shown only when asked for
        // and when the error is user-resolvable, and false is returned either way.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (displayDialog && apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(activity, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
        } else {
            isHasGooglePlayServices = true;
        }
        return isHasGooglePlayServices;
    }


    public static boolean isGPAvailable(Context ctx) {
        return PackageUtils.isGPAvailable(ctx);
    }


    public static long getMaxCpuFreq() {
        return CPUInfoUtil.getMaxCpuFreq();

    }


    public static long getMinCpuFreq() {
        return CPUInfoUtil.getMinCpuFreq();
    }


    public static long getCurCpuFreq() {
        return CPUInfoUtil.getCurCpuFreq();
    }


    public static long getNumberOfCPUCores() {
        return CPUInfoUtil.getNumberOfCPUCores();
    }

    public static void doRateUsAtGP() {

        Commons.doRateUsAtGP(TelvevioSDK.mContext);
    }

    public static void doRateUsAtAmazon() {

        Commons.doRateUsAtAmazon(TelvevioSDK.mContext);
    }

    /**
     * Generated fallback IMEI, kept for the life of the process so repeated calls return the same
     * value.
     */
    private static String imei_creat = null;
    public static String getIMEI() {

        String imei="";
        try {

            TelephonyManager telephonyManager = (TelephonyManager)TelvevioSDK.mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw, for example without the phone-state permission; that case is
            // handled by the catch block, which applies the same fallback.
            imei = telephonyManager.getDeviceId();
            if(TextUtils.isEmpty(imei) || imei == null){
                // The first empty read generates and stores a value; later empty reads reuse the
                // stored one.
                if(TextUtils.isEmpty(imei_creat)) {
                    imei_creat = creatIMEI();
                    imei = imei_creat;
                    Log.v("toutiaotest", "imei == null, creat imei = " + imei);
                } else {
                    imei = imei_creat;
                    Log.v("toutiaotest", "imei == null, imei_creat = " + imei);
                }

            }
        } catch (Exception e) {
            Log.v("toutiaotest", "Exception e = " + e.getMessage());
            e.printStackTrace();
            // On an exception, imei is still "" or null, so this branch always falls back to the
            // generated value.
            if(TextUtils.isEmpty(imei) || imei == null){
                if(TextUtils.isEmpty(imei_creat) || imei_creat == null) {
                    imei_creat = creatIMEI();
                    imei = imei_creat;
                    Log.v("toutiaotest", "imei == null, creat imei = " + imei);
                } else {
                    imei = imei_creat;
                    Log.v("toutiaotest", "imei == null, imei_creat = " + imei);
                }

            }


        }
        return imei;
    }


    // 生成14位随机数字并追加Luhn校验位
    private static String creatIMEI(){

        int a,b,temp;
        int a1,a2;
        // Each number lies in 1000000..9999999, so the joined string always has exactly 14 digits
        // with no leading zero.
        a = 1000000+new Random().nextInt(9000000);
        a1 = 1000000+new Random().nextInt(9000000);
        String strTemp1,strTemp2;
        strTemp1 =a+"";
        strTemp2 =a1+"";
        strTemp1 = strTemp1+strTemp2;
        char [] ch = strTemp1.toCharArray();
        a=0;
        b=0;
        // Digits at even indices are added as they are. Digits at odd indices are doubled, and the
        // digits of the product are summed; for example, 7 becomes 14, which adds 1+4=5.
        for(int i=0;i<ch.length;i++)
        {
            int tt = Integer.parseInt(ch[i]+"");
            if(i%2==0)
                a = a+tt;
            else
            {
                temp = tt*2;
                b = b+temp/10+temp%10;
            }
        }
        // The check digit makes the total a multiple of 10. For "10000001000000", a=1 and b=2, so
        // the sum is 3 and the check digit is 7, giving "100000010000007".
        temp = (a+b)%10;
        if(temp==0)
            temp = 0;
        else
            temp = 10-temp;
        strTemp2 = strTemp1+temp;
        return strTemp2;
    }


    /*
    取 Android ID，计算得到 AB_TEST_TYPE，算法=crc(androidId) % 2
    A类人：AB_TEST_TYPE = 0（Android ID 为空时也为 0）
    B类人：AB_TEST_TYPE = 1
    目标分组比例 A:B=1:1
     */

    public static int getABTestType() {

        int ab_test_type = AB_TEST_TYPE_A;
        String androidId = TelvevioNativeUtil.getAndroidId();
        if (TextUtils.isEmpty(androidId)) {
            ab_test_type = AB_TEST_TYPE_A;
        } else {
            CRC32 crc = new CRC32();
            // getBytes uses the platform default charset, so the grouping depends on the exact
            // bytes of the ID.
            crc.update(androidId.getBytes());
            // getValue is a non-negative long below 2^32, so the remainder is its lowest bit,
            // either 0 or 1. The same Android ID always maps to the same group.
            ab_test_type =  (int)(crc.getValue() % 2);
        }
        return ab_test_type;


    }


}
