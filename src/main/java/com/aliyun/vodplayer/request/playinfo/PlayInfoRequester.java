/*
 * Signs and sends the play-auth request for one data source: request builds the query from the
 * source's ids and a millisecond timestamp, signs their canonical string with the access key
 * secret, and hands the GET to RequestHelper.getAsync, whose answer becomes a PlayInfoHolder on
 * the main looper.
 */
package com.aliyun.vodplayer.request.playinfo;

import com.aliyun.vodplayer.auth.HmacUtil;
import com.aliyun.vodplayer.media.AliyunDataSource;
import com.aliyun.vodplayer.request.media.model.RequestHelper;
import com.aliyun.vodplayer.request.playinfo.model.PlayAuthInfo;
import com.aliyun.vodplayer.request.playinfo.model.PlayInfoHolder;
import com.aliyun.vodplayer.request.playinfo.model.VideoInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SignatureException;
import java.util.LinkedHashMap;

/**
 * Asks the video server for the play auth (security token) and meta of the data source's video,
 * signed with the access key secret. The callback runs on the main thread.
 */
public class PlayInfoRequester {

    final AliyunDataSource dataSource;
    final Callback callback;

    public PlayInfoRequester(AliyunDataSource dataSource, Callback callback) {
        this.dataSource = dataSource;
        this.callback = callback;
    }

    public void request() {
        // Null ids and keys become empty strings, so the query and the signed string agree: a null
        // play key is sent as playKey= and signed the same way.
        String videoId = nonNull(dataSource.getVideoId());
        String playKey = nonNull(dataSource.getPlayKey());
        String accessKeyId = nonNull(dataSource.getAccessKeyId());
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The server rebuilds this same string from the query and checks the signature.
        String canonical = "videoId=" + videoId + "&playKey=" + playKey
                + "&accessKeyId=" + accessKeyId + "&timestamp=" + timestamp;
        // Parameters go in the canonical string's order; with videoId v1, an empty play key,
        // accessKeyId k and timestamp 1000 the signed text is
        // videoId=v1&playKey=&accessKeyId=k&timestamp=1000.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("videoId", videoId);
        params.put("playKey", playKey);
        params.put("accessKeyId", accessKeyId);
        params.put("timestamp", timestamp);
        try {
            params.put("signature", HmacUtil.hmacSha1(canonical, dataSource.getAccessKeySecret()));
        } catch (SignatureException e) {
            // 401: no secret to sign with
            callback.onFailure(401, e.getMessage());
            // This failure is reported at once on the thread that called request, not through the
            // main looper, and no request is sent.
            return;
        }
        RequestHelper.getAsync("/playauth", params, new RequestHelper.Answer() {
            @Override
            public void onAnswer(JSONObject answer) throws JSONException {
                // PlayAuth is required: without it getJSONObject throws and getAsync reports 501;
                // its fields are optional, and optString gives an empty string for any missing
                // one.
                JSONObject auth = answer.getJSONObject("PlayAuth");
                PlayAuthInfo authInfo = new PlayAuthInfo(auth.optString("AuthInfo"),
                        auth.optString("Region"), auth.optString("AccessKeyId"),
                        auth.optString("SecurityToken"), auth.optString("PlayDomain"),
                        auth.optString("Format"));
                // VideoMeta may be absent, giving a null VideoInfo; a missing Duration reads as 0.
                JSONObject meta = answer.optJSONObject("VideoMeta");
                VideoInfo videoInfo = meta == null ? null : new VideoInfo(meta.optString("VideoId"),
                        meta.optString("Title"), meta.optLong("Duration"), meta.optString("CoverURL"));
                callback.onSuccess(new PlayInfoHolder(authInfo, videoInfo));
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public interface Callback {
        void onSuccess(PlayInfoHolder playInfo);

        void onFailure(int code, String msg);
    }
}
