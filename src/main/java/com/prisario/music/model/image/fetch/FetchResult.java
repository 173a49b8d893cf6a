/*
 * Immutable outcome of an AbstractFetcher run: code 0 with the parsed URL list, or code 1 with a
 * null list when no page text came back.
 */
package com.prisario.music.model.image.fetch;

import java.util.List;

public class FetchResult {

    private final int code; // 0成功;1 http请求错误
    private final List<String> urls;

    public FetchResult(int code, List<String> urls) {
        this.code = code;
        this.urls = urls;
    }

    public List<String> getUrls() {
        return urls;
    }

    public int getCode() {
        return code;
    }
}
