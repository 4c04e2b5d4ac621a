package com.prisanex.darkpix;

import c.a.a.k;
import c.a.a.m;
import c.a.a.o;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Request whose result keeps both the decoded body and the response headers.
 */
public class CategoryRequest extends m<CategoryRequest.CategoryResponse> {

    private o.b<CategoryRequest.CategoryResponse> listener;

    public static class CategoryResponse {
        Map<String, String> headers;
        String body;
    }

    public CategoryRequest(int method, String url, o.b<CategoryResponse> listener, o.a errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected o<CategoryResponse> H(k response) {
        String parsed;
        try {
            // Decodes with the charset taken from the headers. An unsupported charset falls back
            // to the platform default.
            parsed = new String(response.a, c.a.a.w.g.f(response.b));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.a);
        }

        CategoryResponse result = new CategoryResponse();
        // Headers are kept so callers can read values such as the "pages" count used for paging.
        result.headers = response.b;
        result.body = parsed;
        return o.c(result, c.a.a.w.g.e(response));
    }

    @Override
    protected void e(CategoryResponse response) {
        // Passes the parsed result to the success listener given to the constructor.
        listener.a(response);
    }
}
