/*
 * Drives one shared PresetReverb from static state: the switch, the audio session and a preset
 * index into a seven-entry table of platform presets. setEnabled, setSessionId and reapply all go
 * through setPreset, which stores the index, lets applyState build or release the effect and then
 * selects the preset on the live instance. Errors are logged, and a failed creation ends in
 * release.
 */
package audio.effects;

import android.media.audiofx.PresetReverb;
import android.util.Log;

import com.lb.library.Logger;

/**
 * 混响控制器（PresetReverb）。
 * 提供 7 种预设混响效果（无、小房间、中等房间、大房间、中厅、大厅、板式）。
 */
public class ReverbController {

    /** 音效会话 ID */
    private static int sessionId = -1;

    /** 混响预设索引，对应 7 种预设 */
    private static final short[] presets = {
            PresetReverb.PRESET_NONE,
            PresetReverb.PRESET_SMALLROOM,
            PresetReverb.PRESET_MEDIUMROOM,
            PresetReverb.PRESET_LARGEROOM,
            PresetReverb.PRESET_MEDIUMHALL,
            PresetReverb.PRESET_LARGEHALL,
            PresetReverb.PRESET_PLATE
    };

    /** 混响音效实例，效果关闭时为 null */
    private static PresetReverb presetReverb;

    /** 当前混响预设索引 */
    private static int level;

    /** 混响开关 */
    private static boolean enabled;

    /**
     * 根据 enabled 和 level 状态决定是否启用 PresetReverb 音效。
     * 仅当开关打开、有效 sessionId、且 level > 0 时才创建并启用音效。
     */
    private static void applyState() {
        // Index 0 maps to PRESET_NONE, so it releases the effect instead of running a reverb that
        // does nothing.
        boolean isOpen = enabled && sessionId != -1 && level > 0;
        if (Logger.DEBUG) {
            Log.e("EQLog", "checkPresetReverb isOpen:" + isOpen);
        }
        if (isOpen) {
            try {
                if (presetReverb == null) {
                    // Priority 1000 is passed with the current session; an existing instance is
                    // reused as it is.
                    presetReverb = new PresetReverb(1000, sessionId);
                }
                presetReverb.setEnabled(true);
                return;
            } catch (Exception exception) {
                Logger.logException("BPresetReverb", exception);
            }
        }
        release();
    }

    /**
     * 释放混响音效资源。
     */
    public static void release() {
        if (Logger.DEBUG) {
            Log.e("BPresetReverb", "release");
        }
        if (presetReverb != null) {
            try {
                presetReverb.setEnabled(false);
            } catch (Exception exception) {
                Logger.logException("BPresetReverb", exception);
            }
            try {
                presetReverb.release();
            } catch (Exception exception) {
                Logger.logException("BPresetReverb", exception);
            }
            presetReverb = null;
        }
    }

    /**
     * 释放旧音效并使用当前 level 值重新应用。
     */
    public static void reapply() {
        release();
        setPreset(level);
    }

    /**
     * 设置混响开关。开关变更时重新应用预设值。
     *
     * @param value 是否启用
     */
    public static void setEnabled(boolean value) {
        if (enabled != value) {
            enabled = value;
            setPreset(level);
        }
    }

    /**
     * 设置混响预设。
     *
     * @param preset 预设索引（0–6）
     */
    public static void setPreset(int preset) {
        level = preset;
        applyState();
        if (presetReverb != null) {
            try {
                // Reached only when level is above 0; an index above 6 throws inside the try and
                // is only logged, and level keeps that value.
                presetReverb.setPreset(presets[preset]);
                if (Logger.DEBUG) {
                    Log.e("EQLog", "setPresetReverbValue reverb:" + preset);
                }
            } catch (Exception exception) {
                Logger.logException("BPresetReverb", exception);
            }
        }
    }

    /**
     * 设置音频会话 ID，若变更则先释放旧音效再重建。
     *
     * @param id 音频会话 ID
     */
    public static void setSessionId(int id) {
        // Unlike the other effect controllers, passing the same id does nothing at all and does
        // not re-create the effect; reapply does that.
        if (sessionId != id) {
            release();
            sessionId = id;
            setPreset(level);
        }
    }
}
