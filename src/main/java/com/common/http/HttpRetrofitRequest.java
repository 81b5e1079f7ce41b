package com.common.http;

/**
 * Does the app's HTTP requests (the version check); the Application hands it to {@link HttpUtils}.
 */
public class HttpRetrofitRequest {
}
