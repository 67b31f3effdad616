package com.aliyun.vodplayer.media;

import com.aliyun.vodplayer.request.media.model.PlayItem;
import com.aliyun.vodplayer.request.media.model.PlayList;
import com.aliyun.vodplayer.request.playinfo.model.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app may know about the prepared video: its meta and the qualities it can play in.
 */
public class AliyunMediaInfo {

    private String videoId;
    private String title;
    private long duration;
    private String coverUrl;
    private List<String> qualities = new ArrayList<>();

    /**
     * videoInfo may be null (no meta in the answer); then only the qualities are filled.
     */
    public static AliyunMediaInfo getInfoFromPlayListInfo(VideoInfo videoInfo, PlayList playList) {
        AliyunMediaInfo info = new AliyunMediaInfo();
        if (videoInfo != null) {
            info.videoId = videoInfo.getVideoId();
            info.title = videoInfo.getTitle();
            info.duration = videoInfo.getDuration();
            info.coverUrl = videoInfo.getCoverUrl();
        }
        if (playList != null && playList.getItems() != null) {
            // One entry per quality, in play-list order, however many formats it has.
            for (PlayItem item : playList.getItems()) {
                if (!info.qualities.contains(item.getQuality())) {
                    info.qualities.add(item.getQuality());
                }
            }
        }
        return info;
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

    public List<String> getQualities() {
        return qualities;
    }
}
