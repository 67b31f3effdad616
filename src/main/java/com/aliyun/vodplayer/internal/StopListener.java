/*
 * Reacts to the engine's stop notification. When the player's state machine is in ChangeQuality,
 * it prepares the source again, which completes a quality switch; in any other state the stop is
 * only logged.
 */
package com.aliyun.vodplayer.internal;

import com.aliyun.vodplayer.internal.engine.PlayerEngine;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayer.utils.VcPlayerLog;

/**
 * 停止播放时回调
 */
class StopListener implements PlayerEngine.StoppedCallback {

    final VodPlayerImpl player;

    StopListener(VodPlayerImpl player) {
        this.player = player;
    }

    @Override
    public void onStopped() {
        VcPlayerLog.w(VodPlayerImpl.TAG, "。。onStopped。。。");
        //如果播放器停止播放完成，发现状态是切换清晰度
        if (player.stateMachine != null && player.stateMachine.getState() == IAliyunVodPlayer.PlayerState.ChangeQuality) {
            VcPlayerLog.w(VodPlayerImpl.TAG, "切换清晰度。。prepareAsyncActual。。。");
            //准备播放
            player.prepareSource();
        }
    }
}
