/*
 * Hosts the main tab screen: the presenter supplies the tab entries for a grid-based tab bar, and
 * the container holds fragments chosen by role (four for students, three otherwise), with exactly
 * one shown at a time. Startup, tab taps and PracticeChangeTabEvent posts on the Rx bus all go
 * through selectFragment. selectFragment also moves the bar's highlight and posts ChangeTabEvent
 * on EventBus. A Timer sends a heartbeat every five minutes, and local broadcasts about the app
 * moving between foreground and background start and stop it. onDestroy tears down the timer, the
 * bus subscription and the receiver.
 */
package com.evmevex.ustudy.ui.home.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.evmevex.ustudy.R
import com.evmevex.ustudy.YyxxApplication
import com.evmevex.ustudy.api.UxueUserApi
import com.evmevex.ustudy.base.mvp.BaseMvpActivity
import com.evmevex.ustudy.model.login.UserInfo
import com.evmevex.ustudy.model.user.UserInfoResponse
import com.evmevex.ustudy.ui.home.adapter.MainTabAdapter
import com.evmevex.ustudy.ui.home.entity.MainTabEntity
import com.evmevex.ustudy.ui.home.event.ChangeTabEvent
import com.evmevex.ustudy.ui.home.event.PracticeChangeTabEvent
import com.evmevex.ustudy.ui.home.fragment.HomeFragment
import com.evmevex.ustudy.ui.home.fragment.MineFragment
import com.evmevex.ustudy.ui.home.fragment.StudentFragment2
import com.evmevex.ustudy.ui.home.fragment.StudentFragment3
import com.evmevex.ustudy.ui.home.fragment.TeachFragment2
import com.evmevex.ustudy.ui.home.presenter.MainPresenter
import com.evmevex.ustudy.ui.home.view.MainView

import java.util.Date
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus

import rx.Subscriber

