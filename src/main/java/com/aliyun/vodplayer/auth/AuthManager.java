/*
 * Checks access keys off the main thread and reports back on it. startAuth stores the callback and
 * a fresh AuthChecker, then AuthThread verifies the keys and posts 1 or 0 to AuthHandler, which
 * calls and then clears that callback. Static authenticate runs this on the shared INSTANCE.
 */
package com.aliyun.vodplayer.auth;

import android.os.Handler;
import android.os.Looper;

public class AuthManager {
    static final String TAG = AuthManager.class.getSimpleName();

    public static AuthManager INSTANCE = new AuthManager();

    AuthChecker checker = null;
    AuthCallback callback = null;
    Handler handler = new AuthHandler(this, Looper.getMainLooper());

    public void startAuth(String ak, String sk, AuthCallback callback) {
        this.callback = callback;
        checker = new AuthChecker();
        new AuthThread(this, ak, sk).start();
    }

    public boolean isAuthorized() {
        // Both status queries return false until the first startAuth creates a checker.
        return checker != null ? checker.isAuthorized() : false;
    }

    public boolean hasAuthFailed() {
        return checker != null ? checker.hasAuthFailed() : false;
    }

    public static void authenticate(String ak, String sk, AuthCallback callback) {
        INSTANCE.startAuth(ak, sk, new AuthCallbackWrapper(callback));
    }

    public interface AuthCallback {
        void onAuthSuccess();

        void onAuthFailure();
    }

}
