/*
 * Closes the screen when the user drags from the left edge. dispatchTouchEvent sees each touch
 * before the views do and records where the press began. If a press from the edge turns into a
 * mostly horizontal drag, it takes over the gesture and shifts the content view. On release it
 * either finishes or slides the content back.
 */
package com.selrelio.ui.swipeback;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.galnovik.physician.assistants.activity.BaseServiceActivity;

/**
 * 可从屏幕左边缘向右滑动关闭的 Activity（默认开启）。
 * 内容随手指右移，松手时超过三分之一宽度则 finish，否则复位。
 */
public class SwipeBackActivity extends BaseServiceActivity {
	private static final int EDGE_SIZE_DP = 24;

	private boolean mSwipeBackEnable = true;
	private boolean mEdgeDown = false;
	private boolean mDragging = false;
	private float mDownX;
	private float mDownY;

	public void setSwipeBackEnable(boolean enable) {
		mSwipeBackEnable = enable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!mSwipeBackEnable) {
			return super.dispatchTouchEvent(ev);
		}
		View content = findViewById(android.R.id.content);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getRawX();
			mDownY = ev.getRawY();
			// Edge width in pixels: at density 3.0, 24 dp gives 72 px, so only presses with raw x
			// below 72 can start a drag.
			mEdgeDown = mDownX < EDGE_SIZE_DP
					* getResources().getDisplayMetrics().density;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getRawX() - mDownX;
			if (mEdgeDown && !mDragging
					&& dx > ViewConfiguration.get(this).getScaledTouchSlop()
					&& dx > Math.abs(ev.getRawY() - mDownY)) {
				// 开始拖动，已按下的子视图收到取消
				mDragging = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			if (mDragging) {
				content.setTranslationX(Math.max(0, dx));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mEdgeDown = false;
			if (mDragging) {
				mDragging = false;
				// Releasing past a third of the content width finishes, e.g. beyond 360 px on 1080
				// px wide content; a cancel always slides back.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP
						&& ev.getRawX() - mDownX > content.getWidth() / 3) {
					finish();
				} else {
					content.setTranslationX(0);
				}
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
