/*
 * Tests the equalizer screen, the effect group presets and the effect picker under Robolectric at
 * a fixed phone size. setUp clears the static singletons for preferences and audio control by
 * reflection, turns the equalizer off, clears the preset and every band value, and gives the
 * equalizer manager audio session 7. Helpers read private static fields by reflection to reach the
 * objects the app made for that session. prime gives the device equalizer two bands, and stepUp
 * moves a seek bar one key step. Each test then checks that a change on screen reaches both the
 * stored preference and the matching audio effect.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppHolder;
import com.prisario.music.model.player.module.AudioController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.music.feature.media.effects.equalizer.EqualizerEngine;
import app.util.MusicPreference;
import audio.effects.BassBoostController;
import audio.effects.EqualizerController;
import audio.effects.EqualizerManager;
import audio.effects.ReverbController;

import free.download.mp3.audio.music.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * The equalizer screen, the sound-effect presets and the effect picker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActivityEqualizerTest {

    @Before
    public void setUp() throws Exception {
        // The static instance field of each singleton is set to null by reflection; the tests
        // depend on this to start without preferences or controller state left by an earlier test.
        for (Class<?> type : new Class<?>[]{MusicPreference.class, AudioController.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        AppHolder.getInstance().init(RuntimeEnvironment.getApplication());
        AppHolder.getInstance().setInitialized(true);
        // Effects off, preset -1 for none and all band values 0: the starting state that the
        // "bands are locked" assertion expects.
        EqualizerController.setEnabled(false);
        EqualizerController.selectPreset(-1);
        // bandValues is a shared static array, so it is refilled here rather than recreated.
        Arrays.fill(EqualizerEngine.bandValues, 0);
        // The player's audio session.
        EqualizerManager.getInstance().setSessionId(7);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object get(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static Equalizer systemEqualizer() throws Exception {
        // Walks two private fields: EqualizerController's static equalizer, then the engine's
        // equalizer inside it. This returns null once the switch has turned effects off.
        return (Equalizer) get(EqualizerEngine.class, get(EqualizerController.class, null, "equalizer"), "equalizer");
    }

    /** Two device bands, at 60 Hz and 14 kHz, with a ±15 dB range. */
    private static void prime(Equalizer equalizer) throws Exception {
        // setParameter is reached by reflection on AudioEffect. The level range is in millibels,
        // so -1500 to 1500 is ±15 dB.
        AudioEffect.class.getMethod("setParameter", int[].class, short[].class)
                .invoke(equalizer, new int[]{Equalizer.PARAM_LEVEL_RANGE}, new short[]{-1500, 1500});
        Method setParameter = AudioEffect.class.getMethod("setParameter", int[].class, int[].class);
        // Center frequencies are in milliHertz: 60000 is 60 Hz and 14000000 is 14 kHz.
        setParameter.invoke(equalizer, new int[]{Equalizer.PARAM_CENTER_FREQ, 0}, new int[]{60000});
        setParameter.invoke(equalizer, new int[]{Equalizer.PARAM_CENTER_FREQ, 1}, new int[]{14000000});
    }

    /** A step up, as the arrow key of a keyboard or remote moves it. */
    private static void stepUp(View seekBar) {
        // DPAD right moves a SeekBar by its key increment; down and up are both sent, and the
        // looper is idled so posted listeners run.
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        seekBar.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle();
    }

    @Test
    public void switchAndBandsReachTheSessionEqualizer() throws Exception {
        ActivityEqualizer activity = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
        RecyclerView bands = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // One row per band the controller reports.
        assertEquals(EqualizerController.getBandCount(), bands.getAdapter().getItemCount());
        SeekBar band1 = (SeekBar) bands.getChildAt(1).findViewById(R.id.equalizer_item_seek);
        // With effects off, the band bars are disabled.
        assertFalse("off: the bands are locked", band1.isEnabled());

        ((SwitchCompat) activity.findViewById(R.id.equalizer_switch)).setChecked(true);
        idle();
        // The switch both stores the flag and enables the bars.
        assertTrue(MusicPreference.getInstance().getBoolean("equalizer_enabled", false));
        assertTrue(band1.isEnabled());
        Equalizer equalizer = systemEqualizer();
        assertNotNull(equalizer);
        assertTrue(equalizer.getEnabled());
        // prime runs only after the switch is on, because the session equalizer does not exist
        // before then.
        prime(equalizer);

        // The 62 Hz band goes up; the 60 Hz band of the device follows, the 14 kHz one stays.
        stepUp(band1);
        // toLevel turns the bar position, as a 0..1 fraction of max, into a level. The expected
        // value therefore does not depend on the bar's max or its step size.
        int level = EqualizerController.toLevel(band1.getProgress() / (float) band1.getMax());
        assertTrue(level > 0);
        assertEquals(level, EqualizerEngine.bandValues[1]);
        // The app's band 1 lands on device band 0, the 60 Hz one set up by prime.
        assertEquals(level, equalizer.getBandLevel((short) 0));
        assertEquals(0, equalizer.getBandLevel((short) 1));

        // Bass boost strength is stored and set on the session's bass boost.
        SeekBar bass = (SeekBar) activity.findViewById(R.id.equalizer_bass);
        stepUp(bass);
        assertEquals(bass.getProgress(), MusicPreference.getInstance().getInt("bass_boost_strength", 0));
        // BassBoostController keeps its effect in a static bassBoost field.
        BassBoost boost = (BassBoost) get(BassBoostController.class, null, "bassBoost");
        assertNotNull(boost);
        // The bar's progress is used directly as the rounded strength.
        assertEquals(bass.getProgress(), boost.getRoundedStrength());

        // A reverb preset opens the session's reverb.
        stepUp(activity.findViewById(R.id.equalizer_reverb));
        // One key step moves the reverb preset from 0 to 1.
        assertEquals(1, MusicPreference.getInstance().getInt("reverb_preset", 0));
        assertNotNull(get(ReverbController.class, null, "presetReverb"));

        // Off: the session equalizer is let go.
        ((SwitchCompat) activity.findViewById(R.id.equalizer_switch)).setChecked(false);
        idle();
        // After switching off, the controller's engine holds no equalizer.
        assertEquals(null, systemEqualizer());
    }

    @Test
    public void effectPresetAppliesAndClears() throws Exception {
        ActivityEffectGroup activity = Robolectric.buildActivity(ActivityEffectGroup.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // Row 0 is the header; row 3 is the third preset, "low tone" (2).
        TextView use = (TextView) list.getChildAt(3).findViewById(R.id.group_effect_item_use);
        // Before the click, the row offers "use".
        assertEquals(activity.getString(R.string.use), use.getText().toString());
        use.performClick();
        idle();
        // Using the preset makes it current and stores it under equalizer_preset.
        assertEquals(2, EqualizerController.getCurrentPreset());
        assertEquals(2, MusicPreference.getInstance().getInt("equalizer_preset", -1));
        // The view is looked up again, because the row is read afresh after the change.
        use = (TextView) list.getChildAt(3).findViewById(R.id.group_effect_item_use);
        assertEquals(activity.getString(R.string.in_use), use.getText().toString());

        // A second click on the preset in use clears it back to -1.
        use.performClick();
        idle();
        assertEquals(-1, EqualizerController.getCurrentPreset());
        use = (TextView) list.getChildAt(3).findViewById(R.id.group_effect_item_use);
        assertEquals(activity.getString(R.string.use), use.getText().toString());
    }

    @Test
    public void effectPickerSetsAndTurnsOffTheEffect() {
        JYEffectActivity activity = Robolectric.buildActivity(JYEffectActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Row 4 stores effect type 3, turns effects on and finishes the picker.
        list.performItemClick(list.getChildAt(4), 4, 4);
        assertEquals(3, MusicPreference.getInstance().getEffectType());
        assertTrue(MusicPreference.getInstance().isEffectEnabled());
        assertTrue(activity.isFinishing());

        // A new picker instance, because the first one has finished.
        activity = Robolectric.buildActivity(JYEffectActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Row 0 turns effects off but keeps the stored type 3.
        assertFalse(MusicPreference.getInstance().isEffectEnabled());
        assertEquals(3, MusicPreference.getInstance().getEffectType());
    }
}
