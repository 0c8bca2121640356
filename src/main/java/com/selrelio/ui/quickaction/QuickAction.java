/*
 * Popup action bar: the constructor wraps a LinearLayout in a focusable PopupWindow, addActionItem
 * appends one TextView per item with its index and id captured in the click listener, and show
 * measures that layout to place the window near the anchor. Position is recomputed from the
 * measured size on every show.
 */
package com.selrelio.ui.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnovik.physician.assistants.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 长按弹出的操作条：一排文字按钮，显示在锚点视图上方（上方放不下时在下方）。
 * 点击一项回调 OnActionItemClickListener 并关闭。
 */
public class QuickAction {
	/**
	 * Any other orientation value gives a horizontal row.
	 */
	public static final int VERTICAL = 1;

	/** 从中间展开 */
	public static final int ANIM_GROW_FROM_CENTER = 3;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private Context mContext;
	private PopupWindow mWindow;
	private LinearLayout mTrack;
	private List<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mItemClickListener;
	/**
	 * 0 means the platform default; only ANIM_GROW_FROM_CENTER changes the animation in show.
	 */
	private int mAnimStyle = 0;

	public QuickAction(Context context, int orientation) {
		mContext = context;
		mTrack = new LinearLayout(context);
		mTrack.setOrientation(orientation == VERTICAL ? LinearLayout.VERTICAL
				: LinearLayout.HORIZONTAL);
		mTrack.setBackgroundResource(R.drawable.quickaction_bg);
		// Focusable, so the popup takes key and touch focus while shown.
		mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 有背景才能点击外部关闭
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		// Index is the count before adding, so positions run 0, 1, 2 in add order.
		final int pos = mActionItems.size();
		final int actionId = action.getActionId();
		mActionItems.add(action);
		TextView item = new TextView(mContext);
		int pad = dp(12);
		item.setPadding(pad, dp(8), pad, dp(8));
		item.setText(action.getTitle());
		item.setTextColor(Color.WHITE);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		item.setGravity(Gravity.CENTER);
		item.setClickable(true);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
				}
				mWindow.dismiss();
			}
		});
		mTrack.addView(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	/** 下次 show 时生效 */
	public void setAnimStyle(int animStyle) {
		mAnimStyle = animStyle;
	}

	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());
		// Measured unconstrained because the popup is not laid out yet; this yields its natural
		// size.
		mTrack.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int width = mTrack.getMeasuredWidth();
		int height = mTrack.getMeasuredHeight();
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;

		// Centred on the anchor and clamped to the screen, e.g. anchor centre 50, width 200,
		// screen 720: x is -50, clamped to 0.
		int x = anchorRect.centerX() - width / 2;
		x = Math.max(0, Math.min(x, screenWidth - width));
		// E.g. anchor top 40 with popup height 100 gives -60, so the popup moves to the anchor's
		// bottom edge.
		int y = anchorRect.top - height;
		if (y < 0) {
			y = anchorRect.bottom;
		}
		// -1 keeps the PopupWindow default animation; the grow style uses the dialog animation.
		mWindow.setAnimationStyle(mAnimStyle == ANIM_GROW_FROM_CENTER
				? android.R.style.Animation_Dialog : -1);
		// x and y are screen coordinates under NO_GRAVITY; the anchor only supplies the window to
		// attach to.
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				mContext.getResources().getDisplayMetrics());
	}
}
