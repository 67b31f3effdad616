package com.aliyun.vodplayer.request.media;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.vodplayer.request.media.model.PlayItem;
import com.aliyun.vodplayer.request.media.model.PlayList;
import com.aliyun.vodplayer.request.media.model.RequestHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Asks the video server for the play list of a video, with the security token from the play auth.
 * Runs on its own thread; the callback runs on the main thread.
 */
public class PlayInfoFetcher {

    final LinkedHashMap<String, String> params = new LinkedHashMap<>();
    final Callback callback;

    public PlayInfoFetcher(String auth, String videoId, String securityToken, String region,
                           String accessKeyId, String accountId, String apiVersion, Callback callback) {
        params.put("videoId", videoId);
        params.put("securityToken", securityToken);
        params.put("auth", auth);
        params.put("region", region);
        params.put("accessKeyId", accessKeyId);
        params.put("accountId", accountId);
        params.put("apiVersion", apiVersion);
        this.callback = callback;
    }

    public void fetch() {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject answer = RequestHelper.get("/playinfo", params);
                    // Answer: {"PlayInfoList":[{"Definition":"SD","Format":"mp4","PlayURL":"..."}, ...]}
                    JSONArray list = answer.getJSONArray("PlayInfoList");
                    List<PlayItem> items = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        items.add(new PlayItem(item.getString("Definition"),
                                item.getString("Format"), item.getString("PlayURL")));
                    }
                    success(new RequestHelper(new PlayList(items)));
                } catch (RequestHelper.RequestException e) {
                    failure(e.code, e.getMessage());
                } catch (JSONException e) {
                    // 501: the answer holds no usable play info
                    failure(501, "bad play info answer: " + e.getMessage());
                }
            }
        }.start();
    }

    private void success(final RequestHelper result) {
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
        void onSuccess(RequestHelper requestHelper);

        void onFailure(int code, String msg);
    }
}
