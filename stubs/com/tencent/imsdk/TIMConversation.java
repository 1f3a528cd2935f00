// Stand-in for the IM SDK (com.tencent.imsdk), written from this project's callers: one
// conversation of the in-memory chat store kept by TIMManager, keyed by peer id.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    private final List<TIMMessage> messages = new ArrayList<>();
    private String title;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /** Name shown in conversation lists; the peer id until a chat screen names it. */
    public String getTitle() {
        return title == null || title.isEmpty() ? peer : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getUnreadMessageNum() {
        long count = 0;
        for (TIMMessage m : messages) {
            if (!m.read) count++;
        }
        return count;
    }

    public List<TIMMessage> getMessages() {
        return new ArrayList<>(messages);
    }

    /** The newest message, or null. */
    public TIMMessage getLastMsg() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Sends a text from the logged-in user; returns null when nobody is logged in. */
    public TIMMessage sendText(String text) {
        String user = TIMManager.getInstance().getLoginUser();
        if (user.isEmpty()) return null;
        TIMMessage msg = new TIMMessage(this, user, text, true);
        messages.add(msg);
        TIMManager.getInstance().notifyObservers();
        return msg;
    }

    /** Marks every message read. */
    public void markRead() {
        if (getUnreadMessageNum() == 0) return;
        for (TIMMessage m : messages) m.read = true;
        TIMManager.getInstance().notifyObservers();
    }

    TIMMessage receive(String text) {
        TIMMessage msg = new TIMMessage(this, peer, text, false);
        messages.add(msg);
        return msg;
    }
}
