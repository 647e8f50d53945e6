/*
 * A fragment hosts a walkman lesson screen in the Chinese or the English version. It swaps the
 * child fragment when the user changes to a different book. mIsCn is first read from shared
 * preferences in onCreateView. A ChangeBookEvent then keeps it updated, and addFragment reads it
 * to choose which child fragment to place.
 */
package com.evmevex.ustudy.ui.home.fragment

import android.app.Activity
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

/** 行走发音听课 */
class TeachFragment2: BaseFragment() {

    /**
     * This is set in onAttach, which Android calls before onCreateView reads it for preferences.
     */
    private lateinit var mActivity: Activity
    private var mIsCn = false

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        mActivity = activity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_teach2, container, false)

        // The top bar gets a top margin equal to the status bar's height.
        BarUtils.addMarginTopEqualStatusBarHeight(root.findViewById<RelativeLayout>(R.id.top))

        mIsCn = SharedPreferencesTools.getIsCnUser(mActivity)
        addFragment()
        return root
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBaseEvent(event: ChangeBookEvent) {
        mIsCn = event.isCn
        // The flag is stored even when the book is not different, so a later addFragment uses the
        // current language.
        if (event.isDifferentBook) {
            addFragment()
        }
    }

    private fun addFragment() {
        val childFragmentManager = childFragmentManager
        val trans = childFragmentManager.beginTransaction()
        if (mIsCn) {
            // Replace removes the previous child from the container, so only one lesson fragment
            // is shown at a time.
            trans.replace(android.R.id.tabcontent, WalkmanCnFragment())
        } else {
            trans.replace(android.R.id.tabcontent, WalkmanEnFragment())
        }
        // This commit does not throw if it runs after the state was saved, but the change can then
        // be lost on restore.
        trans.commitAllowingStateLoss()
    }
}
