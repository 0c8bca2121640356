package com.selrelio.figure.figurelist;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose interception of child touches can be switched off (ChildViewPager does so
 * before handling a gesture itself).
 */
public class FatherViewPager extends ViewPager {

	private boolean touchIntercept = true;

	public FatherViewPager(Context context) {
		super(context);
	}

	public FatherViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchIntercept(boolean intercept) {
		touchIntercept = intercept;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return touchIntercept && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}
}
