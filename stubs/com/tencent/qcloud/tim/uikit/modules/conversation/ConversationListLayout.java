// Stand-in for the chat UI kit (com.tencent.qcloud.tim.uikit), written from this project's
// callers: the list of stored conversations, newest first, one row a conversation made in code
// (title and last message, and the unread count when there is one).
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

import java.util.List;

public class ConversationListLayout extends LinearLayout {
    public interface OnItemClickListener {
        void onItemClick(View view, int position, ConversationInfo conversation);
    }

    private OnItemClickListener listener;

    public ConversationListLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        removeAllViews();
        List<TIMConversation> list = TIMManager.getInstance().getConversationList();
        for (int i = 0; i < list.size(); i++) {
            final int position = i;
            TIMConversation c = list.get(i);
            final ConversationInfo info = new ConversationInfo(c.getPeer(), c.getTitle());
            LinearLayout row = new LinearLayout(getContext());
            TextView text = new TextView(getContext());
            text.setText(c.getTitle() + "\n" + c.getLastMsg().getText());
            row.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            TextView unread = new TextView(getContext());
            long count = c.getUnreadMessageNum();
            unread.setText(String.valueOf(count));
            unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            row.addView(unread);
            row.setOnClickListener(v -> {
                if (listener != null) listener.onItemClick(v, position, info);
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
