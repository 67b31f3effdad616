package com.aliyun.vodplayer.request.playinfo;

import android.os.Handler;
import android.os.Looper;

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
 * signed with the access key secret. Runs on its own thread; the callback runs on the main thread.
 */
public class PlayInfoRequester {

    final AliyunDataSource dataSource;
    final Callback callback;

    public PlayInfoRequester(AliyunDataSource dataSource, Callback callback) {
        this.dataSource = dataSource;
        this.callback = callback;
    }

    public void request() {
        new Thread() {
            @Override
            public void run() {
                try {
                    String videoId = nonNull(dataSource.getVideoId());
                    String playKey = nonNull(dataSource.getPlayKey());
                    String accessKeyId = nonNull(dataSource.getAccessKeyId());
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    // The server rebuilds this same string from the query and checks the signature.
                    String canonical = "videoId=" + videoId + "&playKey=" + playKey
                            + "&accessKeyId=" + accessKeyId + "&timestamp=" + timestamp;
                    LinkedHashMap<String, String> params = new LinkedHashMap<>();
                    params.put("videoId", videoId);
                    params.put("playKey", playKey);
                    params.put("accessKeyId", accessKeyId);
                    params.put("timestamp", timestamp);
                    params.put("signature", HmacUtil.hmacSha1(canonical, dataSource.getAccessKeySecret()));

                    JSONObject answer = RequestHelper.get("/playauth", params);
                    JSONObject auth = answer.getJSONObject("PlayAuth");
                    PlayAuthInfo authInfo = new PlayAuthInfo(auth.optString("AuthInfo"),
                            auth.optString("Region"), auth.optString("AccessKeyId"),
                            auth.optString("SecurityToken"), auth.optString("PlayDomain"),
                            auth.optString("Format"));
                    JSONObject meta = answer.optJSONObject("VideoMeta");
                    VideoInfo videoInfo = meta == null ? null : new VideoInfo(meta.optString("VideoId"),
                            meta.optString("Title"), meta.optLong("Duration"), meta.optString("CoverURL"));
                    success(new PlayInfoHolder(authInfo, videoInfo));
                } catch (SignatureException e) {
                    // 401: no secret to sign with
                    failure(401, e.getMessage());
                } catch (RequestHelper.RequestException e) {
                    failure(e.code, e.getMessage());
                } catch (JSONException e) {
                    // 501: the answer holds no usable play info
                    failure(501, "bad play auth answer: " + e.getMessage());
                }
            }
        }.start();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private void success(final PlayInfoHolder result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    private void failure(final int code, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(code, msg);
            }
        });
    }

    public interface Callback {
        void onSuccess(PlayInfoHolder playInfo);

        void onFailure(int code, String msg);
    }
}
