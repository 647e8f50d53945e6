/*
 * Builds a full-screen popup from an inflated layout holding a cache-size label, a divider and a
 * confirm button. A click on the confirm button, or any touch that reaches the root view,
 * dismisses it. The constructor wires the views and window settings. Callers then set the label,
 * button text and divider visibility through the three setters before showing the popup.
 */
package com.evmevex.ustudy.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.utils.ScoreVision;

/**
 * 自定义的popupWindow
 * 
 */
public class PopupDelCache extends PopupWindow {

	private TextView tvOk;

	private View mMenuView;
	public TextView textView;

	private  View line;
	/**
	 * The window is MATCH_PARENT in both directions, so the root view covers the whole screen and
	 * its touch listener acts as the outside-tap handler.
	 */
	public PopupDelCache(Context context, String textTop, String textOk, View.OnClickListener itemsOnClick) {
		super();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.widget_popup_del_cache, null);
		/**
		 * 添加触摸监听
		 */
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			// Returning true consumes the event, so the popup closes on the first touch event
			// (ACTION_DOWN) that reaches the root.
			public boolean onTouch(View v, MotionEvent event) {
				// 触摸空白处则销毁
				dismiss();
				return true;
			}
		});

		textView = (TextView) mMenuView.findViewById(R.id.text);
		line = mMenuView.findViewById(R.id.line);
		// An empty listener makes the label clickable, so touches on it are consumed there and do
		// not fall through to the root's dismiss listener.
		textView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});


		tvOk = (TextView) mMenuView.findViewById(R.id.tv_ok);
		tvOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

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
	/**
	 * Null or empty input leaves the label unchanged. For "12.5" the full label "清除缓存（12.5M）" and
	 * the part "12.5M" are both passed to ScoreVision.getViewStrForCache.
	 */
	public void setTextTop(String textTop){
		if(!TextUtils.isEmpty(textTop)){
			String str = "清除缓存（"+textTop+"M）";
            textView.setText(ScoreVision.getViewStrForCache(str, textTop + "M"));
		}
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden divider takes no layout space.
	 */
	public void setLineVisible(boolean isShow){
		if(isShow){
			line.setVisibility(View.VISIBLE);
		}else{
			line.setVisibility(View.GONE);
		}
	}
	public void setTextOk(String text){
		tvOk.setText(text);
	}
}
