package com.prisario.music.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppHolder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import free.download.mp3.audio.music.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * AR4, I4: artwork found online, from a search page served on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityAlbumGetterTest {

    private static final byte[] IMAGE = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
    private HttpServer server;
    private final List<String> queries = new ArrayList<>();
    private String base;

    @Before
    public void setUp() throws IOException {
        AppHolder.getInstance().init(RuntimeEnvironment.getApplication());
        AppHolder.getInstance().setInitialized(true);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/search", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            reply(exchange, ("<html><body><img src=\"" + base + "/img/one.jpg\"><a href='" + base
                    + "/img/two.png'>x</a><img src=\"" + base + "/img/one.jpg\"><script>var s=\"/logo.svg\";</script>"
                    + "</body></html>").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/img/", exchange -> reply(exchange, IMAGE));
        server.start();
        ActivityAlbumGetter.searchAddress = base + "/search?q=";
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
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
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheImagesOfTheSearchPageAndHandsBackTheChosenOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAlbumGetter.class)
                .putExtra("KEY_NAME", "North Ann");
        ActivityAlbumGetter activity = Robolectric.buildActivity(ActivityAlbumGetter.class, intent).setup().get();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerview);
        settle(() -> grid.getAdapter().getItemCount() > 0);
        assertEquals("q=North+Ann", queries.get(0));
        // Each image once, in page order; what is not a jpg or png is left out.
        assertEquals(2, grid.getAdapter().getItemCount());

        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(1).performClick();
        settle(activity::isFinishing);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String path = shadow.getResultIntent().getStringExtra("imageUrl");
        assertArrayEquals(IMAGE, Files.readAllBytes(Paths.get(path)));
    }
}
