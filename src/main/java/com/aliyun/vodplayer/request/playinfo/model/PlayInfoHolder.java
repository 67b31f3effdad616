package com.aliyun.vodplayer.request.playinfo.model;

/**
 * The play-auth answer: the auth info for the play-list request and the video's meta (may be null).
 */
public class PlayInfoHolder {

    private PlayAuthInfo playAuthInfo;
    private VideoInfo videoInfo;

    public PlayInfoHolder(PlayAuthInfo playAuthInfo, VideoInfo videoInfo) {
        this.playAuthInfo = playAuthInfo;
        this.videoInfo = videoInfo;
    }

    public PlayAuthInfo getPlayAuthInfo() {
        return playAuthInfo;
    }

    /**
     * Null when the answer had no VideoMeta.
     */
    public VideoInfo getVideoInfo() {
        return videoInfo;
    }
}
