// Stand-in for the liuwan datepicker demo module (not served): time stamps to and from "yyyy-MM-dd[ HH:mm]".
package com.liuwan.demo.datepicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatUtils {

    private static SimpleDateFormat format(boolean showPreciseTime) {
        return new SimpleDateFormat(showPreciseTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd", Locale.CHINA);
    }

    public static String long2Str(long timestamp, boolean isPreciseTime) {
        return format(isPreciseTime).format(timestamp);
    }

    /** The time stamp of the text, or 0 when it does not parse. */
    public static long str2Long(String dateStr, boolean isPreciseTime) {
        try {
            return format(isPreciseTime).parse(dateStr).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
