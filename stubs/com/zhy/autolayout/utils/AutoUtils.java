// Stand-in for zhy autolayout's AutoUtils (com.zhy.autolayout.utils), written from this project's
// callers: sizes in a view tree are taken as pixels of a 750 px wide design and scaled to the
// screen width. Each view is scaled once.
package com.zhy.autolayout.utils;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class AutoUtils {
    private static final float DESIGN_WIDTH = 750f;
    private static final Set<View> SIZED = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
    private static final Set<View> SPACED = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    /** Scales width, height, margins, padding and text size of the view and all its children. */
    public static void auto(View view) {
        walk(view, scale(view), true);
    }

    /** Scales width and height of the view and all its children. */
    public static void autoSize(View view) {
        walk(view, scale(view), false);
    }

    private static float scale(View view) {
        return view.getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH;
    }

    private static void walk(View view, float s, boolean all) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && SIZED.add(view)) {
            if (lp.width > 0) lp.width = px(lp.width, s);
            if (lp.height > 0) lp.height = px(lp.height, s);
            view.setLayoutParams(lp);
        }
        if (all && SPACED.add(view)) {
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
                m.setMargins(px(m.leftMargin, s), px(m.topMargin, s), px(m.rightMargin, s), px(m.bottomMargin, s));
                view.setLayoutParams(m);
            }
            view.setPadding(px(view.getPaddingLeft(), s), px(view.getPaddingTop(), s),
                    px(view.getPaddingRight(), s), px(view.getPaddingBottom(), s));
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * s);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) walk(group.getChildAt(i), s, all);
        }
    }

    private static int px(int value, float s) {
        int r = Math.round(value * s);
        return r == 0 ? Integer.signum(value) : r;
    }
}
