package com.lb.library.http;

import java.io.IOException;
import java.net.HttpURLConnection;

/** One HTTP job for HttpClient.execute: the URLs to open and what to make of each response. */
public interface HttpRequest<T> {

    void onStart();

    boolean hasNextUrl();

    String nextUrl();

    void configureConnection(HttpURLConnection connection);

    T onResponse(String url, HttpURLConnection connection) throws IOException;

    T getDefaultResult();

    T onError(Exception e);

    void onFinish();
}
