/*
 * matches tests the whole string, so null and longer or shorter digit runs fail.
 */
package sdk.lib.core.util;

public class PhoneUtil {

    /** 11位手机号 */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("\\d{11}");
    }
}
