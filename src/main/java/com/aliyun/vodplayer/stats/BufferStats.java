/*
 * Turns a filled Record into one "buffer" log line through StatsReporter; callers set the public
 * fields, and any left unset log as 0 or null.
 */
package com.aliyun.vodplayer.stats;

import android.content.Context;

/** Buffer stat: how long the player buffered and what it cost. */
public class BufferStats {

    /**
     * Logged by name, so fixed appears as type=fixed.
     */
    public enum Type { fixed }

    public static class Record {
        public int videoTime;
        public Type type;
        public long bufferTime;
        public long bufferCost;
        public long bufferDuration;
    }

    public static void report(Record record, Context context) {
        StatsReporter.report("buffer", "videoTime", record.videoTime, "type", record.type,
                "bufferTime", record.bufferTime, "bufferCost", record.bufferCost,
                "bufferDuration", record.bufferDuration);
    }
}
