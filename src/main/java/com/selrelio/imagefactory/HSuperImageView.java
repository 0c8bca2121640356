/*
 * Moves itself by translation and resizes through its layout params, while getcusbitmap renders
 * the drawable at the current size. One finger drags from the translation saved at down. A second
 * finger starts a pinch, measured against the size and finger distance saved at that moment.
 * Lifting a finger rebases the drag on the one that remains. A release counts as a tap only when
 * no pinch happened and the finger stayed within touch slop.
 */
package com.selrelio.imagefactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 贴图层：浮在画板上的小图，单指拖动位置，双指缩放大小，单击确定放置。
 * 确定时调用 ImageFilterActivity.submitimg()，由它按本控件的屏幕位置把 getcusbitmap() 画进画板。
 */
public class HSuperImageView extends ImageView {

	private float downX, downY;// 按下时的屏幕坐标
	private float startTX, startTY;// 按下时的位移
	private float startDist;// 双指按下时的距离
	private int startW, startH;// 双指按下时的大小
	private boolean moved;
	private int touchSlop;

	public HSuperImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_XY);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 按当前显示的大小取出贴图，左上角对应控件的左上角
	 */
	public Bitmap getcusbitmap() {
		if (getDrawable() == null || getWidth() <= 0 || getHeight() <= 0) {
			return null;
		}
		Bitmap bm = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		// FIT_XY：图片铺满控件，隐藏后也能照样画出
		Drawable d = getDrawable();
		// The bounds are saved and restored so drawing into the bitmap does not change how the
		// drawable appears on screen.
		Rect old = d.copyBounds();
		d.setBounds(0, 0, getWidth(), getHeight());
		d.draw(new Canvas(bm));
		d.setBounds(old);
		return bm;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			startTX = getTranslationX();
			startTY = getTranslationY();
			moved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				startDist = distance(event);
				startW = getWidth();
				startH = getHeight();
				// Marks the gesture as moved, so a pinch never ends as a tap.
				moved = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2 && startDist > 0) {
				// 双指缩放
				float scale = distance(event) / startDist;
				ViewGroup.LayoutParams lp = getLayoutParams();
				// Example: with startW 100, fingers twice as far apart give 200, and fingers a
				// tenth as far apart give 10, which is clamped to 20.
				lp.width = Math.max(20, (int) (startW * scale));
				lp.height = Math.max(20, (int) (startH * scale));
				setLayoutParams(lp);
			} else if (event.getPointerCount() == 1) {
				float dx = event.getRawX() - downX;
				float dy = event.getRawY() - downY;
				if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
					moved = true;
				}
				setTranslationX(startTX + dx);
				setTranslationY(startTY + dy);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起一根手指后从当前位置继续拖动
			startDist = 0;
			// Raw coordinates belong to pointer 0, so the remaining finger's screen position is
			// pointer 0's raw-minus-view offset plus its own view coordinate.
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			downX = event.getRawX() - event.getX() + event.getX(keep);
			downY = event.getRawY() - event.getY() + event.getY(keep);
			startTX = getTranslationX();
			startTY = getTranslationY();
			break;
		case MotionEvent.ACTION_UP:
			if (!moved && getContext() instanceof ImageFilterActivity) {
				// 单击确定放置
				((ImageFilterActivity) getContext()).submitimg();
			}
			break;
		}
		return true;
	}

	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
