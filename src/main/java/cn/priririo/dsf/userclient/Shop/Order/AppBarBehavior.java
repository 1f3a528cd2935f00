/*
 * Drives an AppBarLayout inside a CoordinatorLayout with the standard nested-scroll handling,
 * except that it never intercepts touch events. Every other override just delegates to
 * AppBarLayout.Behavior. Collapsing and expanding therefore still follow the scrolling sibling's
 * nested scroll and fling callbacks.
 */
package cn.priririo.dsf.userclient.Shop.Order;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class AppBarBehavior extends AppBarLayout.Behavior {
    public AppBarBehavior() {
        super();
    }

    /**
     * CoordinatorLayout uses this constructor when the behavior is named in a layout_behavior
     * attribute; the no-argument one serves code that attaches the behavior directly.
     */
    public AppBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, AppBarLayout abl, int layoutDirection) {
        return super.onLayoutChild(parent, abl, layoutDirection);
    }

    /**
     * Returning false means CoordinatorLayout never hands a gesture to this behavior during the
     * intercept phase. The superclass's drag detection there is skipped, so touches on the bar
     * reach its children first.
     */
    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        return false;
    }

    /**
     * Delegating keeps the superclass's choice of whether to join a vertical nested scroll;
     * returning false would stop the bar reacting to the scrolling sibling.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedScrollAccepted(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        super.onNestedScrollAccepted(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedPreScroll(
            @NonNull CoordinatorLayout parent,
            @NonNull AppBarLayout child,
            @NonNull View target,
            int dx, int dy, @NonNull int[] consumed,
            int type) {
        // The superclass may move the bar and record the used part of dy in consumed, so the
        // scrolling child only scrolls by what remains.
        super.onNestedPreScroll(parent, child, target, dx, dy, consumed, type);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout parent, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(parent, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout parent, AppBarLayout child, View target, float velocityX, float velocityY) {
        return super.onNestedPreFling(parent, child, target, velocityX, velocityY);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        return super.onTouchEvent(parent, child, ev);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int type) {
        // Passed through so the superclass can finish its end-of-scroll handling, such as snapping
        // when the layout enables it.
        super.onStopNestedScroll(coordinatorLayout, child, target, type);
    }
}
