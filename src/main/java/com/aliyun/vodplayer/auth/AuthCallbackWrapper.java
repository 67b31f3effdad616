/*
 * Wraps a caller's AuthCallback for AuthManager.authenticate. A success signal is passed on as
 * success only when the shared manager reports itself authorized, and as failure otherwise; a null
 * delegate is skipped.
 */
package com.aliyun.vodplayer.auth;

/*package */ final class AuthCallbackWrapper implements AuthManager.AuthCallback {

    final AuthManager.AuthCallback delegate;

    /*package */ AuthCallbackWrapper(AuthManager.AuthCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onAuthSuccess() {
        if (AuthManager.INSTANCE.isAuthorized()) {
            // 如果授权成功  上报
            if (delegate != null) {
                delegate.onAuthSuccess();
            }
        } else {
            if (delegate != null) {
                delegate.onAuthFailure();
            }
        }
    }

    @Override
    public void onAuthFailure() {
        if (delegate != null) {
            delegate.onAuthFailure();
        }
    }
}
