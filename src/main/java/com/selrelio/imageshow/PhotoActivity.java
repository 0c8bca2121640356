/*
 * Full-screen image pager: onCreate reads the path list and start index from the Intent, wires a
 * ViewPager to an inner adapter that builds one ImageView per path on demand, and keeps a page
 * label in step through the page-change listener. The adapter loads every page through one shared
 * loader and removes page views when the pager discards them.
 */
package com.selrelio.imageshow;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovik.physician.assistants.R;
import com.galvino.config.PreConf;
import com.selrelio.util.AshImgLoader;

import java.util.ArrayList;

/**
 * 全屏看图：extras "pathes"（网络地址和本地路径混在一起）和 "nowkey"（起始页，-1 当作 0）。
 * 左右滑动翻页，点击图片关闭，不返回结果。
 */
public class PhotoActivity extends Activity {

	private ArrayList<String> pathes;
	private TextView pageText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView, or the window feature call fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.imageshow_photo_activity);

		pathes = getIntent().getStringArrayListExtra("pathes");
		// A missing extra becomes an empty list so the adapter count and the label work with zero
		// pages.
		if (pathes == null) {
			pathes = new ArrayList<String>();
		}
		int nowkey = getIntent().getIntExtra("nowkey", 0);
		// Any out-of-range index falls back to the first page, not only -1; with an empty list 0
		// is kept and the pager has no items.
		if (nowkey < 0 || nowkey >= pathes.size()) {
			nowkey = 0;
		}

		pageText = (TextView) findViewById(R.id.imageshow_page_text);
		ViewPager pager = (ViewPager) findViewById(R.id.imageshow_pager);
		pager.setAdapter(new PhotoPagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		pager.setCurrentItem(nowkey);
		// Called directly because setting the start item may not fire onPageSelected, for example
		// when it stays 0.
		showPage(nowkey);
	}

	private void showPage(int position) {
		// Label is 1-based, e.g. position 2 of 5 shows "3/5"; an empty list shows blank.
		pageText.setText(pathes.isEmpty() ? "" : (position + 1) + "/" + pathes.size());
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		/**
		 * One loader per adapter, shared by all pages.
		 */
		private AshImgLoader imgLoader = new AshImgLoader(PhotoActivity.this);

		@Override
		public int getCount() {
			return pathes.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key object returned by instantiateItem is the ImageView itself, so identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(PhotoActivity.this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// LOAD_LOCAL: 以 "/" 开头的本地路径加 file:// 前缀，网络地址原样加载
			imgLoader.loadBitmapByPath(PreConf.LOAD_LOCAL, pathes.get(position), iv, null);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Undoes the addView from instantiateItem.
			container.removeView((View) object);
		}
	}
}
