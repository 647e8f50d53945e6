/*
 * Drives a two-step form that turns the saved profile of the signed-in user into a new account:
 * step one asks for name and ID number, step two for school and class, with a role switch between
 * student and teacher. initData fills the form from UserInfo. The click handlers move between
 * steps and open the school picker, the student grade/class presenter or the teacher class screen,
 * and each picker writes its codes into role-specific fields. requestCreateAccount copies the
 * current role's fields into mGrade/mClassId and calls one of two LoginApi methods, and the caller
 * learns the outcome through result code 34 (back to login) or 51 (go to main).
 */
package com.evmevex.ustudy.ui.login.activtity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SPUtils;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.api.LoginApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.login.LoginByAccountResponse;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.model.user.GradeModel;
import com.evmevex.ustudy.ui.login.presenter.SchoolPickerDialog;
import com.evmevex.ustudy.ui.login.view_holder.CreateAccountViewHolder;
import com.evmevex.ustudy.ui.register.presenter.GradeAndClassPickerPresenter;
import com.evmevex.ustudy.utils.GradeUtil;
import com.evmevex.ustudy.utils.SharedPreferencesTools;

import java.util.ArrayList;

import rx.Subscriber;

public class CreateAccountActivity extends BaseActivity {
    /**
     * Keys under which the framework saves fragment state; onCreate nulls them so no fragment is
     * rebuilt from a saved bundle.
     */
    private static final String FRAGMENTS_TAG = "android:fragments";
    private static final String SUPPORT_FRAGMENTS_TAG = "android:support:fragments";
    private String TAG = "CreateAccountActivity";

    /**
     * Holds every view the form uses; it is built right after setContentView, before any handler
     * is attached.
     */
    private CreateAccountViewHolder mViewHolder;
    /**
     * Created only by showLoadDialog; onDestroy dismisses it if it is still showing.
     */
    private Dialog loadDialog;

    /**
     * Chooses which of the student or teacher fields checkStep and requestCreateAccount use; stays
     * true until initData reads userType.
     */
    private boolean mIsStudent = true;
    private String mPhone;//手机号
    private String mPersonId;//人员String唯一ID
    private String mCity;//城市名称
    private int mCityId;//城市ID
    private int mSchoolId;//学校ID
    private int mPeriod;//学期

    /**
     * These two hold the values sent to the server: loaded from UserInfo in initData and
     * overwritten from the current role's fields just before each request.
     */
    private String mGrade;//年级代码，多个逗号拼接的那种
    private String mClassId;//班级代码，多个逗号拼接的那种
    /**
     * Student and teacher picks are kept apart, so switching role back and forth loses neither
     * choice; picking a new school clears all four.
     */
    private String mStudentGrade;//学生的年级
    private String mStudentClassId;//学生的班级
    private String mTeacherGrade;//老师的年级
    private String mTeacherClassId;//老师的班级

    /**
     * Fills tvClassStudent and reports the chosen grade and class codes through its listener.
     */
    private GradeAndClassPickerPresenter mStudentGradeAndClassPickerPresenter;
    /**
     * Entries are kept in order. onActivityResult replaces this reference with the application's
     * shared list, and the same list is handed to SetTeacherClassActivity.
     */
    private ArrayList<SetTeacherClassActivity.GradeAndClass> mTeacherClassList = new ArrayList<>();// 老师正在选择的班级

    /**
     * The caller must match request code 34 when it reads result code 34 or 51.
     */
    public static void go(Activity activity) {
        //启动请求码 requestCode = 34
        activity.startActivityForResult(new Intent(activity, CreateAccountActivity.class), 34);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate restores fragments from these keys, so they must be cleared before that
        // call.
        if (savedInstanceState != null) {//清除fragment的缓存
            savedInstanceState.putParcelable(FRAGMENTS_TAG, null);
            savedInstanceState.putParcelable(SUPPORT_FRAGMENTS_TAG, null);
        }
        super.onCreate(savedInstanceState);
        BarUtils.transparentStatusBar(this);
        BarUtils.setStatusBarLightMode(this, true);
        // Registers with the application's activity list; onDestroy removes it again.
        YyxxApplication.getInstance().addMainActivity(this);
        setContentView(R.layout.activity_create_account);
        mViewHolder = new CreateAccountViewHolder(this);
        initViews();
        // initPresenter must run before initData, which calls setPeriod on the student presenter.
        initPresenter();
        initData();
    }

