package com.aliyun.vodplayer.request.media.model;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The play list answer, plus the one HTTP GET all requests share.
 */
public class RequestHelper {

    /**
     * System property holding the server base address, e.g. "http://127.0.0.1:8080"; main code holds
     * no address of its own.
     */
    public static final String SERVER_PROPERTY = "vodplayer.server";

    private PlayList playList;

    public RequestHelper(PlayList playList) {
        this.playList = playList;
    }

    public PlayList getPlayList() {
        return playList;
    }

    /**
     * GET server + path with the params as query (in map order) and return the JSON answer.
     * An error answer throws its HTTP status with the answer's message; no server or no answer
     * throws 504; an answer that is not JSON throws 501 (no play info).
     */
    public static JSONObject get(String path, LinkedHashMap<String, String> params)
            throws RequestException {
        // Read on every call, so changing the property changes later requests.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.length() == 0) {
            throw new RequestException(504, "no server set (" + SERVER_PROPERTY + ")");
        }
        int status;
        String body;
        try {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                // "?" goes before the first pair and "&" before the others; empty params give no
                // query. For example {a=1, b=x y} gives "?a=1&b=x+y".
                query.append(query.length() == 0 ? "?" : "&");
                query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
                // A null value is sent as an empty string.
                query.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(server + path + query).openConnection();
            status = conn.getResponseCode();
            // For 400 and above the body comes from the error stream, because getInputStream
            // throws for those. The error stream may be null, which gives an empty body.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            body = in == null ? "" : readAll(in);
            conn.disconnect();
        } catch (IOException e) {
            // A malformed URL is an IOException too, so it also ends as 504.
            throw new RequestException(504, "no answer: " + e.getMessage());
        }
        if (status >= 400) {
            String msg = body;
            try {
                // A JSON body's "message" becomes the message; if that key is missing, or the body
                // is not JSON, the raw body is used.
                msg = new JSONObject(body).optString("message", body);
            } catch (JSONException ignored) {
                // not JSON: keep the raw body as message
            }
            throw new RequestException(status, msg);
        }
        try {
            // An empty body is not JSON and ends as 501.
            return new JSONObject(body);
        } catch (JSONException e) {
            throw new RequestException(501, "bad answer: " + e.getMessage());
        }
    }

    /**
     * Runs get on its own thread and hands the answer, or the failure, to the main looper, as
     * AuthThread hands its result to AuthHandler. An answer that lacks what onAnswer reads fails
     * with 501.
     */
    public static void getAsync(final String path, final LinkedHashMap<String, String> params,
                                final Answer answer) {
        // The handler is bound to the main looper, so callbacks run on the main thread whatever
        // thread calls getAsync.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each request gets its own thread; nothing cancels it.
        new Thread() {
            @Override
            public void run() {
                try {
                    final JSONObject json = get(path, params);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only a JSONException from onAnswer becomes a 501 failure; other
                            // exceptions are not caught here.
                            try {
                                answer.onAnswer(json);
                            } catch (JSONException e) {
                                answer.onFailure(501, "bad answer: " + e.getMessage());
                            }
                        }
                    });
                } catch (final RequestException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The failure keeps the code get threw: HTTP status, 501 or 504.
                            answer.onFailure(e.code, e.getMessage());
                        }
                    });
                }
            }
        }.start();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Reads until end of stream in 4096-byte chunks, then closes the stream.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        // The body is decoded as UTF-8 whatever charset the server names.
        return out.toString("UTF-8");
    }

    /**
     * What a request does with the server's answer, or with its failure, on the main looper.
     */
    public interface Answer {
        void onAnswer(JSONObject answer) throws JSONException;

        void onFailure(int code, String msg);
    }

    /**
     * A failed request: code is the HTTP status of an error answer, or 504 when nothing answered.
     */
    public static class RequestException extends Exception {
        /**
         * get also uses 501 when an answer is not JSON.
         */
        public final int code;

        public RequestException(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
