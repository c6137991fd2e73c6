/*
 * Collects a URL and query parameters in insertion order. build merges the parameters into the
 * URL's query string and hands the result to GetRequest for execution.
 */
package com.ralnevan.core.okhttp.builder;

import com.ralnevan.core.okhttp.request.GetRequest;
import com.ralnevan.core.okhttp.request.RequestCall;
import com.ralnevan.core.okhttp.utils.Exceptions;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * Builds a GET request; added params go into the url's query string.
 */
public class GetBuilder {
    private String url;
    private Map<String, String> params;

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    /**
     * Adding an existing key replaces its value but keeps its first position.
     */
    public GetBuilder addParams(String key, String val) {
        if (params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }

    public RequestCall build() {
        // Without params the URL passes through unchanged, even a null one.
        if (params != null && url != null) {
            HttpUrl httpUrl = HttpUrl.parse(url);
            if (httpUrl == null) {
                Exceptions.illegalArgument("url is not valid: %s", url);
            }
            HttpUrl.Builder builder = httpUrl.newBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // addQueryParameter percent-encodes names and values. A null value gives a bare
                // name with no '='.
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            // The field is rewritten with the extended URL, which then goes to GetRequest.
            url = builder.build().toString();
        }
        return new GetRequest(url, null, params, null, 0).build();
    }
}
