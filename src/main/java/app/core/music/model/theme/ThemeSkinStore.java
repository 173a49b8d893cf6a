/*
 * Keeps the skin list and the current skin as JSON in the private "skin" preferences, under the
 * keys "skins" and "current". Skins are rebuilt from JSON by index: 0-9 are the gradients of
 * GRADIENTS, 10-13 the bundled PICTURES, and higher indexes the user's own images. SkinManager
 * reads and writes the current skin through the SkinStore methods. restoreSkin and setAccentColor
 * switch skins through SkinManager.applySkin, which in turn calls saveCurrentSkin here, so each
 * switch is persisted.
 */
package app.core.music.model.theme;

import android.content.Context;
import android.content.SharedPreferences;

import com.lb.library.Logger;
import com.lb.library.MainHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;
import free.download.mp3.audio.music.R;

/**
 * The app's skins: the built-in gradient and picture skins, the user's pictures, and the current
 * skin, kept as JSON in preferences.
 */
public class ThemeSkinStore implements SkinManager.SkinStore {

    /**
     * The accent of every built-in gradient and picture skin, and the first accent preset.
     */
    static final int DEFAULT_COLOR = 0xFF0CCF8D;

    /** Accent presets of the accent dialog. */
    public static final int[] ACCENT_COLORS = {DEFAULT_COLOR, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0,
            0xFF673AB7, 0xFF3F51B5, 0xFF2196F3, 0xFF00BCD4, 0xFF009688, 0xFFFF9800, 0xFF795548};

    /** Start and end colours of gradient skins 0-9. */
    private static final int[][] GRADIENTS = {{0xFFFFFFFF, 0xFFFFFFFF}, {0xFF2196F3, 0xFF21CBF3},
            {0xFFF44336, 0xFFFF7B6B}, {0xFF9C27B0, 0xFFE040FB}, {0xFFFF9800, 0xFFFFC107}, {0xFF3F51B5, 0xFF7986CB},
            {0xFFE91E63, 0xFFFF80AB}, {0xFF009688, 0xFF4DB6AC}, {0xFF795548, 0xFFA1887F}, {0xFF607D8B, 0xFF90A4AE}};

    /** Bundled picture skins, indexes 10-13. */
    private static final int[] PICTURES = {R.drawable.bg_011_2, R.drawable.bg_012_2, R.drawable.bg_013_2, R.drawable.bg_014_2};

    private final Context context;
    private final SharedPreferences preferences;

    public ThemeSkinStore(Context context) {
        // Keeping the application context lets loadCurrentSkin prepare skins without holding the
        // caller's activity.
        this.context = context.getApplicationContext();
        this.preferences = context.getSharedPreferences("skin", Context.MODE_PRIVATE);
    }

    /**
     * Index 0 gives DefaultTheme; any other index builds its colours from the GRADIENTS row, e.g.
     * 1 gives start 0xFF2196F3 and end 0xFF21CBF3 with the accent DEFAULT_COLOR. Indexes outside
     * 0-9 overrun the array.
     */
    static GradientTheme createGradient(int index) {
        if (index == 0) {
            return new DefaultTheme();
        }
        int[] colors = GRADIENTS[index];
        return new GradientTheme(index, DEFAULT_COLOR, colors[0], colors[1]);
    }

    /** The user's list as last saved, else the built-in skins. Worker thread. */
    public List<SkinTheme> loadSkins(Context context) {
        List<SkinTheme> skins = new ArrayList<>();
        // Null until saveSkins has run once, in which case the built-in list below is returned.
        String saved = preferences.getString("skins", null);
        if (saved != null) {
            try {
                JSONArray array = new JSONArray(saved);
                for (int i = 0; i < array.length(); i++) {
                    // fromJson throws on any missing required key, so one bad entry abandons the
                    // whole saved list.
                    skins.add(fromJson(array.getJSONObject(i)));
                }
                return skins;
            } catch (Exception e) {
                if (Logger.DEBUG) {
                    Logger.logException("ThemeSkinStore", e);
                }
                // The partly filled list is dropped so the caller gets the full built-in set
                // rather than half a list.
                skins.clear();
            }
        }
        // The bundled pictures come first: SkinDialog's list shows its own previews of them on
        // the first four tiles.
        for (int i = 0; i < PICTURES.length; i++) {
            // Picture indexes start right after the gradients: i = 0 gives 10 and i = 3 gives 13,
            // which createPicture maps back to PICTURES by subtracting GRADIENTS.length.
            skins.add(createPicture(GRADIENTS.length + i));
        }
        for (int i = 0; i < GRADIENTS.length; i++) {
            skins.add(createGradient(i));
        }
        return skins;
    }

    /**
     * If any skin fails toJson, nothing is written and the previously saved list stays in place.
     */
    public void saveSkins(List<SkinTheme> skins) {
        JSONArray array = new JSONArray();
        try {
            for (SkinTheme skin : skins) {
                array.put(skin.toJson());
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.logException("ThemeSkinStore", e);
            }
            return;
        }
        preferences.edit().putString("skins", array.toString()).apply();
    }

