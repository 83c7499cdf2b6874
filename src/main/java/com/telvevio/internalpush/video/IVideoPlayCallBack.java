package com.telvevio.internalpush.video;

/**
 * Play role: told when a rewarded video closes (in the process that played it).
 */
public interface IVideoPlayCallBack {
    void onVideoClosed(int scene, boolean isCompleted);
}
