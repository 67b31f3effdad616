package com.aliyun.vodplayer.stats;

import android.content.Context;

/** Stop stat: the decoder stopped at a video time. */
public class StopStats {

    public static void report(int videoTime, Context context) {
        // This event is "stopped", apart from the "stop" that reportPlay(null) logs.
        StatsReporter.report("stopped", "videoTime", videoTime);
    }
}
