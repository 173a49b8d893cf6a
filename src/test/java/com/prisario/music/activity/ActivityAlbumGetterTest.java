/*
 * Runs the online artwork path end to end. A song is scanned into the library, and ArtworkDialog's
 * from-net button starts ActivityAlbumGetter for a result. The getter queries a search page on a
 * local HttpServer and lists the images on it. Picking one returns a downloaded file path, which
 * the dialog stores as the song's artwork. The server records each search query, and setUp points
 * the static searchAddress at it.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppHolder;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import app.data.db.MusicManager;
import app.dialog.ArtworkDialog;
import app.util.MusicSetUtil;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Artwork found online, from a search page served on this machine, set through ArtworkDialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityAlbumGetterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The bytes served for every /img/ path; the downloaded file is compared against them.
     */
    private static final byte[] IMAGE = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
    private HttpServer server;
    private final List<String> queries = new ArrayList<>();
    private String base;

    @Before
    public void setUp() throws IOException {
        AppHolder.getInstance().init(RuntimeEnvironment.getApplication());
        AppHolder.getInstance().setInitialized(true);
        // Port 0 lets the system pick a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/search", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            // The page repeats one.jpg, links two.png from an anchor in single quotes and names an
            // .svg inside a script, so the getter is expected to list exactly two images.
            reply(exchange, ("<html><body><img src=\"" + base + "/img/one.jpg\"><a href='" + base
                    + "/img/two.png'>x</a><img src=\"" + base + "/img/one.jpg\"><script>var s=\"/logo.svg\";</script>"
                    + "</body></html>").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/img/", exchange -> reply(exchange, IMAGE));
        server.start();
        ActivityAlbumGetter.searchAddress = base + "/search?q=";
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        // The body length goes out in the headers before the body is written; closing the stream
        // ends the exchange.
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, while the worker threads finish. */
    private static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about 5 s, then one final idle so work posted by the last
        // finishing thread is also handled.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheImagesOfTheSearchPageAndTheChosenOneBecomesTheArtwork() throws Exception {
        // A song in the library, whose artwork dialog opens over a screen.
        File song = new File(folder.newFolder("Music"), "North.mp3");
        // 100 KB of zeros, given a title, artist and duration in the shadow retriever, is what the
        // scan lists as the song North by Ann.
        Files.write(song.toPath(), new byte[100 * 1024]);
        DataSource source = DataSource.toDataSource(song.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "North");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "200000");
        MusicManager.getInstance().scanMusic(Collections.singletonList(song.getParent()));
        MusicSet songs = MusicSetUtil.createSongsSet(RuntimeEnvironment.getApplication());
        ActivityEffectGroup host = Robolectric.buildActivity(ActivityEffectGroup.class).setup().get();
        final ArtworkDialog dialog = ArtworkDialog.newInstance(ArtworkRequest.create(MusicManager.getInstance().getMusics(songs).get(0)));
        dialog.show(host.getSupportFragmentManager(), null);
        settle(() -> dialog.getDialog() != null);
        dialog.getDialog().findViewById(R.id.album_from_net).performClick();
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(12, request.requestCode);

        // Built with the intent the dialog started, so the getter receives the song details it
        // searches with.
        ActivityAlbumGetter activity = Robolectric.buildActivity(ActivityAlbumGetter.class, request.intent).setup().get();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerview);
        settle(() -> grid.getAdapter().getItemCount() > 0);
        // The query joins title and artist, with the space URL-encoded as +.
        assertEquals("q=North+Ann", queries.get(0));
        // Each image once, in page order; what is not a jpg or png is left out.
        assertEquals(2, grid.getAdapter().getItemCount());

        // Measured and laid out by hand so the RecyclerView creates child views that can be
        // clicked; child 1 is the second image, two.png.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(1).performClick();
        settle(activity::isFinishing);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The imageUrl extra carries a local file path, as reading its bytes from disk shows.
        final String path = shadow.getResultIntent().getStringExtra("imageUrl");
        assertArrayEquals(IMAGE, Files.readAllBytes(Paths.get(path)));

        // Back on the screen, the dialog's result handler stores it as the song's artwork.
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, shadow.getResultIntent());
        // Polls the library until the song reports the new artwork path, since the store can
        // finish after the result is delivered.
        settle(() -> path.equals(MusicManager.getInstance().getMusics(songs).get(0).getArtworkPath()));
        assertEquals(path, MusicManager.getInstance().getMusics(songs).get(0).getArtworkPath());
    }
}
