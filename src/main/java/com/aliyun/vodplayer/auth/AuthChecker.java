package com.aliyun.vodplayer.auth;

import com.aliyun.vodplayer.request.media.model.RequestHelper;
import com.aliyun.vodplayer.utils.VcPlayerLog;

import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * Licence check: asks the licence endpoint whether this access key may use the player. Only an
 * answer that grants the licence authorizes; a refusal, an error or no answer fails.
 */
public class AuthChecker {

    private boolean authorized = false;
    private boolean failed = false;

    /**
     * Blocking network call; AuthThread runs it off the main thread.
     */
    public boolean verify(String accessKeyId, String accessKeySecret) {
        // granted stays false unless the answer is read, so any exception before that counts as a
        // failed check.
        boolean granted = false;
        try {
            // A null key id is signed and sent as an empty string, so the signed text and the
            // query carry the same value.
            String ak = accessKeyId == null ? "" : accessKeyId;
            String timestamp = String.valueOf(System.currentTimeMillis());
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("accessKeyId", ak);
            params.put("timestamp", timestamp);
            // The signed text must match the query values in this order: accessKeyId, then
            // timestamp.
            params.put("signature", HmacUtil.hmacSha1(
                    "accessKeyId=" + ak + "&timestamp=" + timestamp, accessKeySecret));
            JSONObject answer = RequestHelper.get("/licence", params);
            // A missing or non-boolean "granted" counts as a refusal.
            granted = answer.optBoolean("granted", false);
        } catch (Exception e) {
            VcPlayerLog.w(AuthManager.TAG, "licence check failed: " + e.getMessage());
        }
        setResult(granted);
        return granted;
    }

    /*package */ void setResult(boolean granted) {
        // After a check exactly one of the two flags is true; before any check both are false.
        authorized = granted;
        failed = !granted;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public boolean hasAuthFailed() {
        return failed;
    }
}
