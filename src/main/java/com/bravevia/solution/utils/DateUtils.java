package com.bravevia.solution.utils;

import java.util.Locale;

public class DateUtils {

    /**
     * Formats a remaining time in milliseconds as mm:ss, or h:mm:ss from one hour up. A negative
     * time keeps a leading "-", which callers show as "00:00".
     */
    public static String getTimeString(long millis) {
        String sign = millis < 0 ? "-" : "";
        long seconds = Math.abs(millis / 1000);
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%s%d:%02d:%02d", sign, hours, minutes, secs);
        }
        return String.format(Locale.US, "%s%02d:%02d", sign, minutes, secs);
    }
}
