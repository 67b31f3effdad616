/*
 * Implements the public player on top of a PlayerEngine and a PlayerStateMachine. prepareAsync
 * starts access-key auth through AuthManager, and on success requestStsToken passes the data
 * source to a PlayInfoRequester with a PlayInfoCallback. requestPlayInfo turns the stored playInfo
 * into a PlayInfoFetcher request, and prepareSource creates the engine on first use, selects the
 * URL for the requested quality and prepares it. Each playback command is checked against the
 * state machine, which also records the resulting state, and engine events return through inner
 * forwarder classes that log them and call the user's listeners. A quality change saves the
 * position, stops the engine and records ChangeQuality, so the next onPrepared resumes and seeks
 * instead of notifying a normal prepare.
 */
package com.aliyun.vodplayer.internal;

import android.content.Context;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.vodplayer.auth.AuthManager;
import com.aliyun.vodplayer.stats.StatsReporter;
import com.aliyun.vodplayer.request.media.PlayInfoFetcher;
import com.aliyun.vodplayer.request.media.model.RequestHelper;
import com.aliyun.vodplayer.request.playinfo.PlayInfoRequester;
import com.aliyun.vodplayer.request.playinfo.model.PlayAuthInfo;
import com.aliyun.vodplayer.request.playinfo.model.PlayInfoHolder;
import com.aliyun.vodplayer.request.playinfo.model.VideoInfo;
import com.aliyun.vodplayer.internal.engine.PlayerEngine;
import com.aliyun.vodplayer.media.AliyunDataSource;
import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayer.utils.VcPlayerLog;

/**
 * 播放器内部实现类
 */
public class VodPlayerImpl implements IAliyunVodPlayer {

    static final String TAG = VodPlayerImpl.class.getSimpleName();
    
    /**
     * Used only to construct the PlayerEngine in initPlayer.
     */
    private Context context = null;

    /**
     * Null until initPlayer runs and again after release; commands return early while it is null,
     * and getPlayerState then reports Idle.
     */
    PlayerStateMachine stateMachine = null;
    /**
     * Created lazily by initPlayer from prepareSource; surface, volume and log settings are
     * forwarded to it only when it exists.
     */
    private PlayerEngine nativePlayer = null;

    /**
     * User listeners; each may stay null, and every use checks for null before calling it.
     */
    private OnInfoListener infoListener = null;
    /**
     * Package-visible so AuthCallbackImpl can report an auth failure through it.
     */
    OnErrorListener errorListener = null;
    private OnPreparedListener preparedListener = null;
    private OnCompletionListener completionListener = null;
    private OnSeekCompleteListener seekCompleteListener = null;
    private OnBufferingUpdateListener bufferingUpdateListener = null;
    private OnVideoSizeChangedListener videoSizeChangedListener = null;
    private OnLoadingListener loadingListener = null;
    private OnChangeQualityListener changeQualityListener = null;
    private OnFirstFrameStartListener firstFrameStartListener = null;

    /**
     * Set by setDataSource and cleared by release; its keys feed auth, and its video id is the
     * fallback in requestPlayInfo.
     */
    AliyunDataSource dataSource = null;
    private Surface surface = null;
    /**
     * Requested quality name handed to qualityResolver.selectUrl; it is null until changeQuality
     * stores one.
     */
    String quality;
    /**
     * Fetched play info. requestPlayInfo dereferences it directly, so it must be set before that
     * call, while prepareSource reports onError(501, 2) when it is null.
     */
    PlayInfoHolder playInfo;
    AliyunMediaInfo mediaInfo;
    RequestHelper requestHelper;
    /**
     * Must be set before prepareSource, which uses it without a null check; getCurrentQuality
     * returns its quality name.
     */
    PlayUrlSelector qualityResolver;
    /**
     * Remembered so an engine created later by initPlayer gets the same native log setting.
     */
    private boolean nativeLogEnabled = false;

    /**
     * Position saved by changeQuality and restored by seekTo in the next onPrepared, then reset to
     * 0.
     */
    private long changeQualityPosition = 0;

