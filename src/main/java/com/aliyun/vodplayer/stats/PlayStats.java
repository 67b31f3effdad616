package com.aliyun.vodplayer.stats;

import android.content.Context;

/** Play stat: the decoder started playing; its time is the start the play cost is measured from. */
public class PlayStats {

    /**
     * Stays -1 until set; reportPrepare, reportPlay and report each overwrite it.
     */
    public static long startTime = -1;

    public static void report(int videoTime, Context context) {
        startTime = System.currentTimeMillis();
        StatsReporter.report("playing", "videoTime", videoTime);
    }
}
