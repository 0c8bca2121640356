/* Replacement for a third-party loading view (no registry serves its package): a spinning arc. */
package com.fox.circleloadingdemo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形加载动画 — small replacement for the CircleLoading demo widget (no Maven artifact): a
 * spinning arc drawn while the view is shown. MeFragment only looks it up.
 */
public class CircleLoadingView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float startAngle = 0f;

	public CircleLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		paint.setColor(0xFF009688);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = paint.getStrokeWidth();
		float size = Math.min(getWidth(), getHeight()) - stroke;
		float left = (getWidth() - size) / 2f;
		float top = (getHeight() - size) / 2f;
		oval.set(left, top, left + size, top + size);
		canvas.drawArc(oval, startAngle, 270f, false, paint);
		startAngle = (startAngle + 8f) % 360f;
		if (isShown()) {
			postInvalidateDelayed(16);
		}
	}
}
