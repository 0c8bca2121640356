package com.selrelio.util;

import com.galnovik.physician.assistants.R;

/**
 * 联系人在线状态。roster 表的 status_mode 列存放 ordinal(); 常量名即 XMPP presence 的 mode
 * ("chat"/"available"/"away"/"xa"/"dnd", 另加 "offline"), 可用 valueOf 由字串取得。
 * 前四个的顺序与联系人列表 (RosterFragment) 的状态图标一致: 1 在线图标, 3 离线图标, 0 与 2 不显示。
 * getDrawableId 返回 -1 表示没有状态图标 (头像置灰)。
 */
public enum FomartStatusMode {
	xa(R.drawable.status_invisible),
	chat(R.drawable.status_qme),
	away(R.drawable.status_online),
	offline(-1),
	available(R.drawable.status_online),
	dnd(R.drawable.status_invisible);

	private final int drawableId;

	private FomartStatusMode(int drawableId) {
		this.drawableId = drawableId;
	}

	public int getDrawableId() {
		return drawableId;
	}
}
