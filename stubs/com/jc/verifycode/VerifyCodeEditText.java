// Stand-in for VerifyCodeEditText (com.jc.verifycode), written from this project's callers: a digit
// field of 6 boxes, each filled digit drawn as a dot; tells the listener of every change and when
// all 6 digits are in.
package com.jc.verifycode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class VerifyCodeEditText extends EditText {
    private static final int LENGTH = 6;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnVerifyCodeChangedListener listener;
    private boolean completed;

    public interface OnVerifyCodeChangedListener {
        void onVerCodeChanged(CharSequence s, int start, int before, int count);

        void onInputCompleted(CharSequence s);
    }

    public VerifyCodeEditText(Context context) {
        this(context, null);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setCursorVisible(false);
        setBackground(null);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener == null) return;
                listener.onVerCodeChanged(s, start, before, count);
                // Completion is told once per fill; setting the same full text again tells nothing.
                if (s.length() < LENGTH) {
                    completed = false;
                } else if (!completed) {
                    completed = true;
                    listener.onInputCompleted(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setOnVerifyCodeChangedListener(OnVerifyCodeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float gap = 6 * density;
        float cell = Math.min((getWidth() - gap * (LENGTH - 1)) / LENGTH, getHeight() - 2 * density);
        float left = (getWidth() - cell * LENGTH - gap * (LENGTH - 1)) / 2;
        float top = (getHeight() - cell) / 2;
        int filled = getText() == null ? 0 : getText().length();
        for (int i = 0; i < LENGTH; i++) {
            float x = left + i * (cell + gap);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(Color.parseColor("#cccccc"));
            canvas.drawRect(x, top, x + cell, top + cell, paint);
            if (i < filled) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.parseColor("#333333"));
                canvas.drawCircle(x + cell / 2, top + cell / 2, cell / 8, paint);
            }
        }
    }
}
