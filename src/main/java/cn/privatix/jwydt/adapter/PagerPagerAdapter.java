/*
 * Serves a fixed list of PicFragment pages to a ViewPager through FragmentPagerAdapter. Count and
 * pages come straight from the list given to the constructor, so the list must not be null.
 */
package cn.privatix.jwydt.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.privatix.jwydt.fragment.PicFragment;

import java.util.List;

/**
 * 图片滑动的页面
 */
public class PagerPagerAdapter extends FragmentPagerAdapter {

    private List<PicFragment> fragments;

    public PagerPagerAdapter(FragmentManager fm, List<PicFragment> fragments) {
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
