/*
 * Loads study progress, local recordings and vocabulary for the current user and starts the unit
 * detail screens. Progress comes from ChineseApi or EnglishApi for the book id that
 * SharedPreferencesTools stores per user id. Recordings come from folders on storage grouped by
 * grade, and vocabulary comes from the UxueUserApi user info. Results go to StudyFootPrintView.
 * Clicks on a unit with exercises open CnStudyDetailActivity or EnStudyDetailActivity with the
 * unit's extras.
 */
package com.evmevex.ustudy.ui.home.presenter

import android.content.Intent
import android.os.Bundle

import com.evmevex.ustudy.YyxxApplication
import com.evmevex.ustudy.api.ChineseApi
import com.evmevex.ustudy.api.EnglishApi
import com.evmevex.ustudy.api.UxueUserApi
import com.evmevex.ustudy.base.mvp.BaseActivity
import com.evmevex.ustudy.base.mvp.BaseMvpPresenter
import com.evmevex.ustudy.global.Constants
import com.evmevex.ustudy.model.chinese.CnStudyInfo
import com.evmevex.ustudy.model.english.StudyUnitInfo
import com.evmevex.ustudy.model.login.UserInfo
import com.evmevex.ustudy.model.user.PersonCenterInfo
import com.evmevex.ustudy.ui.chinese.study.CnStudyDetailActivity
import com.evmevex.ustudy.ui.english.study.ui.EnStudyDetailActivity
import com.evmevex.ustudy.ui.home.view.StudyFootPrintView
import com.evmevex.ustudy.ui.record.model.GradeBean
import com.evmevex.ustudy.utils.CommonTools
import com.evmevex.ustudy.utils.FileCommonTools
import com.evmevex.ustudy.utils.SharedPreferencesTools

import java.io.File
import java.io.Serializable

import rx.Subscriber

class StudyFootPrintPresenter(view: StudyFootPrintView) : BaseMvpPresenter<StudyFootPrintView>(view) {

    /**
     * Book id put into the Chinese detail intent. clickCnItem reloads it from
     * SharedPreferencesTools just before each launch, and it stays 0 until then.
     */
    private var mBookId = 0
    /**
     * Reads the current book id saved under the user id string and fetches that book's unit list;
     * isCnUser picks the Chinese or English API.
     */
    fun getStudyProgress(isCnUser: Boolean) {
        val userId = "${UserInfo.getUserId(YyxxApplication.getInstance()).toString()}"
        val bookId = SharedPreferencesTools.getCurrBookId(YyxxApplication.getInstance(), userId)
        if (isCnUser) {
            getCnStudyProgress(bookId)
        } else {
            getEnStudyProgress(bookId)
        }
    }

    private fun getCnStudyProgress(bookId: Int) {
        ChineseApi.getInstance().getStudyList(YyxxApplication.getInstance(), bookId, object : Subscriber<CnStudyInfo>() {
            override fun onCompleted() {

            }

            override fun onError(e: Throwable) {
            }

            override fun onNext(t: CnStudyInfo?) {
                // A null response or any code other than 200 still reaches the view, with null
                // data; onError makes no view call.
                if (t != null && t.code == 200) {
                    view?.showCnStudyProgress(t.data)
                } else {
                    view?.showCnStudyProgress(null)
                }
            }
        })
    }

    private fun getEnStudyProgress(bookId: Int) {
        EnglishApi.getInstance().getEnStudyList(YyxxApplication.getInstance(), bookId,
            object : Subscriber<StudyUnitInfo>() {
                override fun onNext(t: StudyUnitInfo?) {
                    // Same rule as the Chinese list: anything but code 200 shows null progress.
                    if (t != null && t.code == 200) {
                        view?.showEnStudyProgress(t.data)
                    } else {
                        view?.showEnStudyProgress(null)
                    }
                }

                override fun onCompleted() {
                }

                override fun onError(e: Throwable) {
                }

            })
    }

