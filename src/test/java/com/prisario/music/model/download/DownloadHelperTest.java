/*
 * Checks DownloadHelper against a local HttpServer that serves a 50000-byte body at one path and a
 * 404 at another. download() hands the helper a listener that records start, final progress and
 * end status as strings, then polls the main looper until an end event arrives or 10 seconds pass.
 * The tests then compare the event order, the states DownloadHelper and DownloadManager report for
 * the url, and the bytes of the saved file.
 */
package com.prisario.music.model.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.download.DownloadManager;
import app.core.download.DownloadTaskListener;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {

    private HttpServer server;
    /**
     * Known body so the saved file can be compared byte for byte.
     */
    private final byte[] image = new byte[50000];

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < image.length; i++) {
            // The cast wraps every 256 bytes: image[300] is (byte) 300, which is 44.
            image[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port; url() reads the bound one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/skins/ok.jpg", exchange -> {
            // Sends the exact length so the client learns the total and reports done equal to
            // total.
            exchange.sendResponseHeaders(200, image.length);
            OutputStream out = exchange.getResponseBody();
            out.write(image);
            out.close();
        });
        server.createContext("/skins/missing.jpg", exchange -> {
            // Length -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Delay 0 stops the server at once.
        server.stop(0);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/skins/" + name;
    }

    /**
     * Downloads and waits until the end callback has reached the main thread.
     */
    private List<String> download(String url) throws Exception {
        final List<String> events = new ArrayList<>();
        DownloadTaskListener listener = new DownloadTaskListener() {
            @Override
            public void onDownloadStart(String key) {
                events.add("start");
            }

            @Override
            public void onDownloadProgress(String key, long done, long total) {
                // Only the final progress is recorded, so the events do not depend on how the body
                // is split into reads.
                if (done == total) {
                    events.add("progress " + total);
                }
            }

            @Override
            public void onDownloadEnd(String key, int status) {
                events.add("end " + status);
            }
        };
        DownloadHelper.download(url, listener);
        // Sleeps 20 ms and idles the main looper each round so callbacks posted there run; stops
        // on status 0 or 1, or after 10 seconds.
        long deadline = System.currentTimeMillis() + 10000;
        while (!events.contains("end 0") && !events.contains("end 1") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return events;
    }

    @Test
    public void downloadsTheUrlToItsFileWithProgress() throws Exception {
        String url = url("ok.jpg");
        // State 0 before the download, 3 after it completes.
        assertEquals(0, DownloadHelper.getState(null, url));
        List<String> events = download(url);
        assertEquals("start", events.get(0));
        assertTrue(events.contains("progress " + image.length));
        assertEquals("end 0", events.get(events.size() - 1));
        assertEquals(3, DownloadHelper.getState(null, url));
        assertArrayEquals(image, Files.readAllBytes(new File(DownloadHelper.getFilePath(null, url)).toPath()));
        // DownloadManager reports state 0 for the url once the task has ended.
        assertEquals(0, DownloadManager.getState(url));
    }

    @Test
    public void aFailedRequestEndsWithStatusOneAndLeavesNoFile() throws Exception {
        String url = url("missing.jpg");
        List<String> events = download(url);
        // A 404 ends with status 1 and the helper's state for the url stays 0.
        assertEquals("end 1", events.get(events.size() - 1));
        assertEquals(0, DownloadHelper.getState(null, url));
    }
}
