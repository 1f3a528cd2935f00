// Stand-in for the chat UI kit (com.tencent.qcloud.tim.uikit), written from this project's
// callers: the input row of ChatLayout (a text field and a send button, made in code) with the
// public token and tv_cant fields the callers set; tv_cant, when shown, covers the row.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InputLayout extends FrameLayout {
    public String token;
    public TextView tv_cant;
    private final EditText editText;
    private final Button sendButton;

    public InputLayout(Context context) {
        super(context);
        LinearLayout row = new LinearLayout(context);
        editText = new EditText(context);
        row.addView(editText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        sendButton = new Button(context);
        sendButton.setText("发送");
        row.addView(sendButton);
        addView(row);
        tv_cant = new TextView(context);
        tv_cant.setText("当前无法发送消息");
        tv_cant.setGravity(Gravity.CENTER);
        tv_cant.setBackgroundColor(Color.WHITE);
        tv_cant.setClickable(true);
        tv_cant.setVisibility(View.GONE);
        addView(tv_cant, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public EditText getEditText() {
        return editText;
    }

    public Button getSendButton() {
        return sendButton;
    }
}
