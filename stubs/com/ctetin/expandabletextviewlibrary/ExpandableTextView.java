// Stand-in for ExpandableTextView (com.ctetin.expandabletextviewlibrary), written from this project's
// callers: text longer than 4 lines is folded to 4 lines ending in "…展开"; tapping it shows all of the
// text with "收起" to fold it again.
package com.ctetin.expandabletextviewlibrary;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Fold line count, control texts and control colour are fixed in this stub and any layout
 * attributes are ignored; the library reads its line count and control texts from its own layout
 * attributes.
 */
public class ExpandableTextView extends TextView {
    private static final int MAX_LINES = 4;
    private static final String EXPAND = "展开", FOLD = "收起";
    private String content;
    private boolean expanded;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
    }

    public void setContent(String content) {
        this.content = content == null ? "" : content;
        expanded = false;
        render();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw && content != null) post(this::render);
    }

    private void render() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            setText(content);
            return;
        }
        StaticLayout layout = new StaticLayout(content, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        if (layout.getLineCount() <= MAX_LINES) {
            setText(content);
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (expanded) {
            text.append(content).append(' ');
        } else {
            int end = layout.getLineEnd(MAX_LINES - 1);
            String shown = content.substring(0, Math.max(0, end - EXPAND.length() - 2));
            // Cut further until the folded text and the control fit in the lines allowed.
            while (!shown.isEmpty() && new StaticLayout(shown + "…" + EXPAND, getPaint(), width,
                    Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(),
                    getIncludeFontPadding()).getLineCount() > MAX_LINES) {
                shown = shown.substring(0, shown.length() - 1);
            }
            text.append(shown.replaceAll("\\s+$", "")).append('…');
        }
        int start = text.length();
        text.append(expanded ? FOLD : EXPAND);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                expanded = !expanded;
                render();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#057dff"));
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(text);
    }
}
