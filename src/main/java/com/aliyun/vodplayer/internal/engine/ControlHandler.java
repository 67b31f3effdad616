package com.aliyun.vodplayer.internal.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aliyun.vodplayer.utils.VcPlayerLog;

/**
 * Runs the engine's commands on the media thread. The code decides the inner call, not the name
 * of the public method that posted it.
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
        switch (msg.what) {
            case 1:
                engine.innerPrepare();
                break;
            case 2:
                engine.innerPlay();
                break;
            case 3:
                engine.innerStop();
                break;
            case 4:
                engine.innerPause();
                break;
            case 5:
                engine.innerDestroy();
                break;
            case 6:
                engine.seekTo(msg.arg1);
                break;
        }
    }
}
