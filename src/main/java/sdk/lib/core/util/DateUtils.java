package sdk.lib.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /** A time in seconds since 1970, as text, shown as yyyy-MM-dd HH:mm; other text as it is. */
    public static String formatTime(String seconds) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(seconds) * 1000));
        } catch (NumberFormatException e) {
            return seconds;
        }
    }
}
