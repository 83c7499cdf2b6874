/*
 * Singleton insert-screen promotion for cloud section "insert_screen", reported as module 2, shown
 * through PromotionActivity.
 */
package com.telvevio.internalpush;

import android.content.Context;

/**
 * 插屏推广: shown in PromotionActivity.
 */
public class InsertScreen extends SectionPromotion {
    private InsertScreen() {
        super("insert_screen", 2);
    }

    public static InsertScreen getInst() {
        return Holder.mInst;
    }

    @Override
    public void show(Context context) {
        // PromotionActivity.open starts nothing when this JSON is empty.
        PromotionActivity.open(context, mSection, getInfoForShow(context));
    }

    private static class Holder {
        private static InsertScreen mInst = new InsertScreen();
    }
}
