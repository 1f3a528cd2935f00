/*
 * Fades the top bar in and out as the view with id ll_content moves vertically, by turning that
 * view's translationY into an alpha for the bar; the two dimension fields loaded in the
 * constructor mark the ends of the fade.
 */
package cn.priririo.dsf.userclient.Shop.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.math.MathUtils;

import cn.priririo.dsf.userclient.R;

public class TopBarBehavior extends CoordinatorLayout.Behavior {

    private float contentTransY;

    private int topBarHeight;

    public TopBarBehavior(Context context) {
        this(context, null);
    }

    public TopBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both dimensions are truncated to whole pixels before being stored; they are the two ends
        // of the fade range used in onDependentViewChanged.
        contentTransY = (int) context.getResources().getDimension(R.dimen.content_trans_y);
        topBarHeight = (int) context.getResources().getDimension(R.dimen.top_bar_height);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Only ll_content is tracked, so the layout calls onDependentViewChanged whenever that
        // view changes.
        return dependency.getId() == R.id.ll_content;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        //处理渐变
        float dependencyTranslationY = dependency.getTranslationY();
        // Clamping keeps progress in 0..1. For example, with contentTransY 300 and topBarHeight
        // 100, a translation of 300 gives 0 (transparent), 200 gives 0.5, and 100 or less gives 1
        // (opaque).
        float progress = (contentTransY - MathUtils.clamp(dependencyTranslationY, topBarHeight, contentTransY)) / (contentTransY - topBarHeight);

        RelativeLayout rlTopBar = child.findViewById(R.id.rl_topbar);
        rlTopBar.setAlpha(progress);

        // Returning true reports that the child's appearance changed.
        return true;
    }
}
