/* Stand-in for the gallery-picker sample's picker screen (package com.zhy.imageloader, no registry serves it):
 * a grid of the phone's images from MediaStore (or, when MediaStore gives none, from a scan of the
 * external storage), written from the app's callers.
 * NowSelMode 1: a tap returns RESULT_OK with "path". NowSelMode 2: pick up to MAX_SELECT images
 * ("ImagePathList" is the preselection), then "完成" opens ImageFilterActivity
 * {mode=3, ImagePathList, path=first}. */
package com.zhy.imageloader;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovik.physician.assistants.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.selrelio.imagefactory.ImageFilterActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FindImageActivity extends Activity {

	/** FigureImageView keeps the edits of five images (ids 0..4), so a post takes at most five. */
	public static final int MAX_SELECT = 5;

	private int mode;
	private List<String> mImages = new ArrayList<String>();
	private ArrayList<String> mSelected = new ArrayList<String>();
	private ImageAdapter mAdapter;
	private TextView mCount;
	private DisplayImageOptions mOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhy_find_image_activity);
		mode = getIntent().getIntExtra("NowSelMode", 1);
		ArrayList<String> pre = getIntent().getStringArrayListExtra("ImagePathList");
		if (pre != null) {
			mSelected.addAll(pre);
		}
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.break_image)
				.showImageOnFail(R.drawable.break_image)
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();

		mImages = findImages();
		// Preselected files that are not in the list (e.g. edited copies) go first, so they show
		// and can be unselected.
		for (int i = mSelected.size() - 1; i >= 0; i--) {
			if (!mImages.contains(mSelected.get(i))) {
				mImages.add(0, mSelected.get(i));
			}
		}

		GridView grid = (GridView) findViewById(R.id.zhy_image_grid);
		grid.setEmptyView(findViewById(R.id.zhy_empty));
		mAdapter = new ImageAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onImageClick(mImages.get(position));
			}
		});

		mCount = (TextView) findViewById(R.id.zhy_select_count);
		Button done = (Button) findViewById(R.id.zhy_done_btn);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishMulti();
			}
		});
		if (mode == 2) {
			updateCount();
		} else {
			findViewById(R.id.zhy_bottom_bar).setVisibility(View.GONE);
		}
		setTitle(mode == 2 ? "选择图片（最多" + MAX_SELECT + "张）" : "选择图片");
	}

	private void onImageClick(String path) {
		if (mode != 2) {
			Intent data = new Intent();
			data.putExtra("path", path);
			setResult(RESULT_OK, data);
			finish();
			return;
		}
		if (mSelected.contains(path)) {
			mSelected.remove(path);
		} else if (mSelected.size() >= MAX_SELECT) {
			Toast.makeText(this, "最多选择" + MAX_SELECT + "张图片", Toast.LENGTH_SHORT).show();
			return;
		} else {
			mSelected.add(path);
		}
		updateCount();
		mAdapter.notifyDataSetChanged();
	}

	private void updateCount() {
		mCount.setText("已选择 " + mSelected.size() + "/" + MAX_SELECT);
	}

	private void finishMulti() {
		if (mSelected.isEmpty()) {
			Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, ImageFilterActivity.class);
		intent.putExtra("mode", 3);
		intent.putStringArrayListExtra("ImagePathList", mSelected);
		intent.putExtra("path", mSelected.get(0));
		startActivity(intent);
		finish();
	}

	/** Image files, newest first: MediaStore's list, or a scan of the external storage when it has none. */
	private List<String> findImages() {
		List<String> list = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " desc");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).isFile() && !list.contains(path)) {
					list.add(path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (list.isEmpty()) {
			List<File> files = new ArrayList<File>();
			scan(Environment.getExternalStorageDirectory(), files, 0);
			Collections.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					long d = b.lastModified() - a.lastModified();
					return d > 0 ? 1 : (d < 0 ? -1 : 0);
				}
			});
			for (File f : files) {
				list.add(f.getAbsolutePath());
			}
		}
		return list;
	}

	private void scan(File dir, List<File> out, int depth) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isHidden()) {
				continue;
			}
			if (f.isDirectory()) {
				if (depth < 5) {
					scan(f, out, depth + 1);
				}
			} else if (isImage(f.getName())) {
				out.add(f);
			}
		}
	}

	private static boolean isImage(String name) {
		String n = name.toLowerCase();
		return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png")
				|| n.endsWith(".bmp") || n.endsWith(".gif") || n.endsWith(".webp");
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public Object getItem(int position) {
			return mImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.zhy_grid_item, parent, false);
			}
			String path = mImages.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.zhy_item_image);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.zhy_item_check);
			ImageLoader.getInstance().displayImage("file://" + path, image, mOptions);
			check.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
			check.setChecked(mSelected.contains(path));
			return convertView;
		}
	}
}
