/*
 * Delivers the auth result on the looper it was built with: message what 1 calls the manager's
 * stored callback success, 0 calls failure, and other values call neither.
 */
package com.aliyun.vodplayer.auth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/*package */ class AuthHandler extends Handler {
    final AuthManager manager;

    /*package */AuthHandler(AuthManager manager, Looper mainLooper) {
        super(mainLooper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        if (manager.callback != null) {
            switch (msg.what){
                case 1:
                    manager.callback.onAuthSuccess();
                    break;

                case 0:
                    manager.callback.onAuthFailure();
                    break;
            }
            // Cleared after any message, so later messages find no callback until startAuth stores
            // a new one.
            manager.callback = null;
        }
    }
}
