/*
 * A custom view that draws five stars, filled in half-star steps from an integer rate in 0..10.
 * onMeasure asks for five default-sized stars with gaps plus padding. onSizeChanged fits the real
 * star size to the space given and rebuilds the one shared star path. onDraw moves that path into
 * each slot and draws it grey, then fills it fully or clips it to the left half. Touch input is
 * handled only while a listener is set and the view is enabled; it maps the x position to a rate
 * and reports only changes.
 */
package cn.priririo.dsf.userclient.Util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 五星评分。The rate counts half stars, 0 to 10: 7 shows three and a half stars. setRate only
 * draws; a touch (possible once a listener is set) changes the rate and reports it.
 */
public class StarRatingView extends View {

    private static final int STAR_COUNT = 5;

    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private final int defaultStarSize;
    private final int gap;
    /**
     * Side of each star's square in px, set in onSizeChanged; onDraw and onTouchEvent both use
     * starSize + gap as the distance from one slot to the next.
     */
    private int starSize;
    private int rate;
    private OnRateChangeListener listener;

    public StarRatingView(Context context) {
        this(context, null);
    }

    public StarRatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarRatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defaultStarSize = DensityUtil.dp2px(context, 16);
        gap = DensityUtil.dp2px(context, 4);
        emptyPaint.setColor(Color.parseColor("#E5E5E5"));
        fillPaint.setColor(Color.parseColor("#FFB800"));
    }

    //设置评分（半星个数 0-10），不触发监听
    public void setRate(int rate) {
        // Clamped to 0..10, so setRate(12) shows five full stars and setRate(-1) shows none.
        this.rate = Math.max(0, Math.min(STAR_COUNT * 2, rate));
        invalidate();
    }

    public int getRate() {
        return rate;
    }

    public void setOnRateChangeListener(OnRateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight() + defaultStarSize * STAR_COUNT + gap * (STAR_COUNT - 1);
        int height = getPaddingTop() + getPaddingBottom() + defaultStarSize;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The star side is the smaller of the per-star share of the width and the content height,
        // and at least 1 px; e.g. width 120, no padding and gap 4 give (120 - 16) / 5 = 20.
        int byWidth = (w - getPaddingLeft() - getPaddingRight() - gap * (STAR_COUNT - 1)) / STAR_COUNT;
        int byHeight = h - getPaddingTop() - getPaddingBottom();
        starSize = Math.max(1, Math.min(byWidth, byHeight));
        buildStar(starSize);
    }

    // A five-pointed star filling a size x size square, point up.
    private void buildStar(float size) {
        star.reset();
        float c = size / 2f;
        float outer = size / 2f;
        // Inner vertices sit at 40% of the outer radius; the ten points alternate outer and inner
        // every 36 degrees, starting straight up at -90.
        float inner = outer * 0.4f;
        for (int i = 0; i < 10; i++) {
            float r = i % 2 == 0 ? outer : inner;
            double angle = Math.toRadians(-90 + i * 36);
            float x = c + (float) (r * Math.cos(angle));
            float y = c + (float) (r * Math.sin(angle)) + size * 0.05f;
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < STAR_COUNT; i++) {
            canvas.save();
            canvas.translate(getPaddingLeft() + i * (starSize + gap), getPaddingTop());
            canvas.drawPath(star, emptyPaint);
            // Star i covers rate 2i+1 (half) and 2i+2 (full); e.g. rate 7 fills stars 0 to 2 and
            // the left half of star 3.
            if (rate >= i * 2 + 2) {
                canvas.drawPath(star, fillPaint);
            } else if (rate == i * 2 + 1) {
                // The clip is undone by the restore below, so only this star's left half gets the
                // fill colour.
                canvas.clipRect(0, 0, starSize / 2f, starSize);
                canvas.drawPath(star, fillPaint);
            }
            canvas.restore();
        }
    }

    /**
     * With a listener set, touching or sliding over the stars sets the rate: the left half of a
     * star gives its half step, the right half the whole star.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float x = event.getX() - getPaddingLeft();
            int newRate;
            if (x <= 0) {
                newRate = 0;
            } else {
                // Example with starSize 20 and gap 4: x = 30 gives index 1 and within 6 < 10, so
                // rate 3; x = 45 gives within 21, so rate 4. A touch in a gap counts as the right
                // half of the star before it.
                int index = (int) (x / (starSize + gap));
                float within = x - index * (starSize + gap);
                newRate = index * 2 + (within < starSize / 2f ? 1 : 2);
            }
            // Clamps touches past the last star, where index 5 would give 11 or 12.
            newRate = Math.max(0, Math.min(STAR_COUNT * 2, newRate));
            // The listener fires only on a change, so sliding within one half-star calls it once;
            // setRate never calls it.
            if (newRate != rate) {
                setRate(newRate);
                listener.onRateChange(newRate);
            }
            return true;
        }
        // UP and CANCEL are consumed so the gesture ends here; any other action goes to View's
        // default handling.
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || super.onTouchEvent(event);
    }

    public interface OnRateChangeListener {
        void onRateChange(int rate);
    }
}
