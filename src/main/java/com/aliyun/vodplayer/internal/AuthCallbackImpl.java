/*
 * Continues a player's prepare after access-key auth: success calls requestStsToken, and failure
 * reports onError(509, 2) to the player's error listener when one is set.
 */
package com.aliyun.vodplayer.internal;

import com.aliyun.vodplayer.auth.AuthManager;

/*package */class AuthCallbackImpl implements AuthManager.AuthCallback {

    final VodPlayerImpl player;

    AuthCallbackImpl(VodPlayerImpl player) {
        this.player = player;
    }

    @Override
    public void onAuthSuccess() {
        player.requestStsToken();
    }

    @Override
    public void onAuthFailure() {
        if (player.errorListener != null) {
            player.errorListener.onError(509, 2);
        }
    }
}
