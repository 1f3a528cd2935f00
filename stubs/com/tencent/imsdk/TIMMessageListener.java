// Stand-in for the IM SDK (com.tencent.imsdk), written from this project's callers: the listener
// TIMManager calls on the main thread with each batch of incoming messages.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
