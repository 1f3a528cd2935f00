// Stand-in for the IM SDK (com.tencent.imsdk, served as com.tencent.imsdk:imsdk, whose calls go into
// the Android-only native libImSDK.so that can't load under Robolectric), written from this
// project's callers: a process-wide in-memory chat store of conversations keyed by peer id.
// Tests play the peer's side with deliverIncoming.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();

    private final Map<String, TIMConversation> conversations = new LinkedHashMap<>();
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> observers = new CopyOnWriteArrayList<>();
    private String loginUser = "";
    private TIMOfflinePushToken pushToken;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public void login(String identifier, String userSig, TIMCallBack callBack) {
        if (identifier == null || identifier.isEmpty()) {
            callBack.onError(6017, "empty identifier");
            return;
        }
        loginUser = identifier;
        callBack.onSuccess();
    }

    public void logout(TIMCallBack callBack) {
        loginUser = "";
        callBack.onSuccess();
    }

    /** The logged-in user's id, or "" when nobody is logged in. */
    public String getLoginUser() {
        return loginUser;
    }

    public void addMessageListener(TIMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Conversations holding messages, newest first. */
    public List<TIMConversation> getConversationList() {
        List<TIMConversation> list = new ArrayList<>();
        for (TIMConversation c : conversations.values()) {
            if (c.getLastMsg() != null) list.add(c);
        }
        Collections.sort(list, (a, b) -> Long.compare(b.getLastMsg().seq, a.getLastMsg().seq));
        return list;
    }

    /** The conversation with the peer, made empty on first use. */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        TIMConversation c = conversations.get(peer);
        if (c == null) {
            c = new TIMConversation(type, peer);
            conversations.put(peer, c);
        }
        return c;
    }

    /** Keeps the token; there is no push service to hand it to. */
    public void setOfflinePushToken(TIMOfflinePushToken token, TIMCallBack callBack) {
        pushToken = token;
        callBack.onSuccess();
    }

    public TIMOfflinePushToken getOfflinePushToken() {
        return pushToken;
    }

    /** Runs the observer on the main thread after each change of the store (sent, received, read). */
    public void addStoreObserver(Runnable observer) {
        observers.add(observer);
    }

    public void removeStoreObserver(Runnable observer) {
        observers.remove(observer);
    }

    void notifyObservers() {
        for (Runnable r : observers) r.run();
    }

    /**
     * Test-only: plays a text from the peer. Stores it unread in the one-to-one conversation with
     * the peer, then calls every listener added through addMessageListener. Runs at once on the
     * main thread; from another thread it is posted to the main looper.
     */
    public static void deliverIncoming(String peer, String text) {
        Runnable r = () -> {
            TIMMessage msg = INSTANCE.getConversation(TIMConversationType.C2C, peer).receive(text);
            INSTANCE.notifyObservers();
            List<TIMMessage> msgs = Collections.singletonList(msg);
            for (TIMMessageListener l : INSTANCE.listeners) l.onNewMessages(msgs);
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    /** Test-only: empties the store and drops the login, listeners and observers. */
    public static void reset() {
        INSTANCE.conversations.clear();
        INSTANCE.listeners.clear();
        INSTANCE.observers.clear();
        INSTANCE.loginUser = "";
        INSTANCE.pushToken = null;
    }
}
