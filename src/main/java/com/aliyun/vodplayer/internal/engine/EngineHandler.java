/*
 * Runs on the main looper and turns native messages into engine callbacks; their what, arg1 and
 * arg2 arrive here as what, arg0 and arg1. Error messages are mapped to error codes for
 * notifyError. Info, preparation, seek, completion, stop and video-size messages go to the
 * matching listener when one is set, and message 7 becomes a stats map for reportStat. Message 100
 * is internal and polls buffer progress. Unlisted what values and unmatched arg0 values are
 * dropped.
 */
package com.aliyun.vodplayer.internal.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aliyun.vodplayer.utils.VcPlayerLog;

import java.util.HashMap;
import java.util.Map;

class EngineHandler extends Handler {

    final PlayerEngine engine;

    EngineHandler(PlayerEngine engine, Looper looper) {
        super(looper);
        this.engine = engine;
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        int arg0 = msg.arg1;
        int arg1 = msg.arg2;
        VcPlayerLog.v(PlayerEngine.TAG, "" + engine + " receive message : what = " + what + " , arg0 = " + arg0 + " , arg1 = " + arg1);
        switch (what) {
            // arg1 picks the code, falling back to 505 for any value other than 1 or 2; arg0 is
            // passed along as the second argument.
            case 0: {
                if (arg0 == 5) {
                    int errorCode = 505;
                    if (arg1 == 1) {
                        errorCode = 401;
                    } else if (arg1 == 2) {
                        errorCode = 504;
                    }
                    engine.notifyError(errorCode, arg0);
                }
                break;
            }

            // These are separate ifs, but arg0 can match only one of them. Info messages are
            // dropped when no info listener is set, while arg0 23 and 8 are reported as errors
            // regardless.
            case 1: {
                if (arg0 == 20 && engine.infoListener != null) {
                    engine.infoListener.onInfo(101, 0);
                }
                if (arg0 == 21 && engine.infoListener != null) {
                    engine.infoListener.onInfo(102, 0);
                }
                if (arg0 == 22 && engine.infoListener != null) {
                    engine.infoListener.onInfo(105, arg1);
                }
                if (arg0 == 23) {
                    engine.notifyError(511, arg0);
                }
                if (arg0 == 8) {
                    int errorCode = 401;
                    if (arg1 == 1) {
                        errorCode = 401;
                    } else if (arg1 == 2) {
                        errorCode = 510;
                    }
                    engine.notifyError(errorCode, arg0);
                }
                break;
            }

            // Completion is acted on only when arg1 is 1. arg0 16 reaches the stopped callback,
            // such as StopListener, when native reports a finished stop.
            case 2: {
                if (arg0 == 18) {
                    if (arg1 == 1) {
                        // At completion with arg1 1, a stop is queued before the completion
                        // listener runs.
                        engine.stop();

                        if (engine.completionListener != null) {
                            engine.completionListener.onCompletion();
                        }
                    }
                } else if (arg0 == 17) {
                    if (engine.seekCompleteListener != null) {
                        engine.seekCompleteListener.onSeekComplete();
                    }
                } else if (arg0 == 16) {
                    if (engine.stoppedCallback != null) {
                        engine.stoppedCallback.onStopped();
                    }
                }
                break;
            }

            // For a preparation failure with arg0 2, any arg1 outside the listed values gives 505.
            case 3: {
                if (arg0 == 3) {
                    if (engine.preparedListener != null) {
                        engine.preparedListener.onPrepared();
                    }
                } else if (arg0 == 5) {
                    engine.notifyError(-1002, arg0);
                } else if (arg0 == 2) {
                    int errorCode = 505;
                    if (arg1 == 6) {
                        errorCode = 502;
                    } else if (arg1 == 8) {
                        errorCode = 505;
                    } else if (arg1 == 7) {
                        errorCode = 506;
                    } else if (arg1 == 3 || arg1 == 2 || arg1 == 9) {
                        errorCode = 504;
                    }
                    engine.notifyError(errorCode, arg0);
                }
                break;
            }

            case 6: {
                if (engine.videoSizeListener != null) {
                    engine.videoSizeListener.onVideoSizeChanged(arg0, arg1);
                }
                break;
            }

            // msg.obj is turned into text and stored as costTime for infoType 5, 3 and 8, or as
            // seekTime for infoType 2, which reportStat's seek branch parses. Other types carry
            // only videoTime and infoType.
            case 7: {
                Map<String, String> stats = new HashMap<>();
                stats.put("videoTime", "" + arg1);
                stats.put("infoType", "" + arg0);
                String costTime = "" + msg.obj;
                if (arg0 == 5 || arg0 == 3 || arg0 == 8) {
                    stats.put("costTime", costTime);
                } else if (arg0 == 2) {
                    stats.put("seekTime", costTime);
                }
                engine.reportStat(stats);
                break;
            }

            case 8:
                if (engine.infoListener != null) {
                    engine.infoListener.onInfo(3, 0);
                }
                break;
            // innerPrepare posts this with no arguments when AuthManager reports not authorised,
            // so the error is reported with arg0 0.
            case 9: {
                engine.notifyError(509, arg0);
                break;
            }

            // Example: a buffer position of 30000 against a duration of 120000 gives 30000 * 100.0
            // / 120000 = 25.0, reported as 25. The cast truncates, so 99.9 becomes 99, and a zero
            // or negative duration reports 0 instead of dividing.
            case 100: {
                //当前总体缓冲百分比（进度）
                int totalDuration = engine.getTotalDuration();
                double progress = totalDuration > 0 ? engine.getBufferPosition() * 100.0f / totalDuration : 0;
                int percent = (int) progress;
                VcPlayerLog.d(PlayerEngine.TAG, "更新总体缓冲进度 " + percent + "%");

                // The listener is optional, but the next tick is scheduled either way. The loop
                // continues until innerStop, innerPause or innerDestroy removes the pending
                // message.
                if (engine.bufferingListener != null) {
                    engine.bufferingListener.onBufferingUpdate(percent);
                }

                //不断的轮询缓冲进度
                engine.scheduleBufferingUpdate();
                break;
            }
        }
    }
}
