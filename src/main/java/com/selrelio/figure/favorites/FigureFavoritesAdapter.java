/*
 * Shows favorites whose fav_group is 2, newest first, once requery() has given the adapter a
 * cursor from FavoritesProvider. For each row, getView looks up the sender's nickname and avatar
 * through the activity's getRosterNick. It then shows either a picture (category 5) or the message
 * text. Picture paths met while binding are collected in pathesList; tapping a picture hands that
 * list and the picture's index to PhotoActivity. A long press opens a quick action bar that copies
 * the row's message to the clipboard or deletes the row and tells the activity through DelFavData.
 */
package com.selrelio.figure.favorites;

import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.galvino.config.PreConf;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.db.FavoritesProvider;
import com.selrelio.imageshow.PhotoActivity;
import com.selrelio.ui.quickaction.ActionItem;
import com.selrelio.ui.quickaction.QuickAction;
import com.selrelio.util.AshImgLoader;
import com.selrelio.util.L;
import com.selrelio.util.T;
import com.selrelio.util.TimeUtil;
import com.selrelio.util.XMPPUtil;

import java.util.ArrayList;
import java.util.List;

public class FigureFavoritesAdapter extends SimpleCursorAdapter {

	/**
	 * Sort clause for requery: the newest favorite by the date column comes first.
	 */
	private static final String SORT_ORDER = "date DESC";

	/**
	 * Limits this adapter to rows with fav_group 2; the image adapter reads the same provider with
	 * fav_group 1.
	 */
	private static final String SELECT_CHAT = "fav_group = 2";

	/**
	 * Picture paths in the order getView first bound them, with no duplicates, so a path's index
	 * here is not its row position.
	 */
	private List<String> pathesList = new ArrayList<String>();

	private LayoutInflater mLayoutInflater;

	private ContentResolver mContentResolver;
	private FigureFavoritesActivity mContext;
	/**
	 * Used only by the copy action of the quick action bar.
	 */
	ClipboardManager clipboard;

	/**
	 * Starts with a null cursor and layout id 0, because getView inflates rows itself; the list
	 * stays empty until requery sets a cursor.
	 */
	public FigureFavoritesAdapter(FigureFavoritesActivity context) {
		super(context, 0, null, PreConf.FAV_FIELD, null);
		mContext = context;
		mContentResolver = context.getContentResolver();
		mLayoutInflater = LayoutInflater.from(context);
		clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		L.i("收藏夹adapter");
	}

	private static class ViewHolder {
		TextView jidView, msgView, dataView;
		ImageView favimages,AvatarView;
		RelativeLayout favLayout;
	}

