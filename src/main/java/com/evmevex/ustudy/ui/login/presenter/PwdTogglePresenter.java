/*
 * Switches a password field between masked and plain text each time its eye icon is tapped.
 */
package com.evmevex.ustudy.ui.login.presenter;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evmevex.ustudy.R;

/**
 * <p>Title: 密码显隐交互类</p>
 */

public class PwdTogglePresenter {
    /**
     * Starts true, so the first tap reveals the password; this assumes the field starts masked.
     */
    private boolean mIsHidePwd = true;

    public void init(final EditText etPwd, final ImageView ivPwdToggle) {
        ivPwdToggle.setOnClickListener(new View.OnClickListener() {
            @Override //密码切换
            public void onClick(View v) {
                if (mIsHidePwd) {
                    ivPwdToggle.setImageResource(R.drawable.pwd_btn_show);
                    mIsHidePwd = false;
                    // HideReturnsTransformationMethod shows the typed characters as they are.
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    ivPwdToggle.setImageResource(R.drawable.pwd_btn_hide);
                    mIsHidePwd = true;
                    // Changing the transformation resets the cursor, which is why the selection is
                    // moved afterwards.
                    etPwd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                // 密码切换后，光标置为末尾
                etPwd.setSelection(etPwd.getText().length());
            }
        });
    }
}
