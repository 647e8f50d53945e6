/*
 * Builds a full-screen popup with two public text labels, a divider and a confirm button. A click
 * on the confirm button, or any touch that reaches the root view, closes it. Callers set the label
 * text through the public fields after construction.
 */
package com.evmevex.ustudy.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmevex.ustudy.R;

/**
 * 自定义的popupWindow
 * 
 */
public class PopupWindowFromBottom extends PopupWindow {

	private TextView tvOk;

	private View mMenuView;
	public TextView textView1;
	public TextView textView2;

	private  View line;
	public PopupWindowFromBottom(Context context) {
		super();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.widget_popup_window_from_bottom, null);
		/**
		 * 添加触摸监听
		 */
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			// Consumes the first touch that reaches the root and dismisses the popup.
			public boolean onTouch(View v, MotionEvent event) {
				// 触摸空白处则销毁
				dismiss();
				return true;
			}
		});

		textView1 = (TextView) mMenuView.findViewById(R.id.text1);
		textView2 = (TextView) mMenuView.findViewById(R.id.text2);
		line = mMenuView.findViewById(R.id.line);
		// Empty listeners make both labels clickable, so touches on them are consumed and do not
		// reach the root's dismiss listener.
		textView1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		textView2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});


		tvOk = (TextView) mMenuView.findViewById(R.id.tv_ok);
		tvOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		// Because the content fills the screen, every area outside the inner views belongs to the
		// root and triggers dismissal. Focusable lets the window take input focus.
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.anim_menu_bottombar);
		
		
	}
}
