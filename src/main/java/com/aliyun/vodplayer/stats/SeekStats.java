package com.aliyun.vodplayer.stats;

import android.content.Context;

/** Seek stat; its time is the start the loading cost is measured from. */
public class SeekStats {

    /**
     * Stays -1 until the first seek; each report overwrites it, so the loading cost runs from the
     * latest seek.
     */
    public static long startTime = -1;

    public static class Record {
        public int videoTime;
        public int seekTime;
    }

    public static void report(Record record, Context context) {
        startTime = System.currentTimeMillis();
        StatsReporter.report("seek", "videoTime", record.videoTime, "seekTime", record.seekTime);
    }
}
