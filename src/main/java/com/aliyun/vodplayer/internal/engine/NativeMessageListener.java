/*
 * Forwards each native message to the engine's main-thread handler as a Message carrying the same
 * four ints, so listeners run on the main looper. Once the engine has cleared that handler,
 * messages are dropped; the method always returns 0.
 */
package com.aliyun.vodplayer.internal.engine;

import android.os.Message;

class NativeMessageListener implements com.alivc.player.a {

    final PlayerEngine engine;

    NativeMessageListener(PlayerEngine engine) {
        this.engine = engine;
    }

    @Override
    public int a(int message, int arg0, int arg1, int obj) {
        //消息上抛
        if (engine.mainHandler != null) {
            Message msg = engine.mainHandler.obtainMessage(message, arg0, arg1, obj);
            engine.mainHandler.sendMessage(msg);
        }
        return 0;
    }
}
