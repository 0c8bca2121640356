/*
 * Renders the whole decor view into a bitmap of its current size and writes it as PNG to the given
 * file on the calling thread. Write errors are only logged, and the bitmap is recycled either way.
 */
package com.selrelio.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截取当前窗口，同步写成 PNG 文件（调用后随即发送该文件）
 */
public class ScreenShot {

	public static void shoot(Activity activity, File file) {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} catch (IOException e) {
			L.e("截屏保存失败 " + e.getMessage());
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			bitmap.recycle();
		}
	}
}
