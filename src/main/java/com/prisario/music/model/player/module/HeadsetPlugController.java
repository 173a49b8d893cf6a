/*
 * Listens for wired headset plugs, bluetooth connection changes and the becoming-noisy broadcast,
 * and turns them into playback actions through AudioController. On connect it may start playback
 * after 3000 ms, and on disconnect it may pause; each action is gated by a MusicPreference switch.
 * One instance bound to the application context is obtained through getInstance. register() must
 * run before any broadcast is delivered, and it also seeds the bluetooth state and the car-kit
 * flag in MediaSessionManager. The flags headsetOn and bluetoothHeadsetOn and the headsetState
 * value record the current route, and the becoming-noisy handler reads them to choose a disconnect
 * path.
 */
package com.prisario.music.model.player.module;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.model.player.widget.MediaSessionManager;
import com.lb.library.AppHolder;
import com.lb.library.CollectionUtils;
import com.lb.library.Logger;

import app.util.MusicPreference;
import app.util.ShareHelper;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Set;

public class HeadsetPlugController extends BroadcastReceiver {

    /**
     * Holds the application context from AppHolder rather than an activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static HeadsetPlugController instance;
    private Context context;

    /**
     * Creates the shared instance on the first call, locking on the class so concurrent first
     * calls create only one.
     */
    public static HeadsetPlugController getInstance() {
        if (instance == null) {
            synchronized (HeadsetPlugController.class) {
                if (instance == null) {
                    instance = new HeadsetPlugController(AppHolder.getInstance().getApplication());
                }
            }
        }
        return instance;
    }

    public HeadsetPlugController(Context context) {
        this.context = context;
    }

    private boolean registered;
    /**
     * Set only by register(); it marks the start of the 2000 ms quiet window checked in
     * handleHeadsetAction.
     */
    private long lastActionTime;
    private boolean headsetOn; //是否在耳机模式
    private boolean bluetoothHeadsetOn; //是否在蓝牙耳机模式
    private int headsetState = 0;   // 当前模式是蓝牙耳机还是耳机,0表示正常通道，1表示插入耳机，2表示链接蓝牙耳机 mHeadsetOn=true mBluetoothHeadsetOn=true

    /**
     * Class codes of one bluetooth device; both start as UNCATEGORIZED, so a device whose class is
     * unknown is neither a headset nor a car kit.
     */
    private static final class BluetoothDeviceType {
        private int mMajorDeviceClass = BluetoothClass.Device.Major.UNCATEGORIZED;
        private int mDeviceClass = BluetoothClass.Device.Major.UNCATEGORIZED;

        /**
         * Any audio/video major class counts, so speakers and car audio qualify as well as
         * headsets.
         */
        public boolean isHeadset() {
            return mMajorDeviceClass == BluetoothClass.Device.Major.AUDIO_VIDEO;
        }

        /**
         * Car audio and hands-free devices are reported to MediaSessionManager as a car
         * connection.
         */
        public boolean isCarKit() {
            return (mDeviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO
                    || mDeviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE);
        }

        public void setDeviceClass(int deviceClass) {
            mDeviceClass = deviceClass;
        }

        public void setMajorDeviceClass(int majorDeviceClass) {
            mMajorDeviceClass = majorDeviceClass;
        }

        @Override
        public String toString() {
            return "BluetoothDeviceType{"
                    + "mMajorDeviceClass="
                    + mMajorDeviceClass
                    + ", mDeviceClass="
                    + mDeviceClass
                    + '}';
        }
    }

    /**
     * Updates the bluetooth flag first, so it stays current even when the action below is skipped.
     */
    private void handleBluetoothHeadsetAction(boolean connected) {
        Logger.log("HeadsetPlugController",
                "handleBluetoothHeadsetAction " + "bluetoothHeadsetOn" + ":" + connected);
        setBluetoothHeadsetOn(connected);
        if (bluetoothHeadsetOn) {
            // When AudioHelper.shouldAutoPlay() is true, this connection starts nothing here.
            if (AudioHelper.getInstance().shouldAutoPlay()) {
                Logger.log("HeadsetPlugController", "handleBluetoothHeadsetAction break by audio focus");
                return;
            }
            // Playback is posted with a 3000 ms delay only if the preference allows it,
            // MyApplication.isActive() holds and nothing is playing yet.
            if (MusicPreference.getInstance().isBluetoothAutoStart() && MyApplication.isActive()
                    && !AudioController.getInstance().isPlaying()) {
                Logger.log("HeadsetPlugController", "playDelayed" + "111" + ":");
                AudioController.getInstance().postPlayDelayed(3000);
            }
        } else {
            if (MusicPreference.getInstance().isBluetoothAutoStop()) {
                Logger.log("HeadsetPlugController", "pauseWithOutSlide" + "22" + ":");
                AudioController.getInstance().pauseWithoutSlide();
            }
        }
    }

