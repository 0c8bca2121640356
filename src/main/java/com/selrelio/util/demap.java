package com.selrelio.util;

import com.galnovik.physician.assistants.XXApp;
import com.galvino.config.PreConf;

/**
 * 大表情 key 与图片地址的对应
 * key 为大表情编号（如 "01"），图片为 drawable emz_<key>_2x
 */
public class demap {

	/** 返回 AshImgLoader (LOAD_EMO) 可加载的 drawable:// 地址，未知的 key 得到 drawable://0（显示失败图） */
	public static String GetEmoUrl(String key) {
		XXApp app = XXApp.getInstance();
		int resId = app.getResources().getIdentifier(
				PreConf.EMOPREFIX + key + PreConf.EMOSUFFIX, "drawable",
				app.getPackageName());
		return "drawable://" + resId;
	}
}
