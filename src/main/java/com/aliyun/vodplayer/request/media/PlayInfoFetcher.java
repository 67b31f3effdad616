/*
 * Turns a play auth into a play list: the constructor fixes the query parameters, fetch sends them
 * to /playinfo on a background thread through RequestHelper.getAsync, and the answer is parsed
 * into PlayItems on the main looper before the callback hears of it.
 */
package com.aliyun.vodplayer.request.media;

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
 * The callback runs on the main thread.
 */
public class PlayInfoFetcher {

    /**
     * Insertion order is query order; a null value is sent as an empty string.
     */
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

    /**
     * Each call starts a new request with the same parameters.
     */
    public void fetch() {
        RequestHelper.getAsync("/playinfo", params, new RequestHelper.Answer() {
            @Override
            public void onAnswer(JSONObject answer) throws JSONException {
                // Answer: {"PlayInfoList":[{"Definition":"SD","Format":"mp4","PlayURL":"..."}, ...]}
                JSONArray list = answer.getJSONArray("PlayInfoList");
                // A missing PlayInfoList or item key throws JSONException, which getAsync turns
                // into onFailure with 501; an empty list still succeeds with an empty PlayList.
                List<PlayItem> items = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    // Every entry becomes its own item, so SD as mp4 and SD as m3u8 give two items
                    // of the same quality.
                    items.add(new PlayItem(item.getString("Definition"),
                            item.getString("Format"), item.getString("PlayURL")));
                }
                callback.onSuccess(new RequestHelper(new PlayList(items)));
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    public interface Callback {
        void onSuccess(RequestHelper requestHelper);

        void onFailure(int code, String msg);
    }
}
