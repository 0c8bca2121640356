/*
 * A TextView that adds no behaviour of its own and only forwards the layout-inflation constructor.
 */
package com.selrelio.imageshow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 图片浏览的页码标签（"1/3"）。
 */
public class PhotoTextView extends TextView {

	public PhotoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
