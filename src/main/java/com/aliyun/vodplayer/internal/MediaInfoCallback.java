/*
 * Handles the reply to the play-list request. On success it stores the request helper, merges the
 * held video info with the returned play list into media info, installs a URL selector over that
 * list and starts source preparation. On failure it logs and forwards the code to the player's
 * error listener.
 */
package com.aliyun.vodplayer.internal;

import com.aliyun.vodplayer.request.media.PlayInfoFetcher;
import com.aliyun.vodplayer.request.media.model.RequestHelper;
import com.aliyun.vodplayer.request.playinfo.model.VideoInfo;
import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.utils.VcPlayerLog;

class MediaInfoCallback implements PlayInfoFetcher.Callback {

    final VodPlayerImpl player;
    final VideoInfo playInfo;

    MediaInfoCallback(VodPlayerImpl player, VideoInfo playInfo) {
        this.player = player;
        this.playInfo = playInfo;
    }

    @Override
    public void onSuccess(RequestHelper requestHelper) {
        //收到成功数据后取出需要的字段。
        player.requestHelper = requestHelper;
        //转换playInfo
        AliyunMediaInfo mediaInfo = AliyunMediaInfo.getInfoFromPlayListInfo(playInfo, requestHelper.getPlayList());
        player.mediaInfo = mediaInfo;
        //选择url的工具
        player.qualityResolver = new PlayUrlSelector(requestHelper.getPlayList());
        // Called last, after requestHelper, mediaInfo and qualityResolver are assigned, so
        // preparation sees this response's results.
        player.prepareSource();
    }

    @Override
    public void onFailure(int code, String msg) {
        VcPlayerLog.e(VodPlayerImpl.TAG, "MediaInfoRequest fail : code = " + code + ", msg = " + msg);
        if (player.errorListener != null) {
            player.errorListener.onError(code, 2);
        }
    }
}
