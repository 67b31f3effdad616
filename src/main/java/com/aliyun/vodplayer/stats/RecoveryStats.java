package com.aliyun.vodplayer.stats;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/** Recovery stat: how long the player took to recover from an exception. */
public class RecoveryStats {

    public static class Record {
        public int videoTime;
        public long costTime;
    }

    public static void report(Record record, Context context) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("videoTime", "" + record.videoTime);
        fields.put("costTime", "" + record.costTime);
        StatsReporter.report("recovery", fields);
    }
}
