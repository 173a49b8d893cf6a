/*
 * Builds a small scanned music library on Robolectric's emulated storage before each test, and
 * offers helpers that drive screens the way a user would. Each setUp clears the app's static
 * singletons and the click throttle through reflection and grants permissions. It then writes
 * three mp3 files whose metadata is given to the media retriever shadow, and scans the Music
 * folder. Screen helpers open activities, pump the main looper with settle or settleClock so
 * posted work lands, and find rows, texts, toolbar items and showing dialogs by their visible
 * text. A test has to settle after a tap before it asserts, because results posted to the main
 * looper appear only once the looper is idled.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppHolder;
import com.prisario.crop.CropActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.AudioHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import app.core.music.model.exit.AppExitHelper;
import app.data.db.MusicManager;
import app.dialog.ArtworkDialog;
import app.dialog.MusicSetMenuDialog;
import app.util.ClickThrottle;
import app.util.MusicPreference;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The library the screen tests start from, scanned from files on the storage: Music/Rock holds
 * Alpha (Ben, South) and Bravo (Ann, North), Music/Jazz holds Charlie (Ann, North). Singletons
 * are reset, and the app counts as started, as if the launcher had run first.
 */
public abstract class LibraryFixture {

    /**
     * The shared Music folder and its two subfolders, set in setUp; picture() also writes into
     * music, so it needs setUp to have run.
     */
    protected File music;
    protected File rock;
    protected File jazz;

