/*
 * A single fragment class shows one of three home sections, chosen by the constructor's type:
 * study progress, my record, or vocabulary. That type picks the layout in bindContentView and the
 * setup in initView, and each setup asks StudyFootPrintPresenter for data, which arrives back
 * through the show callbacks. The isCnUser flag is shared by every section and picks the Chinese
 * or English query. A ChangeBookEvent replaces the flag and reloads only the current type's
 * section. The adapters are lateinit and are built only by their own section's setup.
 */
package com.evmevex.ustudy.ui.home.fragment

import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.listener.OnItemClickListener
import com.evmevex.ustudy.R
import com.evmevex.ustudy.YyxxApplication
import com.evmevex.ustudy.base.mvp.BaseFragment
import com.evmevex.ustudy.model.chinese.CnStudyInfo
import com.evmevex.ustudy.model.english.StudyUnitInfo
import com.evmevex.ustudy.model.user.PersonCenterInfo
import com.evmevex.ustudy.ui.home.adapter.CnStudyProgressAdapter
import com.evmevex.ustudy.ui.home.adapter.EnStudyProgressAdapter
import com.evmevex.ustudy.ui.home.adapter.MyRecordAdapter
import com.evmevex.ustudy.ui.home.event.ChangeBookEvent
import com.evmevex.ustudy.ui.home.presenter.StudyFootPrintPresenter
import com.evmevex.ustudy.ui.home.view.StudyFootPrintView
import com.evmevex.ustudy.ui.record.model.GradeBean
import com.evmevex.ustudy.utils.SharedPreferencesTools

import kotlinx.android.synthetic.main.my_record.*
import kotlinx.android.synthetic.main.study_progress.*
import kotlinx.android.synthetic.main.vocabulary.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The values 1, 2 and 3 are matched by the when blocks below.
 */
const val TYPE_STUDY_PROGRESS = 1
const val TYPE_MY_RECORD = 2
const val TYPE_VOCABULARY = 3

class StudyFootPrintFragment(val type: Int) : BaseFragment<StudyFootPrintPresenter>(),
    StudyFootPrintView {
    /**
     * This is read once, when the fragment is built. After that, only a ChangeBookEvent changes
     * it.
     */
    private var isCnUser = SharedPreferencesTools.getIsCnUser(YyxxApplication.getInstance())
    private val presenter = StudyFootPrintPresenter(this)

    override fun getPresenter(): StudyFootPrintPresenter {
        return presenter
    }

    override fun bindContentView(): Int {
        // Any type other than 1 or 2 falls back to the vocabulary layout. However, initView and
        // the event handler act only on 3.
        return when (type) {
            TYPE_STUDY_PROGRESS -> {
                R.layout.study_progress
            }
            TYPE_MY_RECORD -> {
                R.layout.my_record
            }
            else -> {
                R.layout.vocabulary
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBaseEvent(event: ChangeBookEvent?) {
        // The new flag is stored before reloading, so later fetches and the record label use the
        // changed language.
        isCnUser = event?.isCn!!
        when (type) {
            TYPE_STUDY_PROGRESS -> {
                presenter.getStudyProgress(isCnUser)
            }
            TYPE_MY_RECORD -> {
                // The label is refreshed before the fetch, so rows bound from the new data show
                // the new language.
                recordAdapter.setLanguages(if (isCnUser) "chinese" else "english")
                presenter.getMyRecord(isCnUser)
            }
            TYPE_VOCABULARY -> {
                initVocabulary()
            }
        }
    }

    override fun initView(view: View) {
        when (type) {
            TYPE_STUDY_PROGRESS -> {
                initStudyProgress()
            }
            TYPE_MY_RECORD -> {
                initMyRecord()
            }
            TYPE_VOCABULARY -> {
                presenter.getVocabulary()
            }
        }
    }

    /**
     * Both study progress adapters exist at once. The one that arrives last through its show
     * callback is the one attached to rvStudyProgress.
     */
    private lateinit var cnStudyProgressAdapter: CnStudyProgressAdapter

    private lateinit var enStudyProgressAdapter: EnStudyProgressAdapter

    private lateinit var recordAdapter: MyRecordAdapter

    private fun initStudyProgress() {
        rvStudyProgress.layoutManager = LinearLayoutManager(mActivity)
        cnStudyProgressAdapter = CnStudyProgressAdapter()
        // Each adapter gets its own inflated empty view, with attachToRoot false, because one view
        // cannot sit in two adapters.
        val cnStudyEmptyView = LayoutInflater.from(mActivity)
            .inflate(R.layout.empty_study_progress, rvStudyProgress, false)
        cnStudyProgressAdapter.setEmptyView(cnStudyEmptyView)
        cnStudyProgressAdapter.setOnItemClickListener(
            OnItemClickListener { _, _, position ->
                presenter.clickCnItem(
                    mActivity,
                    cnStudyProgressAdapter.data[position], position
                )
            })

        enStudyProgressAdapter = EnStudyProgressAdapter()
        val enStudyEmptyView = LayoutInflater.from(mActivity)
            .inflate(R.layout.empty_study_progress, rvStudyProgress, false)
        enStudyProgressAdapter.setEmptyView(enStudyEmptyView)

        enStudyProgressAdapter.setOnItemClickListener(
            OnItemClickListener { _, _, position ->
                presenter.clickEnItem(
                    mActivity,
                    enStudyProgressAdapter.data[position]
                )
            })
        // No adapter is attached here. showCnStudyProgress or showEnStudyProgress attaches one
        // when the presenter answers.
        presenter.getStudyProgress(isCnUser)
    }


    private fun initMyRecord() {
        rvRecord.layoutManager = LinearLayoutManager(mActivity)
        recordAdapter = MyRecordAdapter(mActivity)
        // The language label is set here and again on each ChangeBookEvent, from isCnUser.
        recordAdapter.setLanguages(if (isCnUser) "chinese" else "english")
        val getRecordEmptyView =
            LayoutInflater.from(mActivity).inflate(R.layout.empty_my_record, rvRecord, false)
        recordAdapter.setEmptyView(getRecordEmptyView)
        // The record adapter is attached before any data arrives, so its empty view shows until
        // showRecord fills it.
        rvRecord.adapter = recordAdapter
        presenter.getMyRecord(isCnUser)

    }

    private fun initVocabulary() {
        presenter.getVocabulary()
    }


    override fun showEnStudyProgress(data: StudyUnitInfo.StudyData?) {
        enStudyProgressAdapter.setNewData(data?.units)
        // Setting the adapter on each result swaps the list whenever the language changes.
        rvStudyProgress.adapter = enStudyProgressAdapter
    }

    override fun showCnStudyProgress(data: CnStudyInfo.StudyInfo?) {
        cnStudyProgressAdapter.setNewData(data?.units)
        rvStudyProgress.adapter = cnStudyProgressAdapter

    }

    override fun showRecord(data: MutableList<GradeBean>) {
        recordAdapter.setNewData(data)
    }

    override fun showVocabulary(userInfo: PersonCenterInfo.UserInfo?) {
        // A null userInfo leaves the previous numbers on screen.
        if (null != userInfo) {
            tvCurrentVocabulary.text = userInfo.currentWordsNumber
            tvTotalVocabulary.text = userInfo.totalWordsNumber
        }
    }

}
