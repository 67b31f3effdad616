package com.aliyun.vodplayer.stats;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/** Seek stat; its time is the start the loading cost is measured from. */
public class SeekStats {

    public static long startTime = -1;

    public static class Record {
        public int videoTime;
        public int seekTime;
    }

    public static void report(Record record, Context context) {
        startTime = System.currentTimeMillis();
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("videoTime", "" + record.videoTime);
        fields.put("seekTime", "" + record.seekTime);
        StatsReporter.report("seek", fields);
    }
}
