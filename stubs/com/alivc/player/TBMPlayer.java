// Stand-in for the native decoder (com.alivc.player.TBMPlayer): it decodes nothing and plays a
// stand-in clip of its own on SystemClock.uptimeMillis(), sending the native messages PlayerEngine's
// EngineHandler reads.
package com.alivc.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

public class TBMPlayer {

    private static final String TAG = "TBMPlayer";
    private static final int DURATION = 10000;
    private static final int WIDTH = 640;
    private static final int HEIGHT = 360;
    private static final int BUFFER_LEAD = 3000;

    private final a listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            onEnd();
        }
    };

    private boolean logEnabled = false;
    private boolean playing = false;
    private boolean paused = false;
    private boolean firstFrameSent = false;
    // Position at playStart; while playing the position runs on from it.
    private int position = 0;
    private long playStart = 0;

    /**
     * The surface is ignored and nothing is drawn, whereas the native decoder renders video frames
     * onto the surface it is given.
     */
    public TBMPlayer(Surface surface, a listener) {
        this.listener = listener;
    }

    private void log(String call) {
        if (logEnabled) {
            Log.d(TAG, call);
        }
    }

    private int position() {
        if (!playing) {
            return position;
        }
        return (int) Math.min(DURATION, position + SystemClock.uptimeMillis() - playStart);
    }

    // Removes the end-of-clip timer, and sets it again for the time left while playing.
    private void scheduleEnd() {
        handler.removeCallbacks(endTask);
        if (playing) {
            handler.postDelayed(endTask, DURATION - position());
        }
    }

    private synchronized void onEnd() {
        if (playing) {
            log("completion");
            position = DURATION;
            playing = false;
            listener.a(2, 18, 1, 0);
        }
    }

    public synchronized void enableNativeLog() {
        logEnabled = true;
        log("enableNativeLog");
    }

    public synchronized void disableNativeLog() {
        log("disableNativeLog");
        logEnabled = false;
    }

    // No native properties here: every key answers its default.
    public synchronized long getPropertyLong(int key, long def) {
        return def;
    }

    public synchronized int prepare(String url, int arg0, int arg1) {
        log("prepare " + url);
        position = 0;
        playing = false;
        paused = false;
        firstFrameSent = false;
        scheduleEnd();
        listener.a(3, 3, 0, 0);
        listener.a(6, WIDTH, HEIGHT, 0);
        return 0;
    }

    public synchronized void start() {
        log("start");
        position = position();
        playStart = SystemClock.uptimeMillis();
        playing = true;
        paused = false;
        scheduleEnd();
        if (!firstFrameSent) {
            firstFrameSent = true;
            listener.a(8, 0, 0, 0);
        }
        listener.a(7, 4, position, 0);
    }

    public synchronized void resume() {
        log("resume");
        start();
    }

    public synchronized void pause(int timeout) {
        log("pause " + timeout);
        position = position();
        playing = false;
        paused = true;
        scheduleEnd();
    }

    public synchronized boolean paused() {
        return paused;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized void seek_to(int msec) {
        log("seek_to " + msec);
        position = Math.max(0, Math.min(DURATION, msec));
        playStart = SystemClock.uptimeMillis();
        scheduleEnd();
        listener.a(2, 17, 0, 0);
        listener.a(7, 2, position, 0);
    }

    public synchronized void stop() {
        log("stop");
        position = position();
        playing = false;
        paused = false;
        scheduleEnd();
        listener.a(2, 16, 0, 0);
        listener.a(7, 6, position, 0);
    }

    public synchronized void release() {
        log("release");
        playing = false;
        paused = false;
        scheduleEnd();
    }

    public synchronized void setVideoSurface(Surface surface) {
        log("setVideoSurface " + surface);
    }

    public synchronized void releaseVideoSurface() {
        log("releaseVideoSurface");
    }

    public synchronized void setSurfaceChanged() {
        log("setSurfaceChanged");
    }

    public synchronized int getVideoWidth() {
        return WIDTH;
    }

    public synchronized int getVideoHeight() {
        return HEIGHT;
    }

    public synchronized int getCurrentPosition() {
        return position();
    }

    public synchronized int getTotalDuration() {
        return DURATION;
    }

    public synchronized int getBufferPosition() {
        return Math.min(DURATION, position() + BUFFER_LEAD);
    }
}