class MainActivity : BaseMvpActivity<MainPresenter>(), MainView {
    private lateinit var mAdapter: MainTabAdapter
    private val mFragments = mutableListOf<Fragment>()
    private var mCurrentFragmentPosition = 0
    /**
     * Built during field initialisation with this activity as its view, so getPresenter returns
     * the same instance every time.
     */
    private val presenter = MainPresenter(this)
    override fun getPresenter(): MainPresenter {
        return presenter;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 不恢复旧的 fragment 状态，initFragment 会重新创建各个 fragment
        savedInstanceState?.putParcelable("android:support:fragments", null)
        super.onCreate(savedInstanceState)
        BarUtils.transparentStatusBar(this)
        BarUtils.setStatusBarLightMode(this, true)
        setContentView(R.layout.activity_main)
        // Must come before initFragment, because selectFragment(0) writes mAdapter, and mAdapter
        // is assigned only in showTab.
        getPresenter().getTabList(this)
        initFragment()

        // Lets other screens switch tabs by index. The subscription is tied to this activity and
        // removed by Bus.unregister in onDestroy.
        Bus.bus
                .ofType(PracticeChangeTabEvent::class.java)
                .subscribe { t ->
                    selectFragment(t.position)
                }.registerInBus(this)

        postMessageToService()
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("FRONT_TO_BACK"))
        // Both actions reach the same receiver, and the single unregisterReceiver call in
        // onDestroy removes both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("BACK_TO_FRONT"))
    }

    private var fhTimer = FHTimer()
    private var timer: Timer? = null
    var isRunTimer: Boolean = false

    // Starts the heartbeat, repeated every five minutes, unless it is already running
    private fun postMessageToService() {
        // A cancelled Timer or TimerTask cannot be scheduled again, so each restart builds fresh
        // ones. The flag stops a second timer from starting when BACK_TO_FRONT arrives while one
        // is already running.
        if (!isRunTimer) {
            fhTimer = FHTimer()
            timer = Timer()
            // Date() makes the first run immediate; after that it repeats every 1000 * 60 * 5 =
            // 300000 ms.
            timer?.schedule(fhTimer, Date(), 1000 * 60 * 5.toLong())
            isRunTimer = true
        }
    }

    // Restarts the heartbeat when the app returns to the foreground and stops it
    // in the background unless audio is playing
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

            val action = intent!!.action
            if (action == "BACK_TO_FRONT") {
                postMessageToService()
            } else {
                // Given the two registered filters, only FRONT_TO_BACK lands in this branch.
                // Cancelling the timer as well as the task ends the timer's thread.
                if (!YyxxApplication.getInstance().isPlayingMp3 && isRunTimer) {
                    fhTimer.cancel()
                    timer?.cancel()
                    isRunTimer = false
                }
            }

        }
    }

    override fun showTab(list: MutableList<MainTabEntity>) {
        // One span per tab puts every tab in a single row; for example, 4 entries give 4 equal
        // columns.
        rvTab.layoutManager = GridLayoutManager(this, list.size)
        mAdapter = MainTabAdapter(list)
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                selectFragment(position)
            }
        })
        rvTab.adapter = mAdapter
    }

    private fun initFragment() {
        if (UserInfo.isStudent(this)) {
            mFragments.add(HomeFragment())
            mFragments.add(StudentFragment2())
            mFragments.add(StudentFragment3())
            mFragments.add((MineFragment()))
        } else {
            mFragments.add(HomeFragment())
            mFragments.add(TeachFragment2())
            mFragments.add((MineFragment()))
        }
        selectFragment(0)
    }

    /**
     * Shows the fragment at position and hides all others; a position outside mFragments throws.
     * Example: a student selecting 2 adds StudentFragment3 to flContainer on first use, shows it
     * and hides indexes 0, 1 and 3. Hidden fragments stay added, so their views and state survive
     * tab switches.
     */
    fun selectFragment(position: Int) {
        mCurrentFragmentPosition = position
        val beginTransaction = supportFragmentManager.beginTransaction()
        val fragment = mFragments[position]
        if (!fragment.isAdded) {
            beginTransaction.add(R.id.flContainer, fragment)
        }
        for (i in 0 until mFragments.size) {
            if (i == position) {
                beginTransaction.show(mFragments[i])
            } else {
                beginTransaction.hide(mFragments[i])
            }
        }
        // Does not throw if called after state has been saved, such as from a bus event while in
        // the background; the change may then be lost, which matches dropping fragment state in
        // onCreate.
        beginTransaction.commitAllowingStateLoss()
        mAdapter.selectedPosition = position
        EventBus.getDefault().post(ChangeTabEvent())
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                exit()
                false
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    private var exitTime: Long = 0

    /**
     * Two back presses within one second close every activity. Because exitTime starts at 0, the
     * first press always shows the toast. Example: a press at 5000 ms stores 5000; a second press
     * at 5800 gives 800 ≤ 1000 and finishes all activities.
     */
    private fun exit() {
        if ((System.currentTimeMillis() - exitTime) > 1000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            ActivityUtils.finishAllActivities()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every fragment gets the result, whether or not it is visible or added, so each one has
        // to check requestCode itself.
        for (fragment in mFragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Bus.unregister(this)
        // Mirrors the receiver's background branch, so no heartbeat keeps running after the
        // activity is gone.
        fhTimer.cancel()
        timer?.cancel()
        isRunTimer = false
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }

    class FHTimer : TimerTask() {
        /**
         * Runs on the Timer's background thread. Failures are only logged and do not cancel the
         * schedule, so the next run still happens five minutes later.
         */
        override fun run() {
            UxueUserApi.getInstance().heartbeat(YyxxApplication.getInstance(), object : Subscriber<UserInfoResponse>() {
                override fun onError(e: Throwable) {
                    LogUtils.i("e----"+e.message)
                }

                override fun onCompleted() {}

                override fun onNext(userInfoResponse: UserInfoResponse?) {
                    userInfoResponse?.code
                }
            })
        }
    }
}
