/*
 * Success dialog with a single finish button. The close button is hidden and the back key and
 * outside taps cannot cancel it, so the finish button is the only way out. That button only calls
 * okClick, which neither dismisses the dialog nor checks for a missing listener, so setListener
 * must be called before the dialog is shown.
 */
package com.evmevex.ustudy.ui.books;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evmevex.ustudy.R;

/**
 * 个人信息收集成功
 */
public class CompleteInfoDialog3 extends Dialog {
    private CompleteClickListener listener;
    TextView tvOk;
    private Context mContext;

    public CompleteClickListener getListener() {
        return listener;
    }

    public void setListener(CompleteClickListener listener) {
        this.listener = listener;
    }

    public CompleteInfoDialog3(Context context) {
        super(context, R.style.dialog);
        this.mContext = context;
        init();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void init() {
        // Must come before setContentView, because Android requires window features to be
        // requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_complete_info2);
        tvOk = findViewById(R.id.btFinish);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.okClick();
            }
        });
        findViewById(R.id.closeBtn).setVisibility(View.GONE);
    }

    public interface CompleteClickListener{
        /**
         * 点击确定按钮后，关闭当前界面
         */
        public void okClick();
    }
}
