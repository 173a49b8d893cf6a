/*
 * Drives one shared BassBoost effect from static state: the on/off switch, the audio session and
 * the strength. Every setter stores its value and then goes through setStrength, which calls
 * applyState to create the effect lazily or release it, and only then pushes the strength to the
 * live effect. A failure while creating or enabling the effect is logged and ends in release, so
 * the instance is either usable or null.
 */
package audio.effects;

import android.media.audiofx.BassBoost;
import android.util.Log;

import com.lb.library.Logger;

/**
 * 低音增强控制器（BassBoost）。
 */
public class BassBoostController {

    /** 音效会话 ID */
    private static int sessionId = -1;

    /** BassBoost 音效实例，效果关闭时为 null */
    private static BassBoost bassBoost;

    /** 当前增强强度 */
    private static int strength;

    /** 低音增强总开关 */
    private static boolean enabled;

    /**
     * 根据 enabled、sessionId 和 strength 状态决定是否启用 BassBoost 音效。
     * 仅当均满足时才创建/启用音效，否则调用 {@link #release()}。
     */
    private static void applyState() {
        // A strength of 0 counts as off, so the effect is released rather than run at zero.
        boolean isOpen = enabled && sessionId != -1 && strength > 0;
        if (Logger.DEBUG) {
            Log.e("EQLog", "checkBassBoost isOpen:" + isOpen);
        }
        if (isOpen) {
            try {
                if (bassBoost == null) {
                    // Priority 1000 is passed with the current session; an existing instance is
                    // reused, so a new session needs a release first.
                    bassBoost = new BassBoost(1000, sessionId);
                }
                bassBoost.setEnabled(true);
                return;
            } catch (Exception exception) {
                Logger.logException("BBassBoost", exception);
            }
        }
        release();
    }

    /**
     * 释放 BassBoost 音效资源。
     */
    public static void release() {
        if (Logger.DEBUG) {
            Log.e("BBassBoost", "release:");
        }
        if (bassBoost != null) {
            try {
                bassBoost.setEnabled(false);
            } catch (Exception exception) {
                Logger.logException("BBassBoost", exception);
            }
            try {
                bassBoost.release();
            } catch (Exception exception) {
                Logger.logException("BBassBoost", exception);
            }
            bassBoost = null;
        }
    }

    /**
     * 释放旧音效并使用当前 strength 值重新应用。
     */
    public static void reapply() {
        // Forces a fresh instance for the same session and strength.
        release();
        setStrength(strength);
    }

    /**
     * 设置低音增强强度。
     *
     * @param value 增强强度，0 表示关闭
     */
    public static void setStrength(int value) {
        strength = value;
        applyState();
        if (bassBoost != null) {
            // The int is narrowed to short, so values past 32767 wrap; 70000 becomes 4464.
            short shortValue = (short) value;
            try {
                bassBoost.setStrength(shortValue);
            } catch (Exception exception) {
                Logger.logException("BBassBoost", exception);
            }
        }
    }

    /**
     * 设置低音增强开关。
     *
     * @param value 是否启用
     */
    public static void setEnabled(boolean value) {
        if (Logger.DEBUG) {
            Log.e("BBassBoost", "setEnable:" + value);
        }
        if (enabled != value) {
            enabled = value;
            setStrength(strength);
        }
    }

    /**
     * 设置音频会话 ID，若 ID 变更则先释放旧音效再重建。
     *
     * @param id 音频会话 ID
     */
    public static void setSessionId(int id) {
        if (sessionId != id) {
            release();
        }
        sessionId = id;
        setStrength(strength);
    }
}
