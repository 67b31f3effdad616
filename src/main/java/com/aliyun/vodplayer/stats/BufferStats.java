package com.aliyun.vodplayer.stats;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/** Buffer stat: how long the player buffered and what it cost. */
public class BufferStats {

    public enum Type { fixed }

    public static class Record {
        public int videoTime;
        public Type type;
        public long bufferTime;
        public long bufferCost;
        public long bufferDuration;
    }

    public static void report(Record record, Context context) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("videoTime", "" + record.videoTime);
        fields.put("type", "" + record.type);
        fields.put("bufferTime", "" + record.bufferTime);
        fields.put("bufferCost", "" + record.bufferCost);
        fields.put("bufferDuration", "" + record.bufferDuration);
        StatsReporter.report("buffer", fields);
    }
}
