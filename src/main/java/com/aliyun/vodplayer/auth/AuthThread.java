/*
 * Background thread that verifies the key pair with the manager's checker and posts what 1 on
 * success or 0 on failure to the manager's main-looper handler.
 */
package com.aliyun.vodplayer.auth;

import com.aliyun.vodplayer.utils.VcPlayerLog;

/*package */ class AuthThread extends Thread {
    final AuthManager manager;
    final String accessKeyId;
    final String accessKeySecret;

    /*package */AuthThread(AuthManager manager, String ak, String sk) {
        this.manager = manager;
        this.accessKeyId = ak;
        this.accessKeySecret = sk;
    }

    @Override
    public void run() {
        // Needs manager.checker, which startAuth sets before starting this thread.
        boolean success = manager.checker.verify(accessKeyId, accessKeySecret);
        VcPlayerLog.d(AuthManager.TAG, "auth success = " + success);
        if (success) {
            manager.handler.sendEmptyMessage(1);
        } else {
            manager.handler.sendEmptyMessage(0);
        }
    }
}
