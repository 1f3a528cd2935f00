// Stand-in for the chat UI kit (com.tencent.qcloud.tim.uikit), written from this project's
// callers: the message list of ChatLayout, one TextView a message made in code (the peer's on the
// left, one's own on the right) on a bubble that keeps its text colour readable (dark behind light
// text, light behind dark). Avatar and time-row styles are accepted and not drawn.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.List;

public class MessageLayout extends LinearLayout {
    public interface OnItemClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);
    }

    private OnItemClickListener listener;
    private int leftColor = Color.BLACK;
    private int rightColor = Color.BLACK;

    public MessageLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setMessages(List<TIMMessage> messages) {
        removeAllViews();
        for (int i = 0; i < messages.size(); i++) {
            final int position = i;
            final MessageInfo info = new MessageInfo(messages.get(i));
            TextView tv = new TextView(getContext());
            tv.setText(info.getTIMMessage().getText());
            boolean self = info.getTIMMessage().isSelf();
            int color = self ? rightColor : leftColor;
            tv.setTextColor(color);
            boolean light = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 128_000;
            tv.setBackgroundColor(light ? 0xFF1E6FD9 : 0xFFDDEBFF);
            tv.setPadding(24, 12, 24, 12);
            tv.setOnLongClickListener(v -> {
                if (listener != null) listener.onMessageLongClick(v, position, info);
                return true;
            });
            LayoutParams bubble = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            bubble.gravity = self ? Gravity.END : Gravity.START;
            bubble.setMargins(16, 8, 16, 8);
            addView(tv, bubble);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** A menu at the message offering to copy its text. */
    public void showItemPopMenu(int position, final MessageInfo messageInfo, View view) {
        PopupMenu menu = new PopupMenu(getContext(), view);
        menu.getMenu().add("复制");
        menu.setOnMenuItemClickListener(item -> {
            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("message", messageInfo.getTIMMessage().getText()));
            return true;
        });
        menu.show();
    }

    public void setLeftChatContentFontColor(int color) {
        leftColor = color;
    }

    public void setRightChatContentFontColor(int color) {
        rightColor = color;
    }

    public void setAvatarRadius(int radius) {
    }

    public void setAvatarSize(int[] size) {
    }

    public void setAvatar(int resId) {
    }

    public void setChatTimeBubble(Drawable bubble) {
    }

    public void setChatTimeFontColor(int color) {
    }
}
