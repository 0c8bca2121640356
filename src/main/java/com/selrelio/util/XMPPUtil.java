/*
 * Adds or strips the fixed domain on account names, and turns face codes in message text into
 * image spans using the app's face map.
 */
package com.selrelio.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.galnovik.physician.assistants.XXApp;

import java.util.Map;

/**
 * JID 与 文本表情 转换
 */
public class XMPPUtil {

	/** 代码中使用的XMPP域 */
	public static final String DOMAIN = "chat.example";

	/** 账号 转为 账号@域 ，已带域的原样返回 */
	public static String parseJidAndServer(String account) {
		if (account == null || account.contains("@")) {
			return account;
		}
		return account + "@" + DOMAIN;
	}

	/** JID 转为 账号 */
	public static String splitJidAndServer(String jid) {
		if (jid == null || !jid.contains("@")) {
			return jid;
		}
		return jid.substring(0, jid.indexOf("@"));
	}

	/**
	 * 文本中的表情代码替换为表情图片
	 * @param small true 按文字大小显示
	 */
	public static CharSequence convertNormalStringToSpannableString(Context context, String message, boolean small) {
		if (message == null) {
			return "";
		}
		SpannableString spannable = new SpannableString(message);
		int size = small ? 40 : 80;
		for (Map.Entry<String, Integer> face : XXApp.getInstance().getFaceMap().entrySet()) {
			int start = message.indexOf(face.getKey());
			// Finds every non-overlapping occurrence of each code, resuming after the end of the
			// last match, and gives each one its own drawable with square bounds of 40 or 80 px.
			while (start >= 0) {
				Drawable drawable = context.getResources().getDrawable(face.getValue());
				drawable.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(drawable), start, start + face.getKey().length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = message.indexOf(face.getKey(), start + face.getKey().length());
			}
		}
		return spannable;
	}
}
