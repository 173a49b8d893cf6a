/*
 * Tests that EqualizerController and the surround, loudness and reverb controllers create,
 * configure and release the platform audio effects for an audio session. setUp resets the
 * controllers' static state and the shared bandValues, so one test's levels do not reach another.
 * The platform effect objects are read by reflection from private fields. prime gives the shadow
 * equalizer a level range and band centres before band levels are pushed.
 */
package audio.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

import com.lb.library.AppHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.music.feature.media.effects.equalizer.EqualizerEngine;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * The ten equalizer bands and the sound-effect presets reach the system equalizer of the audio
 * session, through EqualizerController.
 */
@RunWith(RobolectricTestRunner.class)
public class EqualizerControllerTest {

    @Before
    public void setUp() {
        AppHolder.getInstance().init(RuntimeEnvironment.getApplication());
        // Each run starts disabled, with no preset, session -1 and all stored band values at zero;
        // the test treats -1 as no session.
        EqualizerController.setEnabled(false);
        EqualizerController.selectPreset(-1);
        EqualizerController.setSessionId(-1);
        Arrays.fill(EqualizerEngine.bandValues, 0);
    }

    /**
     * Reads a private field by reflection; target is null for a static field.
     */
    private static Object get(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static Equalizer systemEqualizer() throws Exception {
        // The controller's static equalizer field holds the engine, and the engine's equalizer
        // field holds the platform Equalizer, which is null while no effect is held.
        Object engine = get(EqualizerController.class, null, "equalizer");
        return (Equalizer) get(EqualizerEngine.class, engine, "equalizer");
    }

    /**
     * Gives the shadow equalizer a device's range (±15 dB) and five band centres.
     */
    private static void prime(Equalizer equalizer) throws Exception {
        // setParameter is not public on AudioEffect, so it is called by reflection. Levels are in
        // millibels, so -1500 to 1500 is ±15 dB.
        AudioEffect.class.getMethod("setParameter", int[].class, short[].class)
                .invoke(equalizer, new int[]{Equalizer.PARAM_LEVEL_RANGE}, new short[]{-1500, 1500});
        // Centre frequencies are in milliHertz, as the Equalizer API uses: 60000 is 60 Hz and
        // 14000000 is 14 kHz.
        int[] centres = {60000, 230000, 910000, 3600000, 14000000};
        Method setParameter = AudioEffect.class.getMethod("setParameter", int[].class, int[].class);
        for (int band = 0; band < centres.length; band++) {
            setParameter.invoke(equalizer, new int[]{Equalizer.PARAM_CENTER_FREQ, band}, new int[]{centres[band]});
        }
    }

    @Test
    public void bandsAndPresetsReachTheSessionEqualizer() throws Exception {
        EqualizerController.setSessionId(7);
        // A session alone creates no effect; the equalizer appears only after setEnabled(true).
        assertNull("off until enabled", systemEqualizer());
        EqualizerController.setEnabled(true);
        int[] levels = new int[10];
        Arrays.fill(levels, 300);
        // Primed only after enabling, because before that there is no equalizer object to prime.
        prime(systemEqualizer());
        EqualizerController.setBandLevels(levels);
        Equalizer equalizer = systemEqualizer();
        assertTrue(equalizer.getEnabled());
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            assertEquals(300, equalizer.getBandLevel(band));
        }

        // Low tone lifts the bass: 60 Hz takes the 62 Hz band's +5 dB, 14 kHz the 16 kHz band's 0.
        EqualizerController.selectPreset(2);
        assertEquals(2, EqualizerController.getCurrentPreset());
        // Read again and primed again before the levels are applied, so the asserts act on the
        // equalizer the preset change leaves in place.
        equalizer = systemEqualizer();
        prime(equalizer);
        EqualizerController.setBandLevels(levels);
        short last = (short) (equalizer.getNumberOfBands() - 1);
        assertTrue(equalizer.getBandLevel((short) 0) > equalizer.getBandLevel(last));
        assertEquals(300 + 500, equalizer.getBandLevel((short) 0));
        assertEquals(300, equalizer.getBandLevel(last));

        // No session: the system equalizer is let go.
        EqualizerController.setSessionId(-1);
        assertNull(systemEqualizer());
    }

    @Test
    public void surroundLoudnessAndReverbActOnTheSession() throws Exception {
        // All three controllers are configured and enabled while there is no session, and no
        // effect object exists until the manager receives session 9.
        EqualizerManager.getInstance().setSessionId(-1);
        VirtualizerController.setStrength(600);
        VirtualizerController.setEnabled(true);
        LoudnessController.setTargetGain(800);
        LoudnessController.setEnabled(true);
        ReverbController.setPreset(3);
        ReverbController.setEnabled(true);
        assertNull("no session yet", get(VirtualizerController.class, null, "virtualizer"));
        EqualizerManager.getInstance().setSessionId(9);
        try {
            assertTrue(((Virtualizer) get(VirtualizerController.class, null, "virtualizer")).getEnabled());
            assertTrue(((LoudnessEnhancer) get(LoudnessController.class, null, "enhancer")).getEnabled());
            PresetReverb reverb = (PresetReverb) get(ReverbController.class, null, "presetReverb");
            assertTrue(reverb.getEnabled());
            assertEquals(PresetReverb.PRESET_LARGEROOM, reverb.getPreset());
            // Preset 0 is "none": the reverb is let go.
            ReverbController.setPreset(0);
            assertNull(get(ReverbController.class, null, "presetReverb"));
            VirtualizerController.setEnabled(false);
            assertNull(get(VirtualizerController.class, null, "virtualizer"));
        } finally {
            LoudnessController.setEnabled(false);
            ReverbController.setEnabled(false);
            EqualizerManager.getInstance().setSessionId(-1);
        }
    }
}
