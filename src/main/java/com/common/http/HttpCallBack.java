package com.common.http;

/**
 * The answer to a request, delivered on the main thread.
 */
public interface HttpCallBack {

    /**
     * From HttpRetrofitRequest, body is never null. It is empty when the response had no body.
     */
    void onSuccess(String body);

    /**
     * message may be null.
     */
    void onFailure(String message);
}
