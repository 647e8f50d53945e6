/*
 * The student walkman tab: a shell that places the Chinese or English walkman fragment in its
 * tabcontent container. The language is first taken from the stored user setting; a
 * ChangeBookEvent for a different book replaces the fragment using the event's language.
 */
package com.evmevex.ustudy.ui.home.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.blankj.utilcode.util.BarUtils
import com.evmevex.ustudy.R
import com.evmevex.ustudy.base.BaseFragment
import com.evmevex.ustudy.ui.home.event.ChangeBookEvent
import com.evmevex.ustudy.utils.SharedPreferencesTools

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** 学生的随身听：按当前课本的语种放语文或英语随身听 */
class StudentFragment2 : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_teach2, container, false)
        BarUtils.addMarginTopEqualStatusBarHeight(root.findViewById<RelativeLayout>(R.id.top))
        // The first choice comes from the stored language flag.
        showWalkman(SharedPreferencesTools.getIsCnUser(requireActivity()))
        return root
    }

    /** Another book may be in the other language: the walkman is made anew for it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBaseEvent(event: ChangeBookEvent) {
        // A change to the same book leaves the current walkman and its state alone.
        if (event.isDifferentBook) showWalkman(event.isCn)
    }

    private fun showWalkman(isCn: Boolean) {
        // replace drops the old walkman. commitAllowingStateLoss lets the swap run even after
        // state is saved, accepting that it may be lost on restore.
        childFragmentManager.beginTransaction()
            .replace(android.R.id.tabcontent, if (isCn) WalkmanCnFragment() else WalkmanEnFragment())
            .commitAllowingStateLoss()
    }
}
