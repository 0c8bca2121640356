/*
 * Stamp brush: each touch point, the first one from the constructor included, adds a PicCoordinate
 * and stamps the bitmap at once, and draw replays all stamps in order.
 */
package com.selrelio.imagefactory;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * 图章笔刷：按下和移动时在手指处盖一个 bm，记录每个图章的左上角坐标供重画。
 */
public class MyPic extends Action {

	Bitmap bm;
	List<PicCoordinate> cos = new ArrayList<PicCoordinate>();

	public MyPic(Bitmap bm, float x, float y, Canvas c) {
		this.bm = bm;
		// Reuses move so the down point is recorded and stamped exactly like any later point.
		move(x, y, c);
	}

	@Override
	public void move(float mx, float my, Canvas mCanvas) {
		// 以手指为中心，保存左上角
		PicCoordinate p = new PicCoordinate(mx - bm.getWidth() / 2, my
				- bm.getHeight() / 2);
		cos.add(p);
		mCanvas.drawBitmap(bm, p.x, p.y, null);
	}

	@Override
	public void draw(Canvas mCanvas) {
		for (PicCoordinate p : cos) {
			mCanvas.drawBitmap(bm, p.x, p.y, null);
		}
	}
}
