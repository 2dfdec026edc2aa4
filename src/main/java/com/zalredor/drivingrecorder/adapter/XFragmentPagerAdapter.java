/*
 * Rebuilds the tag FragmentPagerAdapter gives each page it adds and looks it up in the same
 * FragmentManager, so callers can reach the Fragment already placed at a ViewPager position.
 */
package com.zalredor.drivingrecorder.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 可通过FragmentManager按标签查找页面Fragment的FragmentPagerAdapter
 */
public abstract class XFragmentPagerAdapter extends FragmentPagerAdapter {

    public final FragmentManager fragmentManager;

    public XFragmentPagerAdapter(FragmentManager fm) {
        // Only the current page's fragment is resumed; the other pages are held at STARTED.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        fragmentManager = fm;
    }

    /**
     * 返回viewPager当前页的Fragment实例
     */
    public Fragment findCurrentFragment(ViewPager viewPager) {
        return fragmentManager.findFragmentByTag(getFragmentTag(viewPager.getId(), viewPager.getCurrentItem()));
    }

    /**
     * 返回viewPager指定位置的Fragment实例
     */
    public Fragment findFragment(ViewPager viewPager, int position) {
        return fragmentManager.findFragmentByTag(getFragmentTag(viewPager.getId(), position));
    }

    public final String getFragmentTag(int viewId, int position) {
        // Uses getItemId rather than the raw position, so a subclass that overrides getItemId
        // still gets a matching tag.
        return "android:switcher:" + viewId + ":" + getItemId(position);
    }
}
