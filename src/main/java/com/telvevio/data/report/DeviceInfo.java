/*
 * Plain holder for device fields from the build, each a public field set and read directly, with
 * sdk kept as an int.
 */
package com.telvevio.data.report;

/** Device fields read from android.os.Build. */
public class DeviceInfo {
    public String strModel;
    public String strBoard;
    public String strBrand;
    public int sdk;
    public String strDevice;
    public String strDisplay;
    public String strProduct;
    public String strCodeName;
    public String strNid;
}
