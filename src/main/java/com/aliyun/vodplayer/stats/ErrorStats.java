package com.aliyun.vodplayer.stats;

import android.content.Context;

/** Error stat: the error code and its description at a video time. */
public class ErrorStats {

    public static class Record {
        public int videoTime;
        public int errorCode;
        public String errorDes;
    }

    public static void report(Record record, Context context) {
        // A null errorDes is logged as "null".
        StatsReporter.report("error", "videoTime", record.videoTime, "errorCode", record.errorCode,
                "errorDes", record.errorDes);
    }
}
