/*
 * Prints a short run of the player as Unity would start it. openVideoPlay on a plain host activity
 * yields the intent, which then builds VideoPlayActivity. No Licence.grant is made, so the
 * printout shows what the screen does after a refused check: the time labels and the visible
 * button once a second for three seconds. It then presses Back and takes the activity to destroy.
 * ShadowLog is streamed to standard out, so the library's log lines are interleaved with the
 * printed ones.
 */
package com.ralberio.rc.videoplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.aliyun.vodplayer.auth.AuthManager;
import com.aliyun.vodplayer.internal.Playback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does Unity's part on Robolectric's Android host. Run with
 * mvn -q test -Dtest=VideoPlayExample
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayExample {

    @Test
    public void openFromUnity() throws Exception {
        ShadowLog.stream = System.out;
        Playback.startServer();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayActivity.openVideoPlay(host, "vid-intro", true);
        Intent intent = shadowOf(host).getNextStartedActivity();
        System.out.println("Unity opened " + intent.getComponent().getShortClassName() + " for " + intent.getStringExtra("vid"));

        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        VideoPlayActivity activity = controller.get();
        // The licence check runs on its own thread; the stand-in licence server refuses it.
        Playback.waitFor(() -> AuthManager.INSTANCE.hasAuthFailed());
        for (int second = 1; second <= 3; second++) {
            Playback.advance(1000);
            System.out.println("Screen after " + second + " s: " + text(activity, R.id.Current) + " / " + text(activity, R.id.Duration)
                    + ", shows " + (activity.findViewById(R.id.PlayButton).getVisibility() == View.VISIBLE ? "Play" : "Pause"));
        }

        System.out.println("Pressing BackButton");
        activity.findViewById(R.id.BackButton).performClick();
        // Pressing Back only starts finishing, so the controller still runs pause, stop and
        // destroy, where the activity's close path runs.
        controller.pause().stop().destroy();
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