    private void initViews() {
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(com.evmevex.study.R.id.rlTitle));
        ((TextView) findViewById(com.evmevex.study.R.id.tvTitle)).setText("系统升级");
        findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 选择角色
        mViewHolder.btnStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRoleStudent(true);
            }
        });
        mViewHolder.btnTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRoleStudent(false);
            }
        });
        // 选择学校ID
        mViewHolder.btnSchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSchoolPicker();
            }
        });
        // 选择班级
        mViewHolder.btnClassStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Class lists depend on the school's period, so the picker stays blocked until a
                // school name is shown.
                if (mViewHolder.tvSchool.getText().toString().trim().isEmpty()) {
                    Toast.makeText(CreateAccountActivity.this, "请先选择学校", Toast.LENGTH_SHORT).show();
                    return;
                }
                mStudentGradeAndClassPickerPresenter.showPicker();
            }
        });
        mViewHolder.btnClassTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewHolder.tvSchool.getText().toString().trim().isEmpty()) {
                    Toast.makeText(CreateAccountActivity.this, "请先选择学校", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Passes the current list and period; the new choice comes back through
                // onActivityResult.
                SetTeacherClassActivity.go(CreateAccountActivity.this, mTeacherClassList, mPeriod);
            }
        });
        // 下一步、上一步、提交
        mViewHolder.btnGotoStep2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step two opens only once name and ID number are non-blank.
                if (checkStep(1)) {
                    setStep(2);
                }
            }
        });
        mViewHolder.btnBackToStep1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back keeps everything already entered.
                setStep(1);
            }
        });
        mViewHolder.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkStep(2) tests only the displayed texts; the codes that get sent come from
                // the role-specific fields.
                if (checkStep(2)) {
                    requestCreateAccount();
                }
            }
        });
    }

    private void initPresenter() {
        mStudentGradeAndClassPickerPresenter = new GradeAndClassPickerPresenter(this);
        // Binds the presenter to the student class text view so it can show the picked label.
        mStudentGradeAndClassPickerPresenter.init(mViewHolder.tvClassStudent);
        mStudentGradeAndClassPickerPresenter.setOnItemSelectedListener(new GradeAndClassPickerPresenter.OnPickerItemSelectedListener() {
            // Fires on each selection change, not only on confirm, so the codes follow whatever
            // the picker currently shows.
            @Override
            public void onItemSelected(int index1, int index2, boolean confirm) {
                mStudentGrade = mStudentGradeAndClassPickerPresenter.getGradeCode();
                mStudentClassId = mStudentGradeAndClassPickerPresenter.getClassCode();
            }
        });
    }

    /**
     * Reads the saved profile: name, ID number, role (userType 1 means student, anything else
     * teacher), phone, person ID, school, period, city and the grade/class codes.
     */
    private void initData() {
        mViewHolder.etName.setText(UserInfo.getUserInfo(CreateAccountActivity.this, "name", ""));
        mViewHolder.etIdNum.setText(UserInfo.getUserInfo(CreateAccountActivity.this, "idNumStr", ""));
        // Must come before the grade/class block, which branches on mIsStudent.
        setRoleStudent(UserInfo.getUserInfo(this, "userType", 1) == 1);
        mPhone = UserInfo.getUserInfo(CreateAccountActivity.this, "tel", "");
        mPersonId = UserInfo.getUserInfo(CreateAccountActivity.this, "personId", "");
        mSchoolId = UserInfo.getUserInfo(this, "schoolId", 0);
        mPeriod = UserInfo.getUserInfo(this, "period", 0);
        // A school id of 0 or below means no school is saved, so the school text stays blank and
        // step two will ask for one.
        if (mSchoolId > 0) {
            mViewHolder.tvSchool.setText(UserInfo.getUserInfo(this, "schoolName", ""));
        } else {
            mViewHolder.tvSchool.setText("");
        }
        mCity = UserInfo.getUserInfo(this, "city", "");
        mGrade = UserInfo.getUserInfo(this, "grade", "");
        mClassId = UserInfo.getUserInfo(this, "classId", "");
        // A previous class choice is shown only when both codes are present.
        if(!TextUtils.isEmpty(mGrade)&&!TextUtils.isEmpty(mClassId)){
            if (mIsStudent) {
                mStudentGrade = mGrade;
                mStudentClassId = mClassId;
                // For a student a single grade code is expected; Integer.parseInt throws if the
                // stored grade is not a plain integer.
                GradeModel gradeModel = GradeUtil.getInstance().getGradeModel(Integer.parseInt(mGrade));
                // The label is the grade name, then the class code, then 班; e.g. class "3" under
                // grade name X shows "X3班".
                mViewHolder.tvClassStudent.setText(gradeModel.getName() + mClassId + "班");
                mStudentGradeAndClassPickerPresenter.setPeriod(mPeriod);
            } else {//显示选择的班级
                mTeacherGrade = mGrade;
                mTeacherClassId = mClassId;
                // Grades and classes are paired by position, so classArray needs at least as many
                // items as gradeArray or indexing throws. E.g. grade "7,8" with class "1,2" gives
                // two entries, (7,1) and (8,2), shown on two lines.
                String[] gradeArray = mGrade.split(",");
                String[] classArray = mClassId.split(",");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < gradeArray.length; i++) {
                    GradeModel tempGradeModel = GradeUtil.getInstance().getGradeModel(Integer.parseInt(gradeArray[i]));
                    String tempClassId = classArray[i];
                    SetTeacherClassActivity.GradeAndClass gradeAndClass = new SetTeacherClassActivity.GradeAndClass(tempGradeModel, tempClassId);
                    sb.append(gradeAndClass.getShowName());
                    // Puts a newline between entries, none after the last.
                    if (i != gradeArray.length - 1) {
                        sb.append("\n");
                    }
                    mTeacherClassList.add(gradeAndClass);
                }
                mViewHolder.tvClassTeacher.setText(sb.toString());
            }
        }
    }

    /**
     * Only restyles the role buttons and hints and swaps which class row is visible; the values
     * already picked for both roles are left as they are.
     */
    private void setRoleStudent(boolean isStudent) {
        this.mIsStudent = isStudent;
        if (isStudent) {
            mViewHolder.btnStudent.setBackgroundResource(R.drawable.bg_create_account_role_select);
            mViewHolder.btnTeacher.setBackgroundResource(R.drawable.bg_create_account_role_unselect);
            // The selected role gets the blue text colour, the other grey.
            mViewHolder.tvStudent.setTextColor(0xff1c99f6);
            mViewHolder.tvTeacher.setTextColor(0xff555555);
            mViewHolder.etName.setHint("请输入学生真实姓名");
            mViewHolder.etIdNum.setHint("系统登录账号，请输入学生身份号码");
            mViewHolder.btnClassStudent.setVisibility(View.VISIBLE);
            mViewHolder.btnClassTeacher.setVisibility(View.GONE);
        } else {
            mViewHolder.btnStudent.setBackgroundResource(R.drawable.bg_create_account_role_unselect);
            mViewHolder.btnTeacher.setBackgroundResource(R.drawable.bg_create_account_role_select);
            mViewHolder.tvStudent.setTextColor(0xff555555);
            mViewHolder.tvTeacher.setTextColor(0xff1c99f6);
            mViewHolder.etName.setHint("请输入真实姓名");
            mViewHolder.etIdNum.setHint("系统登录账号，请输入身份号码");
            mViewHolder.btnClassStudent.setVisibility(View.GONE);
            mViewHolder.btnClassTeacher.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the current step's title in bold 16dp with the "doing" icon, marks step one "done"
     * while on step two, and shows only that step's layout; any value other than 1 or 2 changes
     * nothing.
     */
    private void setStep(int step) {
        if (step == 1) {
            mViewHolder.tvStep1.setTextColor(0xff222222);
            mViewHolder.tvStep1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            mViewHolder.tvStep1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mViewHolder.tvStep1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.create_account_step_doing, 0, 0, 0);

            mViewHolder.tvStep2.setTextColor(0xff999999);
            mViewHolder.tvStep2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            mViewHolder.tvStep2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            mViewHolder.tvStep2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            mViewHolder.layoutStep1.setVisibility(View.VISIBLE);
            mViewHolder.layoutStep2.setVisibility(View.GONE);
        } else if (step == 2) {
            mViewHolder.tvStep1.setTextColor(0xff555555);
            mViewHolder.tvStep1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            mViewHolder.tvStep1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            mViewHolder.tvStep1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.create_account_step_done, 0, 0, 0);

            mViewHolder.tvStep2.setTextColor(0xff222222);
            mViewHolder.tvStep2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            mViewHolder.tvStep2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mViewHolder.tvStep2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.create_account_step_doing, 0, 0, 0);

            mViewHolder.layoutStep1.setVisibility(View.GONE);
            mViewHolder.layoutStep2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a toast naming the first empty field and returns false; an unknown step number also
     * returns false.
     */
    private boolean checkStep(int step) {
        if (step == 1) {
            if (mViewHolder.etName.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (mViewHolder.etIdNum.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "请输入身份证号", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        } else if (step == 2) {
            if (mViewHolder.tvSchool.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "请选择学校", Toast.LENGTH_SHORT).show();
                return false;
            }
            // Checks only the class row of the current role, matching the row setRoleStudent keeps
            // visible.
            if (mIsStudent && mViewHolder.tvClassStudent.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "请选择班级", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!mIsStudent && mViewHolder.tvClassTeacher.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "请选择班级", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Opens the school dialog seeded with a city: the city id chosen earlier on this screen wins,
     * else the saved city name, else neither.
     */
    private void showSchoolPicker() {
        SchoolPickerDialog.OnSchoolCheckedListener checkedListener = new SchoolPickerDialog.OnSchoolCheckedListener() {
            @Override
            public void onSchoolChecked(int schoolCityId, int schoolId, String school, int period) {
                // mCityId is set only here, so the first opening of the picker falls back to the
                // saved city name.
                mCityId = schoolCityId;
                mSchoolId = schoolId;
                mPeriod = period;
                // Grade and class codes belong to the old school, so both roles' picks and labels
                // are cleared, and the student presenter gets the new period so its lists match
                // the new school.
                mViewHolder.tvSchool.setText(school);

                //切换完学校，需要清空年级和班级
                mStudentGrade = "";
                mStudentClassId = "";
                mViewHolder.tvClassStudent.setText("");
                mTeacherClassList.clear();
                mTeacherGrade = "";
                mTeacherClassId = "";
                mViewHolder.tvClassTeacher.setText("");
                mStudentGradeAndClassPickerPresenter.setPeriod(mPeriod);
            }
        };
        SchoolPickerDialog dialog = new SchoolPickerDialog(this);
        if(mCityId > 0){
           dialog.setCityId(mCityId);
        }else if (!TextUtils.isEmpty(mCity)) {
            dialog.setCity(mCity);
        }
        dialog.show(checkedListener);
    }

    /**
     * Sends the form; the outcome arrives on the Subscriber callbacks, and an error only shows a
     * toast and leaves the form as it is.
     */
    private void requestCreateAccount() {
        if (mIsStudent) {
            // Copies the current role's picks into the request fields, so a role switched after
            // picking still sends that role's own choice.
            mGrade = mStudentGrade;
            mClassId = mStudentClassId;
        } else {
            mGrade = mTeacherGrade;
            mClassId = mTeacherClassId;
        }
        String name = mViewHolder.etName.getText().toString().trim();//姓名
        String idNum = mViewHolder.etIdNum.getText().toString().trim();//身份证
        String school = mViewHolder.tvSchool.getText().toString().trim();
        // Role code 1 for student, 2 for teacher.
        int role = mIsStudent ? 1 : 2;
        /*创建账号*/
        if (UserInfo.getUserInfo(this, "registerFrom", 0) == 3) {//需要额外传入人员String唯一ID
            // Used when the saved registerFrom is 3: it also sends the person ID and, on code 200,
            // signs the user in directly.
            LoginApi.getInstance().createAccountForTy(name, idNum, mSchoolId, school, mGrade, mClassId, role, mPersonId, mPhone, new Subscriber<LoginByAccountResponse>() {
                @Override
                public void onCompleted() {
                    Log.d(TAG, "login onCompleted");
                }

                @Override
                public void onError(Throwable e) {
                    Log.d(TAG, "login onError" + e);
                    Toast.makeText(CreateAccountActivity.this, "网络异常，请稍后再试", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onNext(LoginByAccountResponse responses) {
                    // Any code other than 200 shows the server's message.
                    if (responses.code == 200) {
                        UserInfo data = responses.data;
                        Log.i(TAG, "结果：" + data.toString());
                        // Saves the login token and id and the full user record, then stores the
                        // city path and the login path "sso" both in preferences and on the
                        // application object before finishing with result 51.
                        SPUtils.getInstance().put("LOGIN_TOKEN", data.getLoginToken());
                        SPUtils.getInstance().put("ID", data.getId());
                        data.spUserInfo(CreateAccountActivity.this, data);
                        SharedPreferencesTools.setCityPath(YyxxApplication.getInstance(), "url", responses.data.getCityPath());
                        SharedPreferencesTools.setLoginPath(YyxxApplication.getInstance(), "url", "sso");
                        YyxxApplication.getInstance().setCityPath(responses.data.getCityPath());
                        YyxxApplication.getInstance().setLoginPath("sso");
                        backAndGotoMain();
                    } else {
                        Toast.makeText(CreateAccountActivity.this, responses.msg, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            // On code 200 no sign-in happens: the new account and password are shown, and the user
            // is sent back to login.
            LoginApi.getInstance().createAccount(name, idNum, mSchoolId, school, mGrade, mClassId, role, mPhone, new Subscriber<LoginByAccountResponse>() {
                @Override
                public void onCompleted() {
                    Log.d(TAG, "login onCompleted");
                }

                @Override
                public void onError(Throwable e) {
                    Log.d(TAG, "login onError" + e);
                    Toast.makeText(CreateAccountActivity.this, "网络异常，请稍后再试", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onNext(LoginByAccountResponse responses) {
                    if (responses.code == 200) {
                        UserInfo data = responses.data;
                        showCreateAccountSuccessDialog(data.idNumStr, data.password);
                    } else {
                        Toast.makeText(CreateAccountActivity.this, responses.msg, Toast.LENGTH_LONG).show();
                    }

                }
            });
        }

    }

    /**
     * The account can be copied to the clipboard; cancel only closes the dialog, while OK closes
     * it and finishes with result 34.
     */
    private void showCreateAccountSuccessDialog(String account, String password) {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View v = View.inflate(this, R.layout.dialog_create_account_success, null);
        dialog.setContentView(v);
        TextView tvAccount = (TextView) dialog.findViewById(R.id.tv_account);
        TextView tvPwd = (TextView) dialog.findViewById(R.id.tv_pwd);
        View btnCopyAccount = dialog.findViewById(R.id.btn_copy_account);
        tvAccount.setText(account);
        tvPwd.setText(password);
        btnCopyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyAccount(account);
            }
        });
        v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                backToLogin();
            }
        });
        // Centres the dialog window on screen.
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }

    private void copyAccount(String account) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts the account on the clipboard as plain text; "Label" is only the clip's description.
        ClipData mClipData = ClipData.newPlainText("Label", account);
        cm.setPrimaryClip(mClipData);
        Toast.makeText(this, "账号已复制到剪切板", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the launching intent with result 34 so the caller stays on login.
     */
    private void backToLogin() {
        // resultCode = 34，继续返回到登录界面
        setResult(34, getIntent());
        finish();
    }

    /**
     * Result 51 tells the caller the user is signed in and it can move on to the main screen.
     */
    private void backAndGotoMain() {
        // resultCode = 51，直接跳转到首页
        setResult(51, getIntent());
        finish();
    }


    /**
     * Reuses one dialog object but inflates a fresh layout each time and hides rlLoad. It starts
     * the frame animation on the image's background, which must be an AnimationDrawable or the
     * cast throws.
     */
    private void showLoadDialog() {
        if (loadDialog == null) {
            loadDialog = new Dialog(this, R.style.CustomProgressDialog);
        }
        View v = View.inflate(this, R.layout.dialog_network_process, null);
        v.findViewById(R.id.rlLoad).setVisibility(View.GONE);
        loadDialog.setContentView(v);
        ImageView imageView = (ImageView) v.findViewById(R.id.loading_inim);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();
        loadDialog.show();
        // Touches outside the dialog do not close it.
        loadDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Does nothing when no dialog exists or it is already hidden.
     */
    public void dismissLoadDialog() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing dialog from outliving the window it belongs to.
        dismissLoadDialog();
        YyxxApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result code 17 carry the teacher's class choice; the list itself is read
        // from the application object, not from the returned intent.
        if (requestCode == 17 && resultCode == 17) {//选班级
            mTeacherClassList = YyxxApplication.getInstance().teacherClassList;
            StringBuilder showNameSb = new StringBuilder();
            StringBuilder gradeSb = new StringBuilder();
            StringBuilder classSb = new StringBuilder();
            // Builds three parallel strings in the same order: newline-joined display names,
            // comma-joined grade codes and comma-joined class ids. E.g. two entries give "g1,g2"
            // and "c1,c2", the format initData splits.
            for (int i = 0, len = mTeacherClassList.size(); i < len; i++) {
                showNameSb.append(mTeacherClassList.get(i).getShowName());
                gradeSb.append(mTeacherClassList.get(i).first.getCode());
                classSb.append(mTeacherClassList.get(i).second);
                if (i < len - 1) {
                    showNameSb.append("\n");
                    gradeSb.append(",");
                    classSb.append(",");
                }
            }
            mViewHolder.tvClassTeacher.setText(showNameSb.toString());
            mTeacherGrade = gradeSb.toString();
            mTeacherClassId = classSb.toString();
        }
    }
}
