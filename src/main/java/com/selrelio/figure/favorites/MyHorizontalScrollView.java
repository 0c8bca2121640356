/*
 * Fills its single LinearLayout child from a HorizontalScrollViewAdapter, tags each item view with
 * its position and passes item taps to the click listener. After a refill and on every scroll, it
 * finds the first item whose right edge lies past the scroll offset. Only when that index changes
 * does it clear all item backgrounds and report the index and view to the current-image listener.
 * Nothing is reported before initDatas runs.
 */
package com.selrelio.figure.favorites;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.galnovik.physician.assistants.R;

/**
 * 横向滚动的图片列表。
 * initDatas puts one adapter view per item into the LinearLayout child. Taps report the item's
 * position, and scrolling reports the first visible item as the current one.
 */
public class MyHorizontalScrollView extends HorizontalScrollView implements View.OnClickListener {

	/** 当前（最左侧可见）项变化 */
	public interface CurrentImageChangeListener {
		void onCurrentImgChanged(int position, View viewIndicator);
	}

	/** 点击某一项 */
	public interface OnItemClickListener {
		void onClick(View view, int position);
	}

	private LinearLayout mContainer;
	private CurrentImageChangeListener mListener;
	private OnItemClickListener mOnClickListener;
	private int mCurrentIndex = -1;

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrentImageChangeListener(CurrentImageChangeListener listener) {
		mListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnClickListener = listener;
	}

	/**
	 * 用适配器的数据（重新）填充列表
	 */
	public void initDatas(HorizontalScrollViewAdapter adapter) {
		// The first child must be a LinearLayout, or this cast fails.
		mContainer = (LinearLayout) getChildAt(0);
		mContainer.removeAllViews();
		// Resetting to -1 makes the notify below report even index 0 after a refill.
		mCurrentIndex = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			View view = adapter.getView(i, null, mContainer);
			view.setTag(R.id.spec_id, i);
			view.setOnClickListener(this);
			mContainer.addView(view);
		}
		scrollTo(0, 0);
		notifyCurrentImgChanged();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		notifyCurrentImgChanged();
	}

	private void notifyCurrentImgChanged() {
		if (mContainer == null || mContainer.getChildCount() == 0) {
			return;
		}
		int index = 0;
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			// Example: with items 100 px wide and scrollX 150, child 0 ends at 100, which is not
			// past 150, and child 1 ends at 200, so the index is 1. If no item qualifies, the
			// index stays 0.
			if (mContainer.getChildAt(i).getRight() > getScrollX()) {
				index = i;
				break;
			}
		}
		if (index == mCurrentIndex) {
			return;
		}
		mCurrentIndex = index;
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			mContainer.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
		}
		if (mListener != null) {
			mListener.onCurrentImgChanged(index, mContainer.getChildAt(index));
		}
	}

	@Override
	public void onClick(View v) {
		if (mOnClickListener != null) {
			// The position tag set in initDatas.
			mOnClickListener.onClick(v, (Integer) v.getTag(R.id.spec_id));
		}
	}
}
