/*
 * Lazily created singleton that caches bitmaps decoded from resources, keyed by resource id, so
 * repeated requests for the same id share one Bitmap.
 */
package com.galnovik.base;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.WeakHashMap;

public class ShareBmpManager {
	// 单例
	private static ShareBmpManager instance = null;

	// 按资源id缓存的共享图片
	WeakHashMap<Integer, Bitmap> mMap;

	private ShareBmpManager()
	{
		// Weak keys let an entry vanish once its Integer key is no longer strongly referenced
		// elsewhere; the bitmap is then decoded again on the next request.
		mMap=new WeakHashMap<Integer, Bitmap>();
	}
	/**
	 * 获取单例
	 * 
	 * @return
	 */
	public static synchronized ShareBmpManager getInstance() {
		if (instance == null) {
			instance = new ShareBmpManager();
		}
		return instance;
	}

	public Bitmap getShareBmp(Resources res, Integer key) {
		Bitmap bmp = null;
		if (key == null) {
			bmp = null;
		} else if (mMap.containsKey(key) && mMap.get(key) != null) {
			// 是否存在于共有图片库
			bmp = mMap.get(key);
		} else {
			// 缓存中没有，从资源解码并缓存
			try {
				// A decode exception is printed and leaves bmp null, which is returned without
				// caching.
				bmp = genarateBmpByKey(res, key);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (bmp != null) {
				mMap.put(key, bmp);
			}
		}
		return bmp;
	}

	
	private Bitmap genarateBmpByKey(Resources res,Integer key)
	{
		return BitmapFactory.decodeResource(res, key);
	}
}
