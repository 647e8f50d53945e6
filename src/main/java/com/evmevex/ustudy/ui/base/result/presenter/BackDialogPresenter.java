/*
 * Builds and shows a new confirm-exit dialog on each call, reusing a generic two-button layout and
 * overriding its texts: the prompt asks whether to quit and warns that all progress in this
 * practice will be lost. The button with id ok is labelled cancel and only dismisses the dialog.
 * The button with id cancel is labelled quit, and it dismisses the dialog and then finishes the
 * given activity.
 */
package com.evmevex.ustudy.ui.base.result.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evmevex.ustudy.R;

public class BackDialogPresenter {

    public static void showBackDialog(final Activity activity){
        final Dialog dialog = new Dialog(activity, R.style.dialog);
        View backView = View.inflate(activity, R.layout.dialog_none_wifi, null);
        dialog.setContentView(backView);
        //取消按钮
        Button okBtn = (Button) backView.findViewById(R.id.ok);
        //确定按钮
        Button cancelBtn = (Button) backView.findViewById(R.id.cancel);
        //提示语1
        TextView textView1 = (TextView) backView.findViewById(R.id.dialog_promote1);
        //提示语2
        TextView textView2 = (TextView) backView.findViewById(R.id.dialog_promote2);
        okBtn.setText("取消");
        cancelBtn.setText("退出");
        textView1.setText("你确定要退出吗?");
        textView2.setText("本练习的所有进度将会丢失。");
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });
        dialog.show();

    }
}
