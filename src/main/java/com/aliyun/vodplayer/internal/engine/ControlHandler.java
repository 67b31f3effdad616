/*
 * Dispatches engine commands posted as messages: the looper given to the constructor decides the
 * thread, and because one looper handles its messages one at a time, the inner engine calls run in
 * the order they were sent and never overlap.
 */
package com.aliyun.vodplayer.internal.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aliyun.vodplayer.utils.VcPlayerLog;

/**
 * Runs the engine's commands on the media thread.
 */
class ControlHandler extends Handler {

    final PlayerEngine engine;

    ControlHandler(PlayerEngine engine, Looper looper) {
        super(looper);
        this.engine = engine;
    }

    @Override
    public void handleMessage(Message msg) {
        VcPlayerLog.v(PlayerEngine.TAG, "" + engine + " control message : what = " + msg.what);
        // Any what value not matched below is only logged and dropped.
        switch (msg.what) {
            case PlayerEngine.AVPDEF_AVPCMD_PREPARE:
                engine.innerPrepare();
                break;
            case PlayerEngine.AVPDEF_AVPCMD_PLAY:
                engine.innerPlay();
                break;
            case PlayerEngine.AVPDEF_AVPCMD_STOP:
                engine.innerStop();
                break;
            case PlayerEngine.AVPDEF_AVPCMD_PAUSE:
                engine.innerPause();
                break;
            case PlayerEngine.AVPDEF_AVPCMD_DESTROY:
                engine.innerDestroy();
                break;
            // This message carries its target position in arg1 and passes it straight to seekTo.
            case 6:
                engine.seekTo(msg.arg1);
                break;
        }
    }
}
