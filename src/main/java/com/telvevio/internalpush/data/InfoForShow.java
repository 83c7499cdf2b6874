/*
 * Holds one promotion item parsed from a JSON object and writes it back with the same twelve keys,
 * so an item can travel as a string, such as an Intent extra, and be rebuilt. fromJson reads each
 * field with opt getters; toJson emits them all.
 */
package com.telvevio.internalpush.data;

import org.json.JSONObject;

/**
 * One item of a promotion section's "list".
 */
public class InfoForShow {
    private long proId;
    /**
     * Strings start empty, so a default-built item has no null strings.
     */
    private String pkgName = "", title = "", desc = "", iconUrl = "", imageUrl = "", jumpUrl = "", videoUrl = "";
    private int jumpType, priority, redDot, hitTop;

    public InfoForShow() {
    }

    public InfoForShow(String json) {
        fromJson(json);
    }

    /**
     * Missing keys become 0 or an empty string through the opt getters; null or malformed input
     * throws, is printed, and leaves every field as it was.
     */
    public void fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            proId = o.optLong("pro_id");
            pkgName = o.optString("pkg_name");
            title = o.optString("title");
            desc = o.optString("desc");
            iconUrl = o.optString("icon_url");
            imageUrl = o.optString("image_url");
            jumpType = o.optInt("jump_type");
            jumpUrl = o.optString("jump_url");
            priority = o.optInt("priority");
            redDot = o.optInt("red_dot");
            videoUrl = o.optString("video_url");
            hitTop = o.optInt("hit_top");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty string comes back only when building the JSON throws; SettingParseCloudData treats
     * empty as no item.
     */
    public String toJson() {
        try {
            return new JSONObject().put("pro_id", proId).put("pkg_name", pkgName).put("title", title)
                    .put("desc", desc).put("icon_url", iconUrl).put("image_url", imageUrl)
                    .put("jump_type", jumpType).put("jump_url", jumpUrl).put("priority", priority)
                    .put("red_dot", redDot).put("video_url", videoUrl).put("hit_top", hitTop).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public long getProId() { return proId; }
    public String getPkgName() { return pkgName; }
    public String getTitle() { return title; }
    public String getDesc() { return desc; }
    public String getIconUrl() { return iconUrl; }
    public String getImageUrl() { return imageUrl; }
    public int getJumpType() { return jumpType; }
    public String getJumpUrl() { return jumpUrl; }
    public int getPriority() { return priority; }
    public int getRedDot() { return redDot; }
    public String getVideoUrl() { return videoUrl; }
    public int getHitTop() { return hitTop; }
}
