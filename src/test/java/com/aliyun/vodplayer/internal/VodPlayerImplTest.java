/*
 * Tests VodPlayerImpl's controls and callbacks, driven by the TBMPlayer decoder class. The test
 * class is every listener, and each callback appends a short token to ev. is() settles the
 * loopers, asserts the exact sequence of tokens and then clears it. prepare gives a player that
 * has an SD vid-intro source and is prepared behind the granted licence but not yet started.
 * nativeSends injects decoder messages to check how they map to callbacks and error codes.
 */
package com.aliyun.vodplayer.internal;

import static com.aliyun.vodplayer.internal.Playback.*;
import static com.aliyun.vodplayer.media.IAliyunVodPlayer.PlayerState.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.content.Context;
import android.media.AudioManager;

import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VodPlayerImplTest implements OnFirstFrameStartListener, OnSeekCompleteListener, OnCompletionListener,
        OnLoadingListener, OnErrorListener, OnInfoListener, OnVideoSizeChangedListener, OnChangeQualityListener {
    final Context ctx = RuntimeEnvironment.getApplication();
    final List<String> ev = new ArrayList<>();

    public void onFirstFrameStart() { ev.add("first"); }
    public void onSeekComplete() { ev.add("seek"); }
    public void onCompletion() { ev.add("done"); }
    public void onLoadStart() { ev.add("loadStart"); }
    public void onLoadEnd() { ev.add("loadEnd"); }
    public void onLoadProgress(int n) { ev.add("load" + n); }
    public void onError(int c, int a) { ev.add("err" + c); }
    public void onInfo(int a, int b) { ev.add("info" + a + "/" + b); }
    public void onVideoSizeChanged(int w, int h) { ev.add(w + "x" + h); }
    public void onChangeQualitySuccess(String q) { ev.add("ok" + q); }
    public void onChangeQualityFail(int c, String m) { ev.add("fail" + c); }

    AliyunVodPlayer player() {
        AliyunVodPlayer p = new AliyunVodPlayer(ctx);
        p.setOnFirstFrameStartListener(this);
        p.setOnSeekCompleteListener(this);
        p.setOnCompletionListener(this);
        p.setOnLoadingListener(this);
        p.setOnErrorListener(this);
        p.setOnInfoListener(this);
        p.setOnVideoSizeChangedListener(this);
        p.setOnChangeQualityListener(this);
        return p;
    }

    AliyunVodPlayer prepared() throws Exception {
        return prepare(player());
    }

    /**
     * The server must be set up before the token request; the extra settle delivers callbacks
     * still queued after the player has left Idle.
     */
    AliyunVodPlayer prepare(AliyunVodPlayer p) throws Exception {
        p.setDataSource(source("vid-intro", "YOUR_ACCESS_KEY_SECRET", "SD"));
        startServer();
        prepareBehindCheck(p);
        settle();
        return p;
    }

    /**
     * Settling first counts callbacks posted to loopers, and comparing the whole list makes any
     * extra event fail the test.
     */
    void is(String... e) {
        settle();
        assertEquals(asList(e), ev);
        ev.clear();
    }

    @Test
    public void prepareWithoutSourceFails502() {
        // No data source is set, so preparing is expected to report 502.
        player().prepareAsync();
        is("err502");
    }

    @Test
    public void controlsFollowStateRules() throws Exception {
        AliyunVodPlayer p = prepared();
        // Pause and seek before the first start are expected to be ignored: the player stays
        // Prepared at position 0.
        p.pause();
        p.seekTo(3000);
        settle();
        assertEquals(Prepared, p.getPlayerState());
        assertEquals(0, p.getCurrentPosition());
        p.start();
        assertEquals(Started, p.getPlayerState());
        p.pause();
        assertEquals(Paused, p.getPlayerState());
        p.seekTo(5000);
        settle();
        assertEquals(5000, p.getCurrentPosition());
        // After stop, start must change nothing; release returns the player to Idle and clears the
        // nativePlayer field.
        p.stop();
        p.start();
        assertEquals(Stopped, p.getPlayerState());
        p.release();
        assertEquals(Idle, p.getPlayerState());
        assertNull(ReflectionHelpers.getField(p, "nativePlayer"));
    }

    @Test
    public void isPlayingOnlyWhenStarted() throws Exception {
        AliyunVodPlayer p = prepared();
        p.start();
        assertTrue(p.isPlaying());
        p.pause();
        assertFalse(p.isPlaying());
    }

    @Test
    public void changeQualitySwitchesUrlAndKeepsPosition() throws Exception {
        AliyunVodPlayer p = prepared();
        p.start();
        // The decoder's position follows uptimeMillis, so after 3000 ms of advance it is at least
        // 3000, and the switch must not move it back.
        advance(3000);
        long pos = p.getCurrentPosition();
        assertEquals("SD", p.getCurrentQuality());
        p.changeQuality("HD");
        waitFor(() -> ev.contains("okHD"));
        assertTrue(p.getCurrentPosition() >= pos && pos >= 3000);
        assertEquals("HD", p.getCurrentQuality());
        // Relies on the vodplayer.server system property holding the server's base URL, so the
        // logged URL must point at the HD file there.
        String url = "url=" + System.getProperty("vodplayer.server") + "/media/vid-intro/HD.mp4";
        assertTrue(ShadowLog.getLogsForTag("VodStats").stream().anyMatch(l -> l.msg.contains(url)));
    }

    @Test
    public void changeQualityRefused() throws Exception {
        // Expected codes: 1 with nothing prepared and 2 when prepared but not started (the other
        // test switches after start); the quality stays SD.
        player().changeQuality("HD");
        is("fail1");
        AliyunVodPlayer p = prepared();
        ev.clear();
        p.changeQuality("HD");
        is("fail2");
        assertEquals("SD", p.getCurrentQuality());
    }

    @Test
    public void mediaInfoFromPlayList() throws Exception {
        AliyunMediaInfo m = prepared().getMediaInfo();
        assertEquals("vid-intro", m.getVideoId());
        assertEquals("Intro", m.getTitle());
        // The duration comes from the catalogue: 95000 is expected here, although the decoder
        // reports 10000.
        assertEquals(95000, m.getDuration());
        assertEquals(asList("LD", "SD", "HD"), m.getQualities());
    }

    @Test
    public void volumeRoundTrip() throws Exception {
        AliyunVodPlayer p = prepared();
        // 9 is 60 percent of a 15-step music stream; the player's own volume reads back as 60.
        p.setVolume(60);
        assertEquals(60, p.getVolume());
        assertEquals(9, ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void listenersGetEngineMessages() throws Exception {
        AliyunVodPlayer p = prepared();
        // The size comes during prepare, from decoder message 6 with width 640 and height 360.
        is("640x360");
        p.start();
        is("first", "info3/0");
        // what=1 with arg0 20, 21 and 22 maps to load start, load end and progress (arg1 40), and
        // each is followed by onInfo 101, 102 or 105.
        nativeSends(p, 1, 20, 0, 0);
        nativeSends(p, 1, 21, 0, 0);
        nativeSends(p, 1, 22, 40, 0);
        is("loadStart", "info101/0", "loadEnd", "info102/0", "load40", "info105/40");
        p.seekTo(2000);
        is("seek");
        // Seeking to 2000 leaves 8000 ms of the 10000 ms clip, so the end timer fires within 9000
        // ms and gives one completion.
        advance(9000);
        is("done");
    }

    @Test
    public void engineErrorsMapToCodes() throws Exception {
        AliyunVodPlayer p = prepared();
        ev.clear();
        // Rows are what, arg0, arg1, and the codes below follow them row by row, e.g. {0,5,1}
        // gives 401 and {9,0,0} gives 509.
        int[][] m = {{0, 5, 1}, {0, 5, 2}, {0, 5, 3}, {1, 8, 2}, {1, 23, 0}, {3, 2, 6}, {3, 2, 7}, {3, 2, 3}, {3, 5, 0}, {9, 0, 0}};
        for (int[] s : m) {
            nativeSends(p, s[0], s[1], s[2], 0);
        }
        is("err401", "err504", "err505", "err510", "err511", "err502", "err506", "err504", "err-1002", "err509");
        // The same instance is prepared again after all the errors and must then play.
        prepare(p).start();
        advance(1000);
        assertTrue(p.isPlaying() && p.getCurrentPosition() >= 1000);
    }

    /**
     * Each of the three tags must have logged when logging is on and stayed silent when it is off;
     * clearing afterwards makes the next check see only new lines.
     */
    void logs(boolean on) {
        settle();
        for (String t : new String[]{"VodPlayerImpl", "PlayerEngine", "TBMPlayer"}) {
            assertEquals(t, on, !ShadowLog.getLogsForTag(t).isEmpty());
        }
        ShadowLog.clear();
    }

    @Test
    public void nativeLogOnlyWhileEnabled() throws Exception {
        AliyunVodPlayer p = player();
        // Enabled before prepare, so the prepare calls already log under all three tags, including
        // TBMPlayer, whose log() writes only while its flag is set.
        p.enableNativeLog();
        prepare(p);
        logs(true);
        p.disableNativeLog();
        ShadowLog.clear();
        p.start();
        logs(false);
        p.enableNativeLog();
        p.seekTo(1000);
        logs(true);
        p.disableNativeLog();
    }
}
