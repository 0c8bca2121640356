/*
 * Holds one bitmap and its placement matrix, and each draw call paints the bitmap through that
 * matrix without a Paint.
 */
package com.selrelio.imagefactory;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * 小图（箭头贴图）动作：放置时按矩阵画一次，没有移动阶段。
 */
public class MyMinPic extends Action {

	Matrix m;
	Bitmap bm;

	public MyMinPic(Matrix m, Bitmap bm) {
		this.m = m;
		this.bm = bm;
	}

	@Override
	public void draw(Canvas mCanvas) {
		mCanvas.drawBitmap(bm, m, null);
	}
}
