package com.aliyun.vodplayer.stats;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/** Error stat: the error code and its description at a video time. */
public class ErrorStats {

    public static class Record {
        public int videoTime;
        public int errorCode;
        public String errorDes;
    }

    public static void report(Record record, Context context) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("videoTime", "" + record.videoTime);
        fields.put("errorCode", "" + record.errorCode);
        fields.put("errorDes", record.errorDes);
        StatsReporter.report("error", fields);
    }
}
