/*
 * Draws a white rounded card behind its children, inset by the padding, and the paint's shadow
 * layer casts a soft dark shadow into the padding around it.
 */
package cn.priririo.dsf.userclient.Util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 带阴影的卡片容器：在内边距内画白色圆角卡片，阴影落在内边距里。
 * Without padding from the layout it pads itself by the shadow size; padding 0 leaves a plain
 * card without visible shadow.
 */
public class ShadowLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float cornerRadius;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cornerRadius = DensityUtil.dp2px(context, 8);
        int shadowSize = DensityUtil.dp2px(context, 6);
        paint.setColor(Color.WHITE);
        // The blur radius is 6dp and the shadow drops by a third of it, giving an 18px blur with a
        // 6px drop at 3x density.
        paint.setShadowLayer(shadowSize, 0, shadowSize / 3f, Color.parseColor("#26000000"));
        // Shadow layers are drawn only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // FrameLayout skips onDraw by default, and this call lets the card be painted.
        setWillNotDraw(false);
        // Padding is replaced only when all four sides are zero, so setting any side in XML keeps
        // the layout's padding on every side.
        if (getPaddingLeft() == 0 && getPaddingTop() == 0 && getPaddingRight() == 0 && getPaddingBottom() == 0) {
            setPadding(shadowSize, shadowSize, shadowSize, shadowSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        // The card is painted here first, and the children are drawn later by dispatchDraw, so
        // they sit on top of it.
        super.onDraw(canvas);
    }
}
