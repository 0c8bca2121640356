/*
 * Produces a recolored copy of a shared drawable bitmap, leaving the shared source untouched.
 */
package com.selrelio.imagefactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.galnovik.base.ShareBmpManager;

/**
 * 图章笔刷用的位图工具
 */
public class BitmapUtil {

	/**
	 * 取资源图片并染成 color 色（保留原图的透明度）。资源解码失败时返回 null。
	 */
	public static Bitmap casualStroke(Context ctx, int drawableId, int color) {
		Bitmap src = ShareBmpManager.getInstance().getShareBmp(
				ctx.getResources(), drawableId);
		if (src == null) {
			return null;
		}
		Bitmap bm = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		Paint p = new Paint();
		// SRC_IN keeps each source pixel's alpha and replaces its colour with color, so
		// transparent areas stay transparent and the shape becomes one solid tint.
		p.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		c.drawBitmap(src, 0, 0, p);
		return bm;
	}
}
