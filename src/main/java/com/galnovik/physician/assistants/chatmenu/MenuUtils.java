/*
 * Builds a new list of the five panel entries in display order on each call, each with a stock
 * platform drawable and ishide false, so callers may change the returned list without affecting
 * later calls.
 */
package com.galnovik.physician.assistants.chatmenu;

import java.util.ArrayList;
import java.util.List;

/**
 * “更多”面板的内容，menuId 由 ChatActivity 处理：
 * 6 图片，7 拍照，1 截屏，9 涂鸦，2 语音通话
 */
public class MenuUtils {

	public static List<MenuInfo> getMenuList() {
		List<MenuInfo> list = new ArrayList<MenuInfo>();
		list.add(new MenuInfo(6, "图片", android.R.drawable.ic_menu_gallery, false));
		list.add(new MenuInfo(7, "拍照", android.R.drawable.ic_menu_camera, false));
		list.add(new MenuInfo(1, "截屏", android.R.drawable.ic_menu_crop, false));
		list.add(new MenuInfo(9, "涂鸦", android.R.drawable.ic_menu_edit, false));
		list.add(new MenuInfo(2, "语音通话", android.R.drawable.ic_menu_call, false));
		return list;
	}
}
