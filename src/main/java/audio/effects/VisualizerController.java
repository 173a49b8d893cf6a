/*
 * Captures waveform and FFT data for the current audio session and fans it out to registered
 * listeners. Capture runs only while at least one requester key is registered, the view is visible
 * and a session is set. setRequester, setVisible and setSessionId each update that state and call
 * updateState, which queues startVisualizer or stopVisualizer and tells every listener whether
 * capture is active. The start and stop work runs on the shared thread pool under one lock. While
 * playing is false, captured buffers are zeroed before dispatch.
 */
package audio.effects;

import android.media.audiofx.Visualizer;
import android.util.Log;

import com.lb.library.Logger;
import com.lb.library.thread.ThreadPool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 音频可视化数据捕获控制器。
 * 通过系统 {@link Visualizer} 捕获音频波形和 FFT 频谱数据，
 * 以 requester 标识集合管理生命周期：
 * 当存在 requester、可见且会话 ID 有效时启动捕获，反之停止。
 */
public class VisualizerController {

    /** Visualizer 实例，未启动时为 null */
    private static Visualizer visualizer;

    /** 音频会话 ID */
    private static int sessionId = -1;

    /** 是否存在至少一个 requester */
    private static boolean hasRequesters;

    /** 可见状态 */
    private static boolean visible;

    /** 为 false 时捕获到的数据被置零后再分发 */
    private static boolean playing;

    /**
     * Listeners receive data in registration order; addListener skips one that is already present.
     */
    private static final List<VisualizerListener> listeners = new ArrayList<>();

    /** 活跃的 requester 标识集合 */
    private static final Set<String> requesterKeys = new HashSet<>();

    /** 同步锁对象，保护 visualizer 实例的并发访问 */
    private static final Object lock = new Object();

    /** 数据捕获回调，处理 FFT 频谱和波形数据 */
    private static final Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {

        /** FFT 频谱数据回调 */
        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
            // Runs on the Visualizer's capture thread; the flags are checked again because data
            // can still arrive after a stop is queued but before it runs.
            if (hasRequesters && visible) {
                if (!playing) {
                    // The buffer itself is zeroed, so listeners see all zero bytes while not
                    // playing.
                    Arrays.fill(fft, (byte) 0);
                }
                VisualizerController.dispatchFft(fft);
            }
        }

