/*
 * Shows a practice screen. It inflates a shared practice layout, attaches a CnPracticeFragment to
 * levelModeLayout, sets the title and current book name, and builds a tab grid whose tabs depend
 * on whether the user is a student. Picking a tab posts a PracticeChangeTabEvent with that tab's
 * position on the bus, then closes the activity without a transition.
 */
package com.evmevex.ustudy.ui.chinese.practice

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eightbitlab.rxbus.Bus
import com.evmevex.ustudy.R
import com.evmevex.ustudy.model.login.UserInfo
import com.evmevex.ustudy.ui.home.adapter.MainTabAdapter
import com.evmevex.ustudy.ui.home.entity.MainTabEntity
import com.evmevex.ustudy.ui.home.event.PracticeChangeTabEvent
import com.evmevex.ustudy.utils.SharedPreferencesTools

class CnPracticeActivity : FragmentActivity() {
    /**
     * Nullable so initViewAfter can reuse a fragment already attached to levelModeLayout before it
     * creates a new one.
     */
    private var cnPracticeFragment: CnPracticeFragment? = null
    private lateinit var tvTitle: TextView
    private lateinit var bookName: TextView
    private lateinit var rvTab: RecyclerView
    private lateinit var mAdapter: MainTabAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This reuses the activity_en_practice layout. tvTitle, rvTab and goBack resolve through
        // com.evmevex.study.R, so those ids must exist there.
        setContentView(R.layout.activity_en_practice)
        tvTitle = findViewById(com.evmevex.study.R.id.tvTitle)
        bookName = findViewById(R.id.tvBookName)
        rvTab = findViewById(com.evmevex.study.R.id.rvTab)
        findViewById<View>(com.evmevex.study.R.id.goBack).setOnClickListener { finish() }
        findViewById<View>(R.id.tvBookName).setOnClickListener { finish() }
        // Must run after the findViewById calls, because it writes to the lateinit tvTitle and
        // bookName.
        initViewAfter()
        showTab(getTabList(this))
    }

    private fun initViewAfter() {
        // After the activity is recreated, the FragmentManager may still hold the fragment, so
        // looking it up first avoids adding a second copy.
        if (cnPracticeFragment == null) {
            cnPracticeFragment = supportFragmentManager.findFragmentById(R.id.levelModeLayout) as? CnPracticeFragment
        }
        if (cnPracticeFragment == null) {
            cnPracticeFragment = CnPracticeFragment()
            val trans = supportFragmentManager.beginTransaction()
            trans.add(R.id.levelModeLayout, cnPracticeFragment!!)
            trans.commit()
        }

        tvTitle.text = "练习"
        bookName.text = SharedPreferencesTools.getCurrBookName(this)
    }

    /**
     * Students get four tabs and everyone else gets three. The list order sets the positions sent
     * in PracticeChangeTabEvent, so position 2 means a different tab for a student than for a
     * teacher.
     */
    private fun getTabList(context: Context): MutableList<MainTabEntity> {
        val mTabList = mutableListOf<MainTabEntity>()
        if (UserInfo.isStudent(context)) {
            mTabList.add(MainTabEntity("首页", R.drawable.student_tab1_selector))
            mTabList.add(MainTabEntity("随身听", R.drawable.student_tab2_selector))
            mTabList.add(MainTabEntity("学习足迹", R.drawable.student_tab3_selector))
            mTabList.add(MainTabEntity("个人中心", R.drawable.student_tab4_selector))
        } else {
            mTabList.add(MainTabEntity("首页", R.drawable.teacher_tab1_selector))
            mTabList.add(MainTabEntity("随身听", R.drawable.teacher_tab2_selector))
            mTabList.add(MainTabEntity("个人中心", R.drawable.teacher_tab3_selector))
        }
        return mTabList
    }

    private fun showTab(mTabList: MutableList<MainTabEntity>) {
        // The span count equals the tab count so all tabs sit in one row: four columns for a
        // student, three otherwise.
        rvTab.layoutManager = GridLayoutManager(this, mTabList.size)
        mAdapter = MainTabAdapter(mTabList)
        rvTab.adapter = mAdapter

        mAdapter.setOnItemClickListener { _, _, position ->
            selectFragment(position)
        }
    }

    private fun selectFragment(position: Int) {
        mAdapter.selectedPosition = position
        // The event carries only the index, so whoever handles it must map the index using the
        // same role-based order.
        Bus.send(PracticeChangeTabEvent(position))
        finish()
        // Called right after finish so the activity closes without an animation.
        overridePendingTransition(0, 0)
    }
}
