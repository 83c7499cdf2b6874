/*
 * Mutable holder that callers fill and ShareHelper.send reads for the title, description, target
 * URL, image path and scene. Share type, content type and image URL can be set but have no getters
 * here, and the bitmap icon is only stored.
 */
package com.telvevio.share;

import android.graphics.Bitmap;

/** What one share carries. */
public class ShareContent {
    private int mScene;
    private int mShareType;
    private int mShareContentType;
    private String mTitle;
    private String mDesc;
    private String mTargetUrl;
    private String mImageUrl;
    private String mImgPath;
    /**
     * Held by reference; this class neither copies nor recycles it.
     */
    private Bitmap mBtIcon;

    public int getScene() { return mScene; }
    public void setScene(int scene) { mScene = scene; }
    public void setShareType(int shareType) { mShareType = shareType; }
    public void setShareContentType(int type) { mShareContentType = type; }
    public String getTitle() { return mTitle; }
    public void setTitle(String title) { mTitle = title; }
    public String getDesc() { return mDesc; }
    public void setDesc(String desc) { mDesc = desc; }
    public String getTargetUrl() { return mTargetUrl; }
    public void setTargetUrl(String url) { mTargetUrl = url; }
    public void setImageUrl(String url) { mImageUrl = url; }
    public String getImgPath() { return mImgPath; }
    public void setImgPath(String path) { mImgPath = path; }
    public Bitmap getBtIcon() { return mBtIcon; }
    public void setBtIcon(Bitmap icon) { mBtIcon = icon; }
}
