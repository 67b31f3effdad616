/*
 * Drives VideoPlayActivity through Robolectric's ActivityController. open builds the activity from
 * an intent with vid, secret and playKey extras and reads its player by reflection. play also sets
 * up the server and grants the licence, then waits for Started, which the activity must reach
 * without a start call from the test. The tests cover the Unity message on close, the time labels
 * and progress bar, the buttons, the panels that taps show, lifecycle pause and resume, the
 * orientation layout and closing. tearDown switches the static library log off so that it does not
 * carry into later tests.
 */
package com.ralberio.rc.videoplay;

import static com.aliyun.vodplayer.internal.Playback.*;
import static com.aliyun.vodplayer.media.IAliyunVodPlayer.PlayerState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.utils.VcPlayerLog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    private ActivityController<VideoPlayActivity> c;
    private VideoPlayActivity a;
    private AliyunVodPlayer p;

    @After
    public void tearDown() {
        VcPlayerLog.disableLog();
    }

    private void open(Intent i) {
        c = Robolectric.buildActivity(VideoPlayActivity.class, i).setup();
        a = c.get();
        p = ReflectionHelpers.getField(a, "mAliyunVodPlayer");
    }

    private void open() {
        open(new Intent().putExtra("vid", "vid-intro").putExtra("secret", "YOUR_ACCESS_KEY_SECRET")
                .putExtra("playKey", "YOUR_PLAY_KEY"));
    }

    private void play() throws Exception {
        startServer();
        open();
        prepareBehindCheck(p);
        waitFor(() -> p.getPlayerState() == Started);
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    private SeekBar bar() {
        return (SeekBar) v(R.id.PlayProgress);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private int unityMessages() {
        return ShadowLog.getLogsForTag("Unity").size();
    }

    @Test
    public void openedFromUnityTellsUnityOnceOnClose() {
        // Logging starts off, so the LogCheck line after open proves that the debug extra switched
        // the library log on.
        VcPlayerLog.disableLog();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayActivity.openVideoPlay(host, "vid-intro", true);
        Intent i = shadowOf(host).getNextStartedActivity();
        assertEquals("vid-intro", i.getStringExtra("vid"));
        assertEquals("YOUR_ACCESS_KEY_SECRET", i.getStringExtra("secret"));
        assertEquals("YOUR_PLAY_KEY", i.getStringExtra("playKey"));
        assertTrue(i.getBooleanExtra("debug", false));
        open(i);
        VcPlayerLog.d("LogCheck", "on");
        assertEquals(1, ShadowLog.getLogsForTag("LogCheck").size());
        assertEquals(0, unityMessages());
        // Closing must log exactly one Unity line, naming VideoPlayManager and ReturnFromVideo
        // with an empty argument.
        a.finish();
        c.destroy();
        assertEquals(1, unityMessages());
        assertEquals("UnitySendMessage(VideoPlayManager, ReturnFromVideo, )", ShadowLog.getLogsForTag("Unity").get(0).msg);
        // a second activity, not opened through openVideoPlay, sends nothing
        open(i);
        // The same intent is reused and still nothing is sent, so the message depends on the
        // openVideoPlay call and not on the extras.
        a.finish();
        c.destroy();
        assertEquals(1, unityMessages());
    }

    @Test
    public void playsAndShowsProgress() throws Exception {
        play();
        // 2500 ms floors to 00:02; the duration 00:10 and the bar's max of 10000 match the
        // decoder's 10000 ms, not the catalogue's 95000.
        advance(2500);
        assertEquals("00:02", text(R.id.Current));
        assertEquals("00:10", text(R.id.Duration));
        assertEquals(10000, bar().getMax());
        // In 50 ms steps the bar may trail the player by 0 to 115 ms but must never run ahead of
        // it.
        for (int k = 0; k < 10; k++) {
            advance(50);
            long lag = p.getCurrentPosition() - bar().getProgress();
            assertTrue("lag " + lag, lag >= 0 && lag <= 115);
        }
        advance(2500);
        assertEquals("00:05", text(R.id.Current));
    }

    @Test
    public void playAndPauseButtons() throws Exception {
        play();
        advance(200);
        assertEquals(View.INVISIBLE, v(R.id.PlayButton).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.PauseButton).getVisibility());
        v(R.id.PauseButton).performClick();
        advance(200);
        assertEquals(Paused, p.getPlayerState());
        assertEquals(View.VISIBLE, v(R.id.PlayButton).getVisibility());
        assertEquals(View.INVISIBLE, v(R.id.PauseButton).getVisibility());
        long pos = p.getCurrentPosition();
        // While paused, 1000 ms of clock time must not move the position.
        advance(1000);
        assertEquals(pos, p.getCurrentPosition());
        v(R.id.PlayButton).performClick();
        advance(200);
        assertEquals(Started, p.getPlayerState());
        assertEquals(View.VISIBLE, v(R.id.PauseButton).getVisibility());
        assertTrue(p.getCurrentPosition() > pos);
    }

    @Test
    public void onlyUserDragSeeks() throws Exception {
        play();
        advance(1000);
        // A user change (fromUser true) to 6000 must seek there, landing within 100 ms;
        // setProgress from code must not seek back to 1000.
        shadowOf(bar()).getOnSeekBarChangeListener().onProgressChanged(bar(), 6000, true);
        settle();
        long q = p.getCurrentPosition();
        assertTrue(q >= 6000 && q < 6100);
        bar().setProgress(1000);
        settle();
        assertTrue(p.getCurrentPosition() >= q);
    }

    @Test
    public void bufferingShowsAsSecondaryProgress() throws Exception {
        play();
        advance(1000);
        // Secondary progress is expected 3000 ms ahead of play: 4000 at 1000 ms and 6000 at 3000
        // ms.
        assertEquals(4000, bar().getSecondaryProgress());
        advance(2000);
        assertEquals(6000, bar().getSecondaryProgress());
    }

    private void tap() {
        long t = SystemClock.uptimeMillis();
        // The tap is one ACTION_DOWN at (1,1), with no matching UP.
        v(R.id.PlayView).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private void panels(int visibility) {
        assertEquals(visibility, v(R.id.TopPanel).getVisibility());
        assertEquals(visibility, v(R.id.BottomPanel).getVisibility());
    }

    @Test
    public void tapShowsPanelsUntilThreeSecondsAfterLastTap() {
        // Panels hide 3 s after the latest tap: a tap at 2000 ms restarts the timer, so they still
        // show at 4000 ms and are hidden by 5100 ms.
        open();
        tap();
        advance(3100);
        panels(View.INVISIBLE);
        tap();
        panels(View.VISIBLE);
        advance(2000);
        tap();
        advance(2000);
        panels(View.VISIBLE);
        advance(1100);
        panels(View.INVISIBLE);
    }

    @Test
    public void pauseAndResumeKeepPlayState() throws Exception {
        play();
        // Lifecycle pause pauses the player, and resume restarts it only if it was playing: after
        // the Pause button, pause then resume leaves it Paused.
        c.pause();
        settle();
        assertEquals(Paused, p.getPlayerState());
        c.resume();
        settle();
        assertEquals(Started, p.getPlayerState());
        v(R.id.PauseButton).performClick();
        c.pause().resume();
        settle();
        assertEquals(Paused, p.getPlayerState());
    }

    @Test
    public void orientationLayout() {
        open();
        // Portrait sets the play view to 9/16 of the screen width, e.g. 1080 gives 607 after the
        // cast, and clears FLAG_FULLSCREEN; landscape fills the parent and sets the flag.
        RuntimeEnvironment.setQualifiers("port");
        a.onConfigurationChanged(a.getResources().getConfiguration());
        ViewGroup.LayoutParams lp = v(R.id.PlayView).getLayoutParams();
        int w = a.getResources().getDisplayMetrics().widthPixels;
        assertEquals((int) (w * 9f / 16), lp.height);
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RuntimeEnvironment.setQualifiers("land");
        a.onConfigurationChanged(a.getResources().getConfiguration());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.height);
        assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void endOfClipAndBackButtonClose() throws Exception {
        play();
        // The clip ends at 10000 ms of play: the activity is not finishing at 9800 but is by
        // 10100.
        advance(9800);
        assertFalse(a.isFinishing());
        advance(300);
        assertTrue(a.isFinishing());
        // Taking the activity through to destroy must return the player to Idle.
        c.pause().stop().destroy();
        settle();
        assertEquals(Idle, p.getPlayerState());
        open();
        v(R.id.BackButton).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void formatTime() {
        // Seconds are floored, so 999 ms gives 00:00; the hours field appears only from 3600000 ms
        // and is not padded (10:01:01).
        assertEquals("00:00", Formatter.formatTime(999));
        assertEquals("01:05", Formatter.formatTime(65000));
        assertEquals("59:59", Formatter.formatTime(3599999));
        assertEquals("1:00:00", Formatter.formatTime(3600000));
        assertEquals("10:01:01", Formatter.formatTime(36061000));
    }
}
