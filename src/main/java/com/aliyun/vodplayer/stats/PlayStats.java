package com.aliyun.vodplayer.stats;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/** Play stat: the decoder started playing; its time is the start the play cost is measured from. */
public class PlayStats {

    public static long startTime = -1;

    public static void report(int videoTime, Context context) {
        startTime = System.currentTimeMillis();
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("videoTime", "" + videoTime);
        StatsReporter.report("playing", fields);
    }
}
