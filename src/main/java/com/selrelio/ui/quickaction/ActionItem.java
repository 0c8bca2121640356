/*
 * Immutable pair of an id and a title; QuickAction shows the title and reports the id when the
 * item is clicked.
 */
package com.selrelio.ui.quickaction;

/**
 * QuickAction 中的一项：编号和文字
 */
public class ActionItem {
	private int actionId;
	private String title;

	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}
}
