/*
 * Pen stroke action: the constructor starts a Path at the touch point, move extends it and paints
 * only the newest segment right away, and draw replays the whole Path later.
 */
package com.selrelio.imagefactory;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * 画笔动作：从按下点开始的一条线，移动时同时画到笔画层上，撤销/重做时整条 path 重画。
 */
public class MyPath extends Action {

	Path path;
	Paint paint;
	/**
	 * Last point added to the path; move draws from here to the new point and then advances it.
	 */
	float preX;
	float preY;

	/**
	 * The caller's Paint object is changed in place and kept, not copied.
	 */
	public MyPath(float x, float y, Paint paint) {
		// FigureImageView 只给了颜色和粗细，这里补上描边样式，否则重画时 drawPath 会填充闭合区域
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		this.paint = paint;
		path = new Path();
		path.moveTo(x, y);
		preX = x;
		preY = y;
	}

	@Override
	public void move(float mx, float my, Canvas mCanvas) {
		path.lineTo(mx, my);
		// 只画新的一段，和重画整条 path 的结果一致
		mCanvas.drawLine(preX, preY, mx, my, paint);
		preX = mx;
		preY = my;
	}

	@Override
	public void draw(Canvas mCanvas) {
		mCanvas.drawPath(path, paint);
	}
}
