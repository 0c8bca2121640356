package com.selrelio.ui.iphonetreeview;

import android.view.View;

/**
 * 分组好友列表. 组头状态由适配器通过 IphoneTreeHeaderAdapter 提供;
 * 现有代码只用到这个接口 (RosterAdapter)。
 */
public class IphoneTreeView {

	public interface IphoneTreeHeaderAdapter {
		public int getTreeHeaderState(int groupPosition, int childPosition);

		public void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

		public void onHeadViewClick(int groupPosition, int status);

		public int getHeadViewClickStatus(int groupPosition);

		public int getChildCount(int groupPosition);
	}
}
