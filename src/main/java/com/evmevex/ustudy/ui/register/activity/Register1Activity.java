/*
 * Runs the first registration step: it collects name, study number, city, school, role, grade and
 * class, then passes them to Register2Activity. City comes from a lazily built OptionsPickerView;
 * choosing one stores its code and paths in SharedPreferences and YyxxApplication and clears any
 * chosen school. School comes back from CompleteSchoolActivity through onActivityResult and can
 * only be requested after a city is chosen. Role comes from RolePickerDialog and grade and class
 * from GradeAndClassPickerPresenter. Three selection flags plus text checks decide whether Next is
 * enabled, and refreshNextBtnEnable re-checks them after each watched text change and after each
 * city or school pick.
 */
package com.evmevex.ustudy.ui.register.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.register.CityModel;
import com.evmevex.ustudy.model.register.CityRepository;
import com.evmevex.ustudy.model.register.SchoolResponse;
import com.evmevex.ustudy.ui.register.presenter.GradeAndClassPickerPresenter;
import com.evmevex.ustudy.ui.user.complete2.CompleteSchoolActivity;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.utils.ToastUtil;
import com.evmevex.ustudy.widget.RolePickerDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册
 */

public class Register1Activity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "Register1Activity";
    private ImageView backImg;
    private TextView title;
    private RelativeLayout cityLayout;
    private RelativeLayout schoolLayout;
    private Button nextBtn;
    private OptionsPickerView cityPicker;
    private List<CityModel> cityModels = new ArrayList<>();
    private CityModel selectModel;
    private TextView cityEdit;
    private TextView userTypeEdit;
    private TextView mTvGrade;
    private EditText mEtName;
    private TextView mTvSchool;
    private EditText mEtStudyNum;
    private SchoolResponse.SchoolModel schoolModel;
    // 地区是否选择了
    private boolean citySelected = false;
    // 用户类型是否选择了
    private boolean userTypeSelected = false;
    // 用户年级班级是否选择了
    private boolean gradeSelected = false;
    /**
     * Role code from the dialog; "1" is shown as 学生 and any other value as 教师.
     */
    private String mUserType;
    private RolePickerDialog mRolePickerDialog;
    private RelativeLayout gradeLayout;
    private GradeAndClassPickerPresenter mGradeAndClassPickerPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with the application here and removed in onDestroy.
        YyxxApplication.getInstance().addMainActivity(this);
        setContentView(R.layout.activity_register1);
        initView();
        setListener();
    }

    private void initView() {
        backImg = (ImageView) findViewById(com.evmevex.study.R.id.goBack);
        title = (TextView) findViewById(com.evmevex.study.R.id.tvTitle);
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtStudyNum = (EditText) findViewById(R.id.et_study_num);
        cityEdit = (TextView) findViewById(R.id.city);
        userTypeEdit = (TextView) findViewById(R.id.user_type);
        schoolLayout = (RelativeLayout) findViewById(R.id.layout_school);
        mTvSchool = (TextView) findViewById(R.id.tv_school);
        cityLayout = (RelativeLayout) findViewById(R.id.city_layout);
        nextBtn = (Button) findViewById(R.id.city_next);

        // Next starts disabled and stays so until refreshNextBtnEnable finds every condition met.
        nextBtn.setEnabled(false);
        title.setText("注册");

        cityModels.clear();
        // This list backs the city picker, and the picker's first-level index points into it.
        cityModels = CityRepository.getInstance().getCityModels(false);
        mRolePickerDialog = new RolePickerDialog(this);
        gradeLayout = (RelativeLayout) findViewById(R.id.grade_layout);
        mTvGrade = (TextView) findViewById(R.id.tv_grade);
        mGradeAndClassPickerPresenter = new GradeAndClassPickerPresenter(this);
        // The presenter owns the grade and class choice; Next reads its codes through getGradeCode
        // and getClassCode.
        mGradeAndClassPickerPresenter.init(gradeLayout, mTvGrade);
    }

    private void setListener() {
        backImg.setOnClickListener(this);
        schoolLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        // One watcher covers five views, so any text change in them re-checks the Next button.
        mEtName.addTextChangedListener(textWatcher);
        mEtStudyNum.addTextChangedListener(textWatcher);
        cityEdit.addTextChangedListener(textWatcher);
        userTypeEdit.addTextChangedListener(textWatcher);
        mTvGrade.addTextChangedListener(textWatcher);
        mRolePickerDialog.setOnRoleCheckedListener(new RolePickerDialog.OnRoleCheckedListener() {
            public void onRoleChecked(String role) {
                // The flag is set before setText, because setText fires the watcher and
                // refreshNextBtnEnable must already see userTypeSelected as true.
                userTypeSelected = true;
                userTypeEdit.setText("1".equals(role) ? "学生" : "教师");
                mUserType = role;
            }
        });
        findViewById(R.id.person_layout).setOnClickListener(this);

        mGradeAndClassPickerPresenter.setOnItemSelectedListener(new GradeAndClassPickerPresenter.OnPickerItemSelectedListener() {
        	
             @Override
             public void onItemSelected(int gradePosition, int classPosition, boolean isSelected) {
                     // gradeSelected becomes true on the first callback and is never reset.
                     gradeSelected = true;
             }
                 
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.evmevex.study.R.id.goBack:
                finish();
                break;
            case R.id.city_layout:
                showCityPick();
                break;
            case R.id.layout_school:
                // City must come first; otherwise a toast is shown and the school screen is not
                // opened.
                if (!citySelected) {
                    ToastUtil.showShort(this, "请先选择城市");
                    return;
                }
                // The chosen school comes back in onActivityResult under SCHOOL_REQUEST.
                startActivityForResult(new Intent(this, CompleteSchoolActivity.class), SCHOOL_REQUEST);
                break;
            case R.id.city_next:
                Intent intent = new Intent(Register1Activity.this, Register2Activity.class);
                intent.putExtra("name", mEtName.getText().toString().trim());
                intent.putExtra("studyNum", mEtStudyNum.getText().toString().trim());
                intent.putExtra("registerCity", cityEdit.getText().toString().trim());
                // The whole school object is passed, not just its name shown in mTvSchool.
                intent.putExtra("registerSchool", schoolModel);
                intent.putExtra("userType", mUserType);
                intent.putExtra("grade", mGradeAndClassPickerPresenter.getGradeCode());
                intent.putExtra("class", mGradeAndClassPickerPresenter.getClassCode());
                startActivity(intent);
                break;
            case R.id.person_layout:
                mRolePickerDialog.show();
                break;
            default:
                break;
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

        }

        public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

        }

        public void afterTextChanged(Editable arg0) {
            refreshNextBtnEnable();
        }
    };

    private void refreshNextBtnEnable() {
        // All six must hold. City, role and grade rely on their flags, while name, study number
        // and school need non-blank trimmed text; for example a name of "  " trims to empty and
        // keeps Next disabled.
        if (userTypeSelected && citySelected && gradeSelected && isNotEmpty(mEtName) && isNotEmpty(mEtStudyNum) && isNotEmpty(mTvSchool)) {
            nextBtn.setBackgroundResource(R.drawable.register_bt_bg);
            // ARGB colors: 0xffffffff is opaque white for the enabled state and 0xffd4d4d4 is
            // light gray for the disabled state.
            nextBtn.setTextColor(0xffffffff);
            nextBtn.setEnabled(true);
        } else {
            nextBtn.setBackgroundResource(R.drawable.login_bt_un_bg);
            nextBtn.setTextColor(0xffd4d4d4);
            nextBtn.setEnabled(false);
        }
    }

    public void showCityPick() {
        // The picker is built once and reused, so later openings keep the previous selection.
        if (cityPicker == null) {
            cityPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    // 返回的分别是三个级别的选中位置
                    selectModel = cityModels.get(options1);
                    String tx = cityModels.get(options1).getPickerViewText();
                    citySelected = true;
                    cityEdit.setText(tx);
                    // The city code and both paths are saved to preferences and copied into the
                    // application singleton, so they hold for this run and for later launches.
                    SharedPreferencesTools.setSelectCity(Register1Activity.this, selectModel.getCode());
                    SharedPreferencesTools.setCityPath(getApplicationContext(), "url", selectModel.getCityPath());
                    SharedPreferencesTools.setLoginPath(getApplicationContext(), "url", selectModel.getLoginPath());

                    YyxxApplication.getInstance().setLoginPath(selectModel.getLoginPath());
                    YyxxApplication.getInstance().setCityPath(selectModel.getCityPath());
                    // Changing city drops the previously chosen school; clearing mTvSchool makes
                    // isNotEmpty fail, so the refresh below disables Next.
                    schoolModel = null;
                    mTvSchool.setText("");
                    refreshNextBtnEnable();
                }
            }).setTitleText("").setContentTextSize(20).setDividerColor(getApplication().getResources().getColor(R.color.line_gray))
                    .setSelectOptions(0).setBgColor(0xffffffff).setTitleBgColor(0xffffffff).setTitleColor(0xffcccccc)
                    .setCancelColor(getApplication().getResources().getColor(R.color.get_msg_code_color))
                    .setSubmitColor(getApplication().getResources().getColor(R.color.get_msg_code_color))
                    .setTextColorCenter(0xff000000).isCenterLabel(false).setBackgroundId(0x66000000).build();

            cityPicker.setPicker(cityModels);
        }
        // The keyboard is hidden so it does not cover the picker.
        hideKeyboard();
        cityPicker.show();
    }

    public void hideKeyboard() {

        // getCurrentFocus returns null when no view has focus; the catch absorbs the resulting
        // exception and the keyboard is left as it is.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏输入法
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YyxxApplication.getInstance().removeActivity(this);
    }

    private boolean isNotEmpty(TextView textView) {
        // Trimming makes text that is only whitespace count as empty.
        return !TextUtils.isEmpty(textView.getText().toString().trim());
    }

    /**
     * Request code that identifies the school chooser's result.
     */
    public static final int SCHOOL_REQUEST = 10000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and a non-null data Intent are checked before the "school" extra
        // is read.
        if (requestCode == SCHOOL_REQUEST && data != null) {
            schoolModel = (SchoolResponse.SchoolModel) data.getSerializableExtra("school");
            // setText already fires the watcher; the explicit refresh re-checks Next once
            // schoolModel has been assigned.
            mTvSchool.setText(schoolModel.getSchoolName());
            refreshNextBtnEnable();
        }
    }
}
