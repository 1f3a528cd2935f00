/*
 * Draws 27 index labels, A to Z then #, in equal cells between the top and bottom padding, and
 * turns touches into the letter under the finger. touchIndex links the two halves: onTouchEvent
 * sets it and calls the listener when the finger enters a new cell. onDraw paints that cell
 * orange, and lifting or cancelling resets it to -1, so no letter is highlighted.
 */
package cn.priririo.dsf.userclient.Util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧字母索引条：A-Z 和 #，按下或滑过某个字母时回调该字母
 */
public class MyQuickIndexBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no finger is down; any other value is an index into LETTERS.
     */
    private int touchIndex = -1;
    private onTouchIndexListener listener;

    public MyQuickIndexBar(Context context) {
        this(context, null);
    }

    public MyQuickIndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyQuickIndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextAlign(Paint.Align.CENTER);
        // Text size is fixed at 12dp and does not follow the view's height.
        paint.setTextSize(DensityUtil.dp2px(context, 12));
    }

    public void setOnTouchIndexListener(onTouchIndexListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellHeight = getCellHeight();
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            // Each letter is centred in its own cell of equal height.
            float baseline = cellHeight * i + cellHeight / 2 - (fm.ascent + fm.descent) / 2;
            paint.setColor(i == touchIndex ? Color.parseColor("#FF8A00") : Color.parseColor("#666666"));
            canvas.drawText(LETTERS[i], getWidth() / 2f, getPaddingTop() + baseline, paint);
        }
    }

    private float getCellHeight() {
        // The height left for letters is divided by 27: a bar 540px high with no padding gives
        // 20px cells.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
    }

    /**
     * The letter under the finger is reported once each time the finger enters a new cell.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The Y offset below the top padding, divided by the cell height, picks the cell:
                // with 20px cells, y=45 gives index 2, "C".
                int index = (int) ((event.getY() - getPaddingTop()) / getCellHeight());
                // Clamping makes a finger dragged above the bar report A and one below it report
                // #, and keeps the index inside the array.
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                if (index != touchIndex) {
                    touchIndex = index;
                    if (listener != null) {
                        listener.onTouchIndex(LETTERS[index]);
                    }
                    invalidate();
                }
                // Returning true on DOWN keeps the later MOVE and UP events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchIndex = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface onTouchIndexListener {
        void onTouchIndex(String letter);
    }
}
