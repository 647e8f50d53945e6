/*
 * Shows a bubble tip reading "点击回放录音" beside a chosen view, only the first time. The dialog is
 * built once in the constructor. showTipWhenFirst shows it only while a SharedPreferences flag is
 * unset and sets the flag at once, so setClickedView must be called first.
 */
package com.evmevex.ustudy.ui.english.section.presenter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.xujiaji.happybubble.BubbleDialog;
import com.xujiaji.happybubble.BubbleLayout;
import com.xujiaji.happybubble.Util;
import com.evmevex.ustudy.utils.SharedPreferencesTools;

public class EnSectionReadTipPresenter {


    private Activity mActivity;
    private View mClickedView;
    private BubbleDialog mBubbleDialog;

    public EnSectionReadTipPresenter(Activity activity) {
        mActivity = activity;
        initViews();
    }

    private void initViews() {
        TextView textView = new TextView(mActivity);
        textView.setTextColor(Color.WHITE);
        textView.setText("点击回放录音");

        BubbleLayout bubbleLayout = new BubbleLayout(mActivity);
        // ARGB value: semi-transparent black, with an alpha of 0xAA.
        bubbleLayout.setBubbleColor(0xAA000000);
        bubbleLayout.setBubbleRadius(Util.dpToPx(mActivity, 6));
        bubbleLayout.setLookWidth(Util.dpToPx(mActivity, 8));
        bubbleLayout.setLookLength(Util.dpToPx(mActivity, 9));
        mBubbleDialog = new BubbleDialog(mActivity)
                .setTransParentBackground()
                .setOffsetY(30)
                .addContentView(textView)
                .calBar(true)
                .setBubbleLayout(bubbleLayout);
    }

    public void setClickedView(View clickedView) {
        mClickedView = clickedView;
    }

    public void showTipWhenFirst() {
        if (!SharedPreferencesTools.getEnSectionRead(mActivity)) {
            mBubbleDialog.setClickedView(mClickedView).show();
            // Written right after show, so the tip never returns, even if it is dismissed at once.
            SharedPreferencesTools.setEnSectionRead(mActivity, true);
        }
    }
}
