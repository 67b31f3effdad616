/*
 * Drives one native TBMPlayer instance. Public commands such as prepare, play, pause, stop,
 * destroy and seekAsync only post command codes to a handler on a dedicated media thread, while
 * the final inner methods act on the native player. Native events travel back through
 * NativeMessageListener to EngineHandler on the main looper, which calls the listener fields,
 * notifyError and reportStat. A non-zero errorCode blocks native calls in the inner methods until
 * setSource clears it, and the native player is created lazily on the first innerPrepare.
 */
package com.aliyun.vodplayer.internal.engine;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.alivc.player.TBMPlayer;
import com.aliyun.vodplayer.auth.AuthManager;
import com.aliyun.vodplayer.stats.BufferStats;
import com.aliyun.vodplayer.stats.ErrorStats;
import com.aliyun.vodplayer.stats.ExceptionStats;
import com.aliyun.vodplayer.stats.LoadingStats;
import com.aliyun.vodplayer.stats.PlayCostStats;
import com.aliyun.vodplayer.stats.PlayStats;
import com.aliyun.vodplayer.stats.RecoveryStats;
import com.aliyun.vodplayer.stats.SeekStats;
import com.aliyun.vodplayer.stats.StatsReporter;
import com.aliyun.vodplayer.stats.StopStats;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayer.utils.ErrorcodeUtils;
import com.aliyun.vodplayer.utils.VcPlayerLog;

import java.util.Map;

public class PlayerEngine {

    /**
     * Invoked by EngineHandler when native reports a finished stop; StopListener uses it to
     * continue a quality switch.
     */
    public interface StoppedCallback {
        void onStopped();
    }

    /**
     * Command codes for controlHandler messages; seekAsync sends the literal 6, with the position
     * in arg1.
     */
    static final int AVPDEF_AVPCMD_PREPARE = 1;
    static final int AVPDEF_AVPCMD_PLAY = 2;
    static final int AVPDEF_AVPCMD_STOP = 3;
    static final int AVPDEF_AVPCMD_PAUSE = 4;
    static final int AVPDEF_AVPCMD_DESTROY = 5;

    static final String TAG = PlayerEngine.class.getSimpleName();
    private Context context = null;
    private VolumeController volumeController = null;

    /**
     * The thread is started in the constructor and its looper backs controlHandler, so posted
     * commands run off the caller's thread, one at a time in posting order.
     */
    private HandlerThread mediaThread = null;
    private Handler controlHandler = null;

    private EngineStateMachine stateMachine = null;

    /**
     * Null until the first innerPrepare creates it, and null again after innerDestroy; getters
     * that read it return 0 while it is null.
     */
    TBMPlayer tbmPlayer = null;

    private int playMode = 1;
    private String sourceUrl = null;
    private Surface surface = null;

    /**
     * Package-visible so EngineHandler can call them; each is null-checked before use, and
     * innerDestroy clears them all.
     */
    IAliyunVodPlayer.OnVideoSizeChangedListener videoSizeListener = null;
    IAliyunVodPlayer.OnBufferingUpdateListener bufferingListener = null;
    IAliyunVodPlayer.OnSeekCompleteListener seekCompleteListener = null;
    IAliyunVodPlayer.OnCompletionListener completionListener = null;
    IAliyunVodPlayer.OnPreparedListener preparedListener = null;
    private IAliyunVodPlayer.OnErrorListener errorListener = null;
    IAliyunVodPlayer.OnInfoListener infoListener = null;

    StoppedCallback stoppedCallback = null;

    /**
     * Zero means no error; any other value makes innerPlay, innerPause, innerStop, innerResume,
     * innerPrepare and seekTo skip the native player.
     */
    private int errorCode = 0;
    /**
     * Created on the main looper at construction. innerDestroy sets it to null, which makes
     * NativeMessageListener drop further native messages and ends buffer polling.
     */
    Handler mainHandler = new EngineHandler(this, Looper.getMainLooper());

    private com.alivc.player.a nativeListener;

    /**
     * Kept so a native player created later by initTbmPlayer gets the current log setting.
     */
    private boolean nativeLogEnabled = false;

    public PlayerEngine(Context context) {
        this.context = context;
        initVolumeController(context);
        initMediaThread();
        initStateMachine();
    }

    /**
     * Delegates to the native player; when none exists the result is 0.
     */
    public long getPropertyLong(int key, long defaultValue) {
        return tbmPlayer != null ? tbmPlayer.getPropertyLong(key, defaultValue) : 0;
    }

