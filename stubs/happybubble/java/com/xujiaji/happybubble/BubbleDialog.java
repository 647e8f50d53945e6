// Stand-in for happy-bubble's BubbleDialog (not served by any registry here): shows the content view
// in the BubbleLayout just below the clicked view.
package com.xujiaji.happybubble;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class BubbleDialog extends Dialog {
    private BubbleLayout mBubbleLayout;
    private View mAddView;
    private View mClickedView;
    private int mOffsetY;
    private boolean mCalBar;
    private boolean mTransParentBackground;

    public BubbleDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBubbleLayout = new BubbleLayout(context);
    }

    public BubbleDialog setTransParentBackground() {
        mTransParentBackground = true;
        return this;
    }

    public BubbleDialog setOffsetY(int offsetY) {
        mOffsetY = offsetY;
        return this;
    }

    public BubbleDialog addContentView(View view) {
        mAddView = view;
        return this;
    }

    public BubbleDialog calBar(boolean cal) {
        mCalBar = cal;
        return this;
    }

    public BubbleDialog setBubbleLayout(BubbleLayout bubbleLayout) {
        mBubbleLayout = bubbleLayout;
        return this;
    }

    public BubbleDialog setClickedView(View view) {
        mClickedView = view;
        return this;
    }

    @Override
    public void show() {
        if (mAddView != null && mAddView.getParent() == null) {
            mBubbleLayout.addView(mAddView);
        }
        if (mBubbleLayout.getParent() == null) {
            setContentView(mBubbleLayout);
        }
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (mTransParentBackground) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.TOP | Gravity.LEFT;
            if (mClickedView != null) {
                int[] location = new int[2];
                mClickedView.getLocationOnScreen(location);
                int statusBar = 0;
                if (mCalBar) {
                    int id = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
                    statusBar = id > 0 ? getContext().getResources().getDimensionPixelSize(id) : 0;
                }
                // The bubble always goes below the clicked view, with its left edge at the view's
                // left edge; happy-bubble's BubbleDialog can place it on other sides and aims the
                // look at the view.
                params.x = location[0];
                params.y = location[1] + mClickedView.getHeight() + mOffsetY - statusBar;
            }
            window.setAttributes(params);
        }
        super.show();
    }
}
