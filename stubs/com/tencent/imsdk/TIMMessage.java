// Stand-in for the IM SDK (com.tencent.imsdk), written from this project's callers: one text
// message of the in-memory chat store kept by TIMManager.
package com.tencent.imsdk;

public class TIMMessage {
    private final TIMConversation conversation;
    private final String sender;
    private final String text;
    private final boolean self;
    private static long counter;
    private final long timestamp = System.currentTimeMillis() / 1000;
    final long seq = ++counter;
    boolean read;

    TIMMessage(TIMConversation conversation, String sender, String text, boolean self) {
        this.conversation = conversation;
        this.sender = sender;
        this.text = text;
        this.self = self;
        this.read = self;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public String getSender() {
        return sender;
    }

    /** The message text. */
    public String getText() {
        return text;
    }

    public boolean isSelf() {
        return self;
    }

    public boolean isRead() {
        return read;
    }

    /** Seconds since the epoch. */
    public long timestamp() {
        return timestamp;
    }
}
