/*
 * Lets the user pick a grade and a class number from a two-column picker, then sends the choice to
 * the server through UxueUserApi.updateGrade. When userType is "1", one grade and class are held
 * in stuGrade, stuClass and stuResult. Any other userType collects up to six classes in three
 * parallel lists (grade codes, class numbers, display labels) that share one index, and each entry
 * appears as a removable row. Existing values arrive as comma-separated intent extras and are
 * split into those lists. Before sending, the lists are joined back into comma-separated strings
 * with deleted entries dropped; a successful update clears the stored current book id and logs the
 * user out.
 */
package com.evmevex.ustudy.ui.user.changeuserInfo;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.blankj.utilcode.util.BarUtils;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.UxueUserApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.model.register.EmailResponse;
import com.evmevex.ustudy.model.user.GradeModel;
import com.evmevex.ustudy.utils.AppUtil;
import com.evmevex.ustudy.utils.GradeUtil;
import com.evmevex.ustudy.utils.SharedPreferencesTools;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class ChangeGradeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ChangeGradeActivity";
    private RelativeLayout rlTitle; private View goBack;
    private TextView title, selectEdit;
    private RelativeLayout selectLayout, addLayout;
    private LinearLayout teacherAddLayout, classContainer;
    private Button changeBtn;
    private List<GradeModel> gradeModels = new ArrayList<>();
    private List<List<String>> classes = new ArrayList<>();
    private List<String> classList = new ArrayList<>();//班级
    private List<String> gradeList = new ArrayList<>();//年级
    private List<String> resultList = new ArrayList<>();//年级班级信息
    /**
     * Next free slot in the parallel lists. Deleted rows keep their slot, so this only grows and
     * stays equal to resultList's size.
     */
    private int classIndex = 0;
    /**
     * Count of rows still shown, as opposed to slots used. It enforces the six-class limit, and
     * gradeType is reset when it reaches zero.
     */
    private int classSize = 0;
    /**
     * Band of the classes chosen so far; BLANK means none is held, so a class from any band is
     * accepted.
     */
    private GradeType gradeType = GradeType.BLANK;
    private String stuGrade = "";
    private String stuClass = "";
    private String stuResult = "";

    private OptionsPickerView classPicker;
    private String userType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarUtils.transparentStatusBar(this);
        BarUtils.setStatusBarLightMode(this, true);
        // The stored type is turned into a string, so "1" selects single-class mode and any other
        // value shows the add-class section (see initView).
        userType = UserInfo.getUserInfo(this, "userType", 1) + "";
        setContentView(R.layout.activity_change_grade);
        rlTitle = findViewById(com.evmevex.study.R.id.rlTitle);
        BarUtils.addMarginTopEqualStatusBarHeight(rlTitle);
        goBack = findViewById(com.evmevex.study.R.id.goBack);
        title = findViewById(com.evmevex.study.R.id.tvTitle);
        selectEdit = findViewById(R.id.stu_class);
        selectLayout = findViewById(R.id.select_layout);
        addLayout = findViewById(R.id.add_layout);
        teacherAddLayout = findViewById(R.id.teacher_add_layout);
        classContainer = findViewById(R.id.class_container);
        changeBtn = findViewById(R.id.btFinish);
        title.setText("选择班级");
        goBack.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        changeBtn.setOnClickListener(this);
        initView();
        // createData must run before any picker is shown, because the picker is built from
        // gradeModels and classes.
        createData();
        // An existing selection is loaded only when a "result" extra is present; outside
        // single-class mode getData also splits the gradeStr and classStr extras.
        if (getIntent() != null && getIntent().getStringExtra("result") != null) {
            getData();
        }
    }


    /**
     * In single-class mode the saved label is just displayed. Otherwise the three extras are split
     * on commas into the parallel lists, so "4,7" becomes ["4","7"]. The band is taken from the
     * first grade code, and classSize and classIndex start at the label count. One row is then
     * added per label; the loop runs over resultList, so gradeList and classList need at least as
     * many entries.
     */
    private void getData() {
        stuGrade = getIntent().getStringExtra("gradeStr");
        stuClass = getIntent().getStringExtra("classStr");
        stuResult = getIntent().getStringExtra("result");
        if (userType.equals("1")) {
            selectLayout.setVisibility(View.VISIBLE);
            selectEdit.setText(stuResult);
            selectEdit.setTextColor(getResources().getColor(R.color.text_color_333333));
        } else {
            selectLayout.setVisibility(View.GONE);
            String[] gradeArray = stuGrade.split(",");
            String[] classArray = stuClass.split(",");
            String[] resultArray = stuResult.split(",");
            for (String grade : gradeArray) {
                gradeList.add(grade);
            }
            for (String className : classArray) {
                classList.add(className);
            }
            for (String result : resultArray) {
                resultList.add(result);
            }
            gradeType = getGradeType(Integer.parseInt(gradeArray[0]));
            classSize = resultList.size();
            // next free position in the lists
            classIndex = classSize;
            for (int i = 0; i < resultList.size(); i++) {
                classContainer.addView(createClassView(this, gradeList.get(i), classList.get(i) + "班", i));
            }
        }
    }


    /**
     * Gives every grade model the same 30 options, "1班" to "30班", so classes.get(g) lines up with
     * gradeModels.get(g) in the picker's second column.
     */
    private void createData() {
        classes.clear();
        gradeModels = GradeUtil.getInstance().getGradeModels();
        for (int i = 0; i < gradeModels.size(); i++) {
            List<String> classList = new ArrayList<>();
            for (int j = 0; j < 30; j++) {
                classList.add((j + 1) + "班");
            }
            classes.add(classList);
        }
    }


    private void initView() {
        if (userType.equals("1")) {
            teacherAddLayout.setVisibility(View.GONE);
        } else {
            teacherAddLayout.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.evmevex.study.R.id.goBack:
                // In multi-class mode the lists are rejoined so the logged values reflect the
                // current rows; back then closes the screen without calling the server.
                if (userType.equals("2")) {
                    stuGrade = join(gradeList);
                    stuClass = join(classList);
                    stuResult = join(resultList);
                }
                Log.d(TAG, "stuGrade" + stuGrade);
                Log.d(TAG, "stuClass" + stuClass);
                Log.d(TAG, "stuResult" + stuResult);
                finish();
                break;
            case R.id.btFinish:
                // The lists are joined into comma-separated strings, so ["4","0","5"] is sent as
                // "4,5" with the deleted slot dropped. In single-class mode the values last set by
                // the picker are sent unchanged.
                if (userType.equals("2")) {
                    stuGrade = join(gradeList);
                    stuClass = join(classList);
                    stuResult = join(resultList);
                }
                changeGrade();
                break;
            case R.id.add_layout:
                showPickers();
                break;
            case R.id.select_layout:
                showPickers();
                break;
            default:
                break;

        }
    }

    /**
     * On code 200 the user is logged out and must sign in again. On failure the stack trace is
     * printed and a short message is shown.
     */
    private void changeGrade() {
        UxueUserApi.getInstance().updateGrade(this, stuGrade, stuClass, new Subscriber<EmailResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Toast.makeText(ChangeGradeActivity.this, "修改年级失败,请稍后重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(EmailResponse emailResponse) {
                if (emailResponse.getCode() == 200) {
                    String userid = UserInfo.getUserId(ChangeGradeActivity.this) + "";
                    // The current book id stored under this user's id is reset to -1 before
                    // logout.
                    SharedPreferencesTools.setCurrBookId(ChangeGradeActivity.this, userid, -1);
                    Toast.makeText(ChangeGradeActivity.this, "修改年级成功,请重新登录", Toast.LENGTH_LONG).show();
                    AppUtil.loginOutOnly(ChangeGradeActivity.this);
                } else {
                    Toast.makeText(ChangeGradeActivity.this, emailResponse.getMsg(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The picker is built once and reused, so later calls only show it. Its first column is
     * gradeModels and its second is classes, and it opens preset to grade index 5.
     */
    private void showPickers() {
        if (classPicker == null) {
            OptionsPickerView.Builder builder = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int optionsGrade, int optionsClass, int optionsAge, View v) {
                    GradeModel model = gradeModels.get(optionsGrade);
                    String classString = classes.get(optionsGrade).get(optionsClass);
                    // The class number is parsed back from the label; for example "12班" splits to
                    // "12", giving 12.
                    int classNumber = Integer.valueOf(classString.split("班")[0]);
                    if (userType.equals("1")) {
                        stuGrade = model.getCode() + "";
                        stuClass = classNumber + "";
                        stuResult = model.getName() + "-" + classNumber + "班";
                        selectEdit.setText(stuResult);
                        selectEdit.setTextColor(getResources().getColor(R.color.text_color_333333));

                    } else {
                        // classSize counts live rows. At 5 rows the sixth add is still allowed; at
                        // 6 rows the next add is refused.
                        if (classSize > 5) {
                            Toast.makeText(ChangeGradeActivity.this, "您最多可以选择6个班级", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // After the first class, every later one must fall in the same
                        // getGradeType band; for example code 4 (MIDDLE) cannot be added next to
                        // code 7 (HIGH).
                        if (gradeType != GradeType.BLANK) {
                            if (getGradeType(model.getCode()) != gradeType) {
                                Toast.makeText(ChangeGradeActivity.this, "请选择同学科同学段的班级", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        //是不是已经添加过同样的班级
                        if (existClass(model.getName() + "-" + classNumber + "班")) {
                            Toast.makeText(ChangeGradeActivity.this, "不能选择相同的班级", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Log.d(TAG, "onOptionsSelect　grade = " + model.getCode() + "class=" + classNumber);
                        Log.d(TAG, "onOptionsSelect　index=" + classIndex);
                        selectLayout.setVisibility(View.GONE);
                        // resultList must be filled at classIndex before createClassView, because
                        // the view reads its label from resultList at that position.
                        gradeList.add(model.getCode() + "");
                        classList.add(classNumber + "");
                        // Because classIndex equals resultList's size, inserting at classIndex
                        // appends. This keeps the three lists aligned with the position stored in
                        // each row's tag.
                        resultList.add(classIndex, model.getName() + "-" + classNumber + "班");
                        classContainer.addView(createClassView(ChangeGradeActivity.this, model.getName().substring(0, 3), classNumber + "班", classIndex));
                        // The first class added fixes the band for later picks.
                        gradeType = getGradeType(model.getCode());
                        classSize++;
                        classIndex++;
                    }
                }
            });
            classPicker = builder.build();
            classPicker.setPicker(gradeModels, classes);
            classPicker.setSelectOptions(5);
        }
        classPicker.show();
    }

    /**
     * Compares full labels, made of the grade name followed by "-" and the class label. Deleted
     * slots hold "0", so a removed class can be picked again.
     */
    private boolean existClass(String className) {
        for (int i = 0; i < resultList.size(); i++) {
            if (resultList.get(i).equals(className))
                return true;
        }
        return false;
    }

    /**
     * Codes below 3 map to PRIMARY, codes above 6 to HIGH, and 3 to 6 to MIDDLE; for example 2
     * gives PRIMARY, 6 gives MIDDLE and 7 gives HIGH.
     */
    private GradeType getGradeType(int grade) {
        if (grade < 3) {
            return GradeType.PRIMARY;
        } else if (grade > 6) {
            return GradeType.HIGH;
        }
        return GradeType.MIDDLE;
    }

    /**
     * Commas go only between kept items: ["4","0","5"] gives "4,5", while an empty list or one
     * holding only "0" gives "".
     */
    public static String join(List<String> array) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.size(); i++) {
            // "0" marks a deleted entry
            if (!array.get(i).equals("0")) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(array.get(i));
            }
        }
        return sb.toString();
    }


    private View createClassView(Context context, String grade, String cls, int pos) {
        final View itemView = LayoutInflater.from(context).inflate(R.layout.item_register_grade, null);
        TextView classText = itemView.findViewById(R.id.class_name);
        ImageView itemDelete = itemView.findViewById(R.id.grade_delete);
        // The row stores its list position in its tag, and the delete handler reads it back to
        // find the slot to blank.
        itemView.setTag(pos);
        itemDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) itemView.getTag();
                Log.d(TAG, "onClickDelete　pos = " + pos);
                classContainer.removeView(itemView);
                // Slots are overwritten with "0" rather than removed, so the tags of later rows
                // still point at their own entries. join skips these slots and existClass never
                // matches them.
                gradeList.set(pos, "0");
                classList.set(pos, "0");
                resultList.set(pos, "0");
                classSize--;
                // When the last row goes, the band is cleared, so a class from any band can be
                // picked next.
                if (classSize == 0) {
                    gradeType = GradeType.BLANK;
                }
            }
        });
        classText.setText(resultList.get(pos));
        return itemView;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        classList.clear();
        gradeList.clear();
        resultList.clear();
    }

    /**
     * BLANK means no class is held; the other values are the bands returned by getGradeType.
     */
    private enum GradeType {
        BLANK,
        PRIMARY,
        MIDDLE,
        HIGH
    }
}
