/*
 * Holder for one entry of the chat panel: an action id, a label, a drawable resource id and a hide
 * flag.
 */
package com.galnovik.physician.assistants.chatmenu;

/**
 * 聊天窗口“更多”面板的一项
 */
public class MenuInfo {
	public int menuId;
	public String title;
	public int imgsrc;
	public boolean ishide;

	public MenuInfo(int menuId, String title, int imgsrc, boolean ishide) {
		this.menuId = menuId;
		this.title = title;
		this.imgsrc = imgsrc;
		this.ishide = ishide;
	}
}
