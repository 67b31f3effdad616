/*
 * Picks a playback URL from a play list for a requested quality name. parseQuality maps names to
 * ranks 0 to 6, and the rank indexes QUALITY_NAMES. findNearestQuality searches outward from the
 * requested rank for a rank present in the list. selectUrl then takes that rank's URL, preferring
 * mp4, then flv, then m3u8, and keeps the chosen rank and name for getQualityName.
 */
package com.aliyun.vodplayer.internal;

import android.text.TextUtils;

import com.aliyun.vodplayer.request.media.model.PlayItem;
import com.aliyun.vodplayer.request.media.model.PlayList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayUrlSelector {

    /**
     * The index is the rank returned by parseQuality, so this order must match it.
     */
    private static final String[] QUALITY_NAMES = new String[]{"LD", "SD", "HD", "FHD", "2K", "4K", "OD"};

    /**
     * Search order around the requested rank is exact first, then one lower, one higher, two lower
     * and so on, so a tie between equally distant ranks goes to the lower one. Six steps each way
     * reach the whole 0 to 6 range from any start.
     */
    private static final int[] QUALITY_OFFSETS = new int[]{0, -1, 1, -2, 2, -3, 3, -4, 4, -5, 5, -6, 6};

    private int quality = 6;
    private String qualityName = "OD";
    private PlayList playList;

    public String getQualityName() {
        return qualityName;
    }

    public PlayUrlSelector(PlayList playList) {
        this.playList = playList;
    }

    /**
     * Returns null when there is no play list or item list, or when the chosen rank has no mp4,
     * flv or m3u8 URL. The stored quality and name are updated before the URL lookup, so they
     * change even when null is returned.
     */
    public String selectUrl(String aQuality) {
        List<PlayItem> items = playList != null ? playList.getItems() : null;
        if (playList != null && items != null) {
            int myQuality = findNearestQuality(aQuality);
            String myQualityName = QUALITY_NAMES[myQuality];
            if (TextUtils.isEmpty(myQualityName)) {
                return null;
            } else {
                this.quality = myQuality;
                this.qualityName = myQualityName;

                String url = null;

                HashMap<String, String> formatUrls = new HashMap<>();

                // Formats are lower-cased so "MP4" and "mp4" share a key; when two items share
                // quality and format, the later one wins.
                for (PlayItem item : items) {
                    if (myQualityName.equals(item.getQuality())) {
                        formatUrls.put(item.getFormat().toLowerCase(), item.getUrl());
                    }
                }

                url = formatUrls.get("mp4");
                if (TextUtils.isEmpty(url)) {
                    url = formatUrls.get("flv");
                    if (TextUtils.isEmpty(url)) {
                        url = formatUrls.get("m3u8");
                        if (TextUtils.isEmpty(url)) {
                            return null;
                        }
                    }
                }

                return url;
            }
        } else {
            return null;
        }
    }

    /**
     * Example: "FHD" is rank 3 and the list holds SD (1) and 4K (5). Offsets 0, -1 and +1 give 3,
     * 2 and 4, none present; -2 gives 1, so SD is chosen. With an empty list the requested rank is
     * returned as is.
     */
    private int findNearestQuality(String aQuality) {
        int currQuality = parseQuality(aQuality);
        List<Integer> availableQualities = getAvailableQualities();

        for (int i = 0; i < QUALITY_OFFSETS.length; i++) {
            int offsetQuality = currQuality + QUALITY_OFFSETS[i];
            if (availableQualities.contains(offsetQuality)) {
                return offsetQuality;
            }
        }

        return currQuality;
    }

    /**
     * Collects each distinct rank once, in first-seen order; an item with an unlisted quality name
     * counts as rank 6.
     */
    private List<Integer> getAvailableQualities() {
        List<Integer> result = new ArrayList<>();

        List<PlayItem> items = playList != null ? playList.getItems() : null;
        if (playList != null && items != null) {
            for (PlayItem item : items) {
                int quality = parseQuality(item.getQuality());
                if (!result.contains(quality)) {
                    result.add(quality);
                }
            }
        }

        return result;
    }

    /**
     * Any unlisted name, including null, becomes 6, the same rank as "OD".
     */
    private int parseQuality(String aQuality) {
        int quality = 6;
        if ("LD".equals(aQuality)) {
            quality = 0;
        } else if ("SD".equals(aQuality)) {
            quality = 1;
        } else if ("HD".equals(aQuality)) {
            quality = 2;
        } else if ("FHD".equals(aQuality)) {
            quality = 3;
        } else if ("2K".equals(aQuality)) {
            quality = 4;
        } else if ("4K".equals(aQuality)) {
            quality = 5;
        } else if ("OD".equals(aQuality)) {
            quality = 6;
        }
        return quality;
    }
}
