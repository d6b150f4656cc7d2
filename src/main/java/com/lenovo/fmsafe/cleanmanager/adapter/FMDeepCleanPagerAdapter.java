/*
 * Serves a fixed list of fragments to a ViewPager, one page per list entry, and labels each page
 * from a parallel array of titles.
 */
package com.lenovo.fmsafe.cleanmanager.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lenovo.fmsafe.cleanmanager.fragment.BaseFragment;

import java.util.List;

public class FMDeepCleanPagerAdapter extends FragmentStatePagerAdapter {

    private List<BaseFragment> fragmentsList;
    private String[] CONTENT;

    /**
     * This constructor leaves fragmentsList and CONTENT null, so getCount, getItem and
     * getPageTitle depend on the three-argument constructor.
     */
    public FMDeepCleanPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public FMDeepCleanPagerAdapter(FragmentManager fm, List<BaseFragment> fragmentsList, String[] content) {
        super(fm);
        this.fragmentsList = fragmentsList;
        this.CONTENT = content;
    }

    @Override
    public int getCount() {
        return fragmentsList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentsList.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles wrap around when there are fewer titles than pages: with three titles, position 4
        // gets 4 % 3 = 1, the second title. An empty array throws ArithmeticException here.
        return CONTENT[position % CONTENT.length];
    }
}
