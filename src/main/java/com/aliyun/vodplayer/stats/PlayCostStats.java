package com.aliyun.vodplayer.stats;

import android.content.Context;

/** Play cost stat: how long it took from prepare or play until playback ran. */
public class PlayCostStats {

    public static class Record {
        public int videoTime;
        public long costTime;
    }

    public static void report(Record record, Context context) {
        // costTime is logged as given; it is measured from PlayStats.startTime.
        StatsReporter.report("playCost", "videoTime", record.videoTime, "costTime", record.costTime);
    }
}
