/*
 * Hosts the practice screen: it shows a practice fragment in levelModeLayout, a header with a
 * title and the current book name, and a row of tabs that depends on the user's role. onCreate
 * looks up the views, then initViewAfter fills the fragment and header, then showTab builds the
 * tab row; the later steps use the views with !!, so this order must hold. Tapping a tab marks it
 * selected, posts its position as PracticeChangeTabEvent on the bus, and closes the screen with no
 * animation. The back control and the book name also close the screen.
 */
package com.evmevex.ustudy.ui.english.practice

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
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

class EnPracticeActivity: FragmentActivity() {

    private var levelModeLayout: FrameLayout? = null
    private var tvTitle: TextView? = null

    private var bookName: TextView? = null
    private var rvTab: RecyclerView? = null
    private var mAdapter: MainTabAdapter? = null

    private var enPracticeFragment: EnPracticeFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_en_practice)

        levelModeLayout = findViewById<View>(R.id.levelModeLayout) as FrameLayout
        tvTitle = findViewById<View>(com.evmevex.study.R.id.tvTitle) as TextView
        bookName = findViewById<View>(R.id.tvBookName) as TextView
        rvTab = findViewById<View>(com.evmevex.study.R.id.rvTab) as RecyclerView

        findViewById<View>(com.evmevex.study.R.id.goBack).setOnClickListener {
            finish()
        }
        // Tapping the book name closes the screen the same way the back control does.
        findViewById<View>(R.id.tvBookName).setOnClickListener {
            finish()
        }

        initViewAfter()
        // getTabList always builds an ArrayList, so the cast to MutableList holds.
        showTab(getTabList(this) as MutableList<MainTabEntity>)
    }

    private fun initViewAfter() {
        // The instance is reused if already set or restored; it is added to levelModeLayout only
        // when not already added.
        if (enPracticeFragment == null) {
            enPracticeFragment = supportFragmentManager.findFragmentById(R.id.levelModeLayout) as? EnPracticeFragment
                ?: EnPracticeFragment()
        }
        if (!enPracticeFragment!!.isAdded) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.levelModeLayout, enPracticeFragment!!)
            transaction.commit()
        }

        tvTitle!!.text = "练习"
        // The book name is read from shared preferences each time the screen is created.
        bookName!!.text = SharedPreferencesTools.getCurrBookName(this)
    }

    private fun getTabList(context: Context): List<MainTabEntity> {
        val mainTabList: MutableList<MainTabEntity> = ArrayList()
        // Students get four tabs and others get three, so the same posted position can mean a
        // different tab for each role; for example, position 2 is the third student tab but the
        // last teacher tab.
        if (UserInfo.isStudent(context)) {
            mainTabList.add(MainTabEntity("首页", R.drawable.student_tab1_selector))
            mainTabList.add(MainTabEntity("随身听", R.drawable.student_tab2_selector))
            mainTabList.add(MainTabEntity("学习足迹", R.drawable.student_tab3_selector))
            mainTabList.add(MainTabEntity("个人中心", R.drawable.student_tab4_selector))
        } else {
            mainTabList.add(MainTabEntity("首页", R.drawable.teacher_tab1_selector))
            mainTabList.add(MainTabEntity("随身听", R.drawable.teacher_tab2_selector))
            mainTabList.add(MainTabEntity("个人中心", R.drawable.teacher_tab3_selector))
        }
        return mainTabList
    }

    private fun showTab(mainTabList: MutableList<MainTabEntity>) {
        // Using one grid column per tab keeps all tabs in a single row, for example four columns
        // for a student.
        rvTab!!.layoutManager = GridLayoutManager(this, mainTabList.size)
        mAdapter = MainTabAdapter(mainTabList)
        rvTab!!.adapter = mAdapter
        mAdapter!!.setOnItemClickListener { _, _, position ->
            selectFragment(position)
        }
    }

    private fun selectFragment(position: Int) {
        // The selection is marked, and the position is posted on the bus before finish, so
        // subscribers get the chosen index even though this screen closes right away.
        mAdapter!!.setSelectedPosition(position)
        Bus.send(PracticeChangeTabEvent(position))
        finish()
        // Passing 0 for both animations closes the activity without any transition.
        overridePendingTransition(0, 0)
    }

}
