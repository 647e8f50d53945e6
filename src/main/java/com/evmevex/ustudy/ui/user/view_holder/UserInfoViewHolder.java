/*
 * Looks up the user-info screen's views from the given activity once and keeps them in public
 * fields, so the activity can read and update them later without repeating the lookups.
 */
package com.evmevex.ustudy.ui.user.view_holder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.ui.user.me.UserInfoActivity;

public class UserInfoViewHolder {
    
    /**
     * The name and class rows are kept as plain View, so the layout may use any widget type for
     * them without a cast failing here.
     */
    public View      btnName;
    public View      btnClass;
    public TextView  tvName;
    public TextView  tvIdNum;
    public TextView  tvRole;
    public TextView  tvSchool;
    public TextView  tvClass;
    public View      ivClassStepInto;
    public Button    btnUnregister;
    public TextView  tvTips;
    
    /**
     * Call this only after the activity has set its content view; before that, findViewById finds
     * nothing and the fields stay null. A cast throws ClassCastException if the layout puts a
     * different widget type under one of these ids.
     */
    public UserInfoViewHolder( UserInfoActivity activity ) {
        
        this.btnName = activity.findViewById(R.id.btn_name);
        this.btnClass = activity.findViewById(R.id.btn_class);
        this.tvName = (TextView)activity.findViewById(R.id.tv_name);
        this.tvIdNum = (TextView)activity.findViewById(R.id.tv_id_num);
        this.tvRole = (TextView)activity.findViewById(R.id.tv_role);
        this.tvSchool = (TextView)activity.findViewById(R.id.tv_school);
        this.tvClass = (TextView)activity.findViewById(R.id.tv_class);
        this.ivClassStepInto = activity.findViewById(R.id.iv_class_step_into);
        this.btnUnregister = (Button)activity.findViewById(R.id.btn_unregister);
        this.tvTips = (TextView)activity.findViewById(R.id.tv_tips);
        
    }
    
}