    /**
     * Records the wired state before any early return, so later becoming-noisy events see the
     * current route.
     */
    private void handleHeadsetAction(Context context, boolean connected) {
        setHeadsetOn(connected);
        // Example: a plug broadcast 500 ms after register() only updates the flags, while one 2500
        // ms after it can play or pause.
        if (SystemClock.elapsedRealtime() - lastActionTime < 2000) {
            return;
        }
        Logger.log("HeadsetPlugController", "handleHeadsetAction " + ":" + connected);
        // Nothing is played or paused while the phone call state is anything other than idle.
        if (ShareHelper.getCallState(context) != TelephonyManager.CALL_STATE_IDLE) {
            Logger.log("HeadsetPlugController", "handleHeadsetAction break by telephone");
            return;
        }
        if (headsetOn) {
            if (AudioHelper.getInstance().shouldAutoPlay()) {
                Logger.log("HeadsetPlugController", "handleHeadsetAction break by audio focus");
                return;
            }
            if (MusicPreference.getInstance().isHeadsetInPlay() && MyApplication.isActive()
                    && !AudioController.getInstance().isPlaying()) {
                Logger.log("HeadsetPlugController", "playDelayed" + "222" + ":");
                AudioController.getInstance().postPlayDelayed(3000);
            }
        } else {
            // Unplugging pauses only when the headset-out-stop preference is on.
            if (MusicPreference.getInstance().isHeadsetOutStop()) {
                Logger.log("HeadsetPlugController", "pauseWithOutSlide" + "333" + ":");
                AudioController.getInstance().pauseWithoutSlide();
            }
        }
    }

    /**
     * Connecting selects route 2 unless a wired headset already holds route 1; disconnecting
     * leaves headsetState unchanged, so it keeps naming the last route used.
     */
    private void setBluetoothHeadsetOn(boolean bluetoothHeadsetOn) {
        this.bluetoothHeadsetOn = bluetoothHeadsetOn;
        if (bluetoothHeadsetOn && !headsetOn) {
            headsetState = 2;
        }
    }

    /**
     * Unplugging falls back to route 2 only while bluetooth is still on; otherwise headsetState
     * keeps its old value.
     */
    private void setHeadsetOn(boolean headsetOn) {
        this.headsetOn = headsetOn;
        if (this.headsetOn) {
            headsetState = 1;
        } else if (bluetoothHeadsetOn) {
            headsetState = 2;
        }
    }

    private void handleBecomingNoisy() {
        Logger.log("HeadsetPlugController",
                "handleBecomingNoisyAction:" + headsetOn + " mBluetoothHeadsetOn:"
                        + bluetoothHeadsetOn);
        // The live flags are checked before headsetState, so a connected wired headset wins; when
        // both flags are already off, the leftover headsetState picks the last route.
        if (headsetOn || headsetState == 1) {
            handleHeadsetAction(context, false);
        } else if (bluetoothHeadsetOn || headsetState == 2) {
            handleBluetoothHeadsetAction(false);
        } else {
            // With no route known, playback is paused if either disconnect preference is on.
            if (MusicPreference.getInstance().isBluetoothAutoStop() || MusicPreference.getInstance()
                    .isHeadsetOutStop()) {
                AudioController.getInstance().pauseWithoutSlide();
            } else {
                Logger.log("HeadsetPlugController", "pauseWithOutSlide" + "111" + ":");
            }
        }
    }

