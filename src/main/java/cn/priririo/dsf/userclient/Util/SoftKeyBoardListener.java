/*
 * Detects the soft keyboard opening and closing from the visible height of an activity's window
 * frame, checked on every global layout pass. The first pass only records a baseline height. Later
 * passes compare against the baseline: a drop or rise of more than the threshold is reported to
 * the listener as show or hide, and the new height becomes the baseline. Smaller changes neither
 * fire nor move the baseline.
 */
package cn.priririo.dsf.userclient.Util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘弹出/收起监听：根据窗口可见高度的变化判断
 */
public class SoftKeyBoardListener {

    /**
     * A change of the visible height by more than this many px counts as the keyboard moving.
     */
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    private final View rootView;
    /**
     * Baseline height in px; 0 means no layout pass has been seen yet, so the first pass only
     * records it.
     */
    private int visibleHeight;
    private OnSoftKeyBoardChangeListener listener;

    private SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int height = r.height();
                if (visibleHeight == 0) {
                    visibleHeight = height;
                    return;
                }
                // Example: baseline 1800 and a new frame of 1000 gives 800 > 200, so
                // keyBoardShow(800) runs and 1000 becomes the baseline; a later frame of 1800 then
                // gives keyBoardHide(800).
                if (visibleHeight - height > MIN_KEYBOARD_HEIGHT) {
                    if (listener != null) {
                        listener.keyBoardShow(visibleHeight - height);
                    }
                    visibleHeight = height;
                } else if (height - visibleHeight > MIN_KEYBOARD_HEIGHT) {
                    if (listener != null) {
                        listener.keyBoardHide(height - visibleHeight);
                    }
                    visibleHeight = height;
                }
            }
        });
    }

    /**
     * Starts watching the activity's window; the listener gets the keyboard height in px.
     */
    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        new SoftKeyBoardListener(activity).listener = listener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
