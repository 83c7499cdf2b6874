package com.telvevio.internalpush.video;

import com.telvevio.internalpush.data.InfoForShow;

/**
 * Report role: action 1 show, 2 click, 3 close, 4 played to the end.
 */
public interface IVideoReportCallBack {
    void onVideoReport(String section, int action, int scene, InfoForShow info);
}