    /**
     * Clears a static field, private or not, through reflection. The field has to be declared on
     * type itself rather than on a superclass, or getDeclaredField throws NoSuchFieldException.
     */
    protected static void reset(Class<?> type, String field) throws Exception {
        Field instance = type.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The app's singletons outlive a test: each starts them afresh, permissions granted, the app started. */
    public static void freshApp() throws Exception {
        reset(MusicManager.class, "instance");
        reset(MusicPreference.class, "instance");
        reset(AudioController.class, "instance");
        // AudioHelper keeps its singleton in a field named INSTANCE, unlike the three classes
        // above.
        reset(AudioHelper.class, "INSTANCE");
        // The static registered flag is set back to false, so no test starts with the value a
        // previous test left.
        Field registered = AppExitHelper.class.getDeclaredField("registered");
        registered.setAccessible(true);
        registered.setBoolean(null, false);
        resetClick();
        AppHolder.getInstance().setInitialized(true);
        Application app = RuntimeEnvironment.getApplication();
        // Grants the runtime permissions the screens may check; the last two are given as plain
        // strings rather than Manifest constants.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                "android.permission.READ_MEDIA_AUDIO", "android.permission.POST_NOTIFICATIONS");
    }

    /** The menus take one tap per moment; a test may tap again. */
    protected static void resetClick() throws Exception {
        Field lastClick = ClickThrottle.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // Zero puts the last tap far in the past, so the next tap in a test is not swallowed by
        // the throttle.
        lastClick.setLong(null, 0);
    }

    @Before
    public void setUp() throws Exception {
        // Singletons are cleared before any file is written, so the scan below fills a new
        // MusicManager.
        freshApp();
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        rock = new File(music, "Rock");
        jazz = new File(music, "Jazz");
        // Each call passes a different content byte, so the three files differ. Bravo and Charlie
        // share artist Ann and album North, which the search and album tests rely on.
        song(rock, "Alpha", "Ben", "South", 1);
        song(rock, "Bravo", "Ann", "North", 2);
        song(jazz, "Charlie", "Ann", "North", 3);
        // Only the Music path is scanned; Rock and Jazz lie below it, and the tests expect all
        // three songs to be found.
        MusicManager.getInstance().scanMusic(Collections.singletonList(music.getPath()));
    }

    /** Songs of the same content are duplicates. */
    protected static void song(File dir, String title, String artist, String album, int content) throws Exception {
        // The result of mkdirs is not checked, so calling song twice for the same folder works.
        dir.mkdirs();
        File file = new File(dir, title + ".mp3");
        FileOutputStream out = new FileOutputStream(file);
        // Each file holds 100 KiB of one byte: content 2 gives 102400 bytes of value 2. Two songs
        // with equal content are byte-identical.
        byte[] data = new byte[100 * 1024];
        Arrays.fill(data, (byte) content);
        out.write(data);
        out.close();
        // Metadata is registered against the file's path string, so the retriever shadow answers
        // only when it is asked for this exact path.
        DataSource source = DataSource.toDataSource(file.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        // The duration is text in milliseconds: 200000 ms is 3 min 20 s, the same for every song.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "200000");
    }

    /** Runs the main looper while the worker threads post their results back. */
    protected static void settle() throws InterruptedException {
        // 15 rounds, each idling the main looper and then sleeping 20 ms of real time, give worker
        // threads about 300 ms to post back. Work that posts later than that is not run.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** settle() with the clock moving 50 ms a round, for animations and delayed posts. */
    protected static void settleClock() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            // idleFor moves the shadow clock, so 20 rounds advance it 1000 ms in total and run
            // delayed posts due within that second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // setup() runs create, start, post-create, resume and visible; settle then lets work
        // posted from those callbacks finish.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the screen the given activity asked to start. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started screen
        // can be claimed once, in start order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        // Compares the component's class name, so an intent with only an action and no component
        // fails here.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /**
     * Only rows laid out as RecyclerView children are read, not every adapter item. Rows without a
     * music_item_title view, such as headers, are skipped.
     */
    protected static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.music_item_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** The row of the list that shows the given text. */
    protected static View rowOf(RecyclerView list, String text) {
        // Returns the first laid-out row that has a TextView with exactly this text anywhere
        // inside it, or null. Callers that chain performClick on the result throw a
        // NullPointerException when nothing matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    protected static View find(View view, String text) {
        // Depth-first: the view itself is checked before its children, and the first match in
        // child order wins. Matching is exact and case-sensitive.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the clickable view that holds the given text. */
    protected static void clickText(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        // Climbs from the text to its nearest clickable ancestor. If no ancestor is clickable, the
        // walk leaves the view tree and throws.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    protected static <T extends DialogFragment> T shown(Class<T> type, FragmentManager manager) {
        // Only a dialog fragment whose dialog exists and is showing counts, so one that was
        // dismissed but is still in the manager is passed over. The first match in getFragments
        // order is returned.
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** As shown(), also among the fragments' own dialogs. */
    protected static <T extends DialogFragment> T shownAnywhere(Class<T> type, FragmentManager manager) {
        // Checks this manager first, then recurses into each fragment's child manager in turn.
        // Once a match is found, the loop keeps it and descends no further.
        T found = shown(type, manager);
        for (Fragment fragment : manager.getFragments()) {
            found = found != null ? found : shownAnywhere(type, fragment.getChildFragmentManager());
        }
        return found;
    }

    /** The fragment of the type whose view is up. */
    protected static <T extends Fragment> T attached(Class<T> type, FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            // A fragment without a view, not yet created or already torn down, is skipped. Unlike
            // shown, this throws rather than returning null.
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("not shown: " + type.getSimpleName());
    }

    protected static List<String> queue() {
        List<String> titles = new ArrayList<>();
        // Titles of AudioController's music list, in the order the controller holds them.
        for (Music music : AudioController.getInstance().getMusicList(false)) {
            titles.add(music.getTitle());
        }
        return titles;
    }

    /** The set of the given type (-5 albums, -4 artists) with the given name. */
    protected static MusicSet set(int type, String name) {
        // The first set of that type whose name matches exactly, or null.
        for (MusicSet set : MusicManager.getInstance().getMusicSets(type)) {
            if (name.equals(set.getName())) {
                return set;
            }
        }
        return null;
    }

    /** Shows the set's menu on the screen and taps the given item. */
    protected static void setMenu(BaseActivity host, MusicSet set, int item) throws Exception {
        // The menu is shown on the host's own fragment manager and then looked up there, so it
        // must be showing after one settle.
        MusicSetMenuDialog.newInstance(set, false).show(host.getSupportFragmentManager(), null);
        settle();
        MusicSetMenuDialog menu = shown(MusicSetMenuDialog.class, host.getSupportFragmentManager());
        // The item is found by its visible label, so item has to be the string resource the menu
        // displays.
        clickText(menu.getDialog().getWindow().getDecorView(), host.getString(item));
        settle();
    }

    protected static void clickMenu(Toolbar toolbar, int title) {
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            // Matches by title text, not by id, and the first item with that title wins.
            // performIdentifierAction must report the item handled, or the assertion fails.
            if (toolbar.getMenu().getItem(i).getTitle().toString().equals(toolbar.getContext().getString(title))) {
                assertTrue(toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(i).getItemId(), 0));
                return;
            }
        }
        throw new AssertionError("no menu item " + toolbar.getContext().getString(title));
    }

    /** A 300x200 picture in the music folder, for the gallery to give. */
    protected File picture() throws Exception {
        // Overwrites any earlier picture.png. The Music folder already exists because setUp
        // created its subfolders.
        File picture = new File(music, "picture.png");
        FileOutputStream out = new FileOutputStream(picture);
        // A blank 300 by 200 ARGB_8888 bitmap saved as PNG; PNG is lossless, so the quality 100
        // has no effect.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return picture;
    }

    /** From the artwork dialog showing on the host: the gallery gives the picture and the crop screen (stand-in) its square. */
    protected static void pickAndCrop(FragmentActivity host, File picture) throws Exception {
        // Looked up through child fragment managers as well as the host's own.
        ArtworkDialog artwork = shownAnywhere(ArtworkDialog.class, host.getSupportFragmentManager());
        assertNotNull(artwork);
        artwork.getDialog().findViewById(R.id.album_from_gallery).performClick();
        settle();
        ShadowActivity shadow = shadowOf(host);
        // The gallery tap must start an ACTION_PICK for result. It is answered with the picture's
        // file Uri as the gallery's data.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        settle();
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // The crop request has to arrive with request code 11; any other code fails here.
        assertEquals(11, crop.requestCode);
        Activity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        // CropActivity is left to finish by itself, with up to 20 settle rounds allowed, about 6 s
        // of real sleep at most.
        for (int i = 0; i < 20 && !cropper.isFinishing(); i++) {
            settle();
        }
        assertTrue(cropper.isFinishing());
        // The crop screen's result code and data go back to the host under the crop intent, which
        // completes the round trip.
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        settle();
    }
}
