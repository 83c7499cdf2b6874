/*
 * Singleton parser fixed to the "setting" section with report module 3, returning the chosen item
 * as InfoForShowSetting or null.
 */
package com.telvevio.internalpush.data;

import android.content.Context;
import android.text.TextUtils;

/**
 * Parser of the "setting" section.
 */
public class SettingParseCloudData extends ParseCloudData {

    private SettingParseCloudData() {
        super("setting", 3);
    }

    public static SettingParseCloudData getInstance(Context context) {
        // This instance is kept apart from ParseCloudData's per-section map, but it shares the
        // preference keys because they depend only on the section.
        return (SettingParseCloudData) Holder.mInst.attach(context);
    }

    public InfoForShowSetting getInfoForShowNt(boolean isReportShow) {
        String json = getInfoForShow(isReportShow);
        return TextUtils.isEmpty(json) ? null : new InfoForShowSetting(json);
    }

    private static class Holder {
        private static SettingParseCloudData mInst = new SettingParseCloudData();
    }
}
