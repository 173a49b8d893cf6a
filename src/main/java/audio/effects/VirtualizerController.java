/*
 * Drives one shared Virtualizer from static state: the switch, the audio session and the strength,
 * in the same pattern as the bass boost controller. setEnabled, setSessionId and reapply all end
 * in setStrength, which stores the value, lets applyState build or release the effect and then
 * sends the strength to the live instance. Failures are logged and leave the effect released.
 */
package audio.effects;

import android.media.audiofx.Virtualizer;
import android.util.Log;

import com.lb.library.Logger;

/**
 * 虚拟环绕控制器（Virtualizer）。
 */
public class VirtualizerController {

    /** 音效会话 ID */
    private static int sessionId = -1;

    /** 虚拟环绕音效实例，效果关闭时为 null */
    private static Virtualizer virtualizer;

    /** 当前环绕强度 */
    private static int strength;

    /** 虚拟环绕总开关 */
    private static boolean enabled;

    /**
     * 根据 enabled、sessionId 和 strength 状态决定是否启用 Virtualizer 音效。
     * 仅当均满足时才创建/启用音效，否则调用 {@link #release()}。
     */
    private static void applyState() {
        // A strength of 0 or below counts as off and releases the effect.
        boolean isOpen = enabled && sessionId != -1 && strength > 0;
        if (Logger.DEBUG) {
            Log.e("EQLog", "checkBassBoost isOpen:" + isOpen);
        }
        if (isOpen) {
            try {
                if (virtualizer == null) {
                    // Priority 1000 is passed with the current session; the existing instance is
                    // reused until it is released.
                    virtualizer = new Virtualizer(1000, sessionId);
                }
                virtualizer.setEnabled(true);
                return;
            } catch (Exception exception) {
                Logger.logException("BVirtualizer", exception);
            }
        }
        release();
    }

    /**
     * 释放虚拟环绕音效资源。
     */
    public static void release() {
        if (virtualizer != null) {
            try {
                virtualizer.setEnabled(false);
            } catch (Exception exception) {
                Logger.logException("BVirtualizer", exception);
            }
            try {
                virtualizer.release();
            } catch (Exception exception) {
                Logger.logException("BVirtualizer", exception);
            }
            virtualizer = null;
        }
    }

    /**
     * 释放旧音效并使用当前 strength 值重新应用。
     */
    public static void reapply() {
        // Releasing first makes setStrength build a fresh instance with the same strength.
        release();
        setStrength(strength);
    }

    /**
     * 设置虚拟环绕开关。
     *
     * @param value 是否启用
     */
    public static void setEnabled(boolean value) {
        if (Logger.DEBUG) {
            Log.e("BVirtualizer", "setEnable:" + value);
        }
        if (enabled != value) {
            enabled = value;
            setStrength(strength);
        }
    }

    /**
     * 设置音频会话 ID，若变更则先释放旧音效再重建。
     *
     * @param id 音频会话 ID
     */
    public static void setSessionId(int id) {
        // A new id releases the old instance first, since applyState would otherwise keep the one
        // bound to the previous session.
        if (sessionId != id) {
            release();
        }
        sessionId = id;
        setStrength(strength);
    }

    /**
     * 设置虚拟环绕强度。
     *
     * @param value 环绕强度
     */
    public static void setStrength(int value) {
        strength = value;
        applyState();
        if (virtualizer != null) {
            // Narrowed to short, so 40000 becomes -25536.
            short shortValue = (short) value;
            try {
                virtualizer.setStrength(shortValue);
            } catch (Exception exception) {
                Logger.logException("BVirtualizer", exception);
            }
        }
    }
}
