/* Stand-in for the gallery-picker sample's image loader (package com.zhy.imageloader, no registry serves it): only the sampled file decode the app calls, handed on to the app's PhotoUtil. */
package com.zhy.imageloader;

import android.graphics.Bitmap;

import com.selrelio.util.PhotoUtil;

public class FigureImageLoader {

	/**
	 * Decodes the file so that the result fits inside reqWidth x reqHeight, keeping its aspect
	 * ratio; null for a missing or undecodable file.
	 */
	public static Bitmap decodeSampledBitmapFromResource(String path,
			int reqWidth, int reqHeight) {
		return PhotoUtil.createBitmap(path, reqWidth, reqHeight);
	}
}
