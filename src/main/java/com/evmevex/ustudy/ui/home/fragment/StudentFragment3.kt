/*
 * The study footprint tab: a three-page ViewPager of StudyFootPrintFragment types with a row of
 * three tab labels. Taps on a tab move the pager, and the pager's page-change callback marks the
 * selected tab, so the tabs follow both taps and swipes.
 */
package com.evmevex.ustudy.ui.home.fragment

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.BarUtils
import com.evmevex.ustudy.R
import com.evmevex.ustudy.base.mvp.BaseFragment
import com.evmevex.ustudy.ui.home.adapter.FragmentAdapter
import com.evmevex.ustudy.ui.home.presenter.Student3Presenter
import com.evmevex.ustudy.ui.home.view.Student3View

/** 学习足迹：学习进度、我的录音、词汇量三页 */
class StudentFragment3 : BaseFragment<Student3Presenter>(), Student3View {

    /**
     * The presenter is made with this fragment as its view and handed back through getPresenter.
     */
    private val presenter = Student3Presenter(this)
    private lateinit var mTabs: List<TextView>

    override fun getPresenter(): Student3Presenter {
        return presenter
    }

    override fun bindContentView(): Int {
        return R.layout.fragment_student3
    }

    override fun initView(view: View) {
        BarUtils.addMarginTopEqualStatusBarHeight(view.findViewById<RelativeLayout>(R.id.top))
        val viewPager = view.findViewById<ViewPager>(R.id.viewPager)
        // Page i is StudyFootPrintFragment(i + 1): 1 学习进度, 2 我的录音, 3 词汇量.
        viewPager.adapter = FragmentAdapter(
            childFragmentManager, mutableListOf(
                StudyFootPrintFragment(TYPE_STUDY_PROGRESS),
                StudyFootPrintFragment(TYPE_MY_RECORD),
                StudyFootPrintFragment(TYPE_VOCABULARY)
            )
        )
        // A limit of 2 with three pages keeps every page alive, so switching pages does not
        // rebuild them.
        viewPager.offscreenPageLimit = 2
        mTabs = listOf(
            view.findViewById(R.id.tvStudyProgress),
            view.findViewById(R.id.tvMyRecord),
            view.findViewById(R.id.tvVocabulary)
        )
        for (i in mTabs.indices) {
            // Setting currentItem fires onPageSelected, which updates the tab highlight.
            mTabs[i].setOnClickListener { viewPager.currentItem = i }
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selectTab(position)
            }
        })
        // ViewPager does not call onPageSelected for its first page, so tab 0 is marked here.
        selectTab(0)
    }

    /**
     * Exactly the tab at position is selected and all others are cleared.
     */
    private fun selectTab(position: Int) {
        for (i in mTabs.indices) {
            mTabs[i].isSelected = i == position
        }
    }
}
