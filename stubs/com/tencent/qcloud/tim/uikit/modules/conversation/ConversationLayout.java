// Stand-in for the chat UI kit (com.tencent.qcloud.tim.uikit), written from this project's
// callers: a scrolling ConversationListLayout that follows the in-memory IM store while shown.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.tencent.imsdk.TIMManager;

public class ConversationLayout extends ScrollView {
    private final ConversationListLayout listLayout;
    private final Runnable observer;

    public ConversationLayout(Context context) {
        this(context, null);
    }

    public ConversationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        listLayout = new ConversationListLayout(context);
        addView(listLayout);
        observer = listLayout::refresh;
    }

    public void initDefault(ConversationListLayout.OnItemClickListener listener) {
        listLayout.setOnItemClickListener(listener);
        listLayout.refresh();
    }

    public ConversationListLayout getConversationList() {
        return listLayout;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        TIMManager.getInstance().addStoreObserver(observer);
        listLayout.refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        TIMManager.getInstance().removeStoreObserver(observer);
        super.onDetachedFromWindow();
    }
}
