// Stand-in for OkGo 2's request base (com.lzy.okgo.request), written from this project's callers:
// collects headers, params and tag, sends the call through one shared OkHttp 3 client and hands the
// results to the callback on the Android main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest<R>> {
    static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS).build();
    private static Handler mainHandler;

    protected final String url;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected Object tag;

    BaseRequest(String url) {
        this.url = url;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public R params(String key, Object value) {
        params.put(key, String.valueOf(value));
        return (R) this;
    }

    public R params(Map<String, String> map) {
        params.putAll(map);
        return (R) this;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** Builds the OkHttp request; the callback receives upload progress where there is a body. */
    abstract Request.Builder builder(AbsCallback<?> callback);

    /**
     * Unlike OkGo 2, whose callbacks also get onBefore before the call is sent and onAfter once it
     * ends, this stub's callbacks have neither. Only onError, parseError, onSuccess and, for
     * posts, upProgress are called, each on the main thread.
     */
    public <T> void execute(final AbsCallback<T> callback) {
        Request.Builder b = builder(callback).tag(tag);
        for (Map.Entry<String, String> h : headers.entrySet()) b.header(h.getKey(), h.getValue());
        CLIENT.newCall(b.build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                post(() -> callback.onError(call, null, e));
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                try {
                    if (!response.isSuccessful()) {
                        final Exception e = new IOException("HTTP " + response.code() + " " + response.message());
                        post(() -> callback.onError(call, response, e));
                        return;
                    }
                    final T result = callback.convertResponse(response);
                    post(() -> callback.onSuccess(result, call, response));
                } catch (final Exception e) {
                    post(() -> callback.parseError(call, e));
                } finally {
                    response.close();
                }
            }
        });
    }

    static synchronized void post(Runnable r) {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(r);
    }
}
