/*
 * Decodes local images at a bounded size and writes bitmaps to uniquely named files. createBitmap
 * reads only the bounds first, picks a power-of-two sample size, decodes, then scales down
 * exactly. Both save methods go through save with a format and an extension.
 */
package com.selrelio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galvino.config.PreConf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * 照片工具：按屏幕大小解码本地图片，把位图另存到 DEFAULT_SAVE_PATH/Photo/ 下。
 */
public class PhotoUtil {

	/**
	 * 按 maxW x maxH 缩小解码（保持比例，不放大）。文件不存在或无法解码时返回 null。
	 */
	public static Bitmap createBitmap(String path, int maxW, int maxH) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			// Bounds that stay non-positive mean the file is not a decodable image.
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return null;
			}
			int sample = 1;
			// Doubles the sample while halving again would still stay at or above a limit; a limit
			// of 0 or less leaves that side unbounded. Example: 4000x3000 with limits 1080x1920
			// ends at sample 2, about 2000x1500.
			while ((maxW > 0 && opts.outWidth / (sample * 2) >= maxW)
					|| (maxH > 0 && opts.outHeight / (sample * 2) >= maxH)) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			Bitmap bm = BitmapFactory.decodeFile(path, opts);
			if (bm == null) {
				return null;
			}
			// 采样后仍超出范围时按比例缩到范围内
			float scale = 1f;
			if (maxW > 0 && bm.getWidth() > maxW) {
				scale = (float) maxW / bm.getWidth();
			}
			// Continuing the example: width 2000 gives scale 0.54, and height 1500 times 0.54 is
			// 810, which fits, so the result is 1080x810.
			if (maxH > 0 && bm.getHeight() * scale > maxH) {
				scale = (float) maxH / bm.getHeight();
			}
			if (scale < 1f) {
				Bitmap scaled = Bitmap.createScaledBitmap(bm,
						Math.max(1, (int) (bm.getWidth() * scale)),
						Math.max(1, (int) (bm.getHeight() * scale)), true);
				// createScaledBitmap can return the same bitmap, which must not be recycled.
				if (scaled != bm) {
					bm.recycle();
				}
				bm = scaled;
			}
			return bm;
		} catch (OutOfMemoryError e) {
			L.e("图片解码内存不足 " + path);
			return null;
		}
	}

	/**
	 * 存为 JPEG，返回文件的绝对路径；位图为空或写入失败时返回 null。
	 */
	public static String saveToLocal(Bitmap bitmap) {
		return save(bitmap, Bitmap.CompressFormat.JPEG, ".jpg");
	}

	/**
	 * 存为 PNG（保留透明），返回文件的绝对路径；位图为空或写入失败时返回 null。
	 */
	public static String saveToLocalPNG(Bitmap bitmap) {
		return save(bitmap, Bitmap.CompressFormat.PNG, ".png");
	}

	private static String save(Bitmap bitmap, Bitmap.CompressFormat format,
			String ext) {
		if (bitmap == null) {
			return null;
		}
		File dir = new File(PreConf.DEFAULT_SAVE_PATH + "Photo/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// A random UUID name keeps saves from overwriting earlier files.
		File file = new File(dir, UUID.randomUUID().toString() + ext);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// 90 is the JPEG quality; PNG compression is lossless and ignores it.
			if (!bitmap.compress(format, 90, out)) {
				return null;
			}
			out.flush();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
