/*
 * A full-screen popup menu inflated from widget_custom_popwindow. Its text and row views are
 * public fields, so callers can relabel rows and show or hide them after construction. The
 * constructor wires the listeners and sets size, focus and animation. The cancel button dismisses
 * the popup, and so does a touch on the root view that no child takes. The setters only change
 * text or visibility on views that already exist.
 */
package com.evmevex.ustudy.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmevex.ustudy.R;

public class CustomPopupWindow extends PopupWindow {

    private View mMenuView;

    /**
     * These are public so callers can change text or listeners directly. text1, text3 and text4
     * can also be set together through setTextString.
     */
    public TextView cancel, text1, text3, text4;
    public RelativeLayout rlSearch, rl1, rl2, rl3, rl4;

    public CustomPopupWindow(Context context, String normalText,
                             View.OnClickListener itemsOnClick) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.widget_custom_popwindow, null);
        cancel = (TextView) mMenuView.findViewById(R.id.cancel);
        rlSearch = (RelativeLayout) mMenuView.findViewById(R.id.rlSearch);
        rl1 = (RelativeLayout) mMenuView.findViewById(R.id.rl1);
        rl2 = (RelativeLayout) mMenuView.findViewById(R.id.rl2);
        rl3 = (RelativeLayout) mMenuView.findViewById(R.id.rl3);
        rl4 = (RelativeLayout) mMenuView.findViewById(R.id.rl4);
        text1 = (TextView) mMenuView.findViewById(R.id.text1);
        text3 = (TextView) mMenuView.findViewById(R.id.text3);
        text4 = (TextView) mMenuView.findViewById(R.id.text4);

        // 取消按钮
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 销毁弹出框
                dismiss();
            }
        });

        // Even with an empty body, registering a listener makes the row clickable. A touch on the
        // row is then consumed by the row and does not reach the root's dismissing touch listener
        // below.
        rlSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        rl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        rl3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        rl4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.anim_menu_bottombar);
        // 触摸mMenuView任意位置即销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                dismiss();

                // Returning true consumes the touch. Only touches that no clickable child takes,
                // such as the cancel button or a row, arrive here.
                return true;
            }
        });

    }

    /**
     * true sets GONE, which also frees the row's layout space; false makes it visible again.
     * setSearchHidden has the same effect.
     */
    public void setRlSearchHidden(boolean flag) {
        if (flag) {
            rlSearch.setVisibility(View.GONE);
        } else {
            rlSearch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each argument goes straight to setText, so all three labels are overwritten on every call.
     */
    public void setTextString(String text1String, String text3String,
                              String text4String) {
        text1.setText(text1String);
        text3.setText(text3String);
        text4.setText(text4String);
    }

    /**
     * The two flags act independently: true hides that row with GONE and false shows it. For
     * example, (false, true) shows rl3 and removes rl4.
     */
    public void setRLHidden(boolean hideRL3, boolean hideRL4) {
        if (!hideRL3) {
            rl3.setVisibility(View.VISIBLE);
        } else {
            rl3.setVisibility(View.GONE);
        }

        if (!hideRL4) {
            rl4.setVisibility(View.VISIBLE);
        } else {
            rl4.setVisibility(View.GONE);
        }
    }

    public void setSearchHidden(boolean flag) {
        if (flag) {
            rlSearch.setVisibility(View.GONE);
        } else {
            rlSearch.setVisibility(View.VISIBLE);
        }
    }
}
