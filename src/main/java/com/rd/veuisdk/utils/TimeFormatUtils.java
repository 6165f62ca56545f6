/*
 * Turns a count of ms into a clock string. The one-argument form pads minutes and drops tenths.
 * The full form derives hours, minutes and seconds from whole seconds, and the tenths from the
 * leftover ms.
 */
package com.rd.veuisdk.utils;

import java.util.Locale;

/**
 * Formats a time in ms for display.
 */
public class TimeFormatUtils {
    /**
     * "mm:ss", with hours in front ("h:mm:ss") from one hour on.
     */
    public static String formatTime(int ms) {
        return formatTime(ms, true, false);
    }

    /**
     * "m:ss" or, with padMinutes, "mm:ss"; hours are put in front from one hour on; withTenths
     * adds the tenths of a second ("00:00.0"). Negative times show as 0.
     */
    public static String formatTime(int ms, boolean padMinutes, boolean withTenths) {
        ms = Math.max(0, ms);
        int totalSeconds = ms / 1000;
        int hours = totalSeconds / 3600;
        // Example: 3 725 400 ms is 3725 s, so hours 1, minutes 62 % 60 = 2, seconds 5, giving
        // "1:02:05"; with tenths, 400 / 100 adds ".4".
        int minutes = totalSeconds / 60 % 60;
        int seconds = totalSeconds % 60;
        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            // Once hours are shown, minutes are always two digits, whatever padMinutes says.
            sb.append(hours).append(':').append(String.format(Locale.US, "%02d", minutes));
        } else {
            // Locale.US keeps ASCII digits whatever the device locale.
            sb.append(String.format(Locale.US, padMinutes ? "%02d" : "%d", minutes));
        }
        sb.append(':').append(String.format(Locale.US, "%02d", seconds));
        if (withTenths) {
            sb.append('.').append(ms % 1000 / 100);
        }
        return sb.toString();
    }
}
