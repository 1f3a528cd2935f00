// Stand-in for the chat UI kit (com.tencent.qcloud.tim.uikit), written from this project's
// callers: the result callback of TUIKit.login.
package com.tencent.qcloud.tim.uikit.base;

public interface IUIKitCallBack {
    void onSuccess(Object data);

    void onError(String module, int errCode, String errMsg);
}
