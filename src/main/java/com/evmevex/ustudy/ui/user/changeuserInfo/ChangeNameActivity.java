/*
 * Edits the user's name. The field is prefilled from the stored name, a clear icon shows whenever
 * the field has text, and submitting sends the trimmed text through UserApi.changeName. On a 200
 * response the trimmed name is saved locally, a "REFRESH_USER_INFO" broadcast is sent and the
 * screen closes; any other code shows the server's message.
 */
package com.evmevex.ustudy.ui.user.changeuserInfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.BarUtils;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.UserApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.model.register.EmailResponse;
import com.evmevex.ustudy.utils.StringUtil;

import rx.Subscriber;

public class ChangeNameActivity extends BaseActivity {
    public static final String TAG = "ChangeNameActivity";
    private RelativeLayout rlTitle, goBack;
    private TextView tvTitle;
    private EditText nameText;
    private Button btnNext;
    private ImageView clearImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarUtils.transparentStatusBar(this);
        BarUtils.setStatusBarLightMode(this, true);
        setContentView(R.layout.activity_change_name);
        rlTitle = findViewById(com.evmevex.study.R.id.rlTitle);
        BarUtils.addMarginTopEqualStatusBarHeight(rlTitle);
        goBack = findViewById(com.evmevex.study.R.id.goBack);
        tvTitle = findViewById(com.evmevex.study.R.id.tvTitle);
        nameText = findViewById(R.id.name);
        btnNext = findViewById(R.id.btFinish);
        clearImg = findViewById(R.id.clearName);
        tvTitle.setText("设置姓名");
        // The watcher is attached before the stored name is set, so the prefilled text already
        // shows or hides the clear icon.
        nameText.addTextChangedListener(nameWatcher);
        nameText.setText(UserInfo.getUserInfo(this, "name", ""));
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty input is refused here; leading and trailing spaces are removed later,
                // in changeName.
                if (StringUtil.isEmpty(nameText.getText().toString())) {
                    Toast.makeText(ChangeNameActivity.this, "请输入姓名", Toast.LENGTH_LONG).show();
                } else {
                    changeName();
                }
            }
        });
        clearImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which hides the clear icon.
                nameText.setText("");
            }
        });
    }

    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Keeps the clear icon visible only while there is text to clear.
            if (editable.length() > 0) {
                clearImg.setVisibility(View.VISIBLE);
            } else {
                clearImg.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Sends the trimmed name. On error it logs and shows a message, and the screen stays open.
     */
    private void changeName() {
        UserApi.getInstance().changeName(this, nameText.getText().toString().trim(), new Subscriber<EmailResponse>() {
            @Override
            public void onCompleted() {
                Log.d(TAG, "changeName onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "changeName onError");
                Toast.makeText(ChangeNameActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(EmailResponse emailResponse) {
                Log.d(TAG, "changeName onNext");
                if (emailResponse.getCode() == 200) {
                    Log.d(TAG, "changeName success");
                    // The field is read and trimmed again, so the saved value matches the one that
                    // was sent.
                    UserInfo.setUserInfo(ChangeNameActivity.this, "name", nameText.getText().toString().trim());
                    // Receivers registered for this action can reload the user info; the broadcast
                    // goes out before the screen finishes.
                    Intent intent=new Intent("REFRESH_USER_INFO");
                    sendBroadcast(intent);
                    finish();
                } else {
                    Toast.makeText(ChangeNameActivity.this, emailResponse.getMsg(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
