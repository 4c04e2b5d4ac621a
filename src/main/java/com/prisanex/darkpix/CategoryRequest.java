/*
 * A Volley request that hands its listener the response body as text, together with the response
 * headers, and leaves JSON parsing to the caller. parseNetworkResponse builds the result on
 * Volley's worker thread, and deliverResponse then passes it to the listener on the main thread.
 */
package com.prisanex.darkpix;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class CategoryRequest extends Request<CategoryRequest.CategoryResponse> {

    private Response.Listener<CategoryRequest.CategoryResponse> listener;

    public static class CategoryResponse {
        /**
         * Headers are kept so callers can read values the server sends outside the body, such as a
         * page count.
         */
        Map<String, String> headers;
        String body;
    }

    public CategoryRequest(int method, String url, Response.Listener<CategoryResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<CategoryResponse> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The charset comes from the Content-Type header; if its name is not supported, the
            // platform default is used instead.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }

        CategoryResponse result = new CategoryResponse();
        result.headers = response.headers;
        result.body = parsed;
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(CategoryResponse response) {
        listener.onResponse(response);
    }
}
