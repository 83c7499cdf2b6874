/*
 * Version number of this promotion SDK, sent as the picks version in cloud requests.
 */
package com.telvevio.internalpush;

public class SdkVersion {
    public static final int VERSION_CODE = 100;
}
