/* Stand-in for the gallery-picker sample's image loader (package com.zhy.imageloader, no registry serves it): only the sampled file decode the app calls. */
package com.zhy.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class FigureImageLoader {

	/**
	 * Decodes the file so that the result fits inside reqWidth x reqHeight (a size of 0 or less
	 * means no limit on that side), keeping its aspect ratio and never enlarging it. Returns null
	 * for a null, missing or undecodable file.
	 */
	public static Bitmap decodeSampledBitmapFromResource(String path,
			int reqWidth, int reqHeight) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			options.inSampleSize = calculateInSampleSize(options.outWidth,
					options.outHeight, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			Bitmap bm = BitmapFactory.decodeFile(path, options);
			if (bm == null) {
				return null;
			}
			float scale = 1f;
			if (reqWidth > 0 && bm.getWidth() > reqWidth) {
				scale = (float) reqWidth / bm.getWidth();
			}
			if (reqHeight > 0 && bm.getHeight() * scale > reqHeight) {
				scale = (float) reqHeight / bm.getHeight();
			}
			if (scale < 1f) {
				Bitmap scaled = Bitmap.createScaledBitmap(bm,
						Math.max(1, (int) (bm.getWidth() * scale)),
						Math.max(1, (int) (bm.getHeight() * scale)), true);
				if (scaled != bm) {
					bm.recycle();
				}
				bm = scaled;
			}
			return bm;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** Largest power of two that still leaves the decoded image at least the requested size. */
	static int calculateInSampleSize(int width, int height, int reqWidth,
			int reqHeight) {
		int sample = 1;
		while ((reqWidth > 0 && width / (sample * 2) >= reqWidth)
				|| (reqHeight > 0 && height / (sample * 2) >= reqHeight)) {
			sample *= 2;
		}
		return sample;
	}
}
