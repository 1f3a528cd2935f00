// Stand-in for the chat UI kit (com.tencent.qcloud.tim.uikit), written from this project's
// callers: a chat screen part made in code (message list above, input row below) working on the
// in-memory IM stand-in. Opening a chat marks it read; the send button stores the typed text in
// the conversation; the list follows the store while the chat is open.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;

public class ChatLayout extends LinearLayout {
    private final ScrollView scrollView;
    private final MessageLayout messageLayout;
    private final InputLayout inputLayout;
    private final Runnable observer = this::refresh;
    private TIMConversation conversation;

    public ChatLayout(Context context) {
        this(context, null);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scrollView = new ScrollView(context);
        messageLayout = new MessageLayout(context);
        scrollView.addView(messageLayout);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        inputLayout = new InputLayout(context);
        addView(inputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void initDefault() {
        inputLayout.getSendButton().setOnClickListener(v -> send());
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }

    public MessageLayout getMessageLayout() {
        return messageLayout;
    }

    public void setChatInfo(ChatInfo chatInfo) {
        exitChat();
        TIMConversationType type = chatInfo.getType() == null ? TIMConversationType.C2C : chatInfo.getType();
        conversation = TIMManager.getInstance().getConversation(type, chatInfo.getId());
        conversation.setTitle(chatInfo.getChatName());
        TIMManager.getInstance().addStoreObserver(observer);
        refresh();
    }

    public void exitChat() {
        TIMManager.getInstance().removeStoreObserver(observer);
        conversation = null;
    }

    private void send() {
        if (conversation == null || inputLayout.tv_cant.getVisibility() == View.VISIBLE) return;
        String text = inputLayout.getEditText().getText().toString().trim();
        if (!text.isEmpty() && conversation.sendText(text) != null) {
            inputLayout.getEditText().setText("");
        }
    }

    private void refresh() {
        if (conversation == null) return;
        conversation.markRead();
        messageLayout.setMessages(conversation.getMessages());
        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
    }
}
