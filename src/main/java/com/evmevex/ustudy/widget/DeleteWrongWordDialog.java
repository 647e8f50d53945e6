/*
 * A two-button confirmation dialog that reports both choices to the OnDeleteClick given at
 * construction. Its content is set in onCreate, so the view fields stay null until the dialog is
 * first shown.
 */
package com.evmevex.ustudy.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evmevex.ustudy.R;

public class DeleteWrongWordDialog extends Dialog implements View.OnClickListener {
    private Activity mContext;
    private TextView etValue;
    private TextView tvCancel;
    private TextView tvOk;
    private TextView title;
    private OnDeleteClick click;

    /**
     * click is not checked here, and both buttons call it, so it must be non-null.
     */
    public DeleteWrongWordDialog(Activity context, OnDeleteClick click) {
        super(context, R.style.dialog);
        mContext = context;
        this.click = click;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_del_wrong_word);
        etValue = (TextView) findViewById(R.id.etValue);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvOk = (TextView) findViewById(R.id.tvOk);
        tvOk.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // Cancel notifies the listener and then dismisses. OK only notifies, so the OnDeleteClick
        // implementation decides when the dialog closes after a confirm.
        switch (v.getId()) {
            case R.id.tvCancel:
                click.cancelClick();
                dismiss();
                break;
            case R.id.tvOk:
                click.okClick();
                break;
        }
    }

    public interface OnDeleteClick {

        void okClick();

        void cancelClick();
    }
}
