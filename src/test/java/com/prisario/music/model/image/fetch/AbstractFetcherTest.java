/*
 * Tests AbstractFetcher against a local HttpServer with a path that redirects, a page whose lines
 * are image URLs, and a path that fails with 500. fetch() builds an anonymous fetcher whose
 * buildUrl returns the url it was given and whose parseUrls splits the page on newlines, starts
 * it, and polls the main looper until the callback delivers a FetchResult. Code 0 with the parsed
 * list means success; code 1 with no list means failure, for both a server error and a stopped
 * server.
 */
package com.prisario.music.model.image.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

/** Web image search: the page is fetched through HttpClient, redirects followed by HttpStringFetcher. */
@RunWith(RobolectricTestRunner.class)
public class AbstractFetcherTest {

    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/search", exchange -> {
            // base is set after start but read when a request arrives, so the Location header
            // carries the real port.
            exchange.getResponseHeaders().add("Location", base + "/page");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/page", exchange -> {
            // Two URLs on separate lines, which parseUrls splits into a two-item list.
            byte[] body = "http://a/1.jpg\nhttp://a/2.jpg".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/broken", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private FetchResult fetch(final String path) throws InterruptedException {
        final FetchResult[] result = new FetchResult[1];
        AbstractFetcher fetcher = new AbstractFetcher(base + path) {
            @Override
            public String buildUrl() {
                // url is the inherited value passed to the constructor, base plus path.
                return url;
            }

            @Override
            public List<String> parseUrls(String html) {
                return Arrays.asList(html.split("\n"));
            }
        };
        fetcher.setCallback(r -> result[0] = r);
        fetcher.start();
        // Waits at most 200 rounds of 25 ms, about 5 seconds, idling the main looper so the
        // callback can run; returns null if none came.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void followsRedirectAndParsesThePage() throws Exception {
        FetchResult result = fetch("/search");
        assertEquals(0, result.getCode());
        assertEquals(Arrays.asList("http://a/1.jpg", "http://a/2.jpg"), result.getUrls());
    }

    @Test
    public void serverErrorAndRefusedConnectionReportFailure() throws Exception {
        FetchResult result = fetch("/broken");
        assertEquals(1, result.getCode());
        assertNull(result.getUrls());
        // With the server stopped the connection is refused, which must also report code 1.
        server.stop(0);
        assertEquals(1, fetch("/search").getCode());
    }
}
