/*
 * Singleton promotion for the "family" cloud section, reported as module 5, adding red-dot and
 * card checks on that section's parsed data.
 */
package com.telvevio.internalpush;

import android.content.Context;
import android.text.TextUtils;

import com.telvevio.internalpush.data.SettingParseCloudData;

/**
 * 家族游戏推广
 */
public class Family extends SectionPromotion {
    private Family() {
        super("family", 5);
    }

    public static Family getInst() {
        return Holder.mInst;
    }

    public boolean canShowRedDot(Context context) {
        return data(context).canShowRedDot();
    }

    /** The family section's red_dot_priority is above the setting section's. */
    public boolean isRedDotPriorityHigherThanSetting(Context context) {
        // Strict comparison: equal priorities give false, so the setting section wins a tie.
        return data(context).getRedDotPriority() > SettingParseCloudData.getInstance(context).getRedDotPriority();
    }

    public boolean canShowFamilyCard(Context context) {
        // Reads getInfoForShow(false), where the shared getInfoForShow passes true.
        return !TextUtils.isEmpty(data(context).getInfoForShow(false));
    }

    private static class Holder {
        private static Family mInst = new Family();
    }
}
