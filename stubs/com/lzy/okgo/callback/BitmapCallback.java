// Stand-in for OkGo 2's BitmapCallback (com.lzy.okgo.callback), written from this project's callers;
// decodes the body with BitmapFactory.
package com.lzy.okgo.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import okhttp3.Response;

public abstract class BitmapCallback extends AbsCallback<Bitmap> {
    @Override
    public Bitmap convertResponse(Response response) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
        if (bitmap == null) throw new IllegalStateException("response is not an image");
        return bitmap;
    }
}
