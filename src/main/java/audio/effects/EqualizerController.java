package audio.effects;

import android.util.Log;

import com.lb.library.Logger;

import app.music.feature.media.effects.equalizer.EqualizerEngine;
import app.music.feature.media.effects.equalizer.EqualizerFactory;

/**
 * 均衡器控制器，负责通过 {@link EqualizerEngine} 接口操控均衡器效果。
 * 管理均衡器的预设、频段增益、音频会话 ID 以及均衡器实例的启停。
 */
public class EqualizerController {

    /** 底层均衡器实例 */
    private static EqualizerEngine equalizer;

    /** 音效会话 ID */
    private static int sessionId;

    /** 均衡器总开关 */
    private static boolean enabled;

    static {
        // The engine exists from class load and is built for the saved preset. -1 means no audio
        // session yet.
        equalizer = EqualizerFactory.create(EffectSettings.getEqualizerPreset());
        sessionId = -1;
    }

    /**
     * 根据当前 enabled 和 sessionId 状态决定是否启用均衡器。
     * 若两者均满足则启用均衡器，否则调用 {@link #release()} 释放资源。
     */
    private static void applyState() {
        // There is no gain condition here. With flat bands the equalizer still opens when enabled
        // with a session.
        boolean isOpen = enabled && sessionId != -1;
        if (Logger.DEBUG) {
            Log.e("EQLog", "checkEqualizer isOpen:" + isOpen);
        }
        if (enabled && sessionId != -1) {
            // open runs on every band change while active, not only when the state changes.
            equalizer.open(sessionId);
        } else {
            release();
        }
    }

    /**
     * 格式化指定频段的中心频率为可读字符串（如 "1k"、"2.5k"）。
     *
     * @param band 频段索引（0 起始）
     * @return 格式化后的频率字符串
     */
    public static String formatBandFrequency(int band) {
        int frequency = equalizer.getCenterFrequency(band);
        // Below 1000 the raw value is returned. Above it, one digit of hundreds is kept and the
        // rest dropped: 2500 gives "2.5k", 1050 gives "1k", 16000 gives "16k".
        if (frequency < 1000) {
            return "" + frequency;
        }
        int hundreds = (frequency % 1000) / 100;
        if (hundreds != 0) {
            return (frequency / 1000) + "." + hundreds + "k";
        }
        return (frequency / 1000) + "k";
    }

    /**
     * 查询均衡器支持的频段数量。
     *
     * @return 频段个数
     */
    public static int getBandCount() {
        return equalizer.getBandCount();
    }

    /**
     * 查询当前均衡器预设索引。
     *
     * @return 预设索引
     */
    public static int getCurrentPreset() {
        return equalizer.getPreset();
    }

    /**
     * 将 0–1 的进度值映射为均衡器增益级别。
     * 进度 0.5 对应 level 0（中性），0 对应 -1500，1 对应 1500。
     *
     * @param progress 归一化进度值（0–1）
     * @return 均衡器增益级别整数值
     */
    public static int toLevel(float progress) {
        // Linear over ±1500. Progress 0.75 gives 750 and 0 gives -1500. The int cast truncates
        // toward zero.
        return (int) (((progress * 2.0f) - 1.0f) * 1500.0f);
    }

    /**
     * 将均衡器级别映射为 0–1 的进度值。
     * 与 {@link #toLevel(float)} 互为逆运算。
     *
     * @param level 均衡器增益级别
     * @return 归一化进度值（0–1）
     */
    public static float toProgress(int level) {
        // For example, 750 gives (2250 / 2) / 1500 = 0.75. Levels outside ±1500 give values
        // outside 0–1.
        return ((level + 1500) / 2.0f) / 1500.0f;
    }

    /**
     * 释放均衡器资源。
     */
    public static void release() {
        if (Logger.DEBUG) {
            Log.e("BEqualizer", "release:");
        }
        equalizer.release();
    }

    /**
     * 释放均衡器并重新应用当前频段增益。
     */
    public static void resetBands() {
        release();
        setBandLevels(EqualizerEngine.bandValues);
    }

    /**
     * 设置指定频段的增益级别。
     *
     * @param band  频段索引
     * @param level 增益级别
     */
    public static void setBandLevel(int band, int level) {
        // applyState runs first so the engine is opened or released before the level is written.
        applyState();
        equalizer.setBandLevel(band, level);
    }

    /**
     * 设置所有频段的增益级别数组。
     *
     * @param levels 增益级别数组（长度须为 10）
     */
    public static void setBandLevels(int[] levels) {
        // Any length other than 10 is ignored, and applyState does not run either.
        if (levels == null || levels.length != 10) {
            if (Logger.DEBUG) {
                Log.e("BEqualizer", "setBandValues error");
            }
        } else {
            applyState();
            equalizer.setBandLevels(levels);
        }
    }

    /**
     * 设置均衡器开关。开关状态变更时重新应用当前频段增益。
     *
     * @param value 是否启用均衡器
     */
    public static void setEnabled(boolean value) {
        if (Logger.DEBUG) {
            Log.e("BEqualizer", "setEnable:" + value);
        }
        if (enabled != value) {
            enabled = value;
            setBandLevels(EqualizerEngine.bandValues);
        }
    }

    /**
     * 选择均衡器预设。若预设变更则释放旧实例并创建新实例，然后重新应用频段增益。
     *
     * @param preset 预设索引
     * @return 始终返回 true
     */
    public static boolean selectPreset(int preset) {
        // The old engine is released before it is replaced, so its resources are freed first.
        if (equalizer == null || preset != equalizer.getPreset()) {
            release();
            equalizer = EqualizerFactory.create(preset);
            setBandLevels(EqualizerEngine.bandValues);
        }
        return true;
    }

    /**
     * 设置音频会话 ID。会话 ID 变更时先释放旧实例，再根据当前 enabled 状态决定是否启用。
     *
     * @param sessionId 音频会话 ID
     */
    public static void setSessionId(int sessionId) {
        if (Logger.DEBUG) {
            Log.e("BEqualizer", "setSessionId:" + sessionId);
        }
        if (EqualizerController.sessionId != sessionId) {
            release();
        }
        EqualizerController.sessionId = sessionId;
        // Band levels are reapplied even when the id did not change.
        setBandLevels(EqualizerEngine.bandValues);
    }
}
