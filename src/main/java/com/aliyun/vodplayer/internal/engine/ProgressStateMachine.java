/*
 * Posts a self-rescheduling tick on the main looper between start and stop, so each report reads
 * the engine's position on the main thread.
 */
package com.aliyun.vodplayer.internal.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.vodplayer.stats.StatsReporter;

/**
 * While started, reports the play position every 5 s as a "progress" stats event.
 */
class ProgressStateMachine extends EngineStateMachine {

    private static final long INTERVAL = 5000;

    private final PlayerEngine engine;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            StatsReporter.report("progress", "videoTime", engine.getCurrentPosition());
            handler.postDelayed(this, INTERVAL);
        }
    };

    ProgressStateMachine(PlayerEngine engine, Context context) {
        this.engine = engine;
    }

    @Override
    void start() {
        // Dropping any pending tick first keeps a second start from running two chains of ticks;
        // the first report comes a full interval after start, not at once.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, INTERVAL);
    }

    @Override
    void stop() {
        handler.removeCallbacks(tick);
    }
}
