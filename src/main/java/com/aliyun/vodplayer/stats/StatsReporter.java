package com.aliyun.vodplayer.stats;

import android.util.Log;

/**
 * Keeps the current video id, URL and quality, and writes one log line per stats event.
 * The real stats server is an outside analytics service and is not rebuilt: nothing goes over the
 * network.
 */
public class StatsReporter {

    public static final String TAG = "VodStats";

    /**
     * Static, so all players in the process share these values; the last set wins.
     */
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
            // Resets the start so the play cost runs from this play.
            PlayStats.startTime = System.currentTimeMillis();
            report("play");
        } else {
            report("stop");
        }
    }

    public static void reportPrepare() {
        PlayStats.startTime = System.currentTimeMillis();
        report("prepare");
    }

    /**
     * One log line for the event, with the current video id, quality and URL, then the fields
     * given as name, value pairs.
     */
    public static void report(String event, Object... fields) {
        StringBuilder line = new StringBuilder();
        line.append("event=").append(event).append(" vid=").append(videoId)
                .append(" quality=").append(quality).append(" url=").append(url);
        // Fields are taken in pairs; a trailing name without a value is dropped, so ("a", 1, "b")
        // logs " a=1".
        for (int i = 0; i + 1 < fields.length; i += 2) {
            line.append(' ').append(fields[i]).append('=').append(fields[i + 1]);
        }
        // Only logged at info level under TAG.
        Log.i(TAG, line.toString());
    }
}
