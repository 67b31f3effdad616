package com.aliyun.vodplayer.stats;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stop stat: the decoder stopped at a video time. */
public class StopStats {

    public static void report(int videoTime, Context context) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("videoTime", "" + videoTime);
        StatsReporter.report("stopped", fields);
    }
}