    public SkinTheme getDefaultSkin() {
        return new DefaultTheme();
    }

    /**
     * Points dark mode at {@code skin}, the skin it returns to: the dark variant of skin is
     * prepared and, when {@code apply}, made current on the UI thread. Worker thread.
     */
    public boolean restoreSkin(boolean apply, Context context, SkinTheme skin) {
        // When the dark variant fails to prepare, nothing is posted and false is returned.
        final SkinTheme dark = skin.createTheme(SkinConfig.TYPE_DARK, true);
        if (!dark.prepare(context)) {
            return false;
        }
        if (apply) {
            // Posted because this runs on a worker thread, while applySkin touches views and
            // listeners.
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    SkinManager.getInstance().applySkin(dark);
                }
            });
        }
        return true;
    }

    /** Applies the current skin with the user's accent. UI thread. */
    public void setAccentColor(int color) {
        // The copy leaves the current skin object untouched; applySkin then saves the copy and
        // notifies the listeners.
        SkinTheme skin = ((SkinTheme) SkinManager.getInstance().getCurrentSkin()).copy(true);
        skin.setThemeColor(color);
        SkinManager.getInstance().applySkin(skin);
    }

    /** The skin saved last, prepared; the default skin when none was saved or it can't be read. */
    @Override
    public SkinConfig loadCurrentSkin() {
        SkinTheme skin = null;
        String saved = preferences.getString("current", null);
        if (saved != null) {
            try {
                skin = fromJson(new JSONObject(saved));
            } catch (Exception e) {
                if (Logger.DEBUG) {
                    Logger.logException("ThemeSkinStore", e);
                }
            }
        }
        // Falls back when nothing was saved, the JSON could not be read, or the saved skin fails
        // to prepare; the default skin's own prepare result is not checked.
        if (skin == null || !skin.prepare(context)) {
            skin = getDefaultSkin();
            skin.prepare(context);
        }
        return skin;
    }

    @Override
    public void saveCurrentSkin(SkinConfig skin) {
        // A bare SkinConfig, such as the engine's light fallback, is not saved.
        if (skin instanceof SkinTheme) {
            try {
                preferences.edit().putString("current", ((SkinTheme) skin).toJson().toString()).apply();
            } catch (Exception e) {
                if (Logger.DEBUG) {
                    Logger.logException("ThemeSkinStore", e);
                }
            }
        }
    }

    private SkinTheme createPicture(int index) {
        SkinTheme skin = new SkinTheme(SkinConfig.TYPE_IMAGE, index, DEFAULT_COLOR);
        skin.drawableRes = PICTURES[index - GRADIENTS.length];
        // Index 10 gives "bg_011" and 13 gives "bg_014"; fromJson then replaces this with the
        // saved url.
        skin.url = "bg_0" + (index + 1);
        return skin;
    }

    /**
     * A DarkTheme entry gets the colours or drawable of the skin at its index; other entries are
     * chosen by index range, and user images above 13 start with accent 0. The getInt keys are
     * required, while the optString keys default to null.
     */
    private SkinTheme fromJson(JSONObject json) throws Exception {
        String kind = json.getString("kind");
        int index = json.getInt("index");
        SkinTheme skin;
        if ("DarkTheme".equals(kind)) {
            skin = new DarkTheme(index, 0);
            if (index <= 9) {
                GradientTheme builtIn = createGradient(index);
                ((GradientTheme) skin).startColor = builtIn.startColor;
                ((GradientTheme) skin).endColor = builtIn.endColor;
            } else if (index < GRADIENTS.length + PICTURES.length) {
                // The bundled picture it returns to is drawn from its resource.
                skin.drawableRes = PICTURES[index - GRADIENTS.length];
            }
        } else if (index <= 9) {
            skin = createGradient(index);
        } else if (index < GRADIENTS.length + PICTURES.length) {
            skin = createPicture(index);
        } else {
            skin = new SkinTheme(SkinConfig.TYPE_IMAGE, index, 0);
        }
        // A missing required key throws here, which aborts loadSkins or makes loadCurrentSkin use
        // the default skin.
        skin.count = json.getInt("count");
        skin.alpha = json.getInt("alpha");
        skin.blur = json.getInt("blur");
        skin.imagePath = json.optString("imagePath", null);
        skin.originalImagePath = json.optString("originalImagePath", null);
        skin.imageType = json.getInt("imageType");
        skin.imageScale = json.getInt("imageScale");
        skin.thumbUrl = json.optString("thumbUrl", null);
        skin.url = json.optString("url", null);
        skin.savePath = json.optString("savePath", null);
        // Replaces the constructor's accent, including the 0 given to user images.
        skin.setThemeColor(json.getInt("themeColor"));
        skin.setOriginalThemeColor(json.getInt("originalThemeColor"));
        return skin;
    }
}
