/*
 * A titleless dialog whose finish button passes the tap to a CompleteClickListener and whose close
 * button only dismisses it. It is built and wired in the constructor. Back and outside touches are
 * disabled, so it closes only through the close button or a call from the caller.
 */
package com.evmevex.ustudy.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evmevex.ustudy.R;

public class CompleteInfoDialog2 extends Dialog {
    private CompleteClickListener listener;
    private Context mContext;
    TextView tvOk;

    public CompleteClickListener getListener() {
        return listener;
    }

    public void setListener(CompleteClickListener listener) {
        this.listener = listener;
    }

    public CompleteInfoDialog2(Context context) {
        super(context, R.style.dialog);
        mContext = context;
        init();
        this.setCanceledOnTouchOutside(true);
        // This must come after setCanceledOnTouchOutside(true), because that call turns cancelable
        // back on. With cancelable false, neither back nor outside touches close the dialog.
        this.setCancelable(false);
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_complete_info2);
        tvOk = (TextView) findViewById(R.id.btFinish);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.okClick();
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
