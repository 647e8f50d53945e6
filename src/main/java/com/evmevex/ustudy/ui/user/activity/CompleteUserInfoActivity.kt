/*
 * Collects and submits a user's profile: name, student-status or ID number, school, grade and
 * class. onCreate builds the title bar, one shared options picker and the submit button, then asks
 * the presenter to load the user by login token. The presenter answers through setUserInfo, which
 * fills the form, attaches listeners and locks fields that already have values. The private
 * m-fields hold the current form values that the submit button reads. The school comes back from
 * CompleteSchoolActivity under request code 102 in onActivityResult.
 */
package com.evmevex.ustudy.ui.user.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.bigkoo.pickerview.OptionsPickerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.StringUtils
import com.evmevex.ustudy.R
import com.evmevex.ustudy.base.mvp.BaseMvpActivity
import com.evmevex.ustudy.model.register.SchoolResponse
import com.evmevex.ustudy.model.user.UserInfoResponse
import com.evmevex.ustudy.ui.user.complete2.CompleteSchoolActivity
import com.evmevex.ustudy.ui.user.presenter.CompleteUserInfoPresenter
import com.evmevex.ustudy.ui.user.view.CompleteUserInfoView
import com.evmevex.ustudy.utils.GradeUtil

class CompleteUserInfoActivity : BaseMvpActivity<CompleteUserInfoPresenter>(),CompleteUserInfoView {

    /**
     * Built once with this activity as its view, and getPresenter returns this same instance on
     * every call.
     */
    private val presenter: CompleteUserInfoPresenter =
        CompleteUserInfoPresenter(this)
    override fun getPresenter(): CompleteUserInfoPresenter {
        return presenter;
    }

    /**
     * Form values start empty and stay empty until setUserInfo, a text watcher, the picker or a
     * school result fills them.
     */
    private var mName:String = ""
    private var mNumber:String = ""
    private var mSchoolId:String = ""
    private var mSchoolName:String = ""
    private var mGrade:String = ""
    private var mClassId:String = ""
    // Whether the shared picker is currently choosing a grade (true) or a class (false)
    private var mIsGrade:Boolean = true

