package com.common.http;

/**
 * Holds the request strategy the Application installs; the version check asks through it.
 */
public class HttpUtils {

    private static HttpRetrofitRequest httpRequest;

    public static void setInitHttpRequest(HttpRetrofitRequest request) {
        httpRequest = request;
    }

    public static HttpRetrofitRequest getHttpRequest() {
        return httpRequest;
    }

    public static void get(String url, HttpCallBack callBack) {
        // setInitHttpRequest must have run first. Otherwise this throws NullPointerException.
        httpRequest.get(url, callBack);
    }
}
