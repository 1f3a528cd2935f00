// Stand-in for the IM SDK (com.tencent.imsdk), written from this project's callers: the kind of a
// conversation (the project opens one-to-one chats only).
package com.tencent.imsdk;

public enum TIMConversationType {
    C2C, Group
}
