/*
 * Callback pair for one request: Request calls onSuccess for a successful reply and onFailed for a
 * non-success reply or a transport failure.
 */
package com.bravevia.solution.http;

public interface ResponseListener<T> {
    public void onSuccess(Response<T> finalResponse);
    public void onFailed(ResponseError error);
}
