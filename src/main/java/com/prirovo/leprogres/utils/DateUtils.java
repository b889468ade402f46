/*
 * Converts edition dates. parseEditionDate reads "yyyy-MM-dd HH:mm:ss" text in the device time
 * zone into epoch milliseconds, or -1 on a parse failure. formatEditionDate writes milliseconds as
 * a long French date with weekday and month names.
 */
package com.prirovo.leprogres.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    private final static SimpleDateFormat[] FORMATS = {
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH),
            new SimpleDateFormat("EEEE d MMMM yyyy", Locale.FRENCH)
    };

    public static Long parseEditionDate(String date) {
        Long result;
        try {
            Date d = FORMATS[0].parse(date);
            result = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            result = -1l;
        }

        return result;
    }

    public static String formatEditionDate(long dateInMillis) {
        return FORMATS[1].format(new Date(dateInMillis));
    }
}
