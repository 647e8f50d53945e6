/*
 * Links an account field, a password field and a clear button. The button is visible only while
 * the account field has text, and tapping it empties both fields.
 */
package com.evmevex.ustudy.ui.login.presenter;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * <p>Title: 账号清除交互类</p>
 * 账号有内容时显示清除按钮，点击清空账号和密码
 */

public class InputClearPresenter {

    public static void init(final EditText etName, final EditText etPwd, final ImageView ivClear) {
        // Sets the starting state, since the watcher only reacts to later edits.
        ivClear.setVisibility(TextUtils.isEmpty(etName.getText()) ? View.GONE : View.VISIBLE);
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including ones made in code.
                ivClear.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the account field fires the watcher, which hides the button.
                etName.setText("");
                etPwd.setText("");
            }
        });
    }
}
