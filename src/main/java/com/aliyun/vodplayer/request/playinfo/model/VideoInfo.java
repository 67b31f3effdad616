/*
 * Plain read-only meta; AliyunMediaInfo extends it and passes null strings and a 0 duration when
 * the answer had no meta.
 */
package com.aliyun.vodplayer.request.playinfo.model;

/**
 * A video's meta from the play-auth answer; duration in ms.
 */
public class VideoInfo {

    private String videoId;
    private String title;
    /**
     * Zero when the answer's Duration is missing, since PlayInfoRequester reads it with optLong.
     */
    private long duration;
    private String coverUrl;

    public VideoInfo(String videoId, String title, long duration, String coverUrl) {
        this.videoId = videoId;
        this.title = title;
        this.duration = duration;
        this.coverUrl = coverUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public long getDuration() {
        return duration;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}