    /**
     * Counts as connected when the HEADSET or A2DP profile reports STATE_CONNECTED; a device
     * without a bluetooth adapter yields false.
     */
    public boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            return false;
        }
        if (btAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)
                == BluetoothProfile.STATE_CONNECTED) {
            return true;
        }
        return btAdapter.getProfileConnectionState(BluetoothProfile.A2DP)
                == BluetoothProfile.STATE_CONNECTED;
    }

    public void register() {
        // Repeated calls are ignored until unregister().
        if (registered) {
            return;
        }
        // Seeds the flag from the adapter, so a headset connected before register() is known; no
        // playback is started for it.
        boolean isBTHeadsetOn = isBluetoothHeadsetConnected();
        setBluetoothHeadsetOn(isBTHeadsetOn);
        if (isBTHeadsetOn) {
            // The car-kit flag is set only when a connection exists; otherwise it keeps its
            // previous value.
            BluetoothDeviceType type = findConnectedBluetoothDeviceType();
            MediaSessionManager.getInstance().setCarBluetoothConnected(type.isCarKit());
        }
        Logger.log("HeadsetPlugController", "register");
        lastActionTime = SystemClock.elapsedRealtime();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        context.registerReceiver(this, intentFilter);
        registered = true;
        Logger.log("HeadsetPlugController",
                "register" + " mBluetoothHeadsetOn:" + this.bluetoothHeadsetOn + " mHeadsetOn:"
                        + headsetOn);
    }

    public void unregister() {
        // Returns without effect when the receiver is not registered.
        if (!registered) {
            return;
        }
        Logger.log("HeadsetPlugController", "unregister");
        context.unregisterReceiver(this);
        registered = false;
    }

    /**
     * Reads the device from EXTRA_DEVICE; when the device or its class is missing, or reading
     * throws, the default UNCATEGORIZED type is returned and callers drop the event as a
     * non-headset.
     */
    private BluetoothDeviceType findBluetoothDeviceTypeFromIntent(Intent intent) {
        BluetoothDeviceType type = new BluetoothDeviceType();
        try {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {
                BluetoothClass bluetoothClass = device.getBluetoothClass();
                if (bluetoothClass != null) {
                    type.setMajorDeviceClass(bluetoothClass.getMajorDeviceClass());
                    type.setDeviceClass(bluetoothClass.getDeviceClass());
                }
            }
        } catch (Exception e) {
            Logger.logException("HeadsetPlugController", e);
        }
        Logger.log("HeadsetPlugController", "findBluetoothDeviceTypeFromIntent:" + type);
        return type;
    }

    /**
     * Returns the class of the first bonded device that reports itself connected; with no adapter,
     * no bonded devices or a failed reflective call, the default type is returned.
     */
    private BluetoothDeviceType findConnectedBluetoothDeviceType() {
        BluetoothDeviceType type = new BluetoothDeviceType();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            try {
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                if (CollectionUtils.size(pairedDevices) != 0) {
                    // BluetoothDevice.isConnected() is hidden, so it is called through reflection
                    Method isConnectedMethod = BluetoothDevice.class
                            .getDeclaredMethod("isConnected");
                    for (BluetoothDevice device : pairedDevices) {
                        // Any exception while iterating, including one thrown by invoke, ends the
                        // search with the type as it stands.
                        Boolean isConnected = (Boolean) isConnectedMethod.invoke(device);
                        if (isConnected) {
                            type.setMajorDeviceClass(device.getBluetoothClass()
                                    .getMajorDeviceClass());
                            type.setDeviceClass(device.getBluetoothClass().getDeviceClass());
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException("HeadsetPlugController", e);
            }
        }
        Logger.log("HeadsetPlugController", "findConnectedBluetoothDeviceType:" + type);
        return type;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Logger.log("HeadsetPlugController", "onReceive action:" + intent);
        String action = intent.getAction();
        if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
            //状态 0是拔下， 1是插入
            int state = intent.getIntExtra("state", -1);
            if (state == 0) {//unplugged
                handleHeadsetAction(context, false);
            } else if (state == 1) {//plugged
                handleHeadsetAction(context, true);
            }
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            BluetoothDeviceType type = findBluetoothDeviceTypeFromIntent(intent);
            // Events from devices outside the audio/video class are ignored, so they never trigger
            // play or pause.
            if (!type.isHeadset()) {
                return;
            }
            int state = intent
                    .getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
            int prevState = intent
                    .getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
            Logger.log("HeadsetPlugController", "ACTION_CONNECTION_STATE_CHANGED state:" + state);
            if (BluetoothProfile.STATE_CONNECTED == state) {
                if (type.isCarKit()) {
                    MediaSessionManager.getInstance().setCarBluetoothConnected(true);
                }
                handleBluetoothHeadsetAction(true);
            } else if (BluetoothProfile.STATE_DISCONNECTED == state) {
                // A drop straight from CONNECTING means the connection never completed, so the
                // headset was never on and no pause is issued.
                if (prevState == BluetoothProfile.STATE_CONNECTING) {
                    return;
                }
                if (type.isCarKit()) {
                    MediaSessionManager.getInstance().setCarBluetoothConnected(false);
                }
                handleBluetoothHeadsetAction(false);
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            Logger.log("HeadsetPlugController", "ACTION_STATE_CHANGED state:" + state);
            // These constants are compared with the adapter's state extra; any other value, while
            // a bluetooth headset is marked on, is handled as a disconnect.
            if (state == BluetoothAdapter.STATE_CONNECTING
                    || state == BluetoothAdapter.STATE_CONNECTED) {
                return;
            }
            // With no bluetooth headset marked on, there is nothing to stop.
            if (!bluetoothHeadsetOn) {
                return;
            }
            handleBluetoothHeadsetAction(false);
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            // ACL links get the same connect handling as the profile broadcast above, so one
            // headset connection may reach handleBluetoothHeadsetAction through both.
            BluetoothDeviceType type = findBluetoothDeviceTypeFromIntent(intent);
            if (!type.isHeadset()) {
                return;
            }
            if (type.isCarKit()) {
                MediaSessionManager.getInstance().setCarBluetoothConnected(true);
            }
            handleBluetoothHeadsetAction(true);
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            BluetoothDeviceType type = findBluetoothDeviceTypeFromIntent(intent);
            if (!type.isHeadset()) {
                return;
            }
            if (type.isCarKit()) {
                MediaSessionManager.getInstance().setCarBluetoothConnected(false);
            }
            handleBluetoothHeadsetAction(false);
        } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            // Sent when audio output is about to leave a headset; the route flags decide which
            // disconnect handler runs.
            handleBecomingNoisy();
        }
    }
}
