package com.aliyun.vodplayer.stats;

import android.content.Context;

/** Loading stat: how long loading took after a seek. */
public class LoadingStats {

    public static class Record {
        public int videoTime;
        public long costTime;
    }

    public static void report(Record record, Context context) {
        // costTime is logged as given; the caller measures it from SeekStats.startTime.
        StatsReporter.report("loading", "videoTime", record.videoTime, "costTime", record.costTime);
    }
}
