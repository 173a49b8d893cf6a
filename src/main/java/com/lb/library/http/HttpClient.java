/*
 * Runs an HttpRequest's URLs one after another on the caller's thread, letting the request
 * configure and read each open connection. The request drives the loop through hasNextUrl and
 * nextUrl, and execute returns the result of the last URL tried or of its error.
 */
package com.lb.library.http;

import java.net.HttpURLConnection;
import java.net.URL;

/** Runs an HttpRequest on the calling (worker) thread; redirects are left to the request. */
public final class HttpClient {

    private HttpClient() {
    }

    public static <T> T execute(HttpRequest<T> request) {
        request.onStart();
        // Returned unchanged when hasNextUrl is false from the start.
        T result = request.getDefaultResult();
        while (request.hasNextUrl()) {
            String url = request.nextUrl();
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setInstanceFollowRedirects(false);
                request.configureConnection(connection);
                result = request.onResponse(url, connection);
            } catch (Exception e) {
                result = request.onError(e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        request.onFinish();
        return result;
    }
}
