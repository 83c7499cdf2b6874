package com.telvevio.data.report;

import android.text.TextUtils;

import java.util.Set;

/**
 * One report row, bound to the game or the inner side (product id, URL, format) when created.
 */
public class DataReportClient {
    final int myID;
    final String url;
    final Set<String> fmt;
    String table = "";
    final StringBuilder info = new StringBuilder();

    DataReportClient(int myID, String url, Set<String> fmt) {
        this.myID = myID;
        this.url = url;
        this.fmt = fmt;
    }

    public void SetTable(String table) {
        this.table = table;
    }

    /** Appends "k=v[&k=v]" params to the row. */
    public void AddInfo(String params) {
        if (!TextUtils.isEmpty(params)) {
            info.append(info.length() > 0 ? "&" : "").append(params);
        }
    }
}
