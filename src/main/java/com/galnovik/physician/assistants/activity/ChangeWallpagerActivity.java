/*
 * Shows the app's wallpapers in a three-column grid and records the one tapped. A tap stores the
 * position in mKXApp.mWallpagerPosition and in the "wallpager" preference, and then the grid is
 * redrawn so that only the selected cell shows the overlay. Both back and up return RESULT_OK, so
 * the caller sees the same result either way.
 */
package com.galnovik.physician.assistants.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;

import com.galvino.config.PreVals;
import com.galnovik.physician.assistants.R;

public class ChangeWallpagerActivity extends BaseActivity {
	private GridView mDisplay;
	private WallpagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changewallpager);
		setTitle("选择壁纸");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mDisplay = (GridView) findViewById(R.id.changewallpager_display);
		init();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(RESULT_OK);
			finish();
			break;
		}
		return false;
	}

	private void init() {
		mAdapter = new WallpagerAdapter();
		mDisplay.setAdapter(mAdapter);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}

	private class WallpagerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One cell per entry in the app's wallpaper name array; getWallpager is fetched by the
			// same position.
			return mKXApp.mWallpagersName.length;
		}

		@Override
		public Object getItem(int position) {
			return mKXApp.mWallpagersName[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ImageButton wallpager;
			if (convertView == null) {
				wallpager = new ImageButton(ChangeWallpagerActivity.this);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);

				// Each square cell takes a third of the screen width after 30 pixels are removed
				// for spacing. For example, a 720-pixel-wide screen gives (720 - 30) / 3 = 230
				// pixels.
				params.width = (mScreenWidth - 30) / 3;
				params.height = (mScreenWidth - 30) / 3;
				wallpager.setLayoutParams(params);
			} else {
				wallpager = (ImageButton) convertView;
			}

			// Recycled cells may still show the overlay from an earlier position, so every
			// non-selected cell clears its image.
			if (mKXApp.mWallpagerPosition == position) {
				wallpager.setImageResource(R.drawable.change_background_picture_btn);
			} else {
				wallpager.setImageBitmap(null);
			}

			BitmapDrawable drawable = new BitmapDrawable(
					mKXApp.getWallpager(position));
			wallpager.setBackgroundDrawable(drawable);

			wallpager.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Memory and the preference are updated before the redraw, so the new position
					// gets the overlay and the old one loses it.
					mKXApp.mWallpagerPosition = position;
					PreVals.setInt(ChangeWallpagerActivity.this, "wallpager", position);
					notifyDataSetChanged();
				}
			});

			return wallpager;
		}
	}

}
