// Stand-in for the IM SDK (com.tencent.imsdk), written from this project's callers: the plain
// success/failure callback of login, logout and push-token calls.
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
