/*
 * Fills a new DeviceInfo from android.os.Build: model, board, brand, SDK level, device, display
 * build string, product, version codename and build id.
 */
package com.telvevio.data.report;

import android.content.Context;
import android.os.Build;

public class DataCommon {
    public static DeviceInfo getDeviceInfo(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.strModel = Build.MODEL;
        info.strBoard = Build.BOARD;
        info.strBrand = Build.BRAND;
        // SDK_INT is the device's API level, so 33 means Android 13.
        info.sdk = Build.VERSION.SDK_INT;
        info.strDevice = Build.DEVICE;
        info.strDisplay = Build.DISPLAY;
        info.strProduct = Build.PRODUCT;
        info.strCodeName = Build.VERSION.CODENAME;
        info.strNid = Build.ID;
        return info;
    }
}
