package com.selrelio.ui.swipelistview;

/**
 * SwipeListView 的回调，按需覆盖
 */
public class BaseSwipeListViewListener {

	/** 点击行（前视图） */
	public void onClickFrontView(int position) {
	}

	/** 点击滑开后露出的后视图 */
	public void onClickBackView(int position) {
	}
}
