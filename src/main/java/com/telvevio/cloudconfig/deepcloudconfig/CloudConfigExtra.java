/*
 * Caches parsed JSON sections of cloud config, keyed by func_type and section, and offers typed
 * lookups that fall back to a default. Each getter goes through getJsonObj, which on a cache miss
 * fetches the raw string from CloudConfig, parses it and stores the result. updateData refreshes
 * every cached key by rerunning getJsonObj with needUpdata set, then evicts keys whose section has
 * become empty. All cache access runs inside synchronized static methods.
 */
package com.telvevio.cloudconfig.deepcloudconfig;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudConfigExtra {
    /**
     * Key is "func_type,section"; for example, 3 and "ad" give "3,ad". The value is that section's
     * parsed object.
     */
    private static volatile HashMap<String, JSONObject> data = new HashMap<String, JSONObject>();
    /**
     * True only while updateData runs; it makes getJsonObj refetch entries that are already
     * cached.
     */
    private static boolean needUpdata = false;
    /**
     * Keys found empty during a refresh; they are removed after the loop so the key set is not
     * changed mid-iteration.
     */
    private static List<String> needRemove = new ArrayList<String>();

    public static String getStringValue(Integer func_type, String section,
            String key, String defValue) {
        JSONObject value = getJsonObj(func_type, section);
        String _value = defValue;
        if (value != null) {
            try {
                _value = value.optString(key, defValue);
            } catch (Exception e) {
            }
        }
        return _value;
    }

    public static int getIntValue(Integer func_type, String section,
            String key, int defValue) {
        JSONObject value = getJsonObj(func_type, section);
        int _value = defValue;
        if (value != null) {
            try {
                // optInt also coerces numbers and numeric strings, so 5.9 or "5.9" both yield 5; a
                // non-numeric value yields defValue.
                _value = value.optInt(key, defValue);
            } catch (Exception e) {
            }
        }
        return _value;
    }

    public static long getLongValue(Integer func_type, String section,
            String key, long defValue) {
        JSONObject value = getJsonObj(func_type, section);
        long _value = defValue;
        if (value != null) {
            try {
                _value = value.optLong(key, defValue);
            } catch (Exception e) {
            }
        }
        return _value;
    }

    public static boolean getBooleanValue(Integer func_type, String section,
            String key, boolean defValue) {
        JSONObject value = getJsonObj(func_type, section);
        boolean _value = defValue;
        if (value != null) {
            try {
                // optBoolean accepts a boolean or the strings "true"/"false" in any case; anything
                // else yields defValue.
                _value = value.optBoolean(key, defValue);
            } catch (Exception e) {
            }
        }
        return _value;
    }

    public static double getDoubleValue(Integer func_type, String section,
            String key, double defValue) {
        JSONObject value = getJsonObj(func_type, section);
        double _value = defValue;
        if (value != null) {
            try {
                _value = value.optDouble(key, defValue);
            } catch (Exception e) {
            }
        }
        return _value;
    }

    private static synchronized JSONObject getJsonObj(Integer func_type,
            String section) {
        // A null section becomes the literal text "null", as in "3,null".
        String key = func_type + "," + section;
        JSONObject dataValue = data.get(key);
        if (dataValue == null || needUpdata) {
            String value = CloudConfig.getInstance().getData(func_type,
                    section);

            // An empty result means the section is gone. A cached entry is only marked for
            // eviction here and stays until updateData finishes; on a plain miss nothing is
            // cached.
            if (TextUtils.isEmpty(value)) {
                if (dataValue != null) {
                    needRemove.add(key);
                }

                return null;
            }

            try {
                dataValue = new JSONObject(value);
                // During updateData this only replaces the value of an existing key, which is not
                // a structural change, so the running key iteration stays valid. On a parse
                // failure the older cached object is kept.
                data.put(key, dataValue);
            } catch (JSONException e) {
                return null;
            }
        }
        return dataValue;

    }

    public static synchronized void updateData() {
        needRemove.clear();
        if (data.size() > 0) {
            Set<String> keySet = data.keySet();
            if (keySet != null && keySet.size() > 0) {
                Iterator<String> i = keySet.iterator();
                needUpdata = true;
                while (i.hasNext()) {
                    try {
                        String key = i.next();
                        // split drops trailing empty strings, so an empty section's key "3,"
                        // yields the single part "3" and takes the one-part branch. A section
                        // containing a comma yields more parts and is skipped.
                        String[] keys = key.split(",");

                        if (keys != null && keys.length == 2) {
                            int func_type = Integer.parseInt(keys[0]);
                            // Reentrant call: this thread already holds the class lock taken by
                            // updateData.
                            getJsonObj(func_type, keys[1]);
                        } else if (keys != null && keys.length == 1) {
                            int func_type = Integer.parseInt(keys[0]);
                            getJsonObj(func_type, "");
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }

        // Cleared so later lookups are served from the cache again.
        needUpdata = false;

        if (needRemove.size() > 0) {
            for (String key : needRemove) {
                try {
                    data.remove(key);
                } catch (Exception e) {

                }
            }

        }

    }

    public static synchronized void removeData(Integer func_type, String section) {
        String key = func_type + "," + section;
        data.remove(key);
    }

    public static synchronized void clearData() {
        data.clear();
    }
}
