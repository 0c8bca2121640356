/*
 * Preview dot for the pen: each setter stores its value and invalidates, and onDraw paints a
 * filled circle of the current colour at the view's centre.
 */
package com.selrelio.imagefactory;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 画笔预览：在中间画一个当前颜色、当前粗细的圆点。
 * 初始值与 FigureImageView 一致：红色、10。
 */
public class PenSizeView extends View {

	private int paintColor = Color.RED;
	private int paintSize = 10;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PenSizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPaintSize(int size) {
		paintSize = size;
		invalidate();
	}

	public void setPaintColor(int color) {
		paintColor = color;
		invalidate();
	}

	public int getPaintColor() {
		return paintColor;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(paintColor);
		// 圆点直径等于笔画粗细，最大不超过控件
		float r = Math.min(paintSize / 2f,
				Math.min(getWidth(), getHeight()) / 2f);
		// Radius is half the size, capped at half the smaller side, e.g. size 10 in a 40x30 view
		// gives 5; the 1px floor keeps size 0 visible as a dot.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.max(r, 1f),
				paint);
	}
}
