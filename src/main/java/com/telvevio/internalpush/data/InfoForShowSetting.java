/*
 * Item type returned by SettingParseCloudData, parsed exactly as InfoForShow.
 */
package com.telvevio.internalpush.data;

public class InfoForShowSetting extends InfoForShow {
    public InfoForShowSetting(String json) {
        super(json);
    }
}
