/*
 * Checks the VodStats lines logged from decoder statistics. Each test starts from a vid-intro
 * player at LD that was prepared behind the granted licence. It injects decoder messages with
 * nativeSends and reads the last line logged under the tag. Message 7 carries the statistic type
 * in arg0, the video time in arg1 and an extra value in obj.
 */
package com.aliyun.vodplayer.internal;

import static com.aliyun.vodplayer.internal.Playback.*;
import static org.junit.Assert.*;

import com.aliyun.vodplayer.auth.AuthManager;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.utils.ErrorcodeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    VodPlayerImpl p;
    int error;

    @Before
    public void prepared() throws Exception {
        startServer();
        p = new AliyunVodPlayer(RuntimeEnvironment.getApplication());
        p.setDataSource(source("vid-intro", "YOUR_ACCESS_KEY_SECRET", "LD"));
        p.setOnErrorListener((what, extra) -> error = what);
        prepareBehindCheck(p);
    }

    static List<ShadowLog.LogItem> lines() {
        return ShadowLog.getLogsForTag("VodStats");
    }

    /**
     * Sends arg1 = 1000 + type, so the line must show videoTime=1002 for seek; the seek's
     * seekTime=55 comes from obj. fields is a regex tail, so cost times match any digits.
     */
    void stat(int type, String event, String fields) {
        nativeSends(p, 7, type, 1000 + type, 55);
        String last = lines().get(lines().size() - 1).msg;
        assertTrue(last, last.matches("event=" + event + " vid=vid-intro quality=LD url=\\S+/media/vid-intro/LD.mp4 videoTime=" + (1000 + type) + fields));
    }

    @Test
    public void engineStatsReachEvents() {
        stat(2, "seek", " seekTime=55");
        stat(3, "loading", " costTime=\\d+");
        stat(4, "playing", "");
        stat(5, "playCost", " costTime=\\d+");
        stat(7, "exception", " detail= extra=");
        stat(8, "recovery", " costTime=\\d+");
        stat(1, "buffer", " type=fixed bufferTime=0 bufferCost=0 bufferDuration=0");
        stat(6, "stopped", "");
    }

    @Test
    public void noStatsAfterRefusedCheck() throws Exception {
        // A real authentication call replaces the granted state; after it fails, a playing stat
        // (type 4) must log no new line, so the count stays the same.
        AuthManager.authenticate("any", "key", null);
        waitFor(() -> AuthManager.INSTANCE.hasAuthFailed());
        int n = lines().size();
        nativeSends(p, 7, 4, 0, 0);
        assertEquals(n, lines().size());
    }

    @Test
    public void engineErrorReported() {
        // what=3 with arg0=5 is expected to become error -1002, and the last stat line must end
        // with that code and the description that ErrorcodeUtils gives for it.
        nativeSends(p, 3, 5, 0, 0);
        assertEquals(-1002, error);
        assertTrue(lines().get(lines().size() - 1).msg.endsWith(" errorCode=-1002 errorDes=" + ErrorcodeUtils.getErrorReportDes(-1002)));
    }
}
