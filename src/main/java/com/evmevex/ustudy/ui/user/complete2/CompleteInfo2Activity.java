/*
 * Collects a student's details and submits them through UserApi, in one of two modes chosen by the
 * launching Intent. In full mode the user enters a name and study number, picks a school in
 * CompleteSchoolActivity through startActivityForResult, and picks a class with
 * ClassPickerPresenter; on success the values are saved with UserInfo and the screen closes. In
 * single mode, started through newIntent, only one field is sent, either an ID number or a study
 * number, each to its own endpoint. getPassValue must run before setContentView and initView,
 * because the mode picks the layout and decides which views exist.
 */
package com.evmevex.ustudy.ui.user.complete2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.BarUtils;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.UserApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.model.register.EmailResponse;
import com.evmevex.ustudy.model.register.SchoolResponse;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.StringUtil;

import rx.Subscriber;

public class CompleteInfo2Activity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CompleteInfo2Activity";
    /**
     * Request code for the school picker; CompleteSchoolActivity also uses this number as its
     * result code, but onActivityResult checks only the request code.
     */
    public static final int SCHOOL_REQUEST = 10000;
    private static final String EXTRA_IS_ID_NUM_PAGE = "extra_is_id_num_page";

    private TextView title;
    private RelativeLayout rlTitle, goBack;

    private RelativeLayout schoolLayout,classLayout;
    private EditText mEtStudyNum;
    private EditText name;
    private TextView schoolText,mTvClass;
    private Button finish;
    private String nameStr, schoolStr, studyNumStr = "", mClassStr = "";
    private SchoolResponse.SchoolModel schoolModel;
    private static final String EXTRA_NEED_COMPLETE_ALL = "needCompleteAll";
    /**
     * Stays true unless the Intent says otherwise; it chooses the layout and which fields are
     * required before submitting.
     */
    private boolean needCompleteAll = true;
    private boolean mIsIdNumPage;
    private ClassPickerPresenter mClassPickerPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarUtils.transparentStatusBar(this);
        BarUtils.setStatusBarLightMode(this, true);
        getPassValue();
        if (needCompleteAll) {
            setContentView(R.layout.activity_complete_info2);
        } else {
            setContentView(R.layout.activity_complete_info2_second);
        }
        initView();
    }

    private void getPassValue() {
        //needCompleteAll = true:完成全部信息，包括学号、学校、班级；
        // needCompleteAll = false:可单独完成学号、身份证号
        needCompleteAll = getIntent().getBooleanExtra(EXTRA_NEED_COMPLETE_ALL, true);
        // getStringExtra returns null when the extra is absent, which replaces the "" default;
        // setText(null) in initView then shows an empty field.
        studyNumStr = getIntent().getStringExtra("studyNumStr");
        mIsIdNumPage = getIntent().getBooleanExtra(EXTRA_IS_ID_NUM_PAGE, false);
    }

    /**
     * 完成信息入口，单独完成学籍号或身份证号
     */
    public static Intent newIntent(Context activity, boolean isIdNumPage){
        // Forces single-field mode; no study number extra is set, so the field starts empty.
        Intent intent = new Intent(activity, CompleteInfo2Activity.class);
        intent.putExtra(EXTRA_NEED_COMPLETE_ALL, false);
        intent.putExtra(EXTRA_IS_ID_NUM_PAGE, isIdNumPage);
        return intent;
    }

    private void initView() {
        rlTitle = (RelativeLayout) findViewById(com.evmevex.study.R.id.rlTitle);
        BarUtils.addMarginTopEqualStatusBarHeight(rlTitle);
        goBack = (RelativeLayout) findViewById(com.evmevex.study.R.id.goBack);
        title = (TextView) findViewById(com.evmevex.study.R.id.tvTitle);
        mEtStudyNum = (EditText) findViewById(R.id.et_study_num);
        finish = (Button) findViewById(R.id.btn_complete);
        title.setText("完善信息");
        mEtStudyNum.setText(studyNumStr);
        goBack.setOnClickListener(this);
        finish.setOnClickListener(this);
        // Only the full-mode layout has these views, so in single mode name, schoolText, mTvClass
        // and mClassPickerPresenter stay null, and any code that reads them must be guarded by
        // needCompleteAll.
        if (needCompleteAll) {
            name = (EditText) findViewById(R.id.nameEdit);
            schoolLayout = (RelativeLayout) findViewById(com.evmevex.study.R.id.rlSchool);
            classLayout = (RelativeLayout) findViewById(com.evmevex.study.R.id.rlClass);
            schoolText = (TextView) findViewById(R.id.tvSchoolValue);
            mTvClass = (TextView)findViewById(R.id.tvClassValue);
            schoolLayout.setOnClickListener(this);
            mClassPickerPresenter = new ClassPickerPresenter(this);
            mClassPickerPresenter.init(classLayout, mTvClass);
        }else{
            // Single mode reuses the same input field for both kinds of number; only the hint
            // changes.
            if(mIsIdNumPage){
                mEtStudyNum.setHint("请输入身份证号");
            }else{
                mEtStudyNum.setHint("请输入学籍号");
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == com.evmevex.study.R.id.goBack) {
            finish();
        } else if (id == R.id.btn_complete) {
            // The input is trimmed, so text made only of spaces counts as empty and is rejected.
            studyNumStr = mEtStudyNum.getText().toString().trim();
            if (StringUtil.isEmpty(studyNumStr)) {
                Toast.makeText(this, "请输入学籍号或身份证号", Toast.LENGTH_SHORT).show();
                return;
            }
            // Single mode needs only this one field, so the remaining checks are skipped.
            if (!needCompleteAll) {
                completeInfo();
                return;
            }
            // The values are kept in fields because completeInfo and its success callback read
            // them later.
            nameStr = name.getText().toString().trim();
            schoolStr = schoolText.getText().toString().trim();
            mClassStr = mTvClass.getText().toString().trim();
            if (StringUtil.isEmpty(nameStr)) {
                Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
                return;
            }
            // schoolText gets text only in onActivityResult, so non-empty text here means
            // schoolModel was set there, which completeInfo depends on.
            if (StringUtil.isEmpty(schoolStr)) {
                Toast.makeText(this, "请选择学校", Toast.LENGTH_SHORT).show();
                return;
            }
            // mTvClass is filled only by the picker, so non-empty text means a class was chosen
            // and getClassCode returns "1" or higher.
            if (StringUtil.isEmpty(mClassStr)) {
                Toast.makeText(this, "请选择班级", Toast.LENGTH_SHORT).show();
                return;
            }
            completeInfo();
        } else if (id == com.evmevex.study.R.id.rlSchool) {
            // The chosen school comes back in onActivityResult.
            startActivityForResult(new Intent(this,CompleteSchoolActivity.class),SCHOOL_REQUEST);
        }
    }


    ///////////////    学籍号、学校完成方法     //////////////////

    private void completeInfo(){
        // With no network the request is not sent; the user sees a toast and can try again.
        if(!CommonTools.isNetworkAvailable(this)){
            Toast.makeText(this,getString(R.string.not_network_all),Toast.LENGTH_SHORT).show();
            return;
        }

        if(needCompleteAll){
            // Final locals let the callback save exactly the values that were sent, even if the
            // fields change while the request is running.
            final String schoolId = schoolModel.getSchoolId();
            final String schoolName = schoolModel.getSchoolName();
            final String classId = mClassPickerPresenter.getClassCode();
            UserApi.getInstance().completeInfo2(this,nameStr,studyNumStr,schoolId,schoolName,classId,new Subscriber<EmailResponse>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    // On a request failure the screen stays open with its input, so the user can
                    // submit again.
                    Toast.makeText(CompleteInfo2Activity.this,"网络异常，请稍后再试",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNext(EmailResponse emailResponse) {
                    // Only code 200 counts as success; for any other code the server's message is
                    // shown and the screen stays open.
                    if(emailResponse.getCode() == 200){
                        Toast.makeText(CompleteInfo2Activity.this,"完善信息成功",Toast.LENGTH_LONG).show();
                        //重新保存UserInfo
                        UserInfo.setUserInfo(CompleteInfo2Activity.this,"stuStatus",studyNumStr);
                        UserInfo.setUserInfo(CompleteInfo2Activity.this,"name", nameStr);
                        UserInfo.setUserInfo(CompleteInfo2Activity.this,"schoolName",schoolName);
                        UserInfo.setUserInfo(CompleteInfo2Activity.this,"schoolId",schoolId);
                        UserInfo.setUserInfo(CompleteInfo2Activity.this,"classId",classId);
                        UserInfo.setUserInfo(CompleteInfo2Activity.this,"completeSchool",false);
                        UserInfo.setUserInfo(CompleteInfo2Activity.this,"completeStuStatus",false);
                        // The screen closes only after a successful save.
                        finish();
                    }else{
                        Toast.makeText(CompleteInfo2Activity.this,emailResponse.getMsg(),Toast.LENGTH_LONG).show();
                    }
                }
            });
        }else{
            if(mIsIdNumPage){
                updateIdNumber();
            }else{
                updateStudyNumber();
            }

        }
    }

    /**
     * 更新身份证号码
     */
    private void updateIdNumber(){
        // Sends the single field as an ID number; the responses are handled the same way as in
        // updateStudyNumber.
        UserApi.getInstance().updateIdNumber(this,studyNumStr,new Subscriber<EmailResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Toast.makeText(CompleteInfo2Activity.this,"网络异常，请稍后再试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(EmailResponse emailResponse) {
                // Logs the whole response object for debugging.
                Log.d(TAG, "onNext:"+emailResponse);
                if(emailResponse.getCode() == 200){
                    Toast.makeText(CompleteInfo2Activity.this,"完善信息成功",Toast.LENGTH_LONG).show();
                    finish();
                }else{
                    Toast.makeText(CompleteInfo2Activity.this,emailResponse.getMsg(),Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    /**
     * 更新学籍号
     */
    private void updateStudyNumber(){
        // Same flow as updateIdNumber, but through the study-number endpoint.
        UserApi.getInstance().updateStudyNumber(this,studyNumStr,new Subscriber<EmailResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Toast.makeText(CompleteInfo2Activity.this,"网络异常，请稍后再试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(EmailResponse emailResponse) {
                Log.d(TAG, "onNext:"+emailResponse);
                if(emailResponse.getCode() == 200){
                    Toast.makeText(CompleteInfo2Activity.this,"完善信息成功",Toast.LENGTH_LONG).show();
                    finish();
                }else{
                    Toast.makeText(CompleteInfo2Activity.this,emailResponse.getMsg(),Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving the picker without choosing gives no data Intent, so it is skipped; resultCode
        // is not checked, so any result that carries data is accepted.
        if (requestCode == SCHOOL_REQUEST && data != null) {
            // Reads the Serializable under the "school" key, which is the key
            // CompleteSchoolActivity uses when it puts the chosen model.
            schoolModel = (SchoolResponse.SchoolModel) data.getSerializableExtra("school");
            schoolText.setText(schoolModel.getSchoolName());
        }
    }
}
