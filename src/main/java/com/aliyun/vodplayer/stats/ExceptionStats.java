package com.aliyun.vodplayer.stats;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/** Exception stat; its time is the start the recovery cost is measured from. */
public class ExceptionStats {

    public static long startTime = -1;

    public static class Record {
        public int videoTime;
        public String detail;
        public String extra;
    }

    public static void report(Record record, Context context) {
        startTime = System.currentTimeMillis();
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("videoTime", "" + record.videoTime);
        fields.put("detail", record.detail);
        fields.put("extra", record.extra);
        StatsReporter.report("exception", fields);
    }
}
