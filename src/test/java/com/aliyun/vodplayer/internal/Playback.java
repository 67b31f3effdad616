package com.aliyun.vodplayer.internal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.alivc.player.a;
import com.aliyun.vodplayer.auth.Licence;
import com.aliyun.vodplayer.media.AliyunDataSource;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayer.request.media.model.RequestHelper;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Test helper: the stub server, the loopers, and preparing a player behind the licence check.
 */
public class Playback {

    private static StubServer server;

    public static void startServer() throws Exception {
        // The server starts once per JVM and is shared by all tests. The property is set on every
        // call, so each test points RequestHelper at it.
        if (server == null) {
            server = StubServer.start();
        }
        System.setProperty(RequestHelper.SERVER_PROPERTY, server.getBaseUrl());
    }

    /** A data source with the catalogue account's play key. */
    public static AliyunDataSource source(String vid, String secret, String quality) {
        AliyunDataSource.AliyunDataSourceBuilder builder = new AliyunDataSource.AliyunDataSourceBuilder(null);
        builder.setVideoId(vid);
        builder.setAccessKeySecret(secret);
        builder.setPlayKey("YOUR_PLAY_KEY");
        builder.setQuality(quality);
        return builder.build();
    }

    /**
     * Grants the licence, calls what AuthCallbackImpl.onAuthSuccess calls, and waits until the
     * player has left Idle.
     */
    public static void prepareBehindCheck(final VodPlayerImpl player) throws Exception {
        // The grant comes before the request, so the request runs behind an authorized checker.
        // settle lets earlier queued work finish first.
        Licence.grant();
        settle();
        player.requestStsToken();
        // This waits up to about 5 s. It fails the test if the player stays Idle.
        waitFor(() -> player.getPlayerState() != IAliyunVodPlayer.PlayerState.Idle);
    }

    /** The native decoder sends a message, as the stand-in decoder's listener receives it. */
    public static void nativeSends(VodPlayerImpl player, int what, int arg0, int arg1, int obj) {
        // The decoder is reached through the fields nativePlayer and tbmPlayer by name. Renaming
        // either breaks this only at run time.
        Object decoder = ReflectionHelpers.getField(ReflectionHelpers.getField(player, "nativePlayer"), "tbmPlayer");
        ((a) ReflectionHelpers.getField(decoder, "listener")).a(what, arg0, arg1, obj);
        settle();
    }

    /** Runs the media threads and the main looper until nothing is left to do now. */
    public static void settle() {
        // There are four rounds because a message handled on one looper may post to another. A
        // longer chain of hops is left for the next settle.
        for (int i = 0; i < 4; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets ms of clock time pass, 100 ms at a time (a redraw may add its frame delay to a step). */
    public static void advance(long ms) {
        // The end is fixed once and each step is capped at 100 ms. advance(250) steps 100, 100, 50
        // and stops on the clock, not on a step count.
        long end = SystemClock.uptimeMillis() + ms;
        for (settle(); SystemClock.uptimeMillis() < end; settle()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, end - SystemClock.uptimeMillis())));
        }
    }

    /** Waits (in real time) for background requests until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // This polls up to 500 × 10 ms, running the loopers between polls. It then asserts, so a
        // timeout fails instead of returning quietly.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            settle();
        }
        assertTrue(condition.call());
    }
}
