/*
 * Callback run when a pushed cloud section's content changes.
 */
package com.telvevio.internalpush;

public interface OnPushUpdateListener {
    void onPushUpdate();
}
