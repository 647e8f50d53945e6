/*
 * Lets a user pick one grade and class, or lets other users build a list of classes from a single
 * school stage, then broadcasts the result as strings. onCreate finds the views and calls
 * createData to build the picker data. If the intent has a "result" extra, getData restores an
 * earlier selection from the intent extras. showPickers sends each picker choice either into three
 * single strings (userType 1) or into three parallel lists; delete buttons from createClassView
 * blank list entries to "0", and join drops those entries when onClick builds the broadcast.
 */
package com.evmevex.ustudy.ui.user.complete;

import android.content.Context;
import android.content.Intent;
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
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.user.GradeModel;
import com.evmevex.ustudy.utils.GradeUtil;

import java.util.ArrayList;
import java.util.List;

public class CompleteGradeActivity  extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "CompleteGradeActivity" ;

    /**
     * 控件
     */
    private ImageView backImg;
    private TextView title;
    private TextView selectEdit;
    private RelativeLayout selectLayout;
    private RelativeLayout addLayout;
    private LinearLayout teacherAddLayout;
    private LinearLayout classContainer;
    private Button changeBtn;
    private OptionsPickerView classPicker;
    /**
     * 界面视图相关
     */
    private List<GradeModel> gradeModels = new ArrayList<GradeModel>();
    /**
     * One list of class labels per grade model, in the same order as gradeModels, so one picker
     * group index selects both a GradeModel and its labels.
     */
    private List<List<String>> classes = new ArrayList<List<String>>();
    /**
     * gradeList, classList and resultList are parallel: position i in each describes the same
     * class, and a deleted position holds "0" instead of being removed.
     */
    private List<String> classList = new ArrayList<String>();
    private List<String> gradeList = new ArrayList<String>();
    private List<String> resultList = new ArrayList<String>();
    /**
     * Stays equal to resultList.size(), because each add increments it and a deletion never
     * shrinks the lists.
     */
    private int classIndex = 0;
    /**
     * Count of live, non-deleted classes; it drives the six-class limit and resets gradeType when
     * it reaches zero.
     */
    private int classSize = 0;
    private enum GradeType {BLANK,PRIMARY,MIDDLE,HIGH};
    /**
     * Stage of the classes already chosen; BLANK means none is chosen, so the next pick may be
     * from any stage.
     */
    private GradeType gradeType = GradeType.BLANK;/*当前年级段*/
    private int userType;

    /**
     * 修改后的变量值
     */
    private String stuGrade = "";
    private String stuClass = "";
    private String stuResult = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Is -1 when the extra is absent, and that value falls into the non-1 list branches below.
        userType = getIntent().getIntExtra("userType",-1);
        setContentView(R.layout.activity_change_grade);
        backImg = (ImageView) findViewById(com.evmevex.study.R.id.goBack);
        title = (TextView) findViewById(com.evmevex.study.R.id.tvTitle);
        selectEdit = (TextView) findViewById(R.id.stu_class);
        selectLayout =(RelativeLayout)findViewById(R.id.select_layout);
        addLayout = (RelativeLayout)findViewById(R.id.add_layout);
        teacherAddLayout = (LinearLayout)findViewById(R.id.teacher_add_layout);
        classContainer = (LinearLayout)findViewById(R.id.class_container);
        changeBtn = (Button)findViewById(R.id.btFinish);
        title.setText("选择班级");

        backImg.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        changeBtn.setOnClickListener(this);

        initView();
        // createData must run before showPickers, which reads gradeModels and classes.
        createData();
        // A "result" extra marks an existing selection to restore; without it the lists stay empty
        // and classIndex stays 0.
        if(getIntent()!= null && getIntent().getStringExtra("result") != null) {
            getData();
        }

    }

    /**
     * 得到数据
     */
    private void getData() {
        stuGrade = getIntent().getStringExtra("gradeStr");
        stuClass = getIntent().getStringExtra("classStr");
        stuResult = getIntent().getStringExtra("result");

        // For a single-choice user the stored strings are kept as they are and only displayed; a
        // new picker choice overwrites them.
        if(userType==1) {
            selectLayout.setVisibility(View.VISIBLE);
            selectEdit.setText(stuResult);
            selectEdit.setTextColor(getResources().getColor(R.color.text_color_333333));
        } else {
            int i=0;
            selectLayout.setVisibility(View.GONE);
            // The three extras must be comma-separated with the same number of entries, because
            // the loop below indexes gradeList and classList by resultList position; e.g. gradeStr
            // "7,8" with classStr "2,5".
            String[] gradeArray = stuGrade.split(",");
            String[] classArray = stuClass.split(",");
            String[] resultArray = stuResult.split(",");
            for(String g:gradeArray) {
                gradeList.add(g);
            }
            for(String c:classArray) {
                classList.add(c);
            }
            for(String r:resultArray) {
                resultList.add(r);
            }
            // The stage is taken from the first grade code only, so gradeStr must start with an
            // integer; an empty string makes parseInt throw.
            gradeType = getGradeType(Integer.parseInt(gradeArray[0]));
            classSize = resultList.size();
            // next free position in the lists
            classIndex = classSize;
            for(i=0;i<resultList.size();i++) {
                // createClassView takes each row's label from resultList at i and tags the row
                // with i, so its delete button blanks that position.
                classContainer.addView(createClassView(this,gradeList.get(i),classList.get(i)+"班",i));
            }
        }
    }

    /**
     * 创建数据
     */
    private void createData() {
        classes.clear();
        gradeModels = GradeUtil.getInstance().getGradeModels();
        for (int i = 0; i < gradeModels.size(); i++) {
            List<String> classNames = new ArrayList<String>();
            // Every grade gets the same 30 labels, "1班" to "30班"; the picker handler parses the
            // number back out of the label.
            int max = 30;
            for (int j = 0; j <max; j++) {
                classNames.add((j + 1) + "班");
            }
            classes.add(classNames);
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        if(userType==1) {
            teacherAddLayout.setVisibility(View.GONE);   //隐藏添加班级
        } else {
            teacherAddLayout.setVisibility(View.VISIBLE);  //显示添加班级
        }

    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_layout:  //选择编辑框
                showPickers();
                break;
            case R.id.add_layout:  //添加班级按钮
                showPickers();
                break;
            case com.evmevex.study.R.id.goBack: // 返回按钮
                // The lists are joined only for userType 2; this path only logs the values and
                // finishes, with no broadcast.
                if(userType==2) {   //老师修改班级时，添加到变量中
                     stuGrade = join(gradeList);
                     stuClass = join(classList);
                     stuResult = join(resultList);
                }
                Log.d(TAG, "stuGrade" + stuGrade);
                Log.d(TAG, "stuClass" + stuClass);
                Log.d(TAG, "stuResult" + stuResult);
                finish();
                break;
            case R.id.btFinish: //完成按钮
                if(userType==2) {   //老师修改班级时，添加到变量中
                    stuGrade = join(gradeList);
                    stuClass = join(classList);
                    stuResult = join(resultList);
                }
                // The broadcast carries the single choice (userType 1), the joined lists (userType
                // 2), or whatever getData restored.
                Intent intent = new Intent("COMPLETE_USER_INFO");
                intent.putExtra("grade",stuGrade);
                intent.putExtra("classId", stuClass);
                intent.putExtra("gradeAndClass", stuResult);
                sendBroadcast(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 显示选择框
     */
    private void showPickers() {
        // Built once and reused; the listener reads the fields when a choice is made, so it sees
        // the current lists.
        if (classPicker == null) {
             classPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int groupOptions, int childOptions, int options, View v) {
                        GradeModel gClass = gradeModels.get(groupOptions);
                        List<String> childClassList = classes.get(groupOptions);
                        // Splitting "12班" on 班 gives "12", so classNum becomes 12.
                        int classNum = Integer.valueOf(childClassList.get(childOptions).split("班")[0]);
                        if(userType == 1) {  //用户选择
                            stuGrade = gClass.getCode()+"";
                            stuClass = classNum+"";
                            // The label is the first three characters of the grade name plus the
                            // number, so a name shorter than three characters throws here; the
                            // same label form is used for duplicate checks.
                            stuResult = gClass.getName().substring(0,3)+classNum+"班";
                            selectEdit.setText(stuResult);
                            selectEdit.setTextColor(getResources().getColor(R.color.text_color_333333));
                        } else {  // 老师选择
                            // classSize counts only live classes, so six live classes block the
                            // pick, and deleting one frees a slot.
                            if(classSize>5) {  //最多选择六项
                                Toast.makeText(CompleteGradeActivity.this, "您最多可以选择6个班级", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Once any class is chosen, later picks must map to the same GradeType
                            // through getGradeType.
                            if(gradeType != GradeType.BLANK) {
                                GradeType type = getGradeType(gClass.getCode());
                                if(type!= gradeType) {  //不同学段不能添加
                                   Toast.makeText(CompleteGradeActivity.this, "请选择同学科同学段的班级", Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                            // Deleted entries read "0", so a removed class can be chosen again.
                            if(existClass(gClass.getName().substring(0,3)+classNum+"班")) {
                                Toast.makeText(CompleteGradeActivity.this, "不能选择相同的班级", Toast.LENGTH_LONG).show();
                                return;
                            }
                            Log.d(TAG,"onOptionsSelect　grade = "+(gClass.getCode())+"class="+classNum);
                            Log.d(TAG,"onOptionsSelect　index="+classIndex);
                            selectLayout.setVisibility(View.GONE);  //隐藏
                            gradeList.add(gClass.getCode()+"");
                            classList.add(classNum+"");
                            // classIndex equals resultList.size() here, so this add appends and
                            // keeps the three lists aligned.
                            resultList.add(classIndex,gClass.getName().substring(0,3)+classNum+"班");
                            classContainer.addView(createClassView(CompleteGradeActivity.this,gClass.getName().substring(0,3),classNum+"班",classIndex));
                            gradeType = getGradeType(gClass.getCode());
                            classSize++;
                            classIndex++;
                        }
                    }
                })
                        .build();
            // classes has one entry per gradeModels element, as createData builds it.
            classPicker.setPicker(gradeModels, classes);
            //设置开始数据指针位置
            classPicker.setSelectOptions(5);
        }
        classPicker.show();
    }

    /**
     * 检查班级是否已存在
     */
    private boolean existClass(String className) {
        // Compares the full label; blanked "0" entries never match a real label.
        for(int i=0;i<resultList.size();i++) {
            if(resultList.get(i).equals(className))
                return true;
        }
        return false;
    }

    /**
     * 根据年级编码得到年级类型
     */
    private GradeType getGradeType(int code) {
           // Codes fall into three bands: below 3, 3 to 6, above 6; e.g. code 7 gives HIGH and
           // code 3 gives MIDDLE.
           if(code<3) {  //小学
               return GradeType.PRIMARY;
           } else if(code>6) {  //高中
               return GradeType.HIGH;
           } else {  //初中
               return GradeType.MIDDLE;
           }
    }

    /**
     * Skips entries equal to "0" and puts commas between the rest; e.g. ["7","0","8"] gives "7,8",
     * and an empty or all-"0" list gives "".
     */
    public static  String join(List<String> list) {
        StringBuffer buffer = new StringBuffer();
        boolean first = true;
        for(int i=0;i<list.size();i++) {
            if(list.get(i).equals("0"))
                continue;
            if(!first) {
                buffer.append(",");
            }
            buffer.append(list.get(i));
            first = false;
        }
        return buffer.toString();
    }


    /**
     * 创建班级展示视图
     */
    private View createClassView(Context context,String gradeName,String className,final int index) {
        final View viewItems = LayoutInflater.from(context).inflate(com.evmevex.ustudy.R.layout.item_register_grade, null);
        TextView classNameView = (TextView)viewItems.findViewById(R.id.class_name);
        ImageView deleteImg = (ImageView)viewItems.findViewById(R.id.grade_delete);
        // The tag and the captured index hold the same value and never change, so the handler
        // always blanks this row's own position.
        viewItems.setTag(index);  //设置index
        deleteImg.setOnClickListener(new View.OnClickListener() { //删除布局
            @Override
            public void onClick(View v) {
                int pos = (Integer)viewItems.getTag();
                Log.d(TAG,"onClickDelete　pos = "+pos);
                classContainer.removeView(viewItems);
                // Entries are set to "0" instead of being removed, so the positions held by other
                // rows' handlers stay valid.
                gradeList.set(pos,"0");  //置零
                classList.set(pos,"0");
                resultList.set(index,"0");
                classSize--;
              // With no live classes left, the stage lock is lifted so any stage can be picked
              // next.
              if(classSize == 0) {
                  gradeType = GradeType.BLANK;
              }
            }
        });
        classNameView.setText(resultList.get(index));
        return viewItems;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        classList.clear();
        gradeList.clear();
        resultList.clear();
    }


}