        /** 波形数据回调 */
        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
            if (hasRequesters && visible) {
                if (!playing) {
                    Arrays.fill(waveform, (byte) 0);
                }
                VisualizerController.dispatchWaveform(waveform);
            }
        }
    };

    /**
     * 添加可视化数据监听器。
     *
     * @param listener 数据监听器
     */
    public static void addListener(VisualizerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 判断是否应启动或运行音频数据捕获。
     * 条件：存在 requester、可见、且会话 ID 有效。
     */
    public static boolean isCapturing() {
        // For example, a registered requester with visible true and session -1 still gives false.
        return hasRequesters && visible && sessionId != -1;
    }

    /**
     * 根据 {@link #isCapturing()} 状态决定启动或停止 Visualizer。
     */
    public static void updateState() {
        // Listeners are notified on every call, even when the active state did not change.
        boolean isActive = false;
        if (isCapturing()) {
            startVisualizer();
            isActive = true;
        } else {
            stopVisualizer();
        }
        notifyActive(isActive);
    }

    /** 向所有监听器分发 FFT 频谱数据 */
    private static void dispatchFft(byte[] fft) {
        for (VisualizerListener listener : listeners) {
            if (listener != null) {
                listener.onFftData(fft);
            }
        }
    }

    /** 通知所有监听器活跃状态变化 */
    private static void notifyActive(boolean isActive) {
        for (VisualizerListener listener : listeners) {
            if (listener != null) {
                listener.onActiveChanged(isActive);
            }
        }
    }

    /** 向所有监听器分发波形数据 */
    private static void dispatchWaveform(byte[] waveform) {
        for (VisualizerListener listener : listeners) {
            if (listener != null) {
                listener.onWaveformData(waveform);
            }
        }
    }

    /**
     * 启动音频捕获。在后台线程中创建并配置 Visualizer。
     */
    public static void startVisualizer() {
        if (Logger.DEBUG) {
            Log.e("BVisualizer", "open");
        }
        // Runs asynchronously, so sessionId is read when the task runs, not when it is queued.
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    try {
                        // An existing instance is left as it is, so switching sessions depends on
                        // a stop running first to null the field.
                        if (visualizer == null) {
                            if (Logger.DEBUG) {
                                Log.e("BVisualizer", "open 111 : " + sessionId);
                            }
                            visualizer = new Visualizer(sessionId);
                            // Disabled first because the platform accepts capture size changes
                            // only while the Visualizer is disabled.
                            visualizer.setEnabled(false);
                            int[] captureSizeRange = Visualizer.getCaptureSizeRange();
                            // 优先使用 1024 采样尺寸
                            if (captureSizeRange[0] >= 1024) {
                                // Uses the smallest supported size when that is already at least
                                // 1024, otherwise 1024 if the maximum allows it, otherwise the
                                // maximum: range [128, 1024] gives 1024, [2048, 4096] gives 2048
                                // and [128, 512] gives 512.
                                visualizer.setCaptureSize(captureSizeRange[0]);
                            } else if (captureSizeRange[1] >= 1024) {
                                visualizer.setCaptureSize(1024);
                            } else {
                                visualizer.setCaptureSize(captureSizeRange[1]);
                            }
                            // Captures at half the maximum rate, with both the waveform and FFT
                            // callbacks on.
                            visualizer.setDataCaptureListener(captureListener, Visualizer.getMaxCaptureRate() / 2, true, true);
                            // Normalized scaling keeps the captured levels independent of playback
                            // volume.
                            visualizer.setScalingMode(Visualizer.SCALING_MODE_NORMALIZED);
                            visualizer.setEnabled(true);
                        }
                    } catch (Exception exception) {
                        if (Logger.DEBUG) {
                            Logger.log("BVisualizer", exception.getMessage());
                        }
                        // A partly built instance is disabled, given 230 ms, released and dropped,
                        // so a later start tries again from scratch.
                        try {
                            if (visualizer != null) {
                                visualizer.setEnabled(false);
                                Thread.sleep(230L);
                            }
                        } catch (Exception e) {
                            Logger.logException("BVisualizer", e);
                        }
                        try {
                            if (visualizer != null) {
                                visualizer.release();
                            }
                        } catch (Exception e) {
                            Logger.logException("BVisualizer", e);
                        } finally {
                            visualizer = null;
                        }
                    }
                }
            }
        });
    }

    /**
     * 停止并释放音频捕获资源。
     */
    public static void stopVisualizer() {
        if (Logger.DEBUG) {
            Log.e("BVisualizer", "release");
        }
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Shares the lock with startVisualizer so a start and a stop never overlap; the
                // field is nulled in finally even when release throws.
                synchronized (lock) {
                    try {
                        if (visualizer != null) {
                            visualizer.setEnabled(false);
                            Thread.sleep(230L);
                        }
                    } catch (Exception exception) {
                        Logger.logException("BVisualizer", exception);
                    }
                    try {
                        if (visualizer != null) {
                            visualizer.release();
                        }
                    } catch (Exception exception) {
                        Logger.logException("BVisualizer", exception);
                    } finally {
                        visualizer = null;
                    }
                }
            }
        });
    }

    /**
     * 移除可视化数据监听器。
     *
     * @param listener 要移除的监听器
     */
    public static void removeListener(VisualizerListener listener) {
        listeners.remove(listener);
    }

    /**
     * 注册/注销可视化 requester。
     * 任意一个 requester 存在即可开始捕获；全部注销后停止捕获。
     *
     * @param key    requester 标识
     * @param isOpen true: 注册，false: 注销
     */
    public static void setRequester(String key, boolean isOpen) {
        if (isOpen) {
            // Keys form a set, so registering the same key twice counts once and one removal
            // clears it; with keys a and b, removing a keeps capture on and removing b stops it.
            requesterKeys.add(key);
        } else {
            requesterKeys.remove(key);
        }
        hasRequesters = !requesterKeys.isEmpty();
        updateState();
    }

    /**
     * 设置可见状态。可见时才执行数据捕获。
     *
     * @param value 是否可见
     */
    public static void setVisible(boolean value) {
        // Each change re-evaluates capture; hiding stops and frees the Visualizer, and showing
        // starts it again.
        visible = value;
        updateState();
    }

    /**
     * 设置 playing 标志。为 false 时捕获的音频数据被置零后分发。
     *
     * @param value 标志值
     */
    public static void setPlaying(boolean value) {
        // Only decides whether buffers are zeroed; capture keeps running either way.
        playing = value;
    }

    /**
     * 设置音频会话 ID。若与旧值不同，先停止捕获再按当前状态更新。
     *
     * @param id 音频会话 ID
     */
    public static void setSessionId(int id) {
        if (sessionId != id) {
            // The stop is queued before the new id is stored, so the old instance is torn down and
            // the start queued by updateState can build one for the new session.
            stopVisualizer();
        }
        sessionId = id;
        updateState();
    }

    /**
     * 可视化数据监听器接口。
     */
    public interface VisualizerListener {

        /** 波形数据回调 */
        void onWaveformData(byte[] data);

        /** FFT 频谱数据回调（频率域） */
        void onFftData(byte[] data);

        /**
         * 活跃状态变化回调。
         *
         * @param active 是否正在捕获音频数据
         */
        void onActiveChanged(boolean active);
    }
}
