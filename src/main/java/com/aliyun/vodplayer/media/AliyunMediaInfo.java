package com.aliyun.vodplayer.media;

import com.aliyun.vodplayer.request.media.model.PlayItem;
import com.aliyun.vodplayer.request.media.model.PlayList;
import com.aliyun.vodplayer.request.playinfo.model.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app may know about the prepared video: its meta and the qualities it can play in.
 */
public class AliyunMediaInfo extends VideoInfo {

    private List<String> qualities = new ArrayList<>();

    private AliyunMediaInfo(String videoId, String title, long duration, String coverUrl) {
        super(videoId, title, duration, coverUrl);
    }

    /**
     * videoInfo may be null (no meta in the answer); then only the qualities are filled.
     */
    public static AliyunMediaInfo getInfoFromPlayListInfo(VideoInfo videoInfo, PlayList playList) {
        // With no meta, id, title and cover are null and the duration is 0.
        AliyunMediaInfo info = videoInfo == null ? new AliyunMediaInfo(null, null, 0, null)
                : new AliyunMediaInfo(videoInfo.getVideoId(), videoInfo.getTitle(),
                videoInfo.getDuration(), videoInfo.getCoverUrl());
        if (playList != null && playList.getItems() != null) {
            // One entry per quality, in play-list order, however many formats it has.
            for (PlayItem item : playList.getItems()) {
                // contains uses equals; SD mp4, SD m3u8, HD mp4 give [SD, HD].
                if (!info.qualities.contains(item.getQuality())) {
                    info.qualities.add(item.getQuality());
                }
            }
        }
        return info;
    }

    /**
     * Returns the held list itself, so a caller's changes alter this info.
     */
    public List<String> getQualities() {
        return qualities;
    }
}
