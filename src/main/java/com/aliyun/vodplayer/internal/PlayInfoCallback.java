/*
 * Handles the reply to the play-info request. It caches the returned holder on the player. Only
 * when a data source is set does it copy that source's quality onto the player, call
 * requestPlayInfo and report the video id. Failures are logged and passed to the error listener
 * with 2 as the second argument.
 */
package com.aliyun.vodplayer.internal;

import com.aliyun.vodplayer.stats.StatsReporter;
import com.aliyun.vodplayer.request.playinfo.PlayInfoRequester;
import com.aliyun.vodplayer.request.playinfo.model.PlayInfoHolder;
import com.aliyun.vodplayer.request.playinfo.model.VideoInfo;
import com.aliyun.vodplayer.utils.VcPlayerLog;

class PlayInfoCallback implements PlayInfoRequester.Callback {

    final VodPlayerImpl player;

    PlayInfoCallback(VodPlayerImpl player) {
        this.player = player;
    }

    @Override
    public void onSuccess(PlayInfoHolder playInfo) {
        //playInfo缓存起来
        player.playInfo = playInfo;
        // Without a data source the holder is cached but nothing further happens.
        if (player.dataSource != null) {
            player.quality = player.dataSource.getQuality();
            player.requestPlayInfo();
            // The video id is read after requestPlayInfo has run, and is reported only when both
            // the holder and its video info are non-null.
            if (player.playInfo != null) {
                VideoInfo videoInfo = player.playInfo.getVideoInfo();
                if (videoInfo != null) {
                    StatsReporter.reportVideoId(videoInfo.getVideoId());
                }
            }
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        VcPlayerLog.e(VodPlayerImpl.TAG, "VideoPlayInfoRequest fail : code = " + code + ", msg = " + msg);
        if (player.errorListener != null) {
            //出错则调用回调监听
            player.errorListener.onError(code, 2);
        }
    }

}