    /**
     * Stats are reported unless the licence check has failed (hasAuthFailed() is true); then the
     * method returns at once. The "infoType" and "videoTime" entries must hold integers, or
     * parseInt throws.
     */
    public void reportStat(Map<String, String> extra) {
        if (AuthManager.INSTANCE.hasAuthFailed()) {
            return;
        }
        // Example: infoType "2", videoTime "15000" and seekTime "800" record a seek at 15000 with
        // seekTime 800. Types of 0 or below and types outside 1 to 8 are ignored.
        int type = Integer.parseInt(extra.get("infoType"));
        int videoTime = Integer.parseInt(extra.get("videoTime"));
        if (type > 0) {
            switch (type) {
                case 8:
                    // The recovery cost runs from ExceptionStats.startTime to now, then the start
                    // time is set to -1. The loading and play-cost records below follow the same
                    // pattern with SeekStats and PlayStats start times.
                    RecoveryStats.Record recoveryRecord = new RecoveryStats.Record();
                    recoveryRecord.videoTime = videoTime;
                    recoveryRecord.costTime = System.currentTimeMillis() - ExceptionStats.startTime;
                    RecoveryStats.report(recoveryRecord, context);
                    ExceptionStats.startTime = -1;
                    break;

                case 3:
                    LoadingStats.Record loadingRecord = new LoadingStats.Record();
                    loadingRecord.videoTime = videoTime;
                    loadingRecord.costTime = System.currentTimeMillis() - SeekStats.startTime;
                    LoadingStats.report(loadingRecord, context);
                    SeekStats.startTime = -1;
                    break;

                case 7:
                    ExceptionStats.Record exceptionRecord = new ExceptionStats.Record();
                    exceptionRecord.videoTime = videoTime;
                    exceptionRecord.detail = "";
                    exceptionRecord.extra = "";
                    ExceptionStats.report(exceptionRecord, context);
                    break;

                case 1:
                    BufferStats.Record bufferRecord = new BufferStats.Record();
                    bufferRecord.type = BufferStats.Type.fixed;
                    bufferRecord.videoTime = videoTime;
                    // All four values come from getPropertyLong, so each reads as 0 without a
                    // native player. bufferCost is the difference of two of them, for example 5200
                    // - 5000 = 200.
                    bufferRecord.bufferTime = getPropertyLong(18001, 0);
                    bufferRecord.bufferCost = getPropertyLong(18004, 0) - getPropertyLong(18003, 0);
                    bufferRecord.bufferDuration = getPropertyLong(18002, 0);
                    BufferStats.report(bufferRecord, context);
                    break;

                case 4:
                    PlayStats.report(videoTime, context);
                    break;

                case 5:
                    PlayCostStats.Record costRecord = new PlayCostStats.Record();
                    costRecord.videoTime = videoTime;
                    costRecord.costTime = System.currentTimeMillis() - PlayStats.startTime;
                    PlayCostStats.report(costRecord, context);
                    PlayStats.startTime = -1;
                    break;

                case 2:
                    int seekTime = Integer.parseInt(extra.get("seekTime"));
                    SeekStats.Record record = new SeekStats.Record();
                    record.videoTime = videoTime;
                    record.seekTime = seekTime;
                    SeekStats.report(record, context);
                    break;

                // A stop stat also stops the progress state machine before it is reported.
                case 6:
                    if (stateMachine != null) {
                        stateMachine.stop();
                    }
                    StopStats.report(videoTime, context);
                    break;
            }
        }
    }

    /**
     * The error code is stored first. Once it is non-zero, the inner play, pause, stop, prepare
     * and seek calls skip the native player, until setSource gives a new source.
     */
    void notifyError(int errorCode, int what) {
        // The code is set before the listener runs, so commands the listener issues are already
        // blocked from the native player.
        setErrorCode(errorCode);
        // The recorded position is 0 when no native player exists.
        int playPosition = getCurrentPosition();
        String errorDes = ErrorcodeUtils.getErrorReportDes(errorCode);
        ErrorStats.Record errorRecord = new ErrorStats.Record();
        errorRecord.videoTime = playPosition;
        errorRecord.errorCode = getErrorCode();
        errorRecord.errorDes = errorDes;
        ErrorStats.report(errorRecord, context);
        if (errorListener != null) {
            errorListener.onError(errorCode, what);
        }
    }

    private void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    private int getErrorCode() {
        return this.errorCode;
    }


    /**
     * innerPlay and innerResume start this machine. innerPause, innerStop, innerDestroy and
     * reportStat's type 6 stop it.
     */
    private void initStateMachine() {
        stateMachine = new ProgressStateMachine(this, context);
    }

