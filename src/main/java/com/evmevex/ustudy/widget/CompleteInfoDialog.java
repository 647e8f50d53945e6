/*
 * Shows a titleless dialog, styled by R.style.dialog, whose finish button passes the tap to a
 * caller-supplied CompleteClickListener. The layout is set in the constructor, so the button
 * exists as soon as the dialog is built. The dialog does not dismiss itself when that button is
 * tapped.
 */
package com.evmevex.ustudy.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evmevex.ustudy.R;

public class CompleteInfoDialog extends Dialog {
    private CompleteClickListener listener;
    private Context mContext;
    TextView tvOk;

    public CompleteClickListener getListener() {
        return listener;
    }

    public void setListener(CompleteClickListener listener) {
        this.listener = listener;
    }

    public CompleteInfoDialog(Context context) {
        super(context, R.style.dialog);
        mContext = context;
        init();
        // Outside touches are ignored, but the dialog stays cancelable by default, so the back key
        // can still close it.
        this.setCanceledOnTouchOutside(false);
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_complete_dialog);
        tvOk = (TextView) findViewById(R.id.btFinish);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setListener must have been called before this tap, because the field is used
                // directly with no check.
                listener.okClick();

            }
        });
    }

    public interface CompleteClickListener {
        void okClick();
    }
}
