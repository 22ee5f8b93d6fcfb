/*
 * Holds the headers, decoded body and status code that Request copies from a successful Retrofit
 * reply. The body can be null when a successful reply has no content, so callers that dereference
 * it must expect that.
 */
package com.bravevia.solution.http;

import okhttp3.Headers;

public class Response<T> {
    private Headers headers;
    private T body;
    private int code;

    public Response(Headers headers, T body,int code) {
        this.headers = headers;
        this.body = body;
        this.code = code;
    }

    public Headers getHeaders() {
        return headers;
    }

    public void setHeaders(Headers headers) {
        this.headers = headers;
    }

    public T getBody() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
