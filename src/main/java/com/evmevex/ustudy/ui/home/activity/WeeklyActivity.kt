/*
 * Shows two WeeklyFragment pages in a ViewPager, with two buttons above them that act as tabs. The
 * buttons' selected state follows the pager both ways: a swipe updates the buttons through
 * onPageSelected, and a button click updates them directly and also moves the pager. Page 0 goes
 * with btnChinese and page 1 with btnEnglish.
 */
package com.evmevex.ustudy.ui.home.activity

import android.os.Bundle

import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.BarUtils
import com.evmevex.ustudy.R
import com.evmevex.ustudy.base.mvp.BaseActivity
import com.evmevex.ustudy.ui.home.adapter.FragmentAdapter
import com.evmevex.ustudy.ui.home.fragment.WeeklyFragment

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_weekly.*

class WeeklyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // 不恢复旧的 fragment 状态，setViewPager 会重新创建各个 fragment
        savedInstanceState?.putParcelable("android:support:fragments", null)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weekly)
        setStatusBarWhiteColor()

        initView()
        setViewPager()
        initListener()
    }

    private fun initView() {
        // Pushes the back button below the transparent status bar by the bar's height.
        BarUtils.addMarginTopEqualStatusBarHeight(goBack)
    }

    private fun setViewPager() {
        val fragments = ArrayList<WeeklyFragment>()
        // List order sets page order: index 0 is WeeklyFragment(2) and index 1 is
        // WeeklyFragment(1).
        fragments.add(WeeklyFragment(2))
        fragments.add(WeeklyFragment(1))
        viewPager.adapter = FragmentAdapter(supportFragmentManager, fragments)
        // The pager opens on page 0, so the Chinese button starts selected.
        selectedChinese()
    }

    private fun initListener() {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Only the two pages exist, so every possible position matches one of these branches.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    selectedChinese()
                }
                if (1 == position) {
                    selectedEnglish()
                }
            }
        })

        btnChinese.setOnClickListener {
            selectedChinese()
            // Setting currentItem also fires onPageSelected, which re-applies the same selection
            // harmlessly.
            viewPager.currentItem = 0
        }
        btnEnglish.setOnClickListener {
            selectedEnglish()
            viewPager.currentItem = 1
        }
        goBack.setOnClickListener { finish() }
    }

    private fun selectedEnglish() {
        btnChinese.isSelected = false
        btnEnglish.isSelected = true
    }

    private fun selectedChinese() {
        btnChinese.isSelected = true
        btnEnglish.isSelected = false
    }

}
