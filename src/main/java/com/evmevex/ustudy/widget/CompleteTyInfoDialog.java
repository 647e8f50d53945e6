/*
 * A titleless dialog with a finish button and a close button that both report to one
 * CompleteClickListener. The close button dismisses the dialog and then calls cancelClick. The
 * finish button only calls okClick and leaves dismissal to the listener. Everything is wired in
 * the constructor.
 */
package com.evmevex.ustudy.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evmevex.ustudy.R;

public class CompleteTyInfoDialog extends Dialog {
    private CompleteClickListener listener;
    private Context mContext;
    TextView tvOk;

    public CompleteClickListener getListener() {
        return listener;
    }

    public void setListener(CompleteClickListener listener) {
        this.listener = listener;
    }

    public CompleteTyInfoDialog(Context context) {
        super(context, R.style.dialog);
        mContext = context;
        init();
        this.setCanceledOnTouchOutside(true);
        // This is placed after setCanceledOnTouchOutside(true), which would otherwise leave the
        // dialog cancelable. With this order, back and outside touches do nothing.
        this.setCancelable(false);
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_complete_ty_info);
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
                // Dismissal runs before cancelClick, so the listener sees a dialog that is already
                // closing. A listener must be set before either button is tapped.
                dismiss();
                listener.cancelClick();
            }
        });
    }

    public interface CompleteClickListener {
        void okClick();

        void cancelClick();
    }
}