    /**
     * Assigned in onCreate before the user is loaded, so the grade and class rows can use it once
     * setUserInfo sets their click listeners.
     */
    private lateinit var mPicker:OptionsPickerView<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete_user_info)

        BarUtils.addMarginTopEqualStatusBarHeight(findViewById<RelativeLayout>(R.id.rlTitle))
        findViewById<RelativeLayout>(R.id.goBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "完善信息"


        // The one picker serves both grade and class, and mIsGrade, set by the row that opened it,
        // decides which field gets the choice. The stored value is the zero-based row index plus
        // one, not the row's text: choosing row 2 (options1 = 2) as a class stores "3" and shows
        // "3 班".
        mPicker = OptionsPickerView.Builder(this, object : OptionsPickerView.OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                if(mIsGrade) {
                    mGrade = (options1+1).toString()
                    findViewById<TextView>(R.id.tvGradeName)
                        .setText(GradeUtil.getInstance().getGradeName(options1+1))
                } else {
                    mClassId = (options1+1).toString()
                    findViewById<TextView>(R.id.tvClassName)
                        .setText((options1+1).toString()+" 班")
                }
            }
        }).build() as OptionsPickerView<String>


        // Checks run in a fixed order (name, number, school, grade, class) and stop with a toast
        // at the first empty value, so the presenter only gets a request when all five are
        // non-empty.
        findViewById<Button>(R.id.btnComplete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (StringUtils.isEmpty(mName)) {
                    toast("请输入姓名")
                    return
                }
                if (StringUtils.isEmpty(mNumber)) {
                    toast("请输入学籍号或身份证号")
                    return
                }
                if (StringUtils.isEmpty(mSchoolId)) {
                    toast("请选择学校")
                    return
                }
                if (StringUtils.isEmpty(mGrade)) {
                    toast("请选择年级")
                    return
                }
                if (StringUtils.isEmpty(mClassId)) {
                    toast("请选择班级")
                    return
                }
                presenter.completeUserInfo(this@CompleteUserInfoActivity,mName,
                    mNumber,mSchoolId,mSchoolName,mGrade,mClassId)
            }
        })

        // Runs last, so the picker and submit button exist before the user data arrives.
        presenter.getUserInfoByLoginToken()
    }

    /**
     * 设置用户信息
     */
    override fun setUserInfo(user: UserInfoResponse.UserVO) {
        // mName is set by hand because the watcher is added after this setText and does not see
        // the initial text.
        findViewById<EditText>(R.id.etName).setText(user.name)
        mName = user.name
        findViewById<EditText>(R.id.etName).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mName = findViewById<EditText>(R.id.etName).text.toString()
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        // The name stays editable only when the loaded user had no name.
        findViewById<EditText>(R.id.etName).isEnabled = StringUtils.isEmpty(mName)

        // Prefers stuStatus and falls back to idNum when stuStatus is empty. The next assignment
        // repeats the same choice so the field and mNumber agree.
        findViewById<EditText>(R.id.etNumber).setText(
            if(StringUtils.isEmpty(user.stuStatus))
                user.idNum else user.stuStatus)
        mNumber = if(StringUtils.isEmpty(user.stuStatus))
                user.idNum else user.stuStatus
        findViewById<EditText>(R.id.etNumber).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mNumber = findViewById<EditText>(R.id.etNumber).text.toString()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // Editable only when both inumChecked and stuChecked are 0.
        findViewById<EditText>(R.id.etNumber).isEnabled = (user.inumChecked==0 && user.stuChecked == 0)

        findViewById<TextView>(R.id.tvSchoolName).text = user.schoolName
        mSchoolName = user.schoolName
        mSchoolId = user.schoolId
        findViewById<RelativeLayout>(R.id.rlSchool).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                var intent = Intent(this@CompleteUserInfoActivity,CompleteSchoolActivity::class.java)
                startActivityForResult(intent,102)
            }

        })
        // The school row opens the picker screen only when no school id came with the user.
        findViewById<RelativeLayout>(R.id.rlSchool).isEnabled = StringUtils.isEmpty(mSchoolId)

        val tGrade = user.grade
        // grade may hold several comma-separated values. The label shows only the first, while
        // mGrade keeps the whole string: "3,4" shows the name for grade 3 and submits "3,4".
        if(!StringUtils.isEmpty(tGrade)) {
            var firstGrade = tGrade.split(",")[0]
            findViewById<TextView>(R.id.tvGradeName)
                .setText(GradeUtil.getInstance().getGradeName(firstGrade.toInt()))
            mGrade = tGrade
        }
        findViewById<RelativeLayout>(R.id.rlGrade).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The flag is set before showing the picker, so its callback writes to the grade
                // and not to the class.
                mIsGrade = true
                mPicker.setPicker(presenter.getGradeList())
                mPicker.show()
            }
        })
        // Once a grade is present, from the user or from the picker, the row is disabled only by
        // this line, which runs while setUserInfo loads the user.
        findViewById<RelativeLayout>(R.id.rlGrade).isEnabled = StringUtils.isEmpty(mGrade)

        val tClassId = user.classId
        // As with grade, "2,5" shows "2 班" but submits "2,5".
        if(!StringUtils.isEmpty(tClassId)) {
            var firstClassId = tClassId.split(",")[0]
            findViewById<TextView>(R.id.tvClassName).setText(firstClassId+" 班")
            mClassId = tClassId
        }
        findViewById<RelativeLayout>(R.id.rlClass).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                mIsGrade = false
                mPicker.setPicker(presenter.getClassList())
                mPicker.show()
            }
        })
        findViewById<RelativeLayout>(R.id.rlClass).isEnabled = StringUtils.isEmpty(mClassId)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A return with request code 102 and non-null data is read as a school model under the
        // "school" key. It replaces both the school name and the id, so the next submit sends the
        // chosen school.
        if(requestCode == 102 && data!=null) {
            var schoolModel = data.getSerializableExtra("school") as SchoolResponse.SchoolModel
            findViewById<TextView>(R.id.tvSchoolName).text = schoolModel.schoolName
            mSchoolName = schoolModel.schoolName
            mSchoolId = schoolModel.schoolId
        }
    }
}
