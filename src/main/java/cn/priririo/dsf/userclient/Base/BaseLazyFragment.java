/*
 * Calls loadDataStart at most once per view. onViewCreated, setUserVisibleHint and onResume all
 * call lazyLoad, which fires only when the view exists, the fragment is marked visible and nothing
 * has loaded yet. onDestroyView clears both flags, so a recreated view loads again.
 */
package cn.priririo.dsf.userclient.Base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 懒加载Fragment：视图建好且对用户可见时才加载数据，每次只加载一回
 */
public abstract class BaseLazyFragment extends BaseFragment {
    // 是否已加载过数据，子类在可见性变化时重置
    protected boolean mHaveLoadData;
    /**
     * True only between onViewCreated and onDestroyView; this blocks loading when a visibility
     * hint arrives before the view exists.
     */
    private boolean mViewCreated;

    public abstract void loadDataStart();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewCreated = true;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        lazyLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        lazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewCreated = false;
        mHaveLoadData = false;
    }

    private void lazyLoad() {
        if (mViewCreated && getUserVisibleHint() && !mHaveLoadData) {
            loadDataStart();
            // Set after loadDataStart returns, so if it throws the flag stays false and the next
            // trigger tries again.
            mHaveLoadData = true;
        }
    }

    /**
     * Returns false for any context that is not a TranslucentBaseActivity, null included.
     */
    public boolean isForeground(Context context) {
        return context instanceof TranslucentBaseActivity && ((TranslucentBaseActivity) context).isForeground(context);
    }
}
