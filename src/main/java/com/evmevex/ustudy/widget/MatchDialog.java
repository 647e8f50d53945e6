/*
 * A titleless notice dialog whose finish and close buttons both just dismiss it. Back and outside
 * touches do not close it. Everything is set up in the constructor, so the dialog can be shown
 * right after it is created.
 */
package com.evmevex.ustudy.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evmevex.ustudy.R;

public class MatchDialog extends Dialog {
    private Context mContext;
    TextView tvOk;

    public MatchDialog(Context context) {
        super(context, R.style.dialog);
        mContext = context;
        init();
        this.setCanceledOnTouchOutside(true);
        // This comes after setCanceledOnTouchOutside(true), which turns cancelable on. This call
        // is what disables both back and outside-touch cancelling.
        this.setCancelable(false);
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_match);
        tvOk = (TextView) findViewById(R.id.btFinish);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface CompleteClickListener {
        void okClick();
    }
}
