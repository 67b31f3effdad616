package com.aliyun.vodplayer.stats;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/** Loading stat: how long loading took after a seek. */
public class LoadingStats {

    public static class Record {
        public int videoTime;
        public long costTime;
    }

    public static void report(Record record, Context context) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("videoTime", "" + record.videoTime);
        fields.put("costTime", "" + record.costTime);
        StatsReporter.report("loading", fields);
    }
}