    /**
     * Uses the surface last passed to setVideoSurface, which may be null, and applies the stored
     * native log flag to the new instance.
     */
    private void initTbmPlayer() {
        VcPlayerLog.d(TAG, "initTBMPlayer surface = " + surface);
        nativeListener = new NativeMessageListener(this);
        tbmPlayer = new TBMPlayer(surface, nativeListener);

        if (nativeLogEnabled) {
            tbmPlayer.enableNativeLog();
        } else {
            tbmPlayer.disableNativeLog();
        }
    }

    private void initVolumeController(Context context) {
        volumeController = new VolumeController(context);
    }

    private void initMediaThread() {
        mediaThread = new HandlerThread("media_thread");
        mediaThread.setName("media_control_1");
        mediaThread.start();
        controlHandler = new ControlHandler(this, mediaThread.getLooper());
    }

    /**
     * The pending tick is removed first so at most one message 100 is queued. Otherwise a play
     * during an active poll would start a second loop and double the rate. EngineHandler calls
     * this after each tick, giving one tick per 1000 ms.
     */
    final void scheduleBufferingUpdate() {
        cancelBufferingUpdate();
        if (mainHandler != null) {
            mainHandler.sendEmptyMessageDelayed(100, 1000);
        }
    }

    private void cancelBufferingUpdate() {
        if (mainHandler != null) {
            mainHandler.removeMessages(100);
        }
    }


    /**
     * Listeners are cleared first, so messages already queued on the main handler find no listener
     * to call. The remaining teardown runs only when a native player exists, and ends with the
     * handler, state machine and player references set to null.
     */
    final void innerDestroy() {

        videoSizeListener = null;
        bufferingListener = null;
        seekCompleteListener = null;
        completionListener = null;
        preparedListener = null;
        errorListener = null;
        infoListener = null;
        stoppedCallback = null;
        VcPlayerLog.w(TAG, "innerDestroy start");

        if (tbmPlayer != null) {
            VcPlayerLog.w(TAG, "innerDestroy start");
            tbmPlayer.releaseVideoSurface();
            if (tbmPlayer.isPlaying()) {
                tbmPlayer.stop();
            }
            tbmPlayer.release();
            cancelBufferingUpdate();
            if (stateMachine != null) {
                stateMachine.stop();
            }
            stateMachine = null;

            volumeController = null;
            mainHandler = null;

            nativeListener = null;
            controlHandler = null;
            tbmPlayer = null;
            VcPlayerLog.w(TAG, "innerDestroy end");
        }
    }

    /**
     * Buffer polling and the progress state machine stop even when the error code blocks the
     * native stop; the play report is cleared with null.
     */
    final void innerStop() {
        cancelBufferingUpdate();
        stateMachine.stop();

        StatsReporter.reportPlay(null);
        if (getErrorCode() == 0) {
            if (tbmPlayer != null) {
                VcPlayerLog.d(TAG, "innerStop");
                tbmPlayer.stop();
            }
        }
    }

    /**
     * Same order as innerStop, without the play report.
     */
    final void innerPause() {
        cancelBufferingUpdate();
        stateMachine.stop();

        if (getErrorCode() == 0) {
            if (tbmPlayer != null) {
                VcPlayerLog.d(TAG, "innerPause");
                tbmPlayer.pause(30 * 1000);
            }
        }
    }

    /**
     * Reporting, buffer polling and the state machine start before the error check, so they run
     * even when the native call is skipped.
     */
    final void innerPlay() {
        //play不区分prepare后 or pause后
        StatsReporter.reportPlay(sourceUrl);
        scheduleBufferingUpdate();
        stateMachine.start();

        if (getErrorCode() == 0) {
            if (tbmPlayer != null) {
                VcPlayerLog.d(TAG, "innerPlay");
                //pause后播放需要调用resume
                if (tbmPlayer.paused()) {
                    tbmPlayer.resume();
                } else {
                    tbmPlayer.start();
                }
            }
        }
    }

    /**
     * Unlike innerPlay, it calls resume without checking whether the native player is paused.
     */
    final void innerResume() {
        StatsReporter.reportPlay(sourceUrl);

        scheduleBufferingUpdate();
        stateMachine.start();

        if (getErrorCode() == 0) {
            if (tbmPlayer != null) {
                VcPlayerLog.d(TAG, "innerResume");
                tbmPlayer.resume();
            }
        }
    }

    /**
     * When AuthManager reports not authorised, message 9 is posted, and EngineHandler later turns
     * it into notifyError(509, 0). Preparation in this call still goes ahead, because errorCode
     * changes only when that message is handled.
     */
    final void innerPrepare() {
        StatsReporter.reportPrepare();
        if (getErrorCode() == 0) {
            if (!AuthManager.INSTANCE.isAuthorized()) {
                mainHandler.sendEmptyMessage(9);
            }

            if (tbmPlayer == null) {
                initTbmPlayer();
            }
            VcPlayerLog.d(TAG, "innerPrepare");
            // The result is only logged; success or failure arrives later as native messages
            // handled by EngineHandler.
            int prepareResult = tbmPlayer.prepare(this.sourceUrl, 0, playMode);
            VcPlayerLog.d(TAG, " prepareResult  = " + prepareResult);
        }
    }

