/*
 * Serves a ViewPager's pages straight from the constructor's list: getCount reports its size and
 * getItem returns the fragment at that position.
 */
package cn.priririo.dsf.userclient.Adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器，页面顺序即列表顺序
 */
public class AdapterFragment extends FragmentPagerAdapter {

    /**
     * The caller's list is stored as given, not copied, so later edits to it show through.
     */
    private final List<Fragment> fragments;

    public AdapterFragment(@NonNull FragmentManager fm, List<Fragment> fragments) {
        // The one-argument constructor keeps setUserVisibleHint calls, which the lazy-loading
        // fragments rely on.
        super(fm);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages instead of throwing.
        return fragments == null ? 0 : fragments.size();
    }
}
