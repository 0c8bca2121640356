package com.galnovik.custom.xlist;

/**
 * XListView 刷新时间的保存键。
 * Each list passes one of these to setUpdateTimeId; its "last updated" time is kept under that key.
 */
public class UpdateTimeID {

	/** 病例列表 */
	public static final String caseViewId = "caseViewId";

	/** 病例详细（评论列表） */
	public static final String figureViewId = "figureViewId";

	/** 通知列表 */
	public static final String noticeViewId = "noticeViewId";
}
