/*
 * An untitled dialog that shows one of two rule images and an OK button that closes it. Touching
 * outside also cancels it. The image is chosen once during construction from the type value.
 */
package com.evmevex.ustudy.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.evmevex.ustudy.R;

public class ScoreRuleDialog extends Dialog {

    private Button buttonOk;
    private Context mContext;
    private  ImageView bgImg;
    private int type;

    public ScoreRuleDialog(Context context,int type) {
        // type must be assigned before init runs, because init reads it to pick the image.
        super(context, R.style.dialog);
        this.mContext = context;
        this.type = type;
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_score_rule);
        setCanceledOnTouchOutside(true);

        buttonOk = (Button) findViewById(R.id.ok_btn);
        bgImg = (ImageView) findViewById(R.id.bg_icon);
        // A type of 1 selects the word image. Any other value, such as 0 or 2, selects the section
        // image.
        if(type == 1){
            bgImg.setImageResource(R.drawable.score_rule_word);
        }else{
            bgImg.setImageResource(R.drawable.score_rule_section);
        }

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
