/* Replacement for a third-party side menu (no registry serves its package): the members this app calls, written from its callers. */
package com.special.ResideMenu;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 侧滑菜单项 — small replacement for the AndroidResideMenu item (no Maven artifact): an icon and a
 * title in one clickable row.
 */
public class ResideMenuItem extends LinearLayout {

	public ResideMenuItem(Context context, int icon, String title) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(0, (int) (12 * density), 0, (int) (12 * density));
		setClickable(true);

		ImageView iv_icon = new ImageView(context);
		iv_icon.setImageResource(icon);
		addView(iv_icon, new LayoutParams((int) (30 * density), (int) (30 * density)));

		TextView tv_title = new TextView(context);
		tv_title.setText(title);
		tv_title.setTextColor(Color.WHITE);
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv_title.setPadding((int) (12 * density), 0, 0, 0);
		addView(tv_title);
	}
}
