/*
 * A single-line auto-complete field that lists the known group names on each tap, even while
 * empty.
 */
package com.selrelio.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.List;

/**
 * 分组名输入框: 可输入新分组名, 点击时列出已有分组供选择。
 */
public class GroupNameView extends AutoCompleteTextView {

	public GroupNameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine();
	}

	public void setGroupList(List<String> groups) {
		setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, groups));
	}

	public String getGroupName() {
		return getText().toString().trim();
	}

	/**
	 * Returning true lets filtering and the drop-down run with nothing typed, so a tap can list
	 * every group.
	 */
	@Override
	public boolean enoughToFilter() {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only on finger-up, only after setGroupList has set an adapter, and not while the list is
		// already open.
		if (event.getAction() == MotionEvent.ACTION_UP && getAdapter() != null && !isPopupShowing()) {
			showDropDown();
		}
		return super.onTouchEvent(event);
	}
}