	/**
	 * Reads _id and figureid from the row at this position before deleting it, since the cursor
	 * row cannot be read once the provider has removed it.
	 */
	private void DeleteFav(int position){
		Cursor cursor = getCursor();
		cursor.moveToPosition(position);
		String packetID = cursor.getString(cursor.getColumnIndex("_id"));
		int favID = cursor.getInt(cursor.getColumnIndex("figureid"));
		L.e("删除收藏"+packetID);
		mContext.getContentResolver().delete(FavoritesProvider.CONTENT_URI, "_id = ?",new String[] { packetID });
		mContext.DelFavData(favID);
	}
	/**
	 * Requery the cursor, to get newly added messages; and change the current
	 * Cursor used by the adapter, letting the Adapter handle closing the old
	 * cursor when a new one is created. This approach avoids causing an empty
	 * cursor from being displayed, which may happen if calling
	 * requestQuery(...) on the old cursor, and change the cursor to displayed
	 */
	public void requery() {
		Cursor cursor = mContentResolver.query(
				FavoritesProvider.CONTENT_URI, 
				PreConf.FAV_FIELD, 
				SELECT_CHAT, 
				null, 
				SORT_ORDER);
		Cursor oldCursor = getCursor();
		changeCursor(cursor);
		// changeCursor has already closed the old cursor, so the activity is told to stop managing
		// it and no longer tracks it in its lifecycle.
		mContext.stopManagingCursor(oldCursor);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Cursor cursor = getCursor();
		// getView is overridden whole, so SimpleCursorAdapter's own binding is bypassed and the
		// shared cursor must be moved to this row before any column is read.
		cursor.moveToPosition(position);
		long dateMilliseconds = cursor.getLong(cursor.getColumnIndex("date"));
		String date = TimeUtil.getChatTime(dateMilliseconds);
		String message = cursor.getString(cursor.getColumnIndex("message"));
		final String jid = cursor.getString(cursor.getColumnIndex("jid"));
		final String favimages_url = cursor.getString(cursor.getColumnIndex("img_url"));
		int favcategory = cursor.getInt(cursor.getColumnIndex("category"));
		final int from = cursor.getInt(cursor.getColumnIndex("from_me"));

		// The shown name is taken from index 1 and the avatar path from index 2, so the returned
		// array needs at least three entries.
		final String[] jfile = mContext.getRosterNick(jid);

		final String jnick = jfile[1];
		final String javatar = jfile[2];
		
		ViewHolder viewHolder;
		// A recycled view is reused only if it carries a tag under a key computed from this row's
		// date; otherwise a fresh row is inflated and its holder is stored under spec_id.
		if (null == convertView|| null == convertView.getTag(2130838686 + (int) dateMilliseconds)) {
			convertView = mLayoutInflater.inflate(
					R.layout.activity_favorites_chat_item, parent, false);
			viewHolder = buildHolder(convertView);
			convertView.setTag(R.id.spec_id, viewHolder);
			convertView.setTag(com.edmodo.cropper.R.string.app_name, R.id.spec_id);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(R.id.spec_id);
		}



		viewHolder.jidView.setText(jnick);
		// The avatar is loaded only for a real path; null or the literal "none" leaves the
		// ImageView as it is.
		if(javatar!=null&&!javatar.equals("none")){
			new AshImgLoader(mContext).loadBitmapByPath(2, javatar, viewHolder.AvatarView, null);
		}
		

		// Category 5 shows the picture and hides the text, category 4 changes neither view, and
		// any other category shows the message text converted by XMPPUtil.
		if (favcategory == 5) {
			viewHolder.msgView.setVisibility(View.GONE);
			viewHolder.favimages.setVisibility(View.VISIBLE);
			if (favimages_url != null && !favimages_url.equals("none")) {

				L.i("FROM ="+from);
				// Suppose rows 3 and then 0 are bound and both have pictures: row 3's path gets
				// index 0 and row 0's path gets index 1.
				if (!pathesList.contains(favimages_url)){
					pathesList.add(favimages_url);
				}
				
				if (favimages_url != null && !favimages_url.equals("none")) {
					// Any path containing "http" is loaded with mode 1, and every other path with
					// mode 5.
					if (!favimages_url.contains("http")) {
						new AshImgLoader(mContext).loadBitmapByPath(5, favimages_url, viewHolder.favimages, null);
					}else{
						new AshImgLoader(mContext).loadBitmapByPath(1, favimages_url, viewHolder.favimages, null);
					}
				}
				
		}
		
	} else if (favcategory != 4 ) {
		viewHolder.msgView.setVisibility(View.VISIBLE);
		viewHolder.favimages.setVisibility(View.GONE);
		viewHolder.msgView.setText(XMPPUtil.convertNormalStringToSpannableString(mContext, message, true));
		
		
}
		
		// Set on every row, even text rows; for a null or "none" url, search_pathes finds nothing
		// and -1 is sent as nowkey.
		viewHolder.favimages.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int nowkey = search_pathes(favimages_url);
				Intent intent = new Intent(mContext,PhotoActivity.class);
				intent.putExtra("nowkey", nowkey);
				intent.putStringArrayListExtra("pathes", (ArrayList<String>) pathesList);
				mContext.startActivityForResult(intent, 10);
			}
		});

		
		viewHolder.favLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed.
				showChatQuickActionBar(v,position);
				return false;
			}
		});
		

		viewHolder.dataView.setText(date);
		return convertView;
	}


	/**
	 * Action id 0 copies and id 1 deletes; position is the one captured when the row was bound,
	 * and the cursor is moved to it again when the action is clicked.
	 */
	private void showChatQuickActionBar(View v,final int position) {
		final QuickAction quickAction = new QuickAction(mContext, 0);
		quickAction.addActionItem(new ActionItem(0, mContext.getString(R.string.scan_result_copy)));
		quickAction.addActionItem(new ActionItem(1, mContext.getString(R.string.delete)));
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				switch (actionId) {
				case 0:
					// 复制
					Cursor cursor = getCursor();
					cursor.moveToPosition(position);
					String FavText = cursor.getString(cursor.getColumnIndex("message"));
					// Copies the message column whatever the row's category is.
					clipboard.setText(FavText);
					T.showShort(mContext, mContext.getString(R.string.copy_to_clicpboard_succ));
					break;
				case 1:
					// 删除
					DeleteFav(position);
					break;
				default:
					break;
				}
			}
		});
		quickAction.show(v);
		quickAction.setAnimStyle(3);
	}

		
	/**
	 * Linear search that returns the first index whose path equals fileurl, or -1; a null fileurl
	 * gives -1 because stored paths are never null.
	 */
	private int search_pathes(String fileurl){
		int rekey = -1;
		for (int i = 0; i < pathesList.size(); i++) {
			String now_url = pathesList.get(i);
			if (now_url.equals(fileurl)){
				rekey = i;
				break;
			}
		}
		return rekey;
	}

	
	/**
	 * Looks up the row's views once per inflated view, so a reused row skips findViewById.
	 */
	private ViewHolder buildHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.jidView = (TextView) convertView
				.findViewById(R.id.favorites_item_name);
		holder.favLayout = (RelativeLayout) convertView.findViewById(R.id.front);
		holder.dataView = (TextView) convertView
				.findViewById(R.id.favorites_item_time);
		holder.AvatarView = (ImageView)convertView.findViewById(R.id.icon);
		holder.msgView = (TextView) convertView
				.findViewById(R.id.favorites_item_msg);
		holder.favimages = (ImageView) convertView
				.findViewById(R.id.favorites_icon);
		return holder;
	}

	/**
	 * Removes the favorites for the given JID.
	 * 
	 * @param JID   - the JID whose favorites are to be removed.
	 */
	public void removeChatHistory(String JID) {
		// The selection matches on jid alone, so favorites with that jid are deleted in every
		// fav_group.
		mContentResolver.delete(FavoritesProvider.CONTENT_URI, "jid = ?", new String[]{JID});
	}
}
