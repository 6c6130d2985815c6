/*
 * Holds one static, changeable setting used to read the channel.
 */
package com.weltania.android.data;

public class WeltaNiaConfig {
    /** walle写入APK的渠道信息中,渠道的key */
    public static String walleChannel = "channel";
}
