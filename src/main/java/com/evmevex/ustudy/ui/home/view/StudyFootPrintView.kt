/*
 * View contract for the study footprint screen: the presenter pushes English and Chinese study
 * progress, vocabulary from the user's person-centre info, and a list of grade records.
 */
package com.evmevex.ustudy.ui.home.view

import com.evmevex.ustudy.base.mvp.BaseMvpView
import com.evmevex.ustudy.model.chinese.CnStudyInfo
import com.evmevex.ustudy.model.english.StudyUnitInfo
import com.evmevex.ustudy.model.user.PersonCenterInfo
import com.evmevex.ustudy.ui.record.model.GradeBean

interface StudyFootPrintView : BaseMvpView {
    /**
     * The progress and vocabulary arguments are nullable, so implementations must handle missing
     * data.
     */
    fun showEnStudyProgress(data: StudyUnitInfo.StudyData?)
    fun showVocabulary(userInfo: PersonCenterInfo.UserInfo?)
    fun showRecord(data: MutableList<GradeBean>)
    fun showCnStudyProgress(data: CnStudyInfo.StudyInfo?)
}
