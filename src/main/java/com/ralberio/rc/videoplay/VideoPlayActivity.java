/*
 * Full-screen video-on-demand player screen built on the Aliyun VOD player, launched with a video
 * id, credential extras and a debug flag and closed on completion or the back button. onCreate
 * wires player listeners, the surface and the controls, then calls prepareAsync; onPrepared starts
 * playback and the first progress refresh. Two main-thread Handlers act as timers: one reschedules
 * itself every 100 ms to refresh time labels, the SeekBar and play/pause visibility, and the other
 * hides the top and bottom panels 3 s after the last touch. onPause and onResume save and restore
 * the player state, and onDestroy releases the player, cancels both timers and notifies Unity when
 * the launch came through openVideoPlay.
 */
package com.ralberio.rc.videoplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.vodplayer.media.AliyunDataSource;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.unity3d.player.UnityPlayer;

public class VideoPlayActivity extends Activity {

    /**
     * Static, so it is shared by every instance: openVideoPlay sets it and onDestroy reads and
     * clears it to decide whether to send the Unity return message.
     */
    private static boolean isFromUnity = false;

    private String TAG = "VideoPlay";
    private AliyunVodPlayer mAliyunVodPlayer;
    private SurfaceView playView;
    private ImageButton playBtn;
    private ImageButton pauseBtn;
    private SeekBar progressBar;
    private TextView currentTxt;
    private TextView durationTxt;
    private RelativeLayout topPanel;
    private RelativeLayout bottomPanel;
    /**
     * Player state captured in onPause; it stays null until the first pause, so the first onResume
     * neither starts nor pauses the player.
     */
    private IAliyunVodPlayer.PlayerState mPlayerState;

    /**
     * Starts this activity through an explicit Intent whose extras onCreate reads back: "vid",
     * "secret" and "playKey" feed the data source and "debug" turns on native logging.
     */
    public static void openVideoPlay(Context context, String vid, boolean debug)
    {
        Intent i = new Intent();
        i.setClass(context, VideoPlayActivity.class);
        i.putExtra("vid", vid);
        i.putExtra("secret", "YOUR_ACCESS_KEY_SECRET");
        i.putExtra("playKey", "YOUR_PLAY_KEY");
        i.putExtra("debug", debug);
        context.startActivity(i);
        // Set after startActivity returns; onDestroy later uses it to send exactly one
        // ReturnFromVideo message and then resets it.
        isFromUnity = true;
    }

