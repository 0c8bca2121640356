/*
 * A MyPath whose given Paint is switched to CLEAR after the superclass sets its stroke style, so
 * moves and redraws remove pixels instead of painting.
 */
package com.selrelio.imagefactory;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * 橡皮擦：和画笔一样记录路径，但用 CLEAR 模式，只擦掉笔画层，背景图在另一张位图上不受影响。
 * 它也是 MyPath，重画时会被画两次，CLEAR 画两次结果不变。
 */
public class MyEraser extends MyPath {

	public MyEraser(float x, float y, Paint paint) {
		super(x, y, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}
}
