package com.selrelio.figure.votecategory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * 已投票分类的 GridView：长按一项后拖动可调整顺序。
 * The dragged item is moved with DragAdapter.exchange each time the finger reaches another item,
 * and the change is reported to CategoryVoteActivity so that it is saved. Measures to its full
 * height, like OtherGridView.
 */
public class DragGrid extends GridView {

	/** 正在拖动的项，INVALID_POSITION 表示没有拖动 */
	private int dragPosition = INVALID_POSITION;

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				dragPosition = position;
				// 拖动时不让外层 ScrollView 抢走事件
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION || !(getAdapter() instanceof DragAdapter)) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int dropPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (dropPosition != INVALID_POSITION && dropPosition != dragPosition) {
				((DragAdapter) getAdapter()).exchange(dragPosition, dropPosition);
				dragPosition = dropPosition;
				if (getContext() instanceof CategoryVoteActivity) {
					((CategoryVoteActivity) getContext()).changevote(true);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragPosition = INVALID_POSITION;
			getParent().requestDisallowInterceptTouchEvent(false);
			return super.onTouchEvent(ev);
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
