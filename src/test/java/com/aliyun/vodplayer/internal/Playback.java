package com.aliyun.vodplayer.internal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aliyun.vodplayer.auth.Licence;
import com.aliyun.vodplayer.request.media.model.RequestHelper;

import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Test helper: the stub server, the loopers, and preparing a player behind the licence check.
 */
public class Playback {

    private static StubServer server;

    public static void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start();
        }
        System.setProperty(RequestHelper.SERVER_PROPERTY, server.getBaseUrl());
    }

    /** Grants the licence and calls what AuthCallbackImpl.onAuthSuccess calls. */
    public static void prepareBehindCheck(VodPlayerImpl player) {
        Licence.grant();
        player.requestStsToken();
    }

    /** Runs the media threads and the main looper until nothing is left to do now. */
    public static void settle() {
        for (int i = 0; i < 4; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets ms of clock time pass, 100 ms at a time. */
    public static void advance(long ms) {
        for (long t = 0; t < ms; t += 100) {
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        settle();
    }

    /** Waits (in real time) for background requests until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            settle();
        }
        assertTrue(condition.call());
    }
}