    /********************************************************************/
    /** message process **/
    /********************************************************************/

    public void setVideoSurface(Surface surface) {
        // The surface is stored for a native player created later and also pushed at once to an
        // existing one.
        this.surface = surface;
        if (tbmPlayer != null) {
            VcPlayerLog.d(TAG, "setVideoSurface surface = " + surface);
            tbmPlayer.setVideoSurface(surface);
        }
    }

    public void setSource(String sourceUrl) {
        // The URL reaches the native player only at the next innerPrepare. Clearing the error code
        // here lets the inner methods call it again.
        this.sourceUrl = sourceUrl;
        setErrorCode(0);
    }

    /**
     * Each command only posts a message, so it returns before the native player acts; results
     * arrive through the listeners.
     */
    public void prepare() {
        Message msg = controlHandler.obtainMessage(AVPDEF_AVPCMD_PREPARE);
        controlHandler.sendMessage(msg);
    }

    public void play() {
        Message msg = controlHandler.obtainMessage(AVPDEF_AVPCMD_PLAY);
        controlHandler.sendMessage(msg);
    }

    public void pause() {
        Message msg = controlHandler.obtainMessage(AVPDEF_AVPCMD_PAUSE);
        controlHandler.sendMessage(msg);
    }

    public void stop() {
        Message msg = controlHandler.obtainMessage(AVPDEF_AVPCMD_STOP);
        controlHandler.sendMessage(msg);
    }

    public void destroy() {
        Message msg = controlHandler.obtainMessage(AVPDEF_AVPCMD_DESTROY);
        controlHandler.sendMessage(msg);
    }

    /**
     * The position travels in arg1, whereas seekTo calls the native player directly on the
     * caller's thread.
     */
    public void seekAsync(int msec) {
        Message msg = controlHandler.obtainMessage(6);
        msg.arg1 = msec;
        controlHandler.sendMessage(msg);
    }

    public void seekTo(int msec) {
        if (getErrorCode() == 0) {
            if (tbmPlayer != null) {
                VcPlayerLog.d(TAG, "innerSeekTo " + msec);
                tbmPlayer.seek_to(msec);
            }
        }
    }

    /**
     * Volume goes through the VolumeController made in the constructor, not through the native
     * player.
     */
    public void setVolume(float volume) {
        volumeController.setVolume(volume);
    }

    public float getVolume() {
        return volumeController.getVolume();
    }

    /**
     * Size, position, duration and buffer getters return 0 when no native player exists.
     */
    public int getVideoWidth() {
        return tbmPlayer == null ? 0 : tbmPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return tbmPlayer == null ? 0 : tbmPlayer.getVideoHeight();
    }

    public int getCurrentPosition() {
        return tbmPlayer == null ? 0 : tbmPlayer.getCurrentPosition();
    }

    public int getTotalDuration() {
        return tbmPlayer == null ? 0 : tbmPlayer.getTotalDuration();
    }

    public int getBufferPosition() {
        return tbmPlayer == null ? 0 : tbmPlayer.getBufferPosition();
    }

    public void setOnInfoListener(IAliyunVodPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnErrorListener(IAliyunVodPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnPreparedListener(IAliyunVodPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(IAliyunVodPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnSeekCompleteListener(IAliyunVodPlayer.OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public void setOnBufferingUpdateListener(IAliyunVodPlayer.OnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    public void setOnVideoSizeChangedListener(IAliyunVodPlayer.OnVideoSizeChangedListener listener) {
        videoSizeListener = listener;
    }

    public void setStoppedCallback(StoppedCallback callback) {
        this.stoppedCallback = callback;
    }

    /**
     * Does nothing when no native player exists; the stored surface is not changed here.
     */
    public void notifySurfaceChanged() {
        if (tbmPlayer != null) {
            tbmPlayer.setSurfaceChanged();
        }
    }

    /**
     * The flag is stored as well as applied, so a native player created later by initTbmPlayer
     * picks it up.
     */
    public void enableNativeLog() {
        nativeLogEnabled = true;
        if (tbmPlayer != null) {
            tbmPlayer.enableNativeLog();
        }
    }

    public void disableNativeLog() {
        nativeLogEnabled = false;
        if (tbmPlayer != null) {
            tbmPlayer.disableNativeLog();
        }
    }
}
