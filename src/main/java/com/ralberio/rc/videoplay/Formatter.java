package com.ralberio.rc.videoplay;

import java.util.Locale;

/**
 * Text of the time labels: mm:ss, with the hours in front from one hour on.
 */
public class Formatter {

    public static String formatTime(int ms) {
        // Integer division drops the remainder: 999 ms shows 00:00. Hours never wrap: 36,061,000
        // ms gives 10:01:01.
        int totalSeconds = ms / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
