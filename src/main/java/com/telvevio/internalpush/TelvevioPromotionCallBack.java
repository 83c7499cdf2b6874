/*
 * Relays cloud updates to a settings listener and a family listener, each only when its own
 * section's data string changed. The last-seen strings start as the data present at construction
 * and are replaced after every update, so one change fires at most once.
 */
package com.telvevio.internalpush;

import android.text.TextUtils;

import com.telvevio.base.util.Configure;
import com.telvevio.cloudconfig.deepcloudconfig.CloudConfig;

/**
 * InternalPushManager's callback: tells the settings / family listener when its section changed.
 */
public class TelvevioPromotionCallBack implements InternalPushManager.InnerPushCallBack {
    private OnPushUpdateListener mSettingsListener;
    private OnPushUpdateListener mFamilyListener;
    /**
     * Field initialisers run at construction, which fixes the baseline for the first comparison.
     */
    private String mSetting = data("setting");
    private String mFamily = data("family");

    public void setSettingsPushUpdateListener(OnPushUpdateListener listener) {
        mSettingsListener = listener;
    }

    public void setFamilyGamesPushUpdateListener(OnPushUpdateListener listener) {
        mFamilyListener = listener;
    }

    @Override
    public void onCloudUpdate() {
        String setting = data("setting");
        String family = data("family");
        // TextUtils.equals treats two nulls as equal, so a section missing both before and after
        // fires nothing. A change seen with no listener set is not kept for later.
        if (!TextUtils.equals(setting, mSetting) && mSettingsListener != null) {
            mSettingsListener.onPushUpdate();
        }
        if (!TextUtils.equals(family, mFamily) && mFamilyListener != null) {
            mFamilyListener.onPushUpdate();
        }
        mSetting = setting;
        mFamily = family;
    }

    private static String data(String section) {
        return CloudConfig.getInstance().getData(Configure.getCloudFunctionType(), section);
    }
}
