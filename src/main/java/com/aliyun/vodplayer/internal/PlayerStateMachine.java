/*
 * Guards player actions by the current player state. isActionAllowed checks whether an action is
 * permitted in the stored state and logs the outcome. setState, reachable only within this
 * package, moves the machine between states; it starts in Idle and never changes state on its own.
 */
package com.aliyun.vodplayer.internal;

import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayer.utils.VcPlayerLog;

public class PlayerStateMachine {

    private static final String TAG = PlayerStateMachine.class.getSimpleName();

    private IAliyunVodPlayer.PlayerState state = IAliyunVodPlayer.PlayerState.Idle;

    enum PlayerAction {
        Prepare,
        Start,
        Pause,
        Release,
        Stop,
        Seek,
        ChangeQuality,
        NoLimit
    }

    /**
     * Allowing Prepare in ChangeQuality lets a quality switch re-prepare once the stop completes.
     * Release is allowed even in Error, while NoLimit is refused only in Error.
     */
    public boolean isActionAllowed(PlayerAction action) {
        boolean allowed = false;
        if (action == PlayerAction.Prepare) {
            allowed = (state == IAliyunVodPlayer.PlayerState.Idle || state == IAliyunVodPlayer.PlayerState.Stopped
                    || state == IAliyunVodPlayer.PlayerState.ChangeQuality);
        } else if (action == PlayerAction.Start) {
            allowed = (state == IAliyunVodPlayer.PlayerState.Prepared || state == IAliyunVodPlayer.PlayerState.Paused);
        } else if (action == PlayerAction.Seek) {
            allowed = (state == IAliyunVodPlayer.PlayerState.Started || state == IAliyunVodPlayer.PlayerState.Paused);
        } else if (action == PlayerAction.ChangeQuality) {
            allowed = (state == IAliyunVodPlayer.PlayerState.Started || state == IAliyunVodPlayer.PlayerState.Paused);
        } else if (action == PlayerAction.Pause) {
            allowed = (state == IAliyunVodPlayer.PlayerState.Started);
        } else if (action == PlayerAction.Stop) {
            allowed = (state == IAliyunVodPlayer.PlayerState.Prepared || state == IAliyunVodPlayer.PlayerState.Started
                    || state == IAliyunVodPlayer.PlayerState.Paused || state == IAliyunVodPlayer.PlayerState.ChangeQuality);
        } else if (action == PlayerAction.Release) {
            allowed = true;
        } else if (action == PlayerAction.NoLimit) {
            allowed = (state != IAliyunVodPlayer.PlayerState.Error);
        }

        // The check has no effect on state; a refusal is logged as a warning naming both state and
        // action.
        if (!allowed) {
            VcPlayerLog.w(TAG, "播放器无法在" + state + "状态下进行" + action + "的操作");
        } else {
            VcPlayerLog.d(TAG, "播放器进行" + action);
        }
        return allowed;
    }

    void setState(IAliyunVodPlayer.PlayerState state) {
        this.state = state;
    }

    public IAliyunVodPlayer.PlayerState getState() {
        return state;
    }
}
