package com.aliyun.vodplayer.internal.engine;

/**
 * Something the engine starts when playback runs and stops when it pauses, stops or ends.
 */
abstract class EngineStateMachine {

    abstract void start();

    /**
     * Called on pause, stop and end; it must undo whatever start scheduled.
     */
    abstract void stop();
}
