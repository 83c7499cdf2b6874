/*
 * Singleton open-screen promotion for cloud section "open_screen", reported as module 1, shown
 * through PromotionActivity.
 */
package com.telvevio.internalpush;

import android.content.Context;

/**
 * 开屏推广: shown in PromotionActivity.
 */
public class OpenScreen extends SectionPromotion {
    private OpenScreen() {
        super("open_screen", 1);
    }

    public static OpenScreen getInst() {
        return Holder.mInst;
    }

    @Override
    public void show(Context context) {
        // PromotionActivity.open starts nothing when this JSON is empty.
        PromotionActivity.open(context, mSection, getInfoForShow(context));
    }

    private static class Holder {
        private static OpenScreen mInst = new OpenScreen();
    }
}
