package com.prisario.music.model.player.module;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.lb.library.AppHolder;

import app.util.MusicPreference;

/**
 * Shake the phone to play the next song. The accelerometer is listened to while enabled: from app
 * start when the user has shaking on, and from the moment it is turned on in the settings. A
 * higher level is more sensitive.
 */
public class RemoteControlManager implements SensorEventListener {
    private static RemoteControlManager instance;
    private final SensorManager sensorManager;
    private boolean registered;
    private float threshold;
    private long lastShakeTime = -1000;

    private RemoteControlManager() {
        sensorManager = (SensorManager) AppHolder.getInstance().getApplication().getSystemService(Context.SENSOR_SERVICE);
        setShakeLevel(MusicPreference.getInstance().getShakeLevel());
    }

    public static RemoteControlManager getInstance() {
        if (instance == null) {
            instance = new RemoteControlManager();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        if (enabled == registered) {
            return;
        }
        if (enabled) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            registered = sensor != null && sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        } else {
            sensorManager.unregisterListener(this);
            registered = false;
        }
    }

    /**
     * level 0..1 maps the shake threshold from 3 g down to 1.2 g.
     */
    public void setShakeLevel(float level) {
        threshold = 3f - 1.8f * level;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        double force = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        long now = SystemClock.elapsedRealtime();
        // One song per shake: the readings of the next second are ignored.
        if (force > threshold && now - lastShakeTime > 1000) {
            lastShakeTime = now;
            AudioController.getInstance().playNext();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
