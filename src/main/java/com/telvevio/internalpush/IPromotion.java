package com.telvevio.internalpush;

import android.content.Context;

import com.telvevio.internalpush.data.InfoForShow;

/**
 * One promotion place (setting card, result card, family games, open / insert screen).
 */
public interface IPromotion {
    boolean canShow(Context context, int scenes, boolean isBuy);

    String getInfoForShow(Context context);

    void show(Context context);

    void setListener(IPromotionListener listener);

    void onClickAd(Context context, InfoForShow info);

    void onClickClose(Context context, InfoForShow info);

    boolean onBackPressed(Context context, InfoForShow info);
}
