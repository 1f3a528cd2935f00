package cn.priririo.dsf.userclient.Util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 流式布局：标签从左到右排列，一行放不下时换行。
 * Every item is laid out (tag lists are short), and the manager measures itself, so a
 * wrap_content RecyclerView takes the height of all rows.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {

    /**
     * With false the list never scrolls itself; it is sized by its rows or clipped to a fixed
     * height, inside an outer scrolling view.
     */
    private final boolean scrollable;
    private int totalHeight;
    private int offsetY;

    public FlowLayoutManager(Context context, boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int w = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
            int h = getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
            // Wrap to a new row when the item doesn't fit, unless it is the first in its row.
            if (x + w > right && x > left) {
                x = left;
                y += lineHeight;
                lineHeight = 0;
            }
            layoutDecoratedWithMargins(child, x, y - offsetY, x + w, y + h - offsetY);
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
        totalHeight = y + lineHeight + getPaddingBottom();
        int laidOffset = offsetY;
        offsetY = Math.max(0, Math.min(offsetY, totalHeight - getHeight()));
        offsetChildrenVertical(laidOffset - offsetY);
    }

    @Override
    public boolean canScrollVertically() {
        return scrollable;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, totalHeight - getHeight());
        int consumed = Math.max(-offsetY, Math.min(dy, max - offsetY));
        offsetY += consumed;
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}
