/*
 * Builds a GET request from a URL and query parameters, sends it asynchronously through one shared
 * OkHttp client (copied with a connect timeout when one above zero is set), and posts the body
 * text or the error, including non-2xx codes and unparseable URLs, to the main thread's
 * StringCallback.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for okhttputils (com.zhy:okhttputils, not on Maven Central): only
 * OkHttpUtils.get().url().addParams().build().connTimeOut().execute(StringCallback),
 * handing on to OkHttp 3; the callback runs on the main thread.
 */
public class OkHttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static class GetBuilder {
        private String url;
        private final Map<String, String> params = new LinkedHashMap<>();

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        public GetBuilder addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        public RequestCall build() {
            HttpUrl httpUrl = HttpUrl.parse(url);
            if (httpUrl == null) {
                return new RequestCall(null, url);
            }
            HttpUrl.Builder builder = httpUrl.newBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            return new RequestCall(new Request.Builder().url(builder.build()).get().build(), url);
        }
    }

    public static class RequestCall {
        private final Request request;
        private final String url;
        private long connTimeOut;

        RequestCall(Request request, String url) {
            this.request = request;
            this.url = url;
        }

        public RequestCall connTimeOut(long connTimeOut) {
            this.connTimeOut = connTimeOut;
            return this;
        }

        public void execute(final StringCallback callback) {
            if (request == null) {
                MAIN.post(() -> callback.onError(null, new IllegalArgumentException("bad url: " + url), 0));
                return;
            }
            OkHttpClient client = connTimeOut > 0
                    ? CLIENT.newBuilder().connectTimeout(connTimeOut, TimeUnit.MILLISECONDS).build() : CLIENT;
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    MAIN.post(() -> callback.onError(call, e, 0));
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            final IOException e = new IOException("request failed, response's code is : " + response.code());
                            MAIN.post(() -> callback.onError(call, e, 0));
                            return;
                        }
                        final String body = response.body().string();
                        MAIN.post(() -> callback.onResponse(body, 0));
                    } catch (final IOException e) {
                        MAIN.post(() -> callback.onError(call, e, 0));
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }
}
