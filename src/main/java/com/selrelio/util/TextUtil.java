package com.selrelio.util;

import android.icu.text.Transliterator;

/**
 * 姓名转拼音: 汉字转成不带声调的拼音, 拉丁字母原样保留 (去掉重音符号), 去掉空格。
 * 例: "张三" -> "zhangsan", "Bob Li" -> "BobLi"。用于联系人按首字母分组。
 */
public class TextUtil {

	private static Transliterator sTransliterator;

	public String getStringPinYin(String str) {
		if (str == null) {
			return "";
		}
		synchronized (TextUtil.class) {
			if (sTransliterator == null) {
				sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
			}
			return sTransliterator.transliterate(str).replaceAll("\\s+", "");
		}
	}
}