    /**
     * 构造方法
     *
     * @param ctx 上下文
     */
    public VodPlayerImpl(Context ctx) {
        // Only the context is stored; the engine and state machine wait for prepareSource.
        this.context = ctx;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override
    public void setOnFirstFrameStartListener(OnFirstFrameStartListener firstFrameStartListener) {
        this.firstFrameStartListener = firstFrameStartListener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener seekCompleteListener) {
        this.seekCompleteListener = seekCompleteListener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void setOnLoadingListener(OnLoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener bufferingUpdateListener) {
        this.bufferingUpdateListener = bufferingUpdateListener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener videoSizeChangedListener) {
        this.videoSizeChangedListener = videoSizeChangedListener;
    }

    @Override
    public void setOnChangeQualityListener(OnChangeQualityListener changeQualityListener) {
        this.changeQualityListener = changeQualityListener;
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        // Only the holder's Surface is kept; a null holder throws here.
        this.setSurface(surfaceHolder.getSurface());
    }

    @Override
    public void setSurface(Surface surface) {
        // Stored even without an engine, so initPlayer can attach it later.
        this.surface = surface;
        if (nativePlayer != null) {
            nativePlayer.setVideoSurface(this.surface);
        }
    }

    @Override
    public void surfaceChanged() {
        if (nativePlayer != null) {
            nativePlayer.notifySurfaceChanged();
        }
    }

    @Override
    public void setDataSource(AliyunDataSource datasource) {
        this.dataSource = datasource;

        // Puts an existing state machine back to Idle; before initPlayer has run there is none,
        // and only the source changes.
        if (this.stateMachine != null) {
            this.stateMachine.setState(PlayerState.Idle);
        }

    }


    @Override
    public void prepareAsync() {

        // Without a source, auth is not attempted and the error listener, if set, receives
        // onError(502, 2).
        if (dataSource == null) {
            if (errorListener != null) {
                errorListener.onError(502, 2);
            }
            return ;
        }

        // 0. 鉴权 (播放器sdk)
        AuthManager.authenticate(dataSource.getAccessKeyId(),
                dataSource.getAccessKeySecret(),
                new AuthCallbackImpl(this));
    }

    /*package */final void requestStsToken() {
        // Called by AuthCallbackImpl after successful auth; the result of the request goes to
        // PlayInfoCallback, which holds this player.
        new PlayInfoRequester(dataSource, new PlayInfoCallback(this)).request();
    }

    /*package */final void requestPlayInfo() {

        // Every auth value defaults to an empty string and keeps it when the play info has no auth
        // block.
        PlayAuthInfo authInfo = playInfo.getPlayAuthInfo();
        String auth = "";
        String region = "";
        String accessKeyId = "";
        String securityToken = "";
        String accountId = "";
        String apiVersion = "";
        if (authInfo != null) {
            auth = authInfo.getAuthInfo();
            region = authInfo.getRegion();
            accessKeyId = authInfo.getAccessKeyId();
            securityToken = authInfo.getSecurityToken();
            // accountId is filled from getPlayDomain and apiVersion from getFormat.
            accountId = authInfo.getPlayDomain();
            apiVersion = authInfo.getFormat();
        }

        VideoInfo videoInfo = playInfo.getVideoInfo();
        // The id from the fetched video info wins over the data source's; with neither, an empty
        // id is sent.
        String videoId = "";
        if (dataSource != null) {
            videoId = dataSource.getVideoId();
        }

        if (videoInfo != null) {
            videoId = videoInfo.getVideoId();
        }

        // The fetch result goes to MediaInfoCallback together with videoInfo, which may be null.
        new PlayInfoFetcher(auth, videoId, securityToken, region,
                accessKeyId, accountId, apiVersion, new MediaInfoCallback(this, videoInfo)).fetch();
    }

    /*package */final void prepareSource() {
        // 2. 准备引擎
        if (nativePlayer == null) {
            // The first call builds the engine and a fresh state machine in Idle.
            initPlayer();
        }

        // 3.准备播放
        // 如果不能prepare直接返回
        if (this.stateMachine == null || !this.stateMachine.isActionAllowed(PlayerStateMachine.PlayerAction.Prepare)) {
            // Returns silently, with no error callback, when the current state forbids Prepare.
            return;
        }
        // Checked only after initPlayer, so the engine exists even when this reports onError(501,
        // 2).
        if (playInfo == null) {
            if (errorListener != null) {
                errorListener.onError(501, 2);
            }
            return;
        }
        VcPlayerLog.d(TAG, "prepareAsync（）。。。。");

        // quality may still be null here if changeQuality has not run; the URL and the resolver's
        // resulting quality name are both reported to StatsReporter before the engine gets the
        // URL.
        String url = qualityResolver.selectUrl(quality);
        StatsReporter.reportUrl(url);
        StatsReporter.setQuality(qualityResolver.getQualityName());

        VcPlayerLog.w(TAG, "prepareAsync  url  = " + url);
        // 准备引擎
        nativePlayer.setSource(url);

        // 准备完成 直接播放
        nativePlayer.prepare();
    }

    private void initPlayer() {
        nativePlayer = new PlayerEngine(this.context);
        // 设置监听
        nativePlayer.setOnInfoListener(new InfoForwarder());

        // Each forwarder reads the user listener field when the event fires, so listeners set
        // after the engine is built still receive events.
        nativePlayer.setOnErrorListener(new ErrorForwarder());

        nativePlayer.setOnPreparedListener(new PreparedForwarder());

        nativePlayer.setOnCompletionListener(new CompletionForwarder());

        nativePlayer.setOnSeekCompleteListener(new SeekCompleteForwarder());

        nativePlayer.setOnBufferingUpdateListener(new BufferingUpdateForwarder());

        nativePlayer.setOnVideoSizeChangedListener(new VideoSizeChangedForwarder());

        // 从stop状态恢复prepare
        nativePlayer.setStoppedCallback(new StopListener(this));

        // Applies the surface and log setting chosen before the engine existed.
        nativePlayer.setVideoSurface(surface);
        if (nativeLogEnabled) {
            nativePlayer.enableNativeLog();
        } else {
            nativePlayer.disableNativeLog();
        }
        // A new state machine comes with each new engine, so the state restarts from Idle.
        stateMachine = new PlayerStateMachine();
        this.stateMachine.setState(PlayerState.Idle);
    }

    @Override
    public void start() {
        // Shared pattern for start, pause, seekTo and stop: do nothing without an engine or state
        // machine, then act only when the machine allows the action.
        if (nativePlayer == null || stateMachine == null) {
            return;
        }

        if (this.stateMachine.isActionAllowed(PlayerStateMachine.PlayerAction.Start)) {
            // The engine call comes first, then the recorded state becomes Started.
            nativePlayer.play();
            this.stateMachine.setState(PlayerState.Started);
        }

    }

    @Override
    public void pause() {
        if (nativePlayer == null || stateMachine == null) {
            return;
        }

        if (this.stateMachine.isActionAllowed(PlayerStateMachine.PlayerAction.Pause)) {
            nativePlayer.pause();
            this.stateMachine.setState(PlayerState.Paused);
        }
    }

    @Override
    public void seekTo(int msec) {
        if (nativePlayer == null || stateMachine == null) {
            return;
        }

        if (this.stateMachine.isActionAllowed(PlayerStateMachine.PlayerAction.Seek)) {
            // Seeking leaves the recorded state unchanged; completion arrives through
            // SeekCompleteForwarder.
            nativePlayer.seekAsync(msec);
        }
    }

    @Override
    public void stop() {
        if (nativePlayer == null || stateMachine == null) {
            return;
        }

        if (this.stateMachine.isActionAllowed(PlayerStateMachine.PlayerAction.Stop)) {
            nativePlayer.stop();
            this.stateMachine.setState(PlayerState.Stopped);
        }

    }

    @Override
    public void reset() {
    }

    @Override
    public void release() {
        // The fields are cleared whatever releasePlayer did. Later commands therefore return
        // early, getPlayerState reports Idle, and a new prepareSource builds a new engine.
        releasePlayer();
        this.stateMachine = null;
        nativePlayer = null;
        dataSource = null;
    }

    /**
     * 释放播放器
     */
    private void releasePlayer() {

        if (nativePlayer == null || stateMachine == null) {
            return;
        }

        // Destroys the engine only when the machine allows Release, then records Released.
        if (this.stateMachine.isActionAllowed(PlayerStateMachine.PlayerAction.Release)) {
            nativePlayer.destroy();
            this.stateMachine.setState(PlayerState.Released);
        }
    }

    // ----------------------------------
    // 属性读取接口

    @Override
    public void setVolume(int volume) {
        if (nativePlayer != null) {
            // Maps the 0-100 scale to the engine's float scale, so 50 becomes 0.5f; values outside
            // 0-100 are passed on unclamped.
            nativePlayer.setVolume(volume * 1.0f / 100);
        }
    }

    @Override
    public int getVolume() {
        // The reverse mapping truncates, so 0.333f gives 33; without an engine it returns 0, as
        // the size, duration and position getters do.
        return nativePlayer == null ? 0 : (int) (nativePlayer.getVolume() * 100);
    }

    @Override
    public int getVideoWidth() {
        return nativePlayer == null ? 0 : nativePlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return nativePlayer == null ? 0 : nativePlayer.getVideoHeight();
    }

    @Override
    public long getDuration() {
        //总时长
        return nativePlayer == null ? 0 : nativePlayer.getTotalDuration();
    }

    @Override
    public long getCurrentPosition() {
        //当前播放位置
        return nativePlayer == null ? 0 : nativePlayer.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        PlayerState state = getPlayerState();
        // Only Started counts as playing; a paused player is not playing.
        return state == PlayerState.Started;
    }

    @Override
    public PlayerState getPlayerState() {
        // Reports Idle both before the first prepare and after release, since the machine is null
        // then.
        return this.stateMachine == null ? PlayerState.Idle : this.stateMachine.getState();
    }

    @Override
    public AliyunMediaInfo getMediaInfo() {
        // 视频总体信息
        return mediaInfo;
    }

    @Override
    public String getCurrentQuality() {
        // Null until qualityResolver is set, so changeQuality then treats any non-empty quality as
        // new.
        return qualityResolver != null ? qualityResolver.getQualityName() : null;
    }

    /**
     * 切换清晰度
     *
     * @param newQuality 清晰度字符串
     */
    @Override
    public void changeQuality(String newQuality) {

        VcPlayerLog.w(TAG, "切换清晰度。。changeQuality。。。");

        // 防止传入空或者相同清晰度时切换
        if (TextUtils.isEmpty(newQuality) || newQuality.equals(getCurrentQuality())) {
            return;
        }

        // Fails with code 1 when no engine exists yet, for example before the first prepare.
        if (nativePlayer == null) {
            if (changeQualityListener != null) {
                changeQualityListener.onChangeQualityFail(1,
                        "播放器未创建");
            }
            return;
        }

        if (stateMachine == null) {
            return;
        }

        // Fails with code 2 when the current state forbids ChangeQuality.
        if (!this.stateMachine.isActionAllowed(PlayerStateMachine.PlayerAction.ChangeQuality)) {
            if (changeQualityListener != null) {
                changeQualityListener.onChangeQualityFail(2,
                        "在此播放器状态下不能切换");
            }
            return;
        }

        // 记录当前播放位置,prepared后要seekto到该位置
        saveChangeQualityPosition();

        // Runs while the machine still holds the old state, so it only plays where that state
        // allows Start.
        start();

        // Stored before stopping, so the next prepareSource selects this quality's URL.
        this.quality = newQuality;

        // Marks ChangeQuality, so PreparedForwarder takes the resume-and-seek branch instead of
        // calling onPrepared.
        this.stateMachine.setState(PlayerState.ChangeQuality);

        // The engine is stopped without recording Stopped, so the state stays ChangeQuality.
        if (nativePlayer != null) {
            nativePlayer.stop();
        }


    }

    @Override
    public void enableNativeLog() {
        // The flag is kept for engines built later, and VcPlayerLog is switched on together with
        // the engine's native log.
        nativeLogEnabled = true;
        VcPlayerLog.enableLog();
        if (nativePlayer != null) {
            nativePlayer.enableNativeLog();
        }
    }

    @Override
    public void disableNativeLog() {
        // Mirrors enableNativeLog: the flag, VcPlayerLog and any existing engine are all switched
        // off.
        nativeLogEnabled = false;
        VcPlayerLog.disableLog();
        if (nativePlayer != null) {
            nativePlayer.disableNativeLog();
        }
    }

    private void saveChangeQualityPosition() {
        // Called before the engine is stopped, while its position is still that of the old
        // quality.
        this.changeQualityPosition = getCurrentPosition();
        VcPlayerLog.d(TAG, "切换清晰度 ... changeQualityPosition = " + this.changeQualityPosition);
    }

    // ----------------------------------
    // 事件处理内部类（转发监听）


    private class VideoSizeChangedForwarder implements OnVideoSizeChangedListener {

        @Override
        public void onVideoSizeChanged(int width, int height) {
            VcPlayerLog.d(TAG, "InnerVideoSizeChangedListener $ onVideoSizeChanged " +
                    " width = " + width + " , height = " + height);

            if (videoSizeChangedListener != null) {
                videoSizeChangedListener.onVideoSizeChanged(width, height);
            }
        }

    }

    private class SeekCompleteForwarder implements OnSeekCompleteListener {
        @Override
        public void onSeekComplete() {
            VcPlayerLog.d(TAG, "InnerSeekCompleteListener $ onSeekComplete " + " ");

            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete();
            }
        }
    }

    private class InfoForwarder implements OnInfoListener {

        @Override
        public void onInfo(int arg0, int arg1) {
            VcPlayerLog.d(TAG, "InnerInfoListener $ onInfo == " +
                    "arg0 = " + arg0 + ", arg1 = " + arg1);

            // Codes 3, 101, 102 and 105 also drive the first-frame and loading listeners; every
            // code, handled or not, is then passed unchanged to the info listener.
            if (3 == arg0) {
                // During a quality change the first frame is also logged, and the first-frame
                // listener still fires.
                if (stateMachine != null && stateMachine.getState() == PlayerState.ChangeQuality) {
                    VcPlayerLog.d(TAG, "切换清晰度 $ 首帧播放");
                }

                if (firstFrameStartListener != null) {
                    firstFrameStartListener.onFirstFrameStart();
                }
            } else if (101 == arg0) {
                VcPlayerLog.d(TAG, "开始缓冲");

                if (loadingListener != null) {
                    loadingListener.onLoadStart();
                }
            } else if (102 == arg0) {
                VcPlayerLog.d(TAG, "缓冲结束");

                if (loadingListener != null) {
                    loadingListener.onLoadEnd();
                }
            } else if (105 == arg0) {
                VcPlayerLog.d(TAG, "缓冲进度  " + arg1 + "%");

                if (loadingListener != null) {
                    // For code 105, arg1 is the load progress percentage, so 40 reaches
                    // onLoadProgress as 40.
                    loadingListener.onLoadProgress(arg1);
                }
            }

            if (infoListener != null) {
                infoListener.onInfo(arg0, arg1);
            }
        }

    }


    private class ErrorForwarder implements OnErrorListener {

        @Override
        public void onError(int arg0, int arg1) {
            VcPlayerLog.w(TAG, "InnerErrorListener $ onError == " +
                    "arg0 = " + arg0 + ", arg1 = " + arg1);

            // Engine errors pass through unchanged and do not alter the recorded state.
            if (errorListener != null) {
                errorListener.onError(arg0, arg1);
            }
        }

    }

    private class BufferingUpdateForwarder implements OnBufferingUpdateListener {

        @Override
        public void onBufferingUpdate(int percent) {
            VcPlayerLog.d(TAG, "InnerBufferingUpdateListener $ " +
                    "onBufferingUpdate == percent = " + percent);

            if (bufferingUpdateListener != null) {
                bufferingUpdateListener.onBufferingUpdate(percent);
            }
        }
    }

    private class CompletionForwarder implements OnCompletionListener {
        @Override
        public void onCompletion() {
            VcPlayerLog.d(TAG, " InnerCompletionListener $ onCompletion");

            // Completion is forwarded without changing the recorded state.
            if (completionListener != null) {
                completionListener.onCompletion();
            }
        }

    }

    private class PreparedForwarder implements OnPreparedListener {

        @Override
        public void onPrepared() {

            VcPlayerLog.d(TAG, "InnerPreparedListener $ onPrepared");


            //发现状态变为了空，应该是用户调用了release，所以直接结束
            if (stateMachine == null) {
                VcPlayerLog.w(TAG, "InnerPreparedListener $ onPrepared released, return");
                return;
            }

            // A quality switch resumes and seeks instead of notifying onPrepared, then reports
            // success with the resolver's quality name.
            if (stateMachine.getState() == PlayerState.ChangeQuality) {
                // 清晰度切换
                VcPlayerLog.d(TAG, "切换清晰度 $ onPrepared");

                // 开始播放
                stateMachine.setState(PlayerState.Prepared);
                // Prepared is recorded first, so start is checked against that state rather than
                // ChangeQuality.
                start();

                // Seeks back to the saved position, for example 65000 ms returns to 1:05; the int
                // cast holds positions up to about 24.8 days.
                seekTo((int) changeQualityPosition);
                changeQualityPosition = 0;

                if (changeQualityListener != null) {
                    changeQualityListener.onChangeQualitySuccess(getCurrentQuality());
                }

            } else {
                // 正常prepare
                stateMachine.setState(PlayerState.Prepared);
                // A normal prepare only records Prepared and notifies the listener; playback waits
                // for start().
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
            }

        }

    }

}
