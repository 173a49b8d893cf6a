/*
 * Checks ThemeSkinStore's skins under Robolectric. A built-in gradient skin turns dark and back
 * into an equal gradient with its original colours. A picture skin turns dark and back into an
 * equal picture. A picture skin keeps its alpha and blur through a save and a fresh store that
 * also reports it as current. A picture whose file is missing fails to prepare.
 */
package app.core.music.model.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;

/**
 * Native graphics let the test's bitmaps really be encoded to and decoded from PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeSkinStoreTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void gradientSkinGoesDarkAndBackToTheSameGradient() {
        List<SkinTheme> skins = new ThemeSkinStore(app).loadSkins(app);
        // The test relies on the built-in order: index 4 a light DefaultTheme, index 7 a
        // GradientTheme.
        SkinTheme white = skins.get(4);
        assertTrue(white instanceof DefaultTheme);
        assertTrue(white.prepare(app));
        assertTrue(white.isLight());
        GradientTheme gradient = (GradientTheme) skins.get(7);
        assertTrue(gradient.prepare(app));
        assertFalse(gradient.isLight());
        assertTrue(gradient.isColorSkin());
        assertTrue(gradient.getBackgroundDrawable() instanceof GradientDrawable);
        // For a gradient skin the reported background colour is its start colour.
        assertEquals(gradient.getStartColor(), gradient.getBackgroundColor());

        // The custom colour is set before the dark copy is made, and the dark copy is expected to
        // carry it over.
        gradient.setThemeColor(0xFF123456);
        SkinTheme dark = gradient.createTheme(SkinConfig.TYPE_DARK, true);
        assertTrue(dark instanceof DarkTheme);
        assertTrue(dark.prepare(app));
        assertTrue(dark.isDark());
        assertEquals(0xFF123456, dark.getThemeColor());
        assertFalse(dark.hasColoredToolbar());

        // Going back to the colour type restores the original gradient. The theme colour returns
        // to the original one, not the custom colour set above.
        SkinTheme back = ((GradientTheme) dark).createTheme(SkinConfig.TYPE_COLOR, false);
        assertFalse(back instanceof DarkTheme);
        assertEquals(gradient, back);
        assertEquals(gradient.getStartColor(), ((GradientTheme) back).getStartColor());
        assertEquals(gradient.getOriginalThemeColor(), back.getThemeColor());
    }

    @Test
    public void pictureSkinGoesDarkAndBackToThePicture() throws Exception {
        SkinTheme picture = newPicture();
        SkinTheme dark = picture.createTheme(SkinConfig.TYPE_DARK, true);
        // The dark copy of a picture skin is expected to take a theme index above 9.
        assertTrue(dark.getThemeIndex() > 9);
        // Converting back to the image type must give a skin equal to the picture, which still
        // prepares as an image theme.
        SkinTheme back = dark.createTheme(SkinConfig.TYPE_IMAGE, true);
        assertEquals(picture, back);
        assertTrue(back.prepare(app));
        assertTrue(back.isImageTheme());
    }

    @Test
    public void pictureSkinIsSavedAndListedAgainAfterRestart() throws Exception {
        ThemeSkinStore store = new ThemeSkinStore(app);
        SkinTheme picture = newPicture();
        // Values away from the defaults, so the reload below can show they were stored.
        picture.setAlpha(120);
        picture.setBlur(20);
        assertTrue(picture.prepare(app));
        assertNotNull(picture.getImageSource());
        // A prepared picture skin draws its background as a LayerDrawable.
        assertTrue(picture.getBackgroundDrawable() instanceof LayerDrawable);
        List<SkinTheme> skins = store.loadSkins(app);
        // A copy goes first in the list. The picture is then applied through SkinManager, which
        // the later loadCurrentSkin check expects to find as current.
        skins.add(0, picture.copy(false));
        store.saveSkins(skins);
        SkinManager.getInstance().init(store);
        SkinManager.getInstance().applySkin(picture);

        // A new store reads what the old one wrote, as after a restart.
        ThemeSkinStore restarted = new ThemeSkinStore(app);
        List<SkinTheme> listed = restarted.loadSkins(app);
        // The reloaded list must match in size, and its first entry in equality, alpha and blur.
        assertEquals(skins.size(), listed.size());
        assertEquals(picture, listed.get(0));
        assertEquals(120, listed.get(0).getAlpha());
        assertEquals(20, listed.get(0).getBlur());
        // The current skin from the fresh store must again prepare into an image background.
        SkinTheme current = (SkinTheme) restarted.loadCurrentSkin();
        assertEquals(picture, current);
        assertTrue(current.isImageTheme());
        assertTrue(current.getBackgroundDrawable() instanceof LayerDrawable);
    }

    @Test
    public void unreadablePictureFailsToPrepare() {
        // The path points at a file that is never written, and prepare must report false.
        SkinTheme skin = new ThemeSkinStore(app).getDefaultSkin().copyWithType(SkinConfig.TYPE_IMAGE, false);
        skin.setImagePath(new File(app.getCacheDir(), "missing.png").getPath());
        skin.setImageType(1);
        assertFalse(skin.prepare(app));
    }

    private SkinTheme newPicture() throws Exception {
        File file = new File(app.getCacheDir(), "picture.png");
        // A 40 by 60 single-colour bitmap is written as PNG to the cache folder. Both the image
        // path and the original image path point at this file.
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        SkinTheme picture = new ThemeSkinStore(app).getDefaultSkin().copyWithType(SkinConfig.TYPE_IMAGE, false);
        picture.setImagePath(file.getPath());
        picture.setOriginalImagePath(file.getPath());
        picture.setImageType(1);
        return picture;
    }
}
