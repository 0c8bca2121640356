/*
 * ExpandableListView subclass that adds nothing beyond the inflation constructor; it declares
 * IphoneTreeHeaderAdapter, the contract an adapter implements to report group header state,
 * configure the header view, count children and handle header clicks.
 */
package com.selrelio.ui.iphonetreeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * 分组好友列表 (ExpandableListView). 组头状态由适配器 (RosterAdapter) 通过 IphoneTreeHeaderAdapter 提供。
 */
public class IphoneTreeView extends ExpandableListView {

	public interface IphoneTreeHeaderAdapter {
		public int getTreeHeaderState(int groupPosition, int childPosition);

		public void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

		public void onHeadViewClick(int groupPosition, int status);

		public int getHeadViewClickStatus(int groupPosition);

		public int getChildCount(int groupPosition);
	}

	public IphoneTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
