/*
 * Robolectric tests of the steps before playback. They cover the real licence check ending in
 * error 509, preparing with a fallback to the nearest quality that is offered, request errors
 * reaching the error listener in order, and the quality and format rules of PlayUrlSelector. Each
 * test gets a new instance, so the errors list and the prepared flag start empty. The @Before
 * method points requests at the server, which Playback starts only once per run.
 */
package com.aliyun.vodplayer.internal;

import static com.aliyun.vodplayer.internal.Playback.*;
import static org.junit.Assert.*;

import com.aliyun.vodplayer.auth.AuthManager;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.request.media.model.PlayItem;
import com.aliyun.vodplayer.request.media.model.PlayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LicenceAndRequestsTest {
    final List<Integer> errors = new ArrayList<>();
    boolean prepared;

    @Before
    public void server() throws Exception {
        startServer();
    }

    /**
     * The error listener keeps only the what code, so tests compare plain lists of codes; the
     * AliyunVodPlayer is returned as a VodPlayerImpl.
     */
    VodPlayerImpl player(String vid, String secret, String quality) {
        AliyunVodPlayer p = new AliyunVodPlayer(RuntimeEnvironment.getApplication());
        p.setDataSource(source(vid, secret, quality));
        p.setOnErrorListener((what, extra) -> errors.add(what));
        p.setOnPreparedListener(() -> prepared = true);
        return p;
    }

    @Test
    public void realCheckRefuses() throws Exception {
        // Without Licence.grant the real check runs; the test waits for both the 509 and the
        // manager's failed flag, then requires 509 to be the only error.
        player("vid-intro", "YOUR_ACCESS_KEY_SECRET", null).prepareAsync();
        waitFor(() -> errors.contains(509) && AuthManager.INSTANCE.hasAuthFailed());
        assertEquals(Arrays.asList(509), errors);
    }

    @Test
    public void preparesNearestQuality() throws Exception {
        // LD is asked for and SD is expected, so the catalogue entry for vid-race must lack LD.
        VodPlayerImpl p = player("vid-race", "YOUR_ACCESS_KEY_SECRET", "LD");
        prepareBehindCheck(p);
        waitFor(() -> prepared);
        assertEquals("SD", p.getCurrentQuality());
        assertTrue(ShadowLog.getLogsForTag("VodStats").stream().anyMatch(l -> l.msg.startsWith("event=prepare vid=vid-race quality=SD url=") && l.msg.endsWith("/media/vid-race/SD.mp4")));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void requestErrorsReachListener() throws Exception {
        // The order 404 then 403 is fixed because the second request starts only after the first
        // error has arrived: an unknown vid gives 404 and a wrong secret gives 403.
        player("vid-none", "YOUR_ACCESS_KEY_SECRET", null).requestStsToken();
        waitFor(() -> errors.contains(404));
        player("vid-intro", "wrong", null).requestStsToken();
        waitFor(() -> errors.size() == 2);
        assertEquals(Arrays.asList(404, 403), errors);
    }

    /**
     * Each item is "quality format" and the whole string is passed as the third argument, which
     * the test reads back as the URL, so "quality:url" shows which item won, e.g. "HD:HD mp4".
     */
    static String pick(String q, String... items) {
        List<PlayItem> l = new ArrayList<>();
        for (String i : items) {
            String[] s = i.split(" ");
            l.add(new PlayItem(s[0], s[1], i));
        }
        PlayUrlSelector sel = new PlayUrlSelector(new PlayList(l));
        String url = sel.selectUrl(q);
        return sel.getQualityName() + ":" + url;
    }

    @Test
    public void urlSelectorRules() {
        // Expected: an exact quality wins; otherwise the nearest in LD, SD, HD, FHD, taking the
        // lower on a tie (HD with SD and FHD gives SD; with LD and FHD, FHD is one step off and LD
        // two); mp4 in any case beats flv, which beats m3u8; an unknown or null quality takes OD
        // if it is listed (8K, null) and otherwise what is there (4K gives LD); an absent OD gives
        // a null URL but still the name OD.
        assertEquals("HD:HD mp4", pick("HD", "SD mp4", "HD mp4", "FHD mp4"));
        assertEquals("SD:SD mp4", pick("HD", "FHD mp4", "SD mp4"));
        assertEquals("FHD:FHD mp4", pick("HD", "LD mp4", "FHD mp4"));
        assertEquals("LD:LD mp4", pick("4K", "LD mp4"));
        assertEquals("SD:SD MP4", pick("SD", "SD m3u8", "SD flv", "SD MP4"));
        assertEquals("SD:SD flv", pick("SD", "SD m3u8", "SD flv"));
        assertEquals("SD:SD m3u8", pick("SD", "SD m3u8"));
        assertEquals("OD:OD mp4", pick("8K", "LD mp4", "OD mp4"));
        assertEquals("OD:OD mp4", pick(null, "HD mp4", "OD mp4"));
        assertEquals("OD:null", pick("OD", "LD mp4", "XYZ mp4"));
    }
}
