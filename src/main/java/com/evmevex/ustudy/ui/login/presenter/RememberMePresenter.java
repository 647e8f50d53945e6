/*
 * Stores the remember-me choice as a "1" or "0" tag, both on the checkbox image and in
 * preferences. When it is "1", the login fields are filled from saved user info. init must run
 * before setLastUser or any tap, since both use the image it stores.
 */
package com.evmevex.ustudy.ui.login.presenter;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.utils.SharedPreferencesTools;

/**
 * <p>Title: 记住账号密码交互类</p>
 */

public class RememberMePresenter {

    private Activity mActivity;
    /**
     * Its tag, a String "1" or "0", is the in-memory copy of the remembered state that toggle
     * reads.
     */
    private ImageView mIvRemember;

    public RememberMePresenter(Activity activity) {
        mActivity = activity;
    }

    public void init(View v, ImageView iv) {
        mIvRemember = iv;
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    //设置上次登录的用户
    public void setLastUser(EditText etName, EditText etPwd) {
        // Only the remembered branch sets the tag; otherwise the image keeps whatever tag it
        // already has.
        if (SharedPreferencesTools.getRememberTag(mActivity).equals("1")) {
            etName.setText(UserInfo.getUserInfo(mActivity.getApplicationContext(), "showNumber", ""));
            etPwd.setText(UserInfo.getUserInfo(mActivity.getApplicationContext(), "passWord", ""));
            mIvRemember.setImageResource(R.drawable.icon_selected);
            mIvRemember.setTag("1");
        } else {
            mIvRemember.setImageResource(R.drawable.icon_unselected);
        }
    }

    //记住密码的选中与非选中
    private void toggle() {
        String rememberTag = (String) mIvRemember.getTag();
        // Any tag other than "0", including null, counts as checked, so that tap unchecks the box.
        if ("0".equals(rememberTag)) {
            mIvRemember.setImageResource(R.drawable.icon_selected);
            mIvRemember.setTag("1");
            // The choice is written to preferences at once, so setLastUser on the next launch sees
            // it.
            SharedPreferencesTools.setRememberTag(mActivity, "1");
        } else {
            mIvRemember.setImageResource(R.drawable.icon_unselected);
            mIvRemember.setTag("0");
            SharedPreferencesTools.setRememberTag(mActivity, "0");
        }
    }
}
