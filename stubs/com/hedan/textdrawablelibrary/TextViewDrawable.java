// Stand-in for TextViewDrawable (com.hedan.textdrawablelibrary), written from this project's callers:
// a plain TextView; its compound drawables come from the layout as usual.
package com.hedan.textdrawablelibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewDrawable extends TextView {
    public TextViewDrawable(Context context) {
        super(context);
    }

    public TextViewDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
