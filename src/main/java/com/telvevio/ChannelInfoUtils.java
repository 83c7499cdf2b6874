package com.telvevio;

import android.content.Context;

import com.telvevio.internalpush.TelvevioSDK;

/**
 * Channel ids as read by TelvevioSDK.init from the config asset.
 */
public class ChannelInfoUtils {
    public static String getChannelId(Context context) {
        return TelvevioSDK.DATA_CHANNELID;
    }

    public static String getChildChannelId(Context context) {
        return TelvevioSDK.DATA_CHILD_CHANNELID;
    }
}
