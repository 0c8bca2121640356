/*
 * Chat list with a pull-down header. Touch moves grow the header container by changing its layout
 * height. A release past the header's dimen height starts a refresh and calls onRefresh once, and
 * stopRefresh collapses the header again. resetHeaderHeight starts a Scroller, and computeScroll
 * applies its positions frame by frame. The optional footer is a clickable view that calls
 * onLoadMore.
 */
package com.selrelio.ui.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.galnovik.physician.assistants.R;

/**
 * 聊天消息列表：在顶部下拉露出头部，拉过头部高度后松开即 onRefresh（加载更早的消息），
 * 直到 stopRefresh 收起头部。setPullLoadEnable(true) 时底部有“查看更多”，点击 onLoadMore。
 */
public class MsgListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;
	/** 手指移动距离与头部伸长的比例 */
	private static final float OFFSET_RADIO = 1.8f;
	private static final int SCROLL_DURATION = 400;

	private IXListViewListener mListViewListener;
	private Scroller mScroller;
	/**
	 * -1 means no last position; the next touch event seeds it from its own raw y, so a move
	 * without a preceding down gives a zero delta.
	 */
	private float mLastY = -1;

	private LinearLayout mHeaderView;
	/** 头部中随下拉改变高度的容器 */
	private LinearLayout mHeaderContainer;
	private TextView mHintTextView;
	private TextView mTimeTextView;
	private ProgressBar mProgressBar;
	/**
	 * Pixel threshold for starting a refresh, and the height the header stays open at while
	 * refreshing.
	 */
	private int mHeaderHeight;
	private boolean mPullRefreshing = false;

	private View mFooterView;

	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mHeaderView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.msglistview_header, null);
		mHeaderContainer = (LinearLayout) mHeaderView
				.findViewById(R.id.msglistview_header_container);
		mHintTextView = (TextView) mHeaderView
				.findViewById(R.id.msglistview_header_hint);
		mTimeTextView = (TextView) mHeaderView
				.findViewById(R.id.msglistview_header_time);
		mProgressBar = (ProgressBar) mHeaderView
				.findViewById(R.id.msglistview_header_progressbar);
		mHeaderHeight = getResources().getDimensionPixelSize(
				R.dimen.msglistview_header_height);
		addHeaderView(mHeaderView);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	/** false 时没有底部 */
	public void setPullLoadEnable(boolean enable) {
		// Adds only when no footer exists and removes only an existing one, so repeated calls
		// never stack footers.
		if (enable && mFooterView == null) {
			mFooterView = LayoutInflater.from(getContext()).inflate(
					R.layout.msglistview_footer, null);
			mFooterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListViewListener != null) {
						mListViewListener.onLoadMore();
					}
				}
			});
			addFooterView(mFooterView);
		} else if (!enable && mFooterView != null) {
			removeFooterView(mFooterView);
			mFooterView = null;
		}
	}

	/** 加载结束，收起头部 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/** 头部显示的上次加载时间 */
	public void setRefreshTime(String time) {
		mTimeTextView.setText(getContext().getString(
				R.string.msglistview_header_last_time, time));
	}

	private int getVisibleHeight() {
		// The container's layout height is the only record of how far the header is open;
		// setVisibleHeight clamps it at 0.
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer
				.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setState(int state) {
		mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE
				: View.GONE);
		switch (state) {
		case STATE_READY:
			mHintTextView.setText(R.string.msglistview_header_hint_ready);
			break;
		case STATE_REFRESHING:
			mHintTextView.setText(R.string.msglistview_header_hint_loading);
			break;
		default:
			mHintTextView.setText(R.string.msglistview_header_hint_normal);
			break;
		}
	}

	private void updateHeaderHeight(float delta) {
		setVisibleHeight((int) delta + getVisibleHeight());
		if (!mPullRefreshing) {
			// While refreshing, the hint stays on loading; otherwise it switches between ready and
			// normal around mHeaderHeight.
			setState(getVisibleHeight() > mHeaderHeight ? STATE_READY
					: STATE_NORMAL);
		}
		// Keeps the list at its top row while the header grows, so the pull shows as a growing
		// header.
		setSelection(0);
	}

	/** 收起头部：加载中停在头部高度，否则收到 0 */
	private void resetHeaderHeight() {
		int height = getVisibleHeight();
		if (height == 0) {
			return;
		}
		if (mPullRefreshing && height <= mHeaderHeight) {
			return;
		}
		// Example: height 300 and mHeaderHeight 120 while refreshing scrolls by -180 to 120 in 400
		// ms; when not refreshing it goes from 300 to 0.
		int finalHeight = mPullRefreshing ? mHeaderHeight : 0;
		mScroller.startScroll(0, height, 0, finalHeight - height,
				SCROLL_DURATION);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header moves only when the list is at its top and the header is already open or
			// the finger moves down; a 180 px move grows it by 100 px.
			if (getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		// Up, cancel and any other action end the pull. Past the refresh height and not yet
		// refreshing, it switches to refreshing and calls onRefresh; then resetHeaderHeight
		// settles the header at mHeaderHeight or 0.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (!mPullRefreshing && getVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setState(STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame its current y becomes the container height and
		// postInvalidate asks for the next frame.
		if (mScroller.computeScrollOffset()) {
			setVisibleHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}
}
