/*
 * TextView that turns plain text into the emoji spannable whenever setText runs; text that is
 * already Spanned passes through, so converted results are not converted again.
 */
package com.selrelio.ui.emoji;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galnovik.physician.assistants.XXApp;
import com.selrelio.util.XMPPUtil;

/**
 * 显示时把文字中的表情代码换成表情图的 TextView（聊天气泡用）
 */
public class EmojiTextView extends TextView {

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Skips empty text, and while XXApp.getInstance() is null the raw codes are shown
		// unchanged.
		if (text != null && text.length() > 0 && !(text instanceof Spanned)
				&& XXApp.getInstance() != null) {
			text = XMPPUtil.convertNormalStringToSpannableString(getContext(),
					text.toString(), true);
		}
		super.setText(text, type);
	}
}
