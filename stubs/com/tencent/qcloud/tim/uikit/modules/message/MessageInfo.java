// Stand-in for the chat UI kit (com.tencent.qcloud.tim.uikit), written from this project's
// callers: one shown message, as passed to MessageLayout's click listener.
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.TIMMessage;

public class MessageInfo {
    private final TIMMessage timMessage;

    public MessageInfo(TIMMessage timMessage) {
        this.timMessage = timMessage;
    }

    public TIMMessage getTIMMessage() {
        return timMessage;
    }
}
