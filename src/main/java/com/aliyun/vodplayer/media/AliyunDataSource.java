/*
 * Holds the video id, keys, play key and quality as plain strings; only the builder writes them,
 * and fields never set stay null.
 */
package com.aliyun.vodplayer.media;

import android.content.Context;

/**
 * What to play and the keys to ask for it with; made by AliyunDataSourceBuilder.
 */
public class AliyunDataSource {

    private String videoId;
    private String accessKeyId;
    private String accessKeySecret;
    private String playKey;
    private String quality;

    public String getVideoId() {
        return videoId;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getPlayKey() {
        return playKey;
    }

    public String getQuality() {
        return quality;
    }

    public static class AliyunDataSourceBuilder {

        /**
         * The builder fills this one instance in place, so build returns the same object every
         * time, and a setter called after build still changes a source already handed out.
         */
        private final AliyunDataSource source = new AliyunDataSource();

        // The context is part of the public signature; nothing here needs it.
        public AliyunDataSourceBuilder(Context context) {
        }

        public void setAccessKeyId(String accessKeyId) {
            source.accessKeyId = accessKeyId;
        }

        public void setAccessKeySecret(String accessKeySecret) {
            source.accessKeySecret = accessKeySecret;
        }

        public void setVideoId(String videoId) {
            source.videoId = videoId;
        }

        public void setPlayKey(String playKey) {
            source.playKey = playKey;
        }

        public void setQuality(String quality) {
            source.quality = quality;
        }

        /**
         * No field is checked here; PlayInfoRequester turns a null video id, play key or access
         * key id into an empty string.
         */
        public AliyunDataSource build() {
            return source;
        }
    }
}
