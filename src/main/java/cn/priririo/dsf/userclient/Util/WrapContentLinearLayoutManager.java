package cn.priririo.dsf.userclient.Util;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager 的容错版本：数据与列表不同步时 RecyclerView 会抛
 * IndexOutOfBoundsException（"Inconsistency detected"），这里吞掉它，本次布局放弃。
 * Vertical scrolling can also be switched off, e.g. while the list is being cleared and refilled.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    private boolean mCanVerticalScroll = true;

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public void setmCanVerticalScroll(boolean canVerticalScroll) {
        mCanVerticalScroll = canVerticalScroll;
    }

    @Override
    public boolean canScrollVertically() {
        return mCanVerticalScroll && super.canScrollVertically();
    }
}
