/*
 * Feeds a grid from a list of MenuInfo: getView reuses the recycled cell when one is passed and
 * otherwise inflates chat_menu_item, then binds the icon from imgsrc and the label from title.
 */
package com.galnovik.physician.assistants.chatmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovik.physician.assistants.R;

import java.util.List;

/**
 * “更多”面板网格的适配器，每格一个图标和名称
 */
public class MenuAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<MenuInfo> mList;

	public MenuAdapter(Context context, List<MenuInfo> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot, not an entry, if the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is rebound completely, since both icon and text are overwritten below,
		// so nothing from its previous position shows through.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.chat_menu_item, parent, false);
		}
		MenuInfo info = mList.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.chat_menu_item_icon);
		TextView title = (TextView) convertView.findViewById(R.id.chat_menu_item_text);
		icon.setImageResource(info.imgsrc);
		title.setText(info.title);
		return convertView;
	}
}
