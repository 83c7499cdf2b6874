/*
 * Callback run when a promotion closes, whether by an ad click or the close button.
 */
package com.telvevio.internalpush;

public interface IPromotionListener {
    void onClose();
}
