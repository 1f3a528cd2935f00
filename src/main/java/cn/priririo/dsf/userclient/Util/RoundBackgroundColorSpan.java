/*
 * Replaces the spanned characters with a rounded colour label. getSize reserves the label's width
 * at 0.8 of the paint's text size, plus 4dp of padding on each side. draw paints the box and the
 * label text at that same scaled size. Both methods change the shared paint for a while and then
 * restore its size, and draw also restores its colour, because the rest of the line is drawn with
 * that paint.
 */
package cn.priririo.dsf.userclient.Util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * 圆角背景色文字标签，如列表中的“个人服务”
 */
public class RoundBackgroundColorSpan extends ReplacementSpan {

    private final int bgColor;
    private final int textColor;
    private final float radius;
    private final float padding;
    private final float textScale;
    private final String text;

    /**
     * @param radius corner radius in px
     * @param text   the labelled text, drawn in place of the spanned characters in a font 0.8 of
     *               the surrounding size
     */
    public RoundBackgroundColorSpan(Context context, int bgColor, int textColor, int radius, String text) {
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.radius = radius;
        this.text = text;
        this.padding = DensityUtil.dp2px(context, 4);
        this.textScale = 0.8f;
    }

    @Override
    public int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fm) {
        float oldSize = paint.getTextSize();
        paint.setTextSize(oldSize * textScale);
        float width = paint.measureText(text);
        paint.setTextSize(oldSize);
        // A 30px label with 12px padding reserves 54px; fm is left untouched, so the line keeps
        // its own height.
        return (int) (width + padding * 2);
    }

    @Override
    public void draw(Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int oldColor = paint.getColor();
        float oldSize = paint.getTextSize();
        Paint.FontMetrics outer = paint.getFontMetrics();
        paint.setTextSize(oldSize * textScale);
        Paint.FontMetrics inner = paint.getFontMetrics();
        float width = paint.measureText(text) + padding * 2;
        // The box spans the label's own font height, centred on the surrounding line's text.
        float centerY = y + (outer.ascent + outer.descent) / 2;
        // Half the box height is half the label font's height plus half the padding: ascent -28
        // and descent 7 with 12px padding gives 17.5 + 6 = 23.5px.
        float half = (inner.descent - inner.ascent) / 2 + padding / 2;
        paint.setColor(bgColor);
        canvas.drawRoundRect(new RectF(x, centerY - half, x + width, centerY + half), radius, radius, paint);
        paint.setColor(textColor);
        // The text starts after the left padding, and its baseline is shifted so the middle of the
        // glyphs lands on centerY.
        canvas.drawText(text, x + padding, centerY - (inner.ascent + inner.descent) / 2, paint);
        paint.setColor(oldColor);
        paint.setTextSize(oldSize);
    }
}
