// Stand-in for OkGo 2's callback base (com.lzy.okgo.callback), written from this project's callers:
// the methods they override, run on the main thread.
package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {
    /** Turns the successful response into the result; runs off the main thread. */
    public abstract T convertResponse(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    /** Network failure (response null) or an HTTP error status. */
    public void onError(Call call, Response response, Exception e) {
    }

    /** The response came but could not be turned into a result. */
    public void parseError(Call call, Exception e) {
    }

    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }
}
