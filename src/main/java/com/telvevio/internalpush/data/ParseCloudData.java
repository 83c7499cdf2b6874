/*
 * Reads one named section of the cloud configuration as JSON, turns its "list" array into
 * InfoForShow items and picks the item to promote: the highest priority among those whose package
 * is not installed. Parsers are cached per section name in a static map, and each getInstance call
 * re-attaches the current application context. Every query re-reads the section, so config updates
 * show up at once. Red-dot state lives in SharePreferenceHelper under a key per section and
 * pro_id, so SharePreferenceHelper.init must run first.
 */
package com.telvevio.internalpush.data;

import android.content.Context;
import android.text.TextUtils;

import com.telvevio.base.util.Configure;
import com.telvevio.cloudconfig.deepcloudconfig.CloudConfig;
import com.telvevio.internalpush.ReportDataHelper;
import com.telvevio.internalpush.utils.CommonUtil;
import com.telvevio.internalpush.utils.SharePreferenceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads one promotion section of the cloud data and picks the item to show: the highest-priority
 * one whose app is not installed.
 */
public class ParseCloudData {
    /**
     * Keyed by section only, so the module from the first call for a section sticks; later calls
     * with another module get that same parser.
     */
    private static final HashMap<String, ParseCloudData> sInstances = new HashMap<String, ParseCloudData>();
    private Context mContext;
    private final String mSection;
    private final int mModule;

    ParseCloudData(String section, int module) {
        mSection = section;
        mModule = module;
    }

    /** One parser per section; module is the report's module number. */
    public static synchronized ParseCloudData getInstance(Context context, String section, int module) {
        ParseCloudData inst = sInstances.get(section);
        if (inst == null) {
            inst = new ParseCloudData(section, module);
            sInstances.put(section, inst);
        }
        // attach replaces the context each time, so the latest caller's application context serves
        // every holder of this parser.
        return inst.attach(context);
    }

    ParseCloudData attach(Context context) {
        mContext = context.getApplicationContext();
        return this;
    }

    private JSONObject sectionData() {
        try {
            String data = CloudConfig.getInstance().getData(Configure.getCloudFunctionType(), mSection);
            // Empty config and unparsable JSON both yield null, which callers treat as a section
            // with no items.
            return TextUtils.isEmpty(data) ? null : new JSONObject(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The section's items, in list order. */
    public List<InfoForShow> getItems() {
        List<InfoForShow> items = new ArrayList<InfoForShow>();
        JSONObject data = sectionData();
        JSONArray list = data == null ? null : data.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            // Each element is read as a string and parsed again; a non-object element gives an
            // item with all defaults.
            items.add(new InfoForShow(list.optString(i)));
        }
        return items;
    }

    InfoForShow getItem() {
        InfoForShow best = null;
        for (InfoForShow info : getItems()) {
            // Strictly greater priority wins, so ties keep the earlier item. Example: priorities 5
            // (installed), 3, 7 give 7, because 5 is skipped, 3 is taken, then 7 replaces it.
            if ((best == null || info.getPriority() > best.getPriority())
                    && !CommonUtil.isApplicationExsit(mContext, info.getPkgName())) {
                best = info;
            }
        }
        return best;
    }

    public int getRedDotPriority() {
        JSONObject data = sectionData();
        // 0 when the section or the key is missing.
        return data == null ? 0 : data.optInt("red_dot_priority");
    }

    /** False for a paying user / new player (flag) or when there is no item. */
    public boolean canShow(boolean flag, boolean isReport) {
        boolean canShow = !flag && getItem() != null;
        // Action 19 carries "1" or "0" for the decision.
        if (isReport) report(19, null, canShow ? "1" : "0");
        return canShow;
    }

    public String getInfoForShow(boolean isReportShow) {
        InfoForShow info = getItem();
        if (info == null) return "";
        // Action 1 is reported before the JSON is returned; an empty result means nothing to show.
        if (isReportShow) report(1, info, "");
        return info.toJson();
    }

    /** The item has red_dot 1 and was neither clicked (2) nor its dot cleared (3). */
    public boolean canShowRedDot() {
        InfoForShow info = getItem();
        if (info == null || info.getRedDot() != 1) return false;
        // An item never stored reads as 0 and can show its dot; statuses come from
        // updateShowedStatus.
        int status = SharePreferenceHelper.getInt(key(info.getProId()), 0);
        return status != 2 && status != 3;
    }

    public void updateShowedStatus(long proId, int status) {
        SharePreferenceHelper.putInt(key(proId), status);
    }

    public void reportCannotShow() {
        report(20, null, "");
    }

    private String key(long proId) {
        // Example: section "setting" and pro_id 42 give "status_setting_42".
        return "status_" + mSection + "_" + proId;
    }

    private void report(int action, InfoForShow info, String extra) {
        ReportDataHelper.getInst().reportNeituiApp(mModule, action, info == null ? "" : info.getPkgName(),
                info == null ? 0 : info.getProId(), extra, 0, 0, info == null ? 0 : info.getPriority());
    }
}
