/*
 * Plain holder pairing a group name with its child entries. Both fields start null, and the setter
 * stores the given list itself.
 */
package com.selrelio.figure.timeline;

import java.util.List;

/**
 * 时光轴的一组：组名（日期）和该日的病例
 */
public class GroupStatusEntity {

	private String groupName;
	private List<ChildStatusEntity> childList;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public List<ChildStatusEntity> getChildList() {
		return childList;
	}

	public void setChildList(List<ChildStatusEntity> childList) {
		this.childList = childList;
	}
}
