/*
 * Tests the skin screen and its dialogs under Robolectric with native graphics, so bitmaps are
 * really encoded and decoded and their pixels can be read. setUp resets the app through
 * LibraryFixture and gives SkinManager a new ThemeSkinStore. savedSkins can first write the
 * store's preferences, so a test starts from a saved list. open builds the activity, and row
 * scrolls, measures and lays out the list so that a row exists at a given adapter position. The
 * current skin is read from SkinManager, and a fresh ThemeSkinStore is loaded to check what was
 * saved. The download test serves images from a local HttpServer, which tearDown stops.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.prisario.music.activity.LibraryFixture.attached;
import static com.prisario.music.activity.LibraryFixture.settleClock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.crop.CropActivity;
import com.prisario.music.model.download.DownloadProgressView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.core.music.model.theme.DefaultTheme;
import app.core.music.model.theme.GradientTheme;
import app.core.music.model.theme.SkinTheme;
import app.core.music.model.theme.ThemeSkinStore;
import app.core.theme.skin.SkinManager;
import app.dialog.SkinDialog;
import app.dialog.SkinMenuDialog;
import app.music.adapter.ThemeAdapter;
import app.util.ClickThrottle;

import free.download.mp3.audio.music.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;

/**
 * The theme screen (drawer, Skin) and its dialogs: skins are applied, made, tuned, downloaded and
 * deleted through the screen's own list, bars and menus, and the store remembers them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityThemeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityTheme activity;
    /**
     * Set only by the download test; tearDown stops it when present.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        LibraryFixture.freshApp();
        // The store is built on the same application that the activities use, after freshApp has
        // run.
        SkinManager.getInstance().init(new ThemeSkinStore(app));
    }

    @After
    public void tearDown() {
        if (server != null) {
            // Stops with no delay for open exchanges.
            server.stop(0);
        }
    }

    private void open() throws InterruptedException {
        activity = Robolectric.buildActivity(ActivityTheme.class).setup().get();
        settleClock();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recycler_view);
    }

    /** The row of the skin list at an adapter position, scrolled into view and laid out. */
    private View row(int position) {
        return row(list(), position);
    }

    private static View row(RecyclerView list, int position) {
        // scrollToPosition only asks for a scroll. The explicit measure and layout at a fixed
        // pixel size bind the row, so findViewHolderForAdapterPosition can find it instead of
        // returning null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(474, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 474);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // The message names the position when no row is bound there.
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private void tap(int position) throws InterruptedException {
        // The click goes to the row's image, not the row itself. In the screen list, a click on
        // row 0 itself opens the gallery.
        row(position).findViewById(R.id.theme_image).performClick();
        settleClock();
    }

    private static SkinTheme current() {
        return (SkinTheme) SkinManager.getInstance().getCurrentSkin();
    }

    private File picture(String name, int color) throws Exception {
        File file = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the 100 quality value has no effect and the pixels decode back to
        // the same colour.
        bitmap(color).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static Bitmap bitmap(int color) {
        // A solid 60 × 100 bitmap in the given colour.
        Bitmap bitmap = Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** The list as a previous run saved it (the store's own JSON), before the screen opens. */
    private void savedSkins(String skins, String current) {
        // Preference file "skin" in mode 0, the private mode. commit writes synchronously, so the
        // re-init below reads the new values.
        android.content.SharedPreferences.Editor editor = app.getSharedPreferences("skin", 0).edit();
        editor.putString("skins", skins);
        if (current != null) {
            editor.putString("current", current);
        }
        editor.commit();
        // SkinManager is initialised again, so it loads the list just written.
        SkinManager.getInstance().init(new ThemeSkinStore(app));
    }

    private static String skin(int type, int index, int count, String imagePath, String url) {
        // One SkinTheme in the store's JSON. imageType is 1 only when imagePath is given, and url
        // is added only when given. Alpha 30 and blur 10 are the starting bar values the tests
        // expect. For example, skin(2, 20, 0, null, u) gives imageType 0, no imagePath key and url
        // u.
        return "{\"kind\":\"SkinTheme\",\"type\":" + type + ",\"index\":" + index + ",\"count\":" + count
                + ",\"alpha\":30,\"blur\":10,\"imageType\":" + (imagePath != null ? 1 : 0)
                + ",\"imageScale\":100" + (imagePath != null ? ",\"imagePath\":\"" + imagePath + "\"" : "")
                + (url != null ? ",\"url\":\"" + url + "\"" : "")
                + ",\"themeColor\":-15937651,\"originalThemeColor\":-15937651}";
    }

    @Test
    public void tappingAGradientSkinAppliesItAndTheStoreRemembersIt() throws Exception {
        open();
        // On a fresh app there are 15 rows: the gallery tile at row 0, then the skins. Row n here
        // matches quick-picker row n - 1.
        assertEquals(15, list().getAdapter().getItemCount());
        assertTrue(current() instanceof DefaultTheme);
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container));
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.main_control_container));

        tap(7);
        SkinTheme applied = current();
        // Row 7 is the gradient skin with index 2.
        assertTrue(applied instanceof GradientTheme);
        assertEquals(2, applied.getThemeIndex());
        assertEquals(View.VISIBLE, row(7).findViewById(R.id.theme_check).getVisibility());
        // Only the applied row shows its check.
        assertEquals(View.GONE, row(5).findViewById(R.id.theme_check).getVisibility());
        // A colour skin has no alpha and no blur to tune.
        assertFalse(activity.findViewById(R.id.alpha_seek).isEnabled());
        assertFalse(activity.findViewById(R.id.blur_seek).isEnabled());
        // A second store reads back the saved current skin, which equals the applied one.
        assertEquals(applied, new ThemeSkinStore(app).loadCurrentSkin());
    }

    // A bundled picture skin is ready at once (no download badge) and keeps a changed accent.
    @Test
    public void bundledPictureSkinIsReadyAndKeepsTheChangedAccent() throws Exception {
        open();
        ((ThemeSkinStore) SkinManager.getInstance().getSkinStore()).setAccentColor(0xFF2196F3);
        settleClock();
        View row = row(1);
        // A bundled picture has no download badge.
        assertEquals(View.GONE, row.findViewById(R.id.theme_progress).getVisibility());
        tap(1);
        SkinTheme applied = current();
        assertTrue(applied.isImageTheme());
        // Row 1 is the bundled picture with index 10.
        assertEquals(10, applied.getThemeIndex());
        assertEquals(0xFF2196F3, applied.getThemeColor());
        assertTrue(activity.findViewById(R.id.alpha_seek).isEnabled());
        assertTrue(activity.findViewById(R.id.blur_seek).isEnabled());
    }

    @Test
    public void onlineSkinDownloadsThenApplies() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap(0xFF884422).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] image = png.toByteArray();
        // Port 0 lets the system choose a free port, which is read back for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/skins/", exchange -> {
            // Only paths containing "sky" are served. Other paths get 404, and -1 as the length
            // means no response body.
            boolean found = exchange.getRequestURI().getPath().contains("sky");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? image.length : -1);
            OutputStream out = exchange.getResponseBody();
            if (found) {
                out.write(image);
            }
            out.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/skins/";
        // Named afresh, so no file of an earlier run counts as downloaded.
        String name = System.nanoTime() + ".png";
        // Two online skins replace the list: index 20 can be downloaded, and index 21 always
        // fails. With the gallery tile, that makes 3 rows.
        savedSkins("[" + skin(2, 20, 0, null, base + "sky" + name) + "," + skin(2, 21, 0, null, base + "gone" + name) + "]", null);
        open();
        assertEquals(3, list().getAdapter().getItemCount());

        // Not downloaded: the badge shows and a tap on the image does nothing.
        DownloadProgressView badge = row(1).findViewById(R.id.theme_progress);
        // State 0 before any download.
        assertEquals(0, badge.getState());
        tap(1);
        assertTrue(current() instanceof DefaultTheme);

        badge.performClick();
        settleClock();
        // State 3 after the image is fetched, together with the success toast.
        assertEquals(3, badge.getState());
        assertEquals(app.getString(R.string.download_succeed), ShadowToast.getTextOfLatestToast());
        tap(1);
        assertTrue(current().isImageTheme());
        assertEquals(20, current().getThemeIndex());
        // Drawn from the downloaded file.
        assertEquals(0xFF884422, current().getImageSource().getPixel(5, 5));

        // A failed download shows the failure and offers the badge again.
        DownloadProgressView failing = row(2).findViewById(R.id.theme_progress);
        failing.performClick();
        settleClock();
        // After the 404, the badge goes back to 0 and can be tapped again.
        assertEquals(0, failing.getState());
        assertEquals(app.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pictureFromTheGalleryBecomesTheFirstSkin() throws Exception {
        open();
        File photo = picture("photo.png", 0xFF2266AA);
        // Clicking the gallery tile starts ACTION_PICK with request code 1.
        row(0).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(1, pick.requestCode);
        // receiveResult hands the picked file URI back to the activity as the pick result.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        settleClock();

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop step uses request code 2.
        assertEquals(2, crop.requestCode);
        // CropActivity really runs on the crop intent. The loop settles the clock up to 100 times
        // until it finishes.
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        for (int i = 0; i < 100 && !cropper.isFinishing(); i++) {
            settleClock();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The cropper's own result intent goes back as the crop result.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        settleClock();

        SkinTheme made = current();
        assertTrue(made.isImageTheme());
        // A gallery skin has image type 1, like the saved JSON with an imagePath.
        assertEquals(1, made.getImageType());
        assertEquals(0xFF0CCF8D, made.getThemeColor());
        assertTrue(new File(made.getImagePath()).isFile());
        // One more row than the fresh 15: the new skin is saved first and shows at row 1, after
        // the gallery tile.
        assertEquals(16, list().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.theme_check).getVisibility());
        List<SkinTheme> saved = new ThemeSkinStore(app).loadSkins(app);
        assertEquals(made, saved.get(0));
        assertEquals(made, new ThemeSkinStore(app).loadCurrentSkin());
    }

    // A crop without output, or a file that is no picture, leaves the skins as they were.
    @Test
    public void unusableCropResultKeepsTheSkin() throws Exception {
        open();
        row(0).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // A cancelled pick starts no crop.
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        settleClock();
        assertNull(shadow.getNextStartedActivityForResult());

        Intent crop = new Intent(activity, CropActivity.class);
        activity.startActivityForResult(crop, 2);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // An OK crop result with no output gives the skin_result_null toast.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        settleClock();
        assertEquals(app.getString(R.string.skin_result_null), ShadowToast.getTextOfLatestToast());

        File junk = new File(app.getCacheDir(), "junk.png");
        FileOutputStream out = new FileOutputStream(junk);
        out.write(new byte[]{1, 2, 3});
        out.close();
        activity.startActivityForResult(crop, 2);
        started = shadow.getNextStartedActivityForResult();
        // crop_output points to three bytes that are not an image, so the failed toast shows and
        // the skins stay as they were.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("crop_output", Uri.fromFile(junk)));
        settleClock();
        assertEquals(app.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof DefaultTheme);
        assertEquals(15, list().getAdapter().getItemCount());
    }

    @Test
    public void alphaAndBlurBarsTuneThePictureSkinAndRestoreResetsThem() throws Exception {
        open();
        tap(1);
        SeekBar alpha = activity.findViewById(R.id.alpha_seek);
        SeekBar blur = activity.findViewById(R.id.blur_seek);
        // The bundled skin starts at alpha 30 and blur 10.
        assertEquals(30, alpha.getProgress());
        assertEquals(10, blur.getProgress());
        // Only key down is sent; the bars' progress changes at once.
        alpha.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        blur.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        int alphaValue = alpha.getProgress();
        int blurValue = blur.getProgress();
        assertTrue(alphaValue > 30 && blurValue > 10);
        // Debounced: nothing changes before 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // At 100 ms the skin still has the old alpha.
        assertEquals(30, current().getAlpha());
        settleClock();
        assertEquals(alphaValue, current().getAlpha());
        assertEquals(blurValue, current().getBlur());
        // The tuned alpha is also saved.
        assertEquals(alphaValue, ((SkinTheme) new ThemeSkinStore(app).loadCurrentSkin()).getAlpha());

        // The next skin tapped takes the tuned values.
        tap(2);
        // Row 2 is index 11; it takes the tuned alpha instead of its own default.
        assertEquals(11, current().getThemeIndex());
        assertEquals(alphaValue, current().getAlpha());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The restore item is an action view, so the click goes to that view.
        toolbar.getMenu().findItem(R.id.menu_restore).getActionView().performClick();
        settleClock();
        assertEquals(30, current().getAlpha());
        assertEquals(10, current().getBlur());
        assertEquals(30, alpha.getProgress());
        assertEquals(10, blur.getProgress());
    }

    @Test
    public void selectFromAPicturesMenuAppliesItAndDeletingTheCurrentFallsBackToTheDefault() throws Exception {
        String photo = picture("mine.png", 0xFF335577).getPath();
        String mine = skin(2, 100, 1, photo, null);
        // Three saved skins: the user's picture (index 100, current), a type-1 skin with index 1,
        // and the bundled picture with index 10. With the gallery tile, that makes 4 rows.
        savedSkins("[" + mine + "," + skin(1, 1, 0, null, null) + "," + skin(2, 10, 0, null, null) + "]", mine);
        open();
        assertTrue(current().isImageTheme());
        assertEquals(photo, current().getImagePath());
        assertEquals(4, list().getAdapter().getItemCount());

        // A bundled picture can only be selected.
        row(3).findViewById(R.id.theme_image).performLongClick();
        settleClock();
        SkinMenuDialog menu = attached(SkinMenuDialog.class, activity.getSupportFragmentManager());
        assertEquals(View.GONE, menu.getView().findViewById(R.id.skin_delete).getVisibility());
        menu.getView().findViewById(R.id.skin_select).performClick();
        settleClock();
        assertEquals(10, current().getThemeIndex());
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.theme_check).getVisibility());
        assertEquals(current(), new ThemeSkinStore(app).loadCurrentSkin());

        // The user's picture is made current again before it is deleted.
        tap(1);
        assertEquals(photo, current().getImagePath());
        row(1).findViewById(R.id.theme_image).performLongClick();
        settleClock();
        attached(SkinMenuDialog.class, activity.getSupportFragmentManager()).getView().findViewById(R.id.skin_delete).performClick();
        settleClock();
        // Deleting the current skin removes its row and falls back to the default, both on screen
        // and in the store.
        assertEquals(3, list().getAdapter().getItemCount());
        assertTrue(current() instanceof DefaultTheme);
        List<SkinTheme> saved = new ThemeSkinStore(app).loadSkins(app);
        assertEquals(2, saved.size());
        // The type-1 skin with index 1 is now first in the saved list.
        assertEquals(1, saved.get(0).getThemeIndex());
        assertTrue(new ThemeSkinStore(app).loadCurrentSkin() instanceof DefaultTheme);
    }

    @Test
    public void quickPickerAppliesAtOnceAndRollsBackUnlessOk() throws Exception {
        open();
        SkinDialog dialog = SkinDialog.newInstance();
        dialog.show(activity.getSupportFragmentManager(), null);
        settleClock();
        RecyclerView list = dialog.getView().findViewById(R.id.recycler_view);
        // The picker has 14 tiles, one fewer than the screen, because it has no gallery tile.
        assertEquals(14, list.getAdapter().getItemCount());
        row(list, 2).findViewById(R.id.theme_image).performClick();
        settleClock();
        assertEquals(12, current().getThemeIndex());
        dialog.getView().findViewById(R.id.dialog_button_cancel).performClick();
        settleClock();
        // Cancel rolls back the skin that was applied during the dialog.
        assertTrue(current() instanceof DefaultTheme);

        SkinDialog again = SkinDialog.newInstance();
        again.show(activity.getSupportFragmentManager(), null);
        settleClock();
        list = again.getView().findViewById(R.id.recycler_view);
        // ClickThrottle's static lastClickTime is zeroed before each tap in this dialog, so each
        // tap is accepted.
        Field lastClick = ClickThrottle.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        // The check mark follows the choice, the first tile included.
        row(list, 0).findViewById(R.id.theme_image).performClick();
        settleClock();
        assertEquals(10, current().getThemeIndex());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.theme_check).getVisibility());
        lastClick.setLong(null, 0);
        row(list, 3).findViewById(R.id.theme_image).performClick();
        settleClock();
        // The check moves from tile 0 to tile 3.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.theme_check).getVisibility());
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.theme_check).getVisibility());
        again.getView().findViewById(R.id.dialog_button_ok).performClick();
        settleClock();
        // OK keeps the last tile chosen, index 13.
        assertEquals(13, current().getThemeIndex());
        // getDialog returns null once OK has dismissed the dialog.
        assertNull(again.getDialog());
    }

    // The first tile's check mark follows the current theme without a full rebind.
    @Test
    public void quickPickerChecksTheFirstTileWhenItBecomesCurrent() throws Exception {
        open();
        SkinDialog dialog = SkinDialog.newInstance();
        dialog.show(activity.getSupportFragmentManager(), null);
        settleClock();
        RecyclerView list = dialog.getView().findViewById(R.id.recycler_view);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.theme_check).getVisibility());
        ThemeAdapter adapter = (ThemeAdapter) list.getAdapter();
        // The first saved skin is set as current directly on the adapter; the test makes no notify
        // call of its own.
        adapter.setCurrentTheme(new ThemeSkinStore(app).loadSkins(app).get(0));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.theme_check).getVisibility());
    }
}
