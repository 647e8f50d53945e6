/*
 * Feeds a ViewPager the given fragments by position, so the page order and count follow the list
 * passed in. As a FragmentStatePagerAdapter it may destroy and save the state of pages that leave
 * view, while the list still holds their instances.
 */
package com.evmevex.ustudy.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.evmevex.ustudy.base.BaseFragment;

import java.util.List;

/**
 * Pages of the walkman: the fragments in list order (cover, then lyrics).
 */
public class EnWalkmanFragmentAdapter extends FragmentStatePagerAdapter {
    private List<BaseFragment> mFragments;

    public EnWalkmanFragmentAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