    // 更新SeekBar的进度
    private Handler progressUpdateTimer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showVideoProgressInfo();
        }
    };

    // 隐藏上下Panel
    private Handler hidePanelTimer = new Handler() {
        @Override
        public void handleMessage(Message message) {
            hidePanels();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_video_play);

        playView = findViewById(R.id.PlayView);

        // 实例化播放器
        mAliyunVodPlayer = new AliyunVodPlayer(this);
        if (getIntent().getBooleanExtra("debug", false)) {
            mAliyunVodPlayer.enableNativeLog();
        }
        // 播放器事件监听
        mAliyunVodPlayer.setOnPreparedListener(new IAliyunVodPlayer.OnPreparedListener(){

            // The first refresh here also starts the 100 ms progress loop, and the hide timer lets
            // the panels disappear 3 s into playback.
            @Override
            public void onPrepared() {
                showVideoProgressInfo();
                mAliyunVodPlayer.start();

                startHidePanelTimer();
            }
        });

        mAliyunVodPlayer.setOnCompletionListener(new IAliyunVodPlayer.OnCompletionListener(){

            // The progress loop is stopped before finish so no tick runs against the player while
            // the activity tears down; onDestroy then releases it.
            @Override
            public void onCompletion() {
                stopProgressUpdateTimer();
                finish();
            }
        });

        mAliyunVodPlayer.setOnBufferingUpdateListener(new IAliyunVodPlayer.OnBufferingUpdateListener(){

            @Override
            public void onBufferingUpdate(int percent) {
                updateBufferingProgress(percent);
            }
        });

        // Binds the holder right away; surfaceCreated binds it again once the surface actually
        // exists, and surfaceChanged forwards size changes to the player.
        mAliyunVodPlayer.setDisplay(playView.getHolder());

        AliyunDataSource.AliyunDataSourceBuilder dsb = new AliyunDataSource.AliyunDataSourceBuilder(this);
        String vid = getIntent().getStringExtra("vid");
        String secret = getIntent().getStringExtra("secret");
        String playKey = getIntent().getStringExtra("playKey");
        dsb.setAccessKeySecret(secret);
        dsb.setVideoId(vid);
        dsb.setPlayKey(playKey);
        // Requests the "SD" quality stream from the VOD service for this video id.
        dsb.setQuality("SD");
        // 设置数据源
        mAliyunVodPlayer.setDataSource(dsb.build());

        // 添加播放渲染Holder回调
        playView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mAliyunVodPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                mAliyunVodPlayer.surfaceChanged();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });

        // 进行初始化准备
        mAliyunVodPlayer.prepareAsync();

        // 页面控件的逻辑
        ImageButton quitBtn = findViewById(R.id.BackButton);
        playBtn = findViewById(R.id.PlayButton);
        playBtn.setVisibility(View.VISIBLE);
        pauseBtn = findViewById(R.id.PauseButton);
        pauseBtn.setVisibility(View.INVISIBLE);
        progressBar = findViewById(R.id.PlayProgress);
        currentTxt = findViewById(R.id.Current);
        durationTxt = findViewById(R.id.Duration);
        topPanel = findViewById(R.id.TopPanel);
        bottomPanel = findViewById(R.id.BottomPanel);

        // 按屏幕高度相对720的比例缩放上下Panel
        float scale = getScreenHeight(this) / 720f;
        ViewGroup.LayoutParams layoutParams = topPanel.getLayoutParams();
        layoutParams.height = (int)(layoutParams.height * scale);
        topPanel.setLayoutParams(layoutParams);
        layoutParams = bottomPanel.getLayoutParams();
        layoutParams.height = (int)(layoutParams.height * scale);
        bottomPanel.setLayoutParams(layoutParams);

        quitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoPlayActivity.this.finish();
            }
        });

        // The buttons only drive the player; their visibility swaps on the next progress tick,
        // when showVideoProgressInfo reads the new state.
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAliyunVodPlayer.start();
            }
        });

        pauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAliyunVodPlayer.pause();
            }
        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The timer's own setProgress calls come in with fromUser
                // false, so they don't seek back into the player.
                if (fromUser)
                    mAliyunVodPlayer.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        playView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean consume = false;
                if(view.getId() == playView.getId()) {
                    // 点击显示视频控制部分，并开始定时器
                    showPanels();
                    startHidePanelTimer();
                    // Returning true consumes the touch, so every tap on the video shows the
                    // panels and restarts the 3 s hide delay.
                    consume = true;
                }
                return consume;
            }
        });
    }

    private void updateBufferingProgress(int percent) {
        // Duration is narrowed from long to int, the same type the SeekBar uses for max and
        // progress.
        int duration = (int)mAliyunVodPlayer.getDuration();
        // The buffering value is read as a percent of the duration. For example, a duration of
        // 200000 ms and percent 40 give a secondary progress of 80000, on the same scale as the
        // SeekBar max.
        int bufferedPosition = (int)(duration * percent * 1.0f / 100.0f);
        progressBar.setSecondaryProgress(bufferedPosition);
    }

    /**
     * Runs on every 100 ms tick and also directly from onPrepared: positions and duration come
     * from the player, the SeekBar max is reset to the duration each time, and the play/pause
     * button pair is made to match the player state.
     */
    private void showVideoProgressInfo() {
        int currentPosition = (int)mAliyunVodPlayer.getCurrentPosition();
        currentTxt.setText(Formatter.formatTime(currentPosition));
        int duration = (int)mAliyunVodPlayer.getDuration();
        durationTxt.setText(Formatter.formatTime(duration));
        progressBar.setMax(duration);
        progressBar.setProgress(currentPosition);

        // 更新暂停状态
        if(mAliyunVodPlayer.getPlayerState() == IAliyunVodPlayer.PlayerState.Started) {
            if(playBtn.getVisibility() == View.VISIBLE)
                playBtn.setVisibility(View.INVISIBLE);
            if(pauseBtn.getVisibility() == View.INVISIBLE)
                pauseBtn.setVisibility(View.VISIBLE);
        }
        else if(mAliyunVodPlayer.getPlayerState() == IAliyunVodPlayer.PlayerState.Paused) {
            if(playBtn.getVisibility() == View.INVISIBLE)
                playBtn.setVisibility(View.VISIBLE);
            if(pauseBtn.getVisibility() == View.VISIBLE)
                pauseBtn.setVisibility(View.INVISIBLE);
        }

        // Rescheduling here is what keeps the refresh loop going.
        startProgressUpdateTimer();
    }

    /**
     * 开始进度更新定时器，避免重复
     */
    private void startProgressUpdateTimer() {
        // Removing message 0 before posting leaves at most one pending tick, so calls from
        // onPrepared, onResume and the loop itself never stack into parallel loops.
        if (progressUpdateTimer != null) {
            progressUpdateTimer.removeMessages(0);
            progressUpdateTimer.sendEmptyMessageDelayed(0, 100);
        }
    }

    /**
     * 停止进度更新定时器
     */
    private void stopProgressUpdateTimer() {
        if (progressUpdateTimer != null) {
            progressUpdateTimer.removeMessages(0);
        }
    }

    /**
     * 开始隐藏Panel定时器，避免重复
     */
    private void startHidePanelTimer() {
        if (hidePanelTimer != null) {
            hidePanelTimer.removeMessages(0);
            // 3000 ms after the last show or touch, hidePanels runs.
            hidePanelTimer.sendEmptyMessageDelayed(0, 3000);
        }
    }

    /**
     * 停止隐藏定时器
     */
    private void stopHidePanelTimer() {
        if (hidePanelTimer != null) {
            hidePanelTimer.removeMessages(0);
        }
    }

    private void showPanels() {
        topPanel.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
    }

    private void hidePanels() {
        topPanel.setVisibility(View.INVISIBLE);
        bottomPanel.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Locks the screen to landscape, letting the sensor pick between the two landscape
        // directions.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            /**
             * 设置为横屏，随传感器切换横屏方向。
             */
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        /*
         * 恢复最新的播放状态。
         */
        resumePlayerState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        /**
         * 保存当前播放器的状态。
         */
        savePlayerState();
    }

    /**
     * 恢复播放器的状态。
     */
    private void resumePlayerState() {
        // Restores what savePlayerState saw: playback stays paused if it was paused, resumes if it
        // was playing; the progress loop restarts in every case, including the first resume before
        // preparation.
        if (mPlayerState == IAliyunVodPlayer.PlayerState.Paused) {
            mAliyunVodPlayer.pause();
        } else if (mPlayerState == IAliyunVodPlayer.PlayerState.Started) {
            mAliyunVodPlayer.start();
        }
        startProgressUpdateTimer();
    }

    /**
     * 保存播放器的最新状态。
     */
    private void savePlayerState() {
        // The state is read before pausing, so a video that was playing is recorded as Started and
        // onResume will start it again.
        mPlayerState = mAliyunVodPlayer.getPlayerState();
        if (mPlayerState == IAliyunVodPlayer.PlayerState.Started) {
            mAliyunVodPlayer.pause();
        }
        stopProgressUpdateTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop is called only from Started or Paused; other states go straight to release.
        if (mAliyunVodPlayer.getPlayerState() == IAliyunVodPlayer.PlayerState.Started ||
                mAliyunVodPlayer.getPlayerState() == IAliyunVodPlayer.PlayerState.Paused) {
            mAliyunVodPlayer.stop();
        }
        // 释放播放器占用的资源
        mAliyunVodPlayer.setOnPreparedListener(null);
        mAliyunVodPlayer.release();

        // Both timers are cancelled so no queued message touches the views or the released player
        // after destroy.
        stopProgressUpdateTimer();
        stopHidePanelTimer();

        if(isFromUnity)
        {
            // Sends ReturnFromVideo to the Unity object "VideoPlayManager" with an empty argument,
            // then clears the flag so the message goes out only once per launch.
            UnityPlayer.UnitySendMessage("VideoPlayManager", "ReturnFromVideo", "");
            isFromUnity = false;
        }
    }

    /**
     * 通过onConfigurationChanged回调来进行横竖屏的显示效果调整
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        /*
         * 监听系统的横竖屏状态。
         */
        int orientation = getResources().getConfiguration().orientation;
        // Portrait shows the system bars and gives the video a 16:9 box across the width, e.g. a
        // 1080 px wide screen gives a height of 1080 * 9 / 16 = 607 px after truncation.
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            // 竖屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            playView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            ViewGroup.LayoutParams rl = playView.getLayoutParams();
            // 高度为宽度的9/16
            rl.height = (int) (getScreenWight(this) * 9.0f / 16);
            rl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            // 横屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Landscape hides the status and navigation bars and lets the video fill the whole
            // window.
            playView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );

            ViewGroup.LayoutParams rl = playView.getLayoutParams();
            rl.height = ViewGroup.LayoutParams.MATCH_PARENT;
            rl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * 获取屏幕的宽度px
     *
     * @param context 上下文
     * @return 屏幕宽px
     */
    public static int getScreenWight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 获取屏幕的高度
     *
     * @param context 上下文
     * @return 屏幕高px
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
