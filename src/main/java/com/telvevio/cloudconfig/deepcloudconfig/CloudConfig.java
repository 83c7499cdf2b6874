/*
 * save writes the raw response to a temp file and renames it over cloud_config.json in the files
 * dir. getData calls load, which parses the file again only when its path, modified time or length
 * differ from the cached ones, then scans the configs array for the first entry whose func_type
 * and section match. Both public paths are synchronized on the single instance, so within a
 * process a read and a save never overlap. The expected shape is an object with a configs array of
 * entries carrying func_type, section and data.
 */
package com.telvevio.cloudconfig.deepcloudconfig;

import com.telvevio.cloudconfig.init.CloudConfigEnv;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * The last pulled response, kept in a file of the app's files dir so every process reads the
 * same data; the file is read again whenever it changed.
 */
public class CloudConfig {
    private static final String FILE_NAME = "cloud_config.json";
    private static volatile CloudConfig sInstance;
    private JSONArray mConfigs;
    private String mPath;
    /**
     * The -1 sentinels never match a real file, so the first load always reads; save resets
     * mModified for the same reason.
     */
    private long mModified = -1, mLength = -1;

    public static CloudConfig getInstance() {
        if (sInstance == null) {
            synchronized (CloudConfig.class) {
                if (sInstance == null) {
                    sInstance = new CloudConfig();
                }
            }
        }
        return sInstance;
    }

    /** The section's "data" as a JSON string, "" when absent. */
    public synchronized String getData(Integer funcType, String section) {
        JSONArray configs = load();
        for (int i = 0; configs != null && i < configs.length(); i++) {
            JSONObject item = configs.optJSONObject(i);
            // A missing func_type reads as -1 and so matches only funcType -1; a missing section
            // reads as "" and matches only "".
            if (item != null && funcType != null && item.optInt("func_type", -1) == funcType
                    && item.optString("section").equals(section)) {
                Object data = item.opt("data");
                return data == null || data == JSONObject.NULL ? "" : data.toString();
            }
        }
        return "";
    }

    /** Saves a pulled response: written beside, then renamed over the old file. */
    synchronized boolean save(String json) {
        try {
            File file = getFile();
            // Writing beside the file and renaming it means readers in other processes see either
            // the old file or the new one, never a half-written one.
            File tmp = new File(file.getPath() + ".tmp");
            FileOutputStream out = new FileOutputStream(tmp);
            try {
                out.write(json.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // Forces the next load in this process to re-read even if the new file has the same
            // modified time and length as the old one.
            mModified = -1;
            // When the rename fails, false is returned and the old file stays in place.
            return tmp.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private File getFile() {
        return new File(CloudConfigEnv.getApplicationContext().getFilesDir(), FILE_NAME);
    }

    private JSONArray load() {
        File file = getFile();
        // The stat-based check also notices a file replaced by another process's save, because the
        // modified time or length then changes.
        if (file.getPath().equals(mPath) && file.lastModified() == mModified && file.length() == mLength) {
            return mConfigs;
        }
        mPath = file.getPath();
        mModified = file.lastModified();
        mLength = file.length();
        // The file's stats are stored before parsing, so a file that fails to parse is cached as
        // null and not re-read until it changes.
        mConfigs = null;
        // A missing file stores modified time and length 0, so later calls return null without
        // touching the disk until it appears.
        if (!file.isFile()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            // A body without a configs array leaves mConfigs null, and getData then returns "" for
            // every section.
            mConfigs = new JSONObject(bytes.toString("UTF-8")).optJSONArray("configs");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mConfigs;
    }
}
