/*
 * Runs the settings-screen promotion (a red dot and an entry card) through the IPromotion
 * interface as one shared instance, created on first use. Every query and click passes through to
 * the SettingParseCloudData instance for the given context. That instance supplies the content to
 * show and records the show status. Clicks and the card check also send reports through
 * ReportDataHelper. canShow stores the scene it receives, and onClickAd reads it back through
 * getScence() for its report, so canShow should run before a click for the report to carry the
 * right scene.
 */
package com.telvevio.internalpush;

import android.content.Context;
import android.text.TextUtils;

import com.telvevio.internalpush.data.InfoForShow;
import com.telvevio.internalpush.data.InfoForShowSetting;
import com.telvevio.internalpush.data.SettingParseCloudData;
import com.telvevio.internalpush.utils.CommonUtil;

/**
 * 设置界面红点、入口推广
 */
public class Setting implements IPromotion {
    /**
     * Last scene passed to canShow. It starts at 0, and because there is one instance, all callers
     * share it.
     */
    private int mScence;

    /**
     * The nested holder class builds the instance when getInst first runs, and the JVM's class
     * initialisation makes that creation thread-safe.
     */
    public static Setting getInst() {
        return Setting.Holder.mInst;
    }

    /**
     * 是否能展示红点
     */
    public boolean canShowRedDot(Context context) {
        return SettingParseCloudData.getInstance(context).canShowRedDot();
    }

    public boolean canShowSettingCard(Context context) {
        String infoForShow = "";
        boolean canShow = false;
        // This report is sent on every call, before the check and whatever the outcome.
        ReportDataHelper.getInst().reportNeituiApp(3, 19, "", 0l, "", 0, 0, 0l);
        infoForShow = SettingParseCloudData.getInstance(context).getInfoForShow(false);
        // An empty or null string means there is no content, so the card is not shown.
        if (!TextUtils.isEmpty(infoForShow)) {
            canShow = true;
        }

        if (!canShow) {
            //客户端无可展示数据，上报
            SettingParseCloudData.getInstance(context).reportCannotShow();
        }
        return canShow;
    }

    public InfoForShowSetting getInfoForShowNt(Context context) {
        return SettingParseCloudData.getInstance(context).getInfoForShowNt(true);
    }

    /**
     * 点击红点，更新展示状态
     */
    public void onClickRedDot(Context context, InfoForShow infoForShow) {
        // A null info is ignored, so no status is written.
        if (infoForShow != null) {
            // 插数据显示数
            SettingParseCloudData.getInstance(context).updateShowedStatus(infoForShow.getProId(), 3);

        }

    }

    @Override
    public boolean canShow(Context context, int scenes, boolean isBuy) {
        // Stored for getScence(), which onClickAd passes into its click report.
        mScence = scenes;
        SettingParseCloudData parseCloudData = SettingParseCloudData.getInstance(context);
        return parseCloudData.canShow(isBuy, true);
    }

    @Override
    public String getInfoForShow(Context context) {
        return SettingParseCloudData.getInstance(context).getInfoForShow(true);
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
            // The jump runs first. Then status 2 is recorded, which is distinct from the 3 used
            // for red-dot clicks, then the listener is closed and the click is reported.
            CommonUtil.JumpByType(context, info, null);
            // 插数据显示数
            SettingParseCloudData.getInstance(context).updateShowedStatus(info.getProId(), 2);
            // The listener is optional. If none was set, the close notification is skipped.
            if (mListener != null) {
                mListener.onClose();
            }
            ReportDataHelper.getInst().reportNeituiApp(3, 2, info.getPkgName(),
                    info.getProId(), "", getScence(), 0, info.getPriority());
        }

    }

    @Override
    public void onClickClose(Context context, InfoForShow info) {

    }

    /**
     * 点击返回键时是否拦截
     */
    @Override
    public boolean onBackPressed(Context context, InfoForShow info) {

        return false;
    }

    private static class Holder {
        private static Setting mInst = new Setting();
    }

    private IPromotionListener mListener;

    public int getScence() {
        return mScence;
    }

}
