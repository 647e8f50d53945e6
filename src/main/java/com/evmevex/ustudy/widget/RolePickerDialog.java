/*
 * A bottom-sheet dialog that lets the user pick the student role ("1") or the teacher role ("2").
 * onCreate runs init, findViews and initViews in that order. The content view must exist before
 * the views are looked up, and the views must be found before listeners are attached. Tapping a
 * row shows its check mark, stores the role, reports it to the listener if one is set, and
 * dismisses the dialog.
 */
package com.evmevex.ustudy.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.evmevex.ustudy.R;

public class RolePickerDialog extends BottomSheetDialog implements View.OnClickListener{

    /**
     * Passed to setHideable, so a downward swipe cannot hide the sheet.
     */
    private static final boolean HIDE_WHEN_SWIPED_DOWN = false;

    private static final String USER_TYPE_STUDENT = "1";
    private static final String USER_TYPE_TEACHER = "2";

    /**
     * Holds the chosen role. It is assigned only in onClick, and initViews reads it to preselect a
     * row.
     */
    private String mUserType;

    private View teacherLayout;
    private View stuLayout;
    private View teacherCheck;
    private View stuCheck;


    private OnRoleCheckedListener mOnRoleCheckedListener = null;

    public RolePickerDialog(Context context) {
        super(context);
    }

    public RolePickerDialog(Context context, int theme) {
        super(context, theme);
    }

    public RolePickerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        findViews();
        initViews();
    }

    public void setOnRoleCheckedListener(OnRoleCheckedListener listener){
        mOnRoleCheckedListener = listener;
    }

    private void init() {
        setContentView(R.layout.dialog_role_picker);

        if (getWindow() != null) {
            // The window takes the full display height in pixels, so the sheet's layout gets the
            // whole screen height.
            int height = getContext().getResources().getDisplayMetrics().heightPixels;
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        // Sets whether the BottomSheet should be hidden when you swipe down.
        View bottomSheet = findViewById(R.id.design_bottom_sheet);
        // design_bottom_sheet is the container id BottomSheetDialog uses for its sheet. The null
        // check skips the behavior setup if that container isn't found.
        if (bottomSheet != null) {
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setHideable(HIDE_WHEN_SWIPED_DOWN);
        }
    }

    private void findViews(){
        teacherLayout = findViewById(R.id.teacher_layout);
        stuLayout = findViewById(R.id.stu_layout);
        teacherCheck = findViewById(R.id.teacher_check);
        stuCheck = findViewById(R.id.stu_check);
    }

    private void initViews(){
        teacherLayout.setOnClickListener(this);;
        stuLayout.setOnClickListener(this);;
        // performClick runs onClick, so a preselection also notifies the listener and dismisses
        // the dialog straight away.
        if (USER_TYPE_STUDENT.equals(mUserType)){
            stuLayout.performClick();
        }else if(USER_TYPE_TEACHER.equals(mUserType)){
            teacherLayout.performClick();
        }
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two rows fall through with no effect.
        switch (v.getId()){
            case R.id.stu_layout:
                teacherCheck.setVisibility(View.GONE);
                stuCheck.setVisibility(View.VISIBLE);
                mUserType = USER_TYPE_STUDENT;
                // The listener is optional. Without it the choice is only kept in mUserType.
                if (mOnRoleCheckedListener != null)
                    mOnRoleCheckedListener.onRoleChecked(mUserType);
                dismiss();
                break;
            case R.id.teacher_layout:
                teacherCheck.setVisibility(View.VISIBLE);
                stuCheck.setVisibility(View.GONE);
                mUserType = USER_TYPE_TEACHER;
                if (mOnRoleCheckedListener != null)
                    mOnRoleCheckedListener.onRoleChecked(mUserType);
                dismiss();
                break;
        }
    }

    /**
     * Receives "1" for student or "2" for teacher.
     */
    public interface OnRoleCheckedListener{
        public void onRoleChecked(String role);
    }
}
