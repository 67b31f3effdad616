package com.aliyun.vodplayer.stats;

import android.content.Context;

/** Exception stat; its time is the start the recovery cost is measured from. */
public class ExceptionStats {

    /**
     * Stays -1 until the first exception is reported.
     */
    public static long startTime = -1;

    public static class Record {
        public int videoTime;
        public String detail;
        public String extra;
    }

    public static void report(Record record, Context context) {
        // Overwritten by each report, so the recovery cost runs from the latest exception.
        startTime = System.currentTimeMillis();
        StatsReporter.report("exception", "videoTime", record.videoTime, "detail", record.detail,
                "extra", record.extra);
    }
}
