/*
 * A ListView whose rows never slide open: it only forwards row taps to a
 * BaseSwipeListViewListener, and the swipe-related methods do nothing.
 */
package com.selrelio.ui.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 可侧滑的列表。滑动模式只有 0（不滑动，唯一使用的模式）：行不能滑开，
 * 点击行回调 BaseSwipeListViewListener.onClickFrontView，长按照常走 OnItemLongClickListener。
 */
public class SwipeListView extends ListView {
	private BaseSwipeListViewListener mSwipeListViewListener;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set through super; header rows are subtracted so the listener gets adapter positions,
		// e.g. with one header a tap at list position 3 reports 2 and a tap on the header reports
		// -1.
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mSwipeListViewListener != null) {
					mSwipeListViewListener.onClickFrontView(position
							- getHeaderViewsCount());
				}
			}
		});
	}

	/** 只实现了模式 0，其它模式同样不滑动 */
	public void setSwipeMode(int swipeMode) {
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		mSwipeListViewListener = listener;
	}

	/** 关闭滑开的行；模式 0 下没有滑开的行 */
	public void closeOpenedItems() {
	}
}
