/*
 * Callback for a closed promotion video, given its scene and whether it played to the end.
 */
package com.telvevio.internalpush;

public interface OnVideoClosedListener {
    void onVideoClosed(int scene, boolean isCompleted);
}
