/*
 * Shared promotion logic for one cloud section, keyed by a section name and a module number used
 * in reports. Each call looks up that section's parsed data. canShow records the scene for later
 * reports. A click or close notifies the listener and reports action 2 or 3 with the stored scene.
 * Subclasses choose the section and, where needed, how to show.
 */
package com.telvevio.internalpush;

import android.content.Context;

import com.telvevio.internalpush.data.InfoForShow;
import com.telvevio.internalpush.data.ParseCloudData;
import com.telvevio.internalpush.utils.CommonUtil;

/**
 * What OpenScreen, InsertScreen, ResultPage and Family share: the promotion of one cloud section,
 * like Setting.
 */
abstract class SectionPromotion implements IPromotion {
    final String mSection;
    private final int mModule;
    /**
     * Scene from the last canShow call, 0 until then; it is reported with each click or close.
     */
    private int mScence;
    private IPromotionListener mListener;

    SectionPromotion(String section, int module) {
        mSection = section;
        mModule = module;
    }

    ParseCloudData data(Context context) {
        return ParseCloudData.getInstance(context, mSection, mModule);
    }

    @Override
    public boolean canShow(Context context, int scenes, boolean isBuy) {
        mScence = scenes;
        return data(context).canShow(isBuy, true);
    }

    @Override
    public String getInfoForShow(Context context) {
        return data(context).getInfoForShow(true);
    }

    @Override
    public void show(Context context) {
    }

    @Override
    public void setListener(IPromotionListener listener) {
        mListener = listener;
    }

    @Override
    public void onClickAd(Context context, InfoForShow info) {
        if (info != null) {
            // Jumps first, then records status 2 for the item's pro id, then notifies the listener
            // and reports action 2.
            CommonUtil.JumpByType(context, info, null);
            data(context).updateShowedStatus(info.getProId(), 2);
            close(context, info, 2);
        }
    }

    @Override
    public void onClickClose(Context context, InfoForShow info) {
        // A null item is ignored, with no listener call and no report.
        if (info != null) close(context, info, 3);
    }

    private void close(Context context, InfoForShow info, int action) {
        if (mListener != null) {
            mListener.onClose();
        }
        // Position is always 0 and extra is empty for these sections.
        ReportDataHelper.getInst().reportNeituiApp(mModule, action, info.getPkgName(),
                info.getProId(), "", mScence, 0, info.getPriority());
    }

    @Override
    public boolean onBackPressed(Context context, InfoForShow info) {
        return false;
    }
}