    /**
     * 获取我的录音
     */
    fun getMyRecord(isCnUser: Boolean) {

        val languageType = if (isCnUser) "chinese" else "english"
        val userId = UserInfo.getUserInfo(YyxxApplication.getInstance(), "id", 0)
        val gradeBeans = mutableListOf<GradeBean>()

        // Lists grade folder names under RECORD_SDCARD_FILE_PATH + userId + separator +
        // languageType. For example, user id 15 in English mode gives RECORD_SDCARD_FILE_PATH +
        // "15" + separator + "english". userId is appended straight after the constant.
        val grades =
            FileCommonTools.getFolderNameByPath(Constants.RECORD_SDCARD_FILE_PATH + userId + File.separator + languageType)

        // Each grade folder with subfolders becomes one GradeBean, and its subfolder names become
        // that bean's ubal list. A grade folder without subfolders is skipped.
        if (grades != null && grades.size > 0) {
            for (i in grades.indices) {
                val bean = GradeBean()
                bean.grade = grades[i]
                val ubals = FileCommonTools.getFolderNameByPath(Constants.RECORD_SDCARD_FILE_PATH + userId + File.separator + languageType + File.separator + grades[i])
                if (ubals != null && ubals.size > 0) {
                    bean.ubal = (ubals)
                    gradeBeans.add(bean)
                } else {
                    continue
                }
            }
        }

        // 展示我的录音
        if (gradeBeans.size > 0) {
            view?.showRecord(gradeBeans)
        } else {
            // With no grade folders found, the view gets a new empty list rather than null.
            view?.showRecord(mutableListOf())
        }

    }

    /**
     * 获取词汇信息
     */
    fun getVocabulary() {
        // Code 200 passes userInfo to showVocabulary, anything else shows a network error toast,
        // and onError shows nothing.
        UxueUserApi.getInstance().getUserInfo(YyxxApplication.getInstance(), object : Subscriber<PersonCenterInfo>() {
            override fun onCompleted() {
            }

            override fun onError(e: Throwable) {
            }

            override fun onNext(t: PersonCenterInfo?) {
                if (t != null && t.code == 200) {
                    view?.showVocabulary(t.userInfo)
                } else {
                    view?.toast("网络有问题，请稍后再试!")
                }
            }
        })

    }

    /**
     * Units without exercises ignore the click. Otherwise the current book id goes into mBookId
     * first, because gotoStudyDetail reads mBookId when filling the intent.
     */
    fun clickCnItem(activity: BaseActivity, unit: CnStudyInfo.Unit, position: Int) {
        if (unit.hasExercise) {
            val userId = "${UserInfo.getUserId(YyxxApplication.getInstance()).toString()}"
            mBookId = SharedPreferencesTools.getCurrBookId(YyxxApplication.getInstance(), userId)
            onUnitClick(activity, unit, position)
        }
    }


    /**
     * @param unit
     * @param position 选择是第几个课程列表
     */
    private fun onUnitClick(
        activity: BaseActivity,
        unit: CnStudyInfo.Unit,
        position: Int
    ) {
        // A fast repeat click reported by CommonTools drops the launch; so does a missing network
        // connection below, after a toast.
        if (CommonTools.isFastClick1000()) {
            return
        }
        if (!CommonTools.isNetworkAvailable(activity)) {
            activity.toast("网络连接有问题，请稍后再试")
            return
        }
        gotoStudyDetail(activity, unit)

    }

    /**
     * Starts CnStudyDetailActivity with mBookId and the unit's id, name, title and exercise list
     * as extras.
     */
    private fun gotoStudyDetail(activity: BaseActivity, unit: CnStudyInfo.Unit) {
        val intent = Intent()
        intent.setClass(activity, CnStudyDetailActivity::class.java)
        intent.putExtra("bookId", mBookId)
        intent.putExtra("unitId", unit.unitId)
        intent.putExtra("unitName", unit.unitName)
        intent.putExtra("title", unit.title)
        // A null list goes through as a null "info" extra.
        intent.putExtra("info", unit.exerciseDetailList)
        activity.startActivity(intent)
    }

    /**
     * Unlike the Chinese path, the book id is read into a local here and not kept in mBookId, and
     * the extras travel in a Bundle under keys such as unit_id and unit_name.
     */
    fun clickEnItem(activity: BaseActivity, unit: StudyUnitInfo.StudyUnit) {
        if (unit.hasExercise) {
            val unitTitle = unit.unitTitle
            val exercises = unit.exercises
            val intent = Intent(activity, EnStudyDetailActivity::class.java)
            val bundle = Bundle()

            val userId = "${UserInfo.getUserId(YyxxApplication.getInstance()).toString()}"
            val bookId = SharedPreferencesTools.getCurrBookId(YyxxApplication.getInstance(), userId)

            bundle.putString("STUDY_SITUATION_UNIT_TITLE", unitTitle)
            // exercises must be a Serializable list for this cast to succeed; otherwise it throws
            // ClassCastException.
            bundle.putSerializable("STUDY_SITUATION_UNIT_EXERCISE", exercises as Serializable)
            bundle.putInt("bookId", bookId)
            bundle.putInt("unit_id", unit.id)
            bundle.putString("unit_name", unit.name)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }
    }

}
