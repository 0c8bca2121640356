/*
 * Builds one item view per favorites entry and starts loading that entry's preview image into the
 * item's ImageButton. MyHorizontalScrollView.initDatas calls getCount and then getView for each
 * position to fill its row.
 */
package com.selrelio.figure.favorites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.galnovik.physician.assistants.R;
import com.selrelio.util.AshImgLoader;

import java.util.List;

/**
 * 收藏病例横向列表的适配器：每项显示病例的预览图（revpic）
 */
public class HorizontalScrollViewAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<FigureFavoritesItem> mDatas;

	public HorizontalScrollViewAdapter(Context context, List<FigureFavoritesItem> mDatas) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.mDatas = mDatas;
	}

	public int getCount() {
		return mDatas.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with attachToRoot false leaves adding the view to the caller, as initDatas
			// does.
			convertView = mInflater.inflate(R.layout.activity_favorites_image_item, parent, false);
		}
		ImageButton image = (ImageButton) convertView.findViewById(R.id.icon_image);
		String revimg = mDatas.get(position).revpic;
		// No load starts when revpic is null or the text none, so the button keeps what the layout
		// gives it.
		if (revimg != null && !revimg.equals("none")) {
			new AshImgLoader(mContext).loadBitmapByPath(6, revimg, image, null);
		}
		return convertView;
	}
}
