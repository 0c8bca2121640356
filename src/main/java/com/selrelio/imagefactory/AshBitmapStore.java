/*
 * Holds a single Bitmap in a static field: setBitmap replaces it and getBitmap returns it, or null
 * until it is set.
 */
package com.selrelio.imagefactory;

import android.graphics.Bitmap;

public class AshBitmapStore {

	private static Bitmap ashbmp = null;

	static void setBitmap(Bitmap bmp) {
		ashbmp = bmp;
	}

	static Bitmap getBitmap() {
		return ashbmp;
	}
	
	

}
