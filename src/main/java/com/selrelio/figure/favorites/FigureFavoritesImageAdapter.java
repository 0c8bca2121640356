/*
 * Shows favorites whose fav_group is 1 as image tiles, newest first, once requery() has set a
 * cursor from FavoritesProvider. getView reads the figure's fields from the row and shows the
 * pic_review preview on the tile. Tapping the tile opens FigureDetailsActivity and passes those
 * fields as string extras. requery swaps in a fresh cursor the same way the chat favorites adapter
 * does.
 */
package com.selrelio.figure.favorites;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;

import com.galvino.config.PreConf;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.db.FavoritesProvider;
import com.selrelio.figure.figuredetails.FigureDetailsActivity;
import com.selrelio.util.AshImgLoader;
import com.selrelio.util.L;

public class FigureFavoritesImageAdapter extends SimpleCursorAdapter {

	private static final String TAG = "DragAdapter";

	private static final String SORT_ORDER = "date DESC";

	/**
	 * Restricts this adapter to fav_group 1; the chat adapter uses 2 on the same provider.
	 */
	private static final String SELECT_IMAGE = "fav_group = 1";

	private LayoutInflater mLayoutInflater;
	private ContentResolver mContentResolver;
	private FigureFavoritesActivity mContext;

	private boolean isItemShow = false;
	private boolean isListChanged = false;
	boolean isVisible = true;
	private int holdPosition;
	public int remove_position = -1;
	private ImageButton item_images;
	private ImageView  item_news;
	private RelativeLayout rl_subscribe;

	/**
	 * Passes a null cursor and layout id 0; getView inflates every tile, and rows appear only
	 * after requery.
	 */
	public FigureFavoritesImageAdapter(FigureFavoritesActivity figureFavoritesActivity) {
		super(figureFavoritesActivity, 0, null, PreConf.FAV_FIELD, null);
		mContext = figureFavoritesActivity;
		mContentResolver = figureFavoritesActivity.getContentResolver();
		mLayoutInflater = LayoutInflater.from(figureFavoritesActivity);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		ImageButton fav_image;
		ImageView new_image;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Cursor cursor = getCursor();
		// The cursor must be on this row before the reads below, because getView replaces
		// SimpleCursorAdapter's own binding.
		cursor.moveToPosition(position);
		long dateMilliseconds = cursor.getLong(cursor.getColumnIndex("date"));
		final int fi_id  = cursor.getInt(cursor.getColumnIndex("figureid"));
		final String fi_auther  = cursor.getString(cursor.getColumnIndex("unick"));
		final String fi_auther_avatar  = cursor.getString(cursor.getColumnIndex("uavatar"));
		final String fi_auther_acc  = cursor.getString(cursor.getColumnIndex("uacc"));
		final String cat_text  = cursor.getString(cursor.getColumnIndex("fig_cattext"));
		// The date column is read a second time as a string for the create_time extra; SQLite
		// converts a stored number to text for getString.
		final String fi_date  = cursor.getString(cursor.getColumnIndex("date"));
		final String fi_content  = cursor.getString(cursor.getColumnIndex("fig_content"));
		final String pic  = cursor.getString(cursor.getColumnIndex("pic_url"));
		final String pic_height  = cursor.getString(cursor.getColumnIndex("pic_height"));
		final String vote_num  = cursor.getString(cursor.getColumnIndex("vote_count"));
		final String com_num  = cursor.getString(cursor.getColumnIndex("com_count"));
	
		
		ViewHolder viewHolder;
		// A recycled tile is reused only when it has a tag under a key computed from this row's
		// date; otherwise a new tile is inflated and its holder is stored under spec_id.
		if (null == convertView|| null == convertView.getTag(2130838686 + (int) dateMilliseconds)) {
			convertView = mLayoutInflater.inflate(
					R.layout.activity_favorites_image_item, parent, false);
			viewHolder = buildHolder(convertView);
			convertView.setTag(R.id.spec_id, viewHolder);
			convertView.setTag(com.edmodo.cropper.R.string.app_name, R.id.spec_id);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(R.id.spec_id);
		}
			// The listener is replaced on every bind so that it captures this row's values and not
			// those of the row the view showed before.
			viewHolder.fav_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, FigureDetailsActivity.class);

					L.e("数据ID ="+fi_id);

					// figureid is read as an int but sent as a String, like all the other extras.
					intent.putExtra("figureid", ""+fi_id);
					intent.putExtra("auther", fi_auther);
					intent.putExtra("auther_acc", fi_auther_acc);
					intent.putExtra("auther_avatar", fi_auther_avatar);
					intent.putExtra("cat_text", cat_text);
					intent.putExtra("create_time", fi_date);
					intent.putExtra("content", fi_content);
					intent.putExtra("pic", pic);
					intent.putExtra("pic_height", pic_height);
					intent.putExtra("vote_count", vote_num);
					intent.putExtra("com_count", com_num);
					mContext.startActivity(intent);
					
					L.e("点击点击");
					
				}
				
			});
		
		final String revimg = cursor.getString(cursor.getColumnIndex("pic_review"));
		
		L.e("图片地址 = "+ revimg);
		
	// The preview is loaded with mode 6 only when pic_review is set and is not the literal "none";
	// otherwise the button keeps its current image.
	if (revimg != null && !revimg.equals("none")) {
		new AshImgLoader(mContext).loadBitmapByPath(6, revimg, viewHolder.fav_image, null);
	
}
		return convertView;
	}

	/**
	 * Requery the cursor, to get newly added messages; and change the current
	 * Cursor used by the adapter, letting the Adapter handle closing the old
	 * cursor when a new one is created. This approach avoids causing an empty
	 * cursor from being displayed, which may happen if calling
	 * requestQuery(...) on the old cursor, and change the cursor to displayed
	 */
	public void requery() {
		Cursor cursor = mContentResolver.query(FavoritesProvider.CONTENT_URI, PreConf.FAV_FIELD, SELECT_IMAGE, null, SORT_ORDER);
		Cursor oldCursor = getCursor();
		changeCursor(cursor);
		// changeCursor closed the old cursor, so the activity stops managing it.
		mContext.stopManagingCursor(oldCursor);
	}

	public boolean isVisible() {
		return isVisible;
	}

	/**
	 * Looks up the tile's button and overlay image once per inflated view.
	 */
	private ViewHolder buildHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.fav_image = (ImageButton) convertView.findViewById(R.id.icon_image);
		holder.new_image = (ImageView)convertView.findViewById(R.id.icon_new);
		return holder;
	}

	public boolean isListChanged() {
		return isListChanged;
	}

	public void setVisible(boolean visible) {
		isVisible = visible;
	}

	public void setShowDropItem(boolean show) {
		isItemShow = show;
	}
}
