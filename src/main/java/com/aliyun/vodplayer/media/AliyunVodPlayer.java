package com.aliyun.vodplayer.media;

import android.content.Context;

import com.aliyun.vodplayer.internal.VodPlayerImpl;

/**
 * The player apps create; all the work is in VodPlayerImpl.
 */
public class AliyunVodPlayer extends VodPlayerImpl {

    /**
     * Adds nothing to VodPlayerImpl beyond the public name.
     */
    public AliyunVodPlayer(Context context) {
        super(context);
    }
}
