/*
 * Shows images through the Universal Image Loader singleton. The constructor makes sure the
 * singleton is set up. loadBitmapByPath picks a placeholder by mode, turns local paths into file
 * URIs, and displays with memory caching and an optional progress bar. loadshareImg loads a sized
 * bitmap synchronously.
 */
package com.selrelio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.galnovik.physician.assistants.R;
import com.galvino.config.PreConf;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片加载 基于 UniversalImageLoader
 * 模式见 PreConf.LOAD_* ，本地模式的地址为文件路径 ，进度条加载时显示 完成后隐藏
 */
public class AshImgLoader {

	public AshImgLoader(Context context) {
		init(context);
	}

	/** 服务启动前使用时 先以默认配置初始化 */
	private static void init(Context context) {
		// Keeps any configuration already set elsewhere; the default one is installed only when
		// none exists.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public void loadBitmapByPath(int mode, String url, ImageView imageView, final ProgressBar progress) {
		boolean avatar = mode == PreConf.LOAD_AVATAR || mode == PreConf.LOAD_AVATAR_LOCAL;
		int empty = avatar ? R.drawable.image_head_dad_rounded : R.drawable.break_image;
		// Null, empty or the string none show the placeholder at once and start no load.
		if (url == null || url.length() == 0 || url.equals("none")) {
			imageView.setImageResource(empty);
			return;
		}
		if ((mode == PreConf.LOAD_AVATAR_LOCAL || mode == PreConf.LOAD_LOCAL) && url.startsWith("/")) {
			url = "file://" + url;
		}
		// The placeholder doubles as the loading, empty-URI and failure image; file URIs skip the
		// disk cache because the file is already on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(empty).showImageForEmptyUri(empty).showImageOnFail(empty)
				.cacheInMemory(true).cacheOnDisk(!url.startsWith("file://")).build();
		ImageLoader.getInstance().displayImage(url, imageView, options, progress == null ? null : new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progress.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				progress.setVisibility(View.GONE);
			}
		});
	}

	/** 同步取得分享缩略图 */
	public static Bitmap loadshareImg(String url, int width, int height) {
		// Blocks the calling thread until decoded, and does not call init itself.
		return ImageLoader.getInstance().loadImageSync(url, new ImageSize(width, height));
	}
}
