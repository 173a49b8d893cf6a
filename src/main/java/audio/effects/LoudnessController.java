/*
 * Drives one shared LoudnessEnhancer from static state: the switch, the audio session and the
 * target gain. setEnabled, setSessionId and reapply all end in setTargetGain, which stores the
 * gain, lets applyState build or release the effect and then pushes the gain to the live instance.
 * Failures during creation or enabling are logged and lead to release, leaving enhancer null.
 * supported is computed once at class load from the API level and a platform support check.
 */
package audio.effects;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.util.Log;

import com.lb.library.Logger;

/**
 * 响度增强控制器（LoudnessEnhancer）。
 * 仅在 API 19 及以上版本可用。
 */
public class LoudnessController {

    /** LoudnessEnhancer 实例，音效关闭时为 null */
    private static LoudnessEnhancer enhancer;

    /** 系统是否支持 LoudnessEnhancer 效果 */
    public static final boolean supported = (Build.VERSION.SDK_INT >= 19)
            && EffectSupport
            .isSupported(AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER);

    /** 当前目标增益值 */
    private static int level;

    /** 音效会话 ID */
    private static int sessionId = -1;

    /** 响度增强总开关 */
    private static boolean enabled;

    /**
     * 根据 enabled 和 sessionId 状态决定是否启用 LoudnessEnhancer 音效。
     * 仅当两者均满足且 API ≥ 19 时才创建/启用音效，否则调用 {@link #release()}。
     */
    private static void applyState() {
        // Unlike the strength-based controllers, a gain of 0 does not switch the effect off; only
        // the switch, the session and the API level decide.
        boolean isOpen = enabled && sessionId != -1 && Build.VERSION.SDK_INT >= 19;
        if (Logger.DEBUG) {
            Log.e("EQLog", "checkLoudnessEnhancer isOpen:" + isOpen);
        }
        if (isOpen) {
            try {
                if (enhancer == null) {
                    // The existing instance is kept across calls, so a session change must release
                    // first, which setSessionId does when the id differs.
                    enhancer = new LoudnessEnhancer(sessionId);
                }
                enhancer.setEnabled(true);
                return;
            } catch (Exception exception) {
                Logger.logException("BLoudnessEnhancer", exception);
            }
        }
        release();
    }

    /**
     * 释放 LoudnessEnhancer 音效资源。
     */
    public static void release() {
        if (enhancer != null) {
            try {
                enhancer.setEnabled(false);
            } catch (Exception exception) {
                Logger.logException("BLoudnessEnhancer", exception);
            }
            try {
                enhancer.release();
            } catch (Exception exception) {
                Logger.logException("BLoudnessEnhancer", exception);
            }
            enhancer = null;
        }
    }

    /**
     * 释放旧音效并使用当前增益值重新应用。
     */
    public static void reapply() {
        release();
        setTargetGain(level);
    }

    /**
     * 设置响度增强开关。
     *
     * @param value 是否启用
     */
    public static void setEnabled(boolean value) {
        if (enabled != value) {
            enabled = value;
            setTargetGain(level);
        }
    }

    /**
     * 设置目标增益值。
     *
     * @param value 增益值
     */
    public static void setTargetGain(int value) {
        if (Logger.DEBUG) {
            Log.i("BLoudnessEnhancer", "setLoudnessEnhancerValue:" + value);
        }
        level = value;
        applyState();
        // Checked again because applyState may have just released the effect; the platform takes
        // the gain in millibels.
        if (enhancer != null && Build.VERSION.SDK_INT >= 19) {
            try {
                if (Logger.DEBUG) {
                    Log.i("BLoudnessEnhancer", "setTargetGain:" + value);
                }
                enhancer.setTargetGain(value);
            } catch (Exception exception) {
                Logger.logException("BLoudnessEnhancer", exception);
                if (Logger.DEBUG) {
                    Log.e("BLoudnessEnhancer", "setTargetGain error");
                }
            }
        }
    }

    /**
     * 设置音频会话 ID，若变更则先释放旧音效再重建。
     *
     * @param id 音频会话 ID
     */
    public static void setSessionId(int id) {
        // The same id skips the release and only re-applies the stored gain.
        if (sessionId != id) {
            release();
        }
        sessionId = id;
        setTargetGain(level);
    }
}
