/*
 * Turns phone-state broadcasts into audio focus codes for AudioHelper. The idle state sends -101
 * and any other reported state sends -100. getInstance creates one instance on first use. register
 * and unregister check the registered flag, so repeated calls do not register or unregister twice.
 */
package ext.app.music.audio.core.service;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.prisario.music.model.player.module.AudioHelper;
import com.lb.library.Logger;

/**
 * While the player has a live component, phone calls pause playback (focus code -100) and the end
 * of the call resumes what the call interrupted (-101).
 */
public class PlayServiceHelper extends BroadcastReceiver {

    /**
     * Created on the first getInstance call and kept from then on.
     */
    private static PlayServiceHelper instance;
    private boolean registered;

    public static PlayServiceHelper getInstance() {
        if (instance == null) {
            instance = new PlayServiceHelper();
        }
        return instance;
    }

    public void register(Application application) {
        if (!registered) {
            try {
                // The flag is set only after registration succeeds. A failure is logged and leaves
                // it false, so a later register call tries again.
                application.registerReceiver(this, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
                registered = true;
            } catch (Exception e) {
                Logger.logException("PlayServiceHelper", e);
            }
        }
    }

    public void unregister(Application application) {
        if (registered) {
            // Cleared before the call, so the flag reads unregistered even if unregisterReceiver
            // throws.
            registered = false;
            application.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // With the constant first, a missing state extra cannot throw. A null state sends no code
        // at all.
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            AudioHelper.getInstance().onAudioFocusChange(-101);
        } else if (state != null) {
            // Any non-idle state, such as ringing or off-hook, asks for a pause.
            AudioHelper.getInstance().onAudioFocusChange(-100);
        }
    }
}
