/*
 * Singleton promotion for the "result" cloud section, reported as module 4, that also hands out
 * the item as a parsed object.
 */
package com.telvevio.internalpush;

import android.content.Context;
import android.text.TextUtils;

import com.telvevio.internalpush.data.InfoForShowResultPg;

/**
 * 结果页推广卡片
 */
public class ResultPage extends SectionPromotion {
    private ResultPage() {
        super("result", 4);
    }

    public static ResultPage getInst() {
        return Holder.mInst;
    }

    public InfoForShowResultPg getInfoForShowNt(Context context) {
        String json = getInfoForShow(context);
        // Null when there is nothing to show, so callers must check before use.
        return TextUtils.isEmpty(json) ? null : new InfoForShowResultPg(json);
    }

    private static class Holder {
        private static ResultPage mInst = new ResultPage();
    }
}
