// Stand-in for MiPush's MiPushMessage (com.xiaomi.mipush.sdk), written from this project's callers.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private String content;

    public String getContent() {
        return content;
    }
}
