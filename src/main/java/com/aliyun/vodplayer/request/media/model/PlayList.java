package com.aliyun.vodplayer.request.media.model;

import java.util.List;

/**
 * The streams of one video, one item per quality and format.
 */
public class PlayList {

    private List<PlayItem> items;

    public PlayList(List<PlayItem> items) {
        this.items = items;
    }

    /**
     * Returns the same list it was given, so all holders share it.
     */
    public List<PlayItem> getItems() {
        return items;
    }
}
