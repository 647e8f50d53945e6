/*
 * A thin progress bar with no marker or label. It draws a nine-patch image across a strip as
 * background, then a rounded rectangle filled in proportion to progress/max. Sizes come from
 * CommonTools.dip2px on the view's context rather than from the density field, and no XML
 * attributes are read. setProgress redraws at once, while setMax waits for the next draw.
 */
package com.evmevex.ustudy.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.utils.CommonTools;

public class NoMarkOfLineProgressBar extends View {

	private Context mContext;
	int viewWidth;
	private int progress = 0;
	private int max = 1;
	Paint paint;
	String TAG = "LineProgressBar";

	public NoMarkOfLineProgressBar(Context context) {
		super(context);
		mContext = context;
	}

	public NoMarkOfLineProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	public NoMarkOfLineProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		mContext = context;
	}

	// 背景颜色
	private int backgroundColor;
	// 进度颜色
	private int progressColor;
	// 选标的背景图
	private int markBackground;
	// 选标的字体颜色
	private int markTextColor;
	//像素密度比例
	public float density = 2.0f;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#ffffff"));// 设置画笔颜色
		paint.setStyle(Paint.Style.FILL); // 填充
		paint.setStrokeWidth(5.0f);// 设置画笔宽度
		viewWidth = getWidth();

		// The width available to the fill is the view width minus dip2px(mContext, 2), which
		// matches the dip2px(mContext, 1) inset on each side of the background rect. For example,
		// progress 5 of max 20 gives pro 0.25, so the fill covers a quarter of activeWidth,
		// starting at the left inset.
		int activeWidth = viewWidth -CommonTools.dip2px(mContext,2);
		float pro = 0;
		// A max of 0 gives 0 here instead of dividing by zero.
		pro = max != 0 ? (float) progress / (float) max : 0;
		drawNinePatch(canvas, R.drawable.ia05_js_04jd2, new Rect(CommonTools.dip2px(mContext,1), CommonTools.dip2px(mContext,2),
				viewWidth - CommonTools.dip2px(mContext,1), CommonTools.dip2px(mContext,10)));
		paint.setColor(Color.parseColor("#61BCF9"));// 设置画笔颜色
		canvas.drawRoundRect(new RectF(CommonTools.dip2px(mContext,1), CommonTools.dip2px(mContext,2), CommonTools.dip2px(mContext,1) + activeWidth * pro, CommonTools.dip2px(mContext,10)), CommonTools.dip2px(mContext,4),
				CommonTools.dip2px(mContext,4), paint);// 进度矩形

	}
	/**
	 * 画背景图
	 */
	public void drawNinePatch(Canvas canvas, int drawableId, Rect rect){

		// The drawable is decoded on every call, which means on each onDraw. Its nine-patch chunk
		// tells NinePatch which regions stretch to fill rect.
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), drawableId);

		NinePatch patch = new NinePatch(bitmap, bitmap.getNinePatchChunk(),null);

		// 在view中rect指定的位置画九宫格图
		patch.draw(canvas, rect);
	}

	public void setDensity( float density) {
		this.density = density;
	}
	
	public void setProgress(int prog) {
		this.progress = prog;
		invalidate();
	}

	public void setMax(int maxprogress) {
		this.max = maxprogress;
	}

	public void setProgress(int prog, int maxprogress) {
		// When prog exceeds maxprogress neither value changes and no redraw is requested.
		if (prog <= maxprogress) {
			this.max = maxprogress;
			this.progress = prog;
			invalidate();
		}
	}

}
