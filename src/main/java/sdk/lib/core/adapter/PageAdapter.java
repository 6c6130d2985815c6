/*
 * Feeds a ViewPager from a fixed list of fragments, so list order sets page order.
 * FragmentPagerAdapter calls getItem only for a position it has no fragment for yet.
 */
package sdk.lib.core.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * A ViewPager's fixed pages, one fragment each.
 */
public class PageAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public PageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
