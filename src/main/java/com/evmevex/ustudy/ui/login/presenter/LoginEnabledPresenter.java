/*
 * Enables the login button only while both the name and password fields are non-empty. It watches
 * each field and restyles the button after every change.
 */
package com.evmevex.ustudy.ui.login.presenter;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.evmevex.ustudy.R;

/**
 * <p>Title: 判断登录按钮状态</p>
 */

public class LoginEnabledPresenter {

    /**
     * Each flag holds whether its field was non-empty at its last change. Both start false, and
     * the button is only updated on an edit, so its state before the first edit comes from the
     * layout.
     */
    private boolean mHasName;
    private boolean mHasPwd;

    public void setLoginEnabledWatcher(EditText etName, EditText etPwd, View btnLogin) {
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after each edit; deleting the last character, for example, sets
                // this false and turns the button off.
                mHasName = !TextUtils.isEmpty(s);
                setLoginEnabled(btnLogin);
            }
        });
        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mHasPwd = !TextUtils.isEmpty(s);
                setLoginEnabled(btnLogin);
            }
        });
    }

    private void setLoginEnabled(View v) {
        // The button is made non-clickable rather than disabled, and its background switches to
        // match.
        if (mHasName && mHasPwd) {
            v.setClickable(true);
            v.setBackgroundResource(R.drawable.register_bt_bg);
        } else {
            v.setClickable(false);
            v.setBackgroundResource(R.drawable.login_bt_un_bg);
        }
    }
}
