/*
 * Single-URL request that returns a page body as a string and follows temporary redirects. nextUrl
 * hands out the queued url once and clears it, so hasNextUrl turns false unless onResponse stores
 * a Location header on a 302 reply. Every outcome other than a 200 body yields null.
 */
package com.prisario.music.model.image.fetch;

import com.lb.library.StreamUtil;
import com.lb.library.http.HttpRequest;

import java.io.IOException;
import java.net.HttpURLConnection;

public class HttpStringFetcher implements HttpRequest<String> {

    private int redirectCount;
    private String url;

    public HttpStringFetcher(String url) {
       this.url = url;
    }

    @Override
    public void onStart() {
    }

    @Override
    public boolean hasNextUrl() {
        return url != null;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void configureConnection(HttpURLConnection urlConnection) {
        // Both the connect and the read wait at most 25 seconds.
        urlConnection.setConnectTimeout(25000);
        urlConnection.setReadTimeout(25000);
    }

    @Override
    public String nextUrl() {
        String next = url;
        url = null;
        return next;
    }

    @Override
    public String getDefaultResult() {
        return null;
    }

    @Override
    public String onResponse(String requestUrl, HttpURLConnection urlConnection) throws IOException {
        int code = urlConnection.getResponseCode();
        if (code == HttpURLConnection.HTTP_MOVED_TEMP) {
            // 最多跟随5次重定向
            if (redirectCount++ < 5) {
                url = urlConnection.getHeaderField("Location");
            }
            return null;
        }
        if (code == HttpURLConnection.HTTP_OK) {
            return StreamUtil.readString(urlConnection.getInputStream());
        }
        return null;
    }

    @Override
    public String onError(Exception exception) {
        return null;
    }

}
