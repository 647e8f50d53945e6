/*
 * Holds direct references to the create-account screen's views, looked up once by id in the
 * constructor so the activity can read input and attach listeners without repeated lookups. The
 * views fall into two layouts with matching step labels, and most options come as a clickable
 * container paired with a text view that shows its value. Every field is public and mutable, and a
 * field stays null when its id is missing from the inflated layout.
 */
package com.evmevex.ustudy.ui.login.view_holder;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.ui.login.activtity.CreateAccountActivity;

/**
 * ClassName: CreateAccountViewHolder
 */
public class CreateAccountViewHolder {
    /**
     * Step indicator labels, one per layout below.
     */
    public TextView tvStep1;
    public TextView tvStep2;
    public View layoutStep1;
    public View layoutStep2;
    public EditText etName;
    public EditText etIdNum;
    public View btnStudent;
    public TextView tvStudent;
    public View btnTeacher;
    public TextView tvTeacher;
    public Button btnGotoStep2;
    public View btnSchool;
    public TextView tvSchool;
    public View btnClassStudent;
    public TextView tvClassStudent;
    public View btnClassTeacher;
    public TextView tvClassTeacher;
    public Button btnBackToStep1;
    public Button btnSubmit;

    /**
     * Must run after the activity has set its content view, since findViewById searches that
     * hierarchy and returns null before it exists.
     */
    public CreateAccountViewHolder(CreateAccountActivity activity) {
        this.tvStep1 = activity.findViewById(R.id.tv_step1);
        this.tvStep2 = activity.findViewById(R.id.tv_step2);

        this.layoutStep1 = activity.findViewById(R.id.layout_step1);
        this.layoutStep2 = activity.findViewById(R.id.layout_step2);

        this.etName = activity.findViewById(R.id.et_name);
        this.etIdNum = activity.findViewById(R.id.et_id_num);

        this.btnStudent = activity.findViewById(R.id.btn_student);
        this.tvStudent = activity.findViewById(R.id.tv_student);

        this.btnTeacher = activity.findViewById(R.id.btn_teacher);
        this.tvTeacher = activity.findViewById(R.id.tv_teacher);

        this.btnGotoStep2 = activity.findViewById(R.id.btn_goto_step2);

        this.btnSchool = activity.findViewById(R.id.btn_school);
        this.tvSchool = activity.findViewById(R.id.tv_school);

        this.btnClassStudent = activity.findViewById(R.id.btn_class_student);
        this.tvClassStudent = activity.findViewById(R.id.tv_class_student);

        this.btnClassTeacher = activity.findViewById(R.id.btn_class_teacher);
        this.tvClassTeacher = activity.findViewById(R.id.tv_class_teacher);

        this.btnBackToStep1 = activity.findViewById(R.id.btn_back_to_step1);
        this.btnSubmit = activity.findViewById(R.id.btn_submit);
    }

}
