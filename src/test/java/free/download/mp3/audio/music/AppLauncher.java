/*
 * Runs the app under Robolectric with native graphics on a 360x640dp xhdpi screen. It has no
 * assertions and fails only when a step throws. The scan has to run before the activity is built,
 * so the songs are already stored when the first screen loads. The dump covers the activity window
 * and any showing dialog fragments, but the PNG is drawn from the activity's decor view alone.
 */
package free.download.mp3.audio.music;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.data.db.MusicManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * Starts the app in its host: the device's music folder gets a few songs, which the app's scanner
 * reads (the host has no media store), then the manifest's Application and launcher activity run
 * under Robolectric, the main looper runs until the screen settles, then the texts on screen are
 * printed and a screenshot is written to target/screenshots/main.png.
 * Run it with: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting these permissions up front means the app's permission checks report them as
        // granted without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                "android.permission.READ_MEDIA_AUDIO", "android.permission.POST_NOTIFICATIONS");
        File music = new File(app.getExternalFilesDir(null), "Music");
        // Each row holds a title, an artist and an album.
        String[][] songs = {
                {"Morning Light", "Anna Vale", "First Days"}, {"River Song", "Anna Vale", "First Days"},
                {"Blue Hour", "The Lanterns", "Night Roads"}, {"Open Road", "The Lanterns", "Night Roads"},
                {"Paper Boats", "Milo Grant", "Harbour"}};
        music.mkdirs();
        for (int i = 0; i < songs.length; i++) {
            File file = new File(music, "song" + i + ".mp3");
            FileOutputStream out = new FileOutputStream(file);
            // The files only need to exist. Their bytes are zeros, and their tags come from the
            // shadow retriever.
            out.write(new byte[200 * 1024]);
            out.close();
            // Metadata is keyed on this path, so the scanner sees the tags only when it opens the
            // file by the same path.
            DataSource source = DataSource.toDataSource(file.getPath());
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, songs[i][0]);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, songs[i][1]);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, songs[i][2]);
            // Durations run from 180000 ms, which is 3:00, in steps of 7000 ms, up to 208000 ms,
            // which is 3:28.
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(180000 + i * 7000));
        }
        MusicManager.getInstance().scanMusic(Collections.singletonList(music.getPath()));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the manifest's launch intent, so no activity name is
        // written here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume, and makes it visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Thirty rounds of idling with a 50 ms sleep, about 1.5 s, let work from other threads
        // post back and run on the main looper.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + launcher.getName());
        printTexts(root);
        // The launcher must be a FragmentActivity, or this cast throws. Dialog windows are not
        // under the activity's decor view, so they are printed separately.
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                System.out.println("== dialog " + fragment.getClass().getSimpleName());
                printTexts(((DialogFragment) fragment).getDialog().getWindow().getDecorView());
            }
        }

        // The decor view must have a non-zero size, or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the test run.
        File file = new File("target/screenshots/main.png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }

    /**
     * Walks the tree depth first and skips any subtree that is not shown. It prints the non-empty
     * text of each TextView, including subclasses such as buttons.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
