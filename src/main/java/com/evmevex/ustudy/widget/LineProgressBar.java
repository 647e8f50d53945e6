/*
 * A hand-drawn horizontal progress bar with a rounded track, a fill proportional to progress/max,
 * a marker bitmap at the fill's end and a count label. Track, fill and text sizes are scaled by
 * the public density field, so setDensity must be called before drawing; at the default of 0 they
 * shrink to zero. The setters only store values, and the change appears on the next onDraw.
 */
package com.evmevex.ustudy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.evmevex.ustudy.R;

public class LineProgressBar extends View {

	private Context mContext;
	int viewWidth;
	private int progress = 0;
	private int max = 1;
	Paint paint;
	String TAG = "LineProgressBar";

	public LineProgressBar(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Only this constructor, also reached from the two-argument one, reads XML attributes. The
	 * one-argument form leaves the colors and markBackground at 0 and max at 1.
	 */
	public LineProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		// Defaults apply when an attribute is absent, including max 10.
		TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LineProgressBar,
				defStyle, 0);
		backgroundColor = ta.getColor(R.styleable.LineProgressBar_backgroundColor, Color.parseColor("#FDE0BA"));
		progressColor = ta.getColor(R.styleable.LineProgressBar_progressColor, Color.parseColor("#FF9240"));
		markBackground = ta.getResourceId(R.styleable.LineProgressBar_markBackground, R.drawable.ia05ht1);
		markTextColor = ta.getColor(R.styleable.LineProgressBar_markTextColor, Color.parseColor("#ffffff"));
		progress = ta.getInteger(R.styleable.LineProgressBar_progress, 0);
		max = ta.getInteger(R.styleable.LineProgressBar_max, 10);
		ta.recycle();
	}

	public LineProgressBar(Context context, AttributeSet attrs) {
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
	public float density = 0.0f;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(backgroundColor);// 设置画笔颜色
		paint.setStyle(Paint.Style.FILL); // 填充
		paint.setStrokeWidth(5.0f);// 设置画笔宽度
		viewWidth = getWidth();

		canvas.drawRoundRect(new RectF(27*density, 30*density, viewWidth -27*density, 40* density), 3*density, 3* density, paint);// 背景矩形

		Log.i(TAG, "viewWidth:"+(viewWidth -54*density));
		Log.i(TAG, "viewWidth:density:"+ density);
		// The usable width leaves out both 27*density insets. For example, width 400 px at density
		// 2 gives 292; progress 3 of max 10 gives pro 0.3. The fill then ends at 54+87.6=141.6 px,
		// the marker's left edge sits at 89.6 px, and the label is centered at 141.6 px.
		int activeWidth = (int) (viewWidth -54*density);
		float pro = 0;
		// A zero or negative max leaves pro at 0 instead of dividing by it.
		if (max > 0) {
			pro = (float) progress / (float) max;
		}
		paint.setColor(progressColor);// 设置画笔颜色
		canvas.drawRoundRect(new RectF(27*density, 30* density, 27 * density + activeWidth * pro, 40* density), 3*density, 3* density, paint);// 进度矩形
		Bitmap mark = BitmapFactory.decodeResource(getResources(), markBackground);
		if (mark != null) {
			canvas.drawBitmap(mark, activeWidth * pro+1*density, 2* density, paint);
		}
		Log.i(TAG, "viewWidth:bitmap:"+(activeWidth * pro+1*density));
		// The label is skipped when progress exceeds max, but the fill and marker are still drawn
		// for pro above 1.
		if (progress <= max) {
			paint.setTextAlign(Paint.Align.CENTER);// 居中显示
			paint.setColor(markTextColor);
			paint.setTextSize(11* density);// 设置字体大小
			float textY = 16* density;
			canvas.drawText(progress + "个", 27* density+activeWidth * pro, textY, paint);
		}

	}

	public void setDensity( float density) {
		this.density = density;
	}
	
	public void setProgress(int prog) {
		this.progress = prog;
	}

	public void setMax(int maxprogress) {
		this.max = maxprogress;
	}

	/**
	 * When prog exceeds maxprogress the call is ignored, and the previous values stay.
	 */
	public void setProgress(int prog, int maxprogress) {
		if (prog <= maxprogress) {
			this.max = maxprogress;
			this.progress = prog;
		}
	}

}
