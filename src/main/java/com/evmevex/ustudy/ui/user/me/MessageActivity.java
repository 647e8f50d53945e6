/*
 * Shows the details of one notice passed in through the launching Intent under the "message"
 * extra. onCreate reads that extra and finds the views, and onResume copies the notice's title,
 * time and content into them, so the text is set again each time the screen returns to the front.
 * The back button only finishes the activity.
 */
package com.evmevex.ustudy.ui.user.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.user.Notice;

/**
 * 消息详情
 */
public class MessageActivity extends BaseActivity
{
    private ImageView goBack;
    private TextView  titleText;
    /**
     * Stays null when the Intent has no "message" extra, and onResume then leaves the three text
     * views as the layout defines them.
     */
    private Notice notice;

    private TextView msgTitle; // 通知标题
    private TextView msgTime; // 通知时间
    private TextView msgContent; // 通知内容

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        goBack = findViewById(com.evmevex.study.R.id.goBack);
        titleText = findViewById(com.evmevex.study.R.id.tvTitle);
        titleText.setText("消息");

        if (getIntent() != null && getIntent().getSerializableExtra("message") != null)
        {
            notice = (Notice) getIntent().getSerializableExtra("message");
        }

        msgTitle = findViewById(R.id.msg_title); // 通知标题
        msgTime = findViewById(R.id.msg_time); // 通知时间
        msgContent = findViewById(R.id.msg_content); // 通知内容

        goBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    @Override protected void onResume()
    {
        super.onResume();
        // The getData() result is not checked, so a notice without data would fail here.
        if (notice != null)
        {
            msgTitle.setText(notice.getData().getNoticeTitle());
            msgTime.setText(notice.getData().getNoticeTime());
            msgContent.setText(notice.getData().getNoticeContent());
        }
    }
}
