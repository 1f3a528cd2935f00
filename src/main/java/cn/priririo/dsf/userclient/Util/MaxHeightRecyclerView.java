/*
 * Caps the RecyclerView's measured height at the layout's maxHeight, or 300dp if none is set, by
 * turning that cap into an AT_MOST limit during measuring, so short lists wrap and long ones
 * scroll inside.
 */
package cn.priririo.dsf.userclient.Util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 限制最大高度的 RecyclerView：内容少时包裹内容，超过最大高度后在内部滚动。
 * The cap comes from android:maxHeight in the layout, 300dp when not given.
 */
public class MaxHeightRecyclerView extends RecyclerView {

    private int maxHeight;

    public MaxHeightRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public MaxHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxHeight});
        // Index 0 is maxHeight, the only attribute requested; the value comes back in pixels.
        maxHeight = a.getDimensionPixelSize(0, DensityUtil.dp2px(context, 300));
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int size = View.MeasureSpec.getSize(heightSpec);
        int mode = View.MeasureSpec.getMode(heightSpec);
        // An UNSPECIFIED spec, as inside a ScrollView, or a bound above the cap is replaced: a
        // parent offering 900px with a 600px cap measures with AT_MOST 600. A smaller EXACTLY or
        // AT_MOST bound is kept.
        if (mode == View.MeasureSpec.UNSPECIFIED || size > maxHeight) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
