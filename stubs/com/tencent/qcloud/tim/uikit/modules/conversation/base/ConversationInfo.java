// Stand-in for the chat UI kit (com.tencent.qcloud.tim.uikit), written from this project's
// callers: one row of the conversation list, as passed to its click listener.
package com.tencent.qcloud.tim.uikit.modules.conversation.base;

public class ConversationInfo {
    private final String id;
    private final String title;

    public ConversationInfo(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
