/*
 * Looks up the three views of the teacher class setup screen by id when built; mLayoutClassList is
 * typed as LinearLayout so rows can be added to or removed from it directly.
 */
package com.evmevex.ustudy.ui.login.view_holder;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.ui.login.activtity.SetTeacherClassActivity;

/**
 * ClassName: SetTeacherClassViewHolder
 */
public class SetTeacherClassViewHolder {
    public LinearLayout mLayoutClassList;
    public View btnAddClass;
    public Button btnOk;

    public SetTeacherClassViewHolder(SetTeacherClassActivity context) {
        this.mLayoutClassList = context.findViewById(R.id.layout_class_list);
        this.btnAddClass = context.findViewById(R.id.btn_add_class);
        this.btnOk = context.findViewById(R.id.btn_ok);
    }
}
