/*
 * Pages a caller-owned mutable list of fragments in a ViewPager, serving each page straight from
 * that list. clear() is the only extra behaviour: it detaches all fragments from the manager and
 * empties the list.
 */
package com.evmevex.ustudy.ui.home.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.FragmentTransaction
import com.evmevex.ustudy.base.mvp.BaseFragment

/**
 * 说明：首页ViewPager适配器
 *
 *
 */
class FragmentAdapter<T : BaseFragment<*>>(
    private val mFragmentManager: FragmentManager,
    private val mFragments: MutableList<T>
) :
    FragmentPagerAdapter(mFragmentManager) {
    /**
     * Assigned anew on each clear() call; it only holds the removal transaction built there.
     */
    private lateinit var mFragmentTransaction: FragmentTransaction
    override fun getItem(position: Int): Fragment {
        return mFragments[position]
    }

    override fun getCount(): Int {
        return mFragments.size
    }

    /**
     * Removal is committed before the list is emptied, so getItem still finds every fragment while
     * the loop runs.
     */
    fun clear() {
        mFragmentTransaction = mFragmentManager.beginTransaction()
        for (i in mFragments.indices) {
            @Suppress("UNCHECKED_CAST")
            val fragment = getItem(i) as T
            fragment?.let { mFragmentTransaction.remove(it) }
        }
        // Allowing state loss lets this commit go through even after the host's state has been
        // saved, instead of throwing.
        mFragmentTransaction.commitAllowingStateLoss()
        mFragments.clear()
        // Tells the pager the count is now 0 so it drops its pages.
        notifyDataSetChanged()
    }
}
