/*
 * Maps an error code to a short label by exact match; 401, 501 and 504 are codes that
 * RequestHelper and PlayInfoRequester report, while other HTTP statuses from an error answer fall
 * to the default.
 */
package com.aliyun.vodplayer.utils;

/**
 * Short descriptions of the player's error codes, for the error stats.
 */
public class ErrorcodeUtils {

    public static String getErrorReportDes(int code) {
        switch (code) {
            case 401:
                return "unauthorized source";
            case 501:
                return "no play info";
            case 502:
                return "no data source";
            case 504:
                return "network error";
            case 505:
                return "playback error";
            case 506:
                return "unsupported format";
            case 509:
                return "licence check failed";
            case 510:
                return "source access refused";
            case 511:
                return "read timeout";
            case -1002:
                return "prepare failed";
            // Any other code, such as 404 or -1, gets this label.
            default:
                return "unknown error";
        }
    }
}
