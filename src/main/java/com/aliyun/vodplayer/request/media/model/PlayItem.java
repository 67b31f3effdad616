package com.aliyun.vodplayer.request.media.model;

/**
 * One stream: quality name (LD, SD, HD, ...), format (mp4, flv, m3u8) and its URL.
 */
public class PlayItem {

    private String quality;
    private String format;
    private String url;

    /**
     * Values are taken as the answer gives them; none is checked.
     */
    public PlayItem(String quality, String format, String url) {
        this.quality = quality;
        this.format = format;
        this.url = url;
    }

    public String getQuality() {
        return quality;
    }

    public String getFormat() {
        return format;
    }

    public String getUrl() {
        return url;
    }
}
