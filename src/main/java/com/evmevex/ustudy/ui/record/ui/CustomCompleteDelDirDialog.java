/*
 * Builds a confirmation dialog for deleting a directory. The Builder collects the title, message,
 * button labels and listeners, and create() inflates R.layout.myrecord_del_dialog, sizes the
 * window and fills in the views. Every setter returns the same Builder so calls can be chained,
 * and only create() touches the layout. The Builder's context must be an Activity, because
 * create() casts it to read the display size. create() returns the dialog without showing it, so
 * the caller still calls show().
 */
package com.evmevex.ustudy.ui.record.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmevex.ustudy.R;

/**
 * Instances are normally made through Builder, which uses the themed constructor with
 * R.style.Dialog. Both constructors only pass their arguments on to Dialog.
 */
public class CustomCompleteDelDirDialog extends Dialog {


    public CustomCompleteDelDirDialog(Context context) {
        super(context);
    }

    public CustomCompleteDelDirDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Fields stay null until their setter runs. create() skips a button label, button listener or
     * message whose value is null and leaves the layout's own text in place.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private android.content.DialogInterface.OnClickListener positiveButtonClickListener;
        private android.content.DialogInterface.OnClickListener negativeButtonClickListener;
        private View contentView;

        /**
         * 构造器 传入上下文
         *
         * @param context context
         */
        public Builder(Context context) {
            // The context is used for string lookups and is later cast to Activity in create(), so
            // a non-Activity context fails there with a ClassCastException.
            this.context = context;
        }

        /**
         * 设置内容信息
         *
         * @param message message
         * @return Builder
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 设置内容信息
         *
         * @param message message
         * @return Builder
         */
        public Builder setMessage(int message) {
            // The resource overloads look up the string right away through the context, so the
            // text comes from the resources at call time, not at create().
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * 设置标题
         *
         * @param title title
         * @return Builder
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * 设置标题
         *
         * @param title title
         * @return Builder
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * 设置ContentView
         *
         * @param v v
         * @return Builder
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * 设置确认按钮的显示内容和监听
         *
         * @param positiveButtonText        positiveButtonText
         * @param listener                  listener
         * @return Builder
         */
        public Builder setPositiveButton(int positiveButtonText, android.content.DialogInterface.OnClickListener listener) {
            // The listener is stored together with its label. create() attaches it only when the
            // label is also non-null, so a listener without text is never used.
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener=listener;
            return this;
        }

        /**
         * 设置确认按钮的显示内容和监听
         *
         * @param positiveButtonText        positiveButtonText
         * @param listener                  listener
         * @return Builder
         */
        public Builder setPositiveButton(String positiveButtonText, android.content.DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener=listener;
            return this;
        }
        /**
         * 设置取消按钮的显示内容和监听
         *
         * @param negativeButtonText        negativeButtonText
         * @param listener                  listener
         * @return Builder
         */
        public Builder setNegativeButton(int negativeButtonText, android.content.DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * 设置取消按钮的显示内容和监听
         *
         * @param negativeButtonText        negativeButtonText
         * @param listener                  listener
         * @return Builder
         */
        public Builder setNegativeButton(String negativeButtonText, android.content.DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * 创建自定义Dialog
         *
         * @return CustomCompleteDelDirDialog
         */
        public CustomCompleteDelDirDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomCompleteDelDirDialog dialog = new CustomCompleteDelDirDialog(context, R.style.Dialog);
            final View layout = inflater.inflate(R.layout.myrecord_del_dialog, null);
            dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));

            Window dialogWindow = dialog.getWindow();
            // 获取屏幕宽、高用
            Display display = ((Activity) context).getWindowManager()
                    .getDefaultDisplay();
            // Width is set to 78% of the screen width, cut down to an int. On a 1080-pixel-wide
            // display that is 842.4, set as 842. Height keeps whatever the theme and layout give.
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // 宽度为屏幕宽度78％
            lp.width = (int) (display.getWidth() * 0.78);
            dialogWindow.setAttributes(lp);

            ((TextView) layout.findViewById(R.id.textView_del_title)).setText(title);
            // 设置确认按钮
            if (positiveButtonText != null) {
                ((TextView) layout.findViewById(R.id.button_yes)).setText(positiveButtonText);
                // A click only calls the listener and recolours the button. Nothing here dismisses
                // the dialog, so the listener must call dismiss() if the dialog should close.
                if (positiveButtonClickListener != null) {
                    ((TextView) layout.findViewById(R.id.button_yes)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The which argument is BUTTON_POSITIVE here and BUTTON_NEGATIVE for
                            // the other button, so one listener can serve both buttons and tell
                            // them apart.
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            ((TextView) layout.findViewById(R.id.button_yes)).setTextColor(context.getResources().getColor(R.color.white));
                            ((TextView) layout.findViewById(R.id.button_yes)).setBackgroundColor(context.getResources().getColor(R.color.white));
                        }
                    });
                }
            }
            // 设置取消按钮
            if (negativeButtonText != null) {
                ((TextView) layout.findViewById(R.id.button_no)).setText(negativeButtonText);
                // Wired the same way as the positive button: the label is set whenever it is
                // present, and the listener only when both the label and the listener exist.
                if (negativeButtonClickListener != null) {
                  ((TextView) layout.findViewById(R.id.button_no)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            ((TextView) layout.findViewById(R.id.button_no)).setTextColor(context.getResources().getColor(R.color.white));
                            ((TextView) layout.findViewById(R.id.button_no)).setBackgroundColor(context.getResources().getColor(R.color.white));
                        }
                    });
                }
            }

            // 设置内容
            if( message!= null){
                (( TextView ) layout.findViewById(R.id.textView_del_message)).setText(message);
            }
            // The filled layout becomes the dialog's content only after every view in it has been
            // set up.
            dialog.setContentView(layout);
            return dialog;
        }
    }


}
