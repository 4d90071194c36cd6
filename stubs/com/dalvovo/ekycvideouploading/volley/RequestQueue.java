/*
 * Stand-in for the relocated VolleyPlus library (not served by any registry): sends each request on a
 * worker thread through OkHttp and delivers the result or error on the main thread, as Volley does.
 * 2xx responses are parsed by the request; 401/403, other 4xx and 5xx, no connection and time-outs
 * become the matching errors.
 */
package com.dalvovo.ekycvideouploading.volley;

import android.os.Handler;
import android.os.Looper;

import com.dalvovo.ekycvideouploading.volley.error.AuthFailureError;
import com.dalvovo.ekycvideouploading.volley.error.NoConnectionError;
import com.dalvovo.ekycvideouploading.volley.error.ServerError;
import com.dalvovo.ekycvideouploading.volley.error.TimeoutError;
import com.dalvovo.ekycvideouploading.volley.error.VolleyError;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * Sends each request on one of four worker threads as soon as it is added, with no start() step,
 * unlike Volley, whose queue sends nothing until start() is called.
 */
public class RequestQueue {
    private final OkHttpClient client = new OkHttpClient.Builder().retryOnConnectionFailure(false).build();
    private final ExecutorService workers = Executors.newFixedThreadPool(4);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public <T> Request<T> add(Request<T> request) {
        workers.execute(() -> {
            RetryPolicy policy = request.getRetryPolicy();
            while (!request.isCanceled()) {
                try {
                    Response<T> response = request.parseNetworkResponse(perform(request, policy.getCurrentTimeout()));
                    deliver(request, () -> request.deliverResponse(response.result));
                    return;
                } catch (VolleyError error) {
                    // Only time-outs are sent again here, while Volley also retries 401 and 403
                    // replies under the request's retry policy.
                    if (error instanceof TimeoutError) {
                        try {
                            policy.retry(error);
                            continue;
                        } catch (VolleyError last) {
                            error = last;
                        }
                    }
                    VolleyError delivered = error;
                    deliver(request, () -> request.deliverError(delivered));
                    return;
                }
            }
        });
        return request;
    }

    private void deliver(Request<?> request, Runnable delivery) {
        mainHandler.post(() -> {
            if (!request.isCanceled()) delivery.run();
        });
    }

    private NetworkResponse perform(Request<?> request, int timeoutMs) throws VolleyError {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            if (header.getValue() != null) builder.header(header.getKey(), header.getValue());
        }
        if (request.getMethod() == 0) {
            builder.get();
        } else {
            RequestBody body = request.createRequestBody();
            builder.post(body != null ? body : RequestBody.create(new byte[0], null));
        }
        // The time-out bounds the whole call, including reading the body, while Volley's HTTP
        // stack applies it to the connect and to each read.
        Call call = client.newBuilder().callTimeout(timeoutMs, TimeUnit.MILLISECONDS).build().newCall(builder.build());
        request.setCall(call);
        try (okhttp3.Response response = call.execute()) {
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String name : response.headers().names()) headers.put(name, response.header(name));
            NetworkResponse networkResponse = new NetworkResponse(response.code(), response.body().bytes(), headers);
            int status = response.code();
            if (status >= 200 && status < 300) return networkResponse;
            if (status == 401 || status == 403) throw new AuthFailureError(networkResponse);
            if (status >= 500) throw new ServerError(networkResponse);
            throw new VolleyError(networkResponse);
        } catch (ConnectException | UnknownHostException e) {
            throw new NoConnectionError(e);
        } catch (InterruptedIOException e) {
            throw new TimeoutError(e);
        } catch (IOException e) {
            throw new VolleyError(e);
        }
    }
}
