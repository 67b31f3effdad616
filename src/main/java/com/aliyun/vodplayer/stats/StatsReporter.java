package com.aliyun.vodplayer.stats;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the current video id, URL and quality, and writes one log line per stats event.
 * The real stats server is an outside analytics service and is not rebuilt: nothing goes over the
 * network.
 */
public class StatsReporter {

    public static final String TAG = "VodStats";

    private static String videoId = null;
    private static String url = null;
    private static String quality = null;

    public static void reportVideoId(String vid) {
        videoId = vid;
    }

    public static void reportUrl(String playUrl) {
        url = playUrl;
    }

    public static void setQuality(String q) {
        quality = q;
    }

    /**
     * A non-null url means playback starts (and the play cost is measured from here); null means
     * playback stops.
     */
    public static void reportPlay(String playUrl) {
        if (playUrl != null) {
            PlayStats.startTime = System.currentTimeMillis();
            report("play", new HashMap<String, String>());
        } else {
            report("stop", new HashMap<String, String>());
        }
    }

    public static void reportPrepare() {
        PlayStats.startTime = System.currentTimeMillis();
        report("prepare", new HashMap<String, String>());
    }

    public static void report(String event, Map<String, String> fields) {
        StringBuilder line = new StringBuilder();
        line.append("event=").append(event).append(" vid=").append(videoId)
                .append(" quality=").append(quality).append(" url=").append(url);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            line.append(' ').append(field.getKey()).append('=').append(field.getValue());
        }
        Log.i(TAG, line.toString());
    }
}
