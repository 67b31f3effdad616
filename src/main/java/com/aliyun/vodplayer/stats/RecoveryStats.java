package com.aliyun.vodplayer.stats;

import android.content.Context;

/** Recovery stat: how long the player took to recover from an exception. */
public class RecoveryStats {

    public static class Record {
        public int videoTime;
        public long costTime;
    }

    public static void report(Record record, Context context) {
        // Measured from ExceptionStats.startTime, which stays -1 until an exception is reported.
        StatsReporter.report("recovery", "videoTime", record.videoTime, "costTime", record.costTime);
    }
}
