/*
 * Wraps one shared OkHttp client with 10-second connect and read timeouts. get builds the request
 * and enqueues it. Every network outcome is posted to a main-thread Handler, so callbacks may
 * touch views.
 */
package com.common.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Does the app's HTTP requests (the version check); the Application hands it to {@link HttpUtils}.
 * Requests run on OkHttp's threads; the answer comes back on the main thread.
 */
public class HttpRetrofitRequest {

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void get(String url, HttpCallBack callBack) {
        Request request;
        try {
            // An unusable URL, such as a bare path when no server is set, makes the builder throw.
            // That failure is reported at once on the calling thread, not posted.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            callBack.onFailure(e.getMessage());
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callBack.onFailure(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    // The body is read here on the OkHttp thread, because string() blocks on the
                    // network.
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    response.close();
                    mainHandler.post(() -> callBack.onFailure(e.getMessage()));
                    return;
                }
                // Status and code are copied before close, so the posted lambda never touches the
                // closed response.
                boolean ok = response.isSuccessful();
                int code = response.code();
                response.close();
                mainHandler.post(() -> {
                    if (ok) {
                        callBack.onSuccess(body);
                    } else {
                        // A non-2xx answer is a failure carrying its code, e.g. "HTTP 404", even
                        // though its body was read.
                        callBack.onFailure("HTTP " + code);
                    }
                });
            }
        });
    }
}
