/*
 * A ListView that adds a pull-down header and a pull-up footer, driven by raw touch deltas in
 * onTouchEvent. While the finger moves, the header's height or the footer's bottom margin grows by
 * the drag divided by OFFSET_RADIO. On release, the view decides whether to start a refresh or a
 * load, then animates back through a Scroller that computeScroll applies frame by frame.
 * mPullRefreshing and mPullLoading keep the two operations apart: neither starts while the other
 * runs. The list tracks mTotalItemCount through its own scroll callback so it can tell when the
 * footer is the last visible row.
 */
package com.galnovik.custom.xlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.galnovik.physician.assistants.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * Pulling the header down past its height and releasing calls onRefresh(); pulling the footer up,
 * tapping it, or startLoadMore() calls onLoadMore(). The caller stops either with stopRefresh()
 * or stopLoadMore(). A scroll listener set by the caller is chained, not replaced.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 上下拉动的阻尼 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 上拉超过此距离（像素）松开即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Length in milliseconds of each snap-back animation.
	 */
	private static final int SCROLL_DURATION = 400;
	/**
	 * Values for mScrollBack, which tell computeScroll whether the Scroller's current Y is a
	 * header height or a footer margin.
	 */
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	/**
	 * Name of the SharedPreferences file that stores one last-refresh time in milliseconds per
	 * mUpdateTimeId key.
	 */
	private static final String PREFS_NAME = "xlistview_update_time";

	/**
	 * -1 means no previous Y is known. The next event takes its raw Y as the baseline, so the
	 * first move gives no jump.
	 */
	private float mLastY = -1;
	/**
	 * Shared by header and footer animations. A new startScroll replaces any animation still
	 * running.
	 */
	private Scroller mScroller;
	private int mScrollBack;
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;

	// 头部
	private LinearLayout mHeaderView;
	private View mHeaderContainer;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	/**
	 * Full header height in pixels. Pulling beyond it arms a refresh, and during a refresh the
	 * header rests at this height.
	 */
	private int mHeaderHeight;
	private boolean mPullRefreshing = false;
	private String mUpdateTimeId = "";

	// 底部
	private LinearLayout mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Keeps the footer from being added again when setAdapter is called more than once.
	 */
	private boolean mIsFooterReady = false;

	/**
	 * Count from onScroll, including header and footer, so index mTotalItemCount - 1 is the footer
	 * row.
	 */
	private int mTotalItemCount;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// The list registers itself with the superclass, and the public setOnScrollListener only
		// stores the caller's listener. This keeps mTotalItemCount updated whatever listener the
		// caller sets.
		super.setOnScrollListener(this);

		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContainer = mHeaderView.findViewById(R.id.xlistview_header_container);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
		// The header starts collapsed to zero height and only opens when dragged.
		setHeaderVisibleHeight(0);
		// A null data object and false make the header row unselectable and unclickable as a list
		// item.
		addHeaderView(mHeaderView, null, false);

		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Pull-load stays off and the footer content hidden until the caller enables it.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部要在 setAdapter 之前加入，且只加一次
		if (!mIsFooterReady) {
			// The flag is set before addFooterView, so later setAdapter calls skip the add.
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 开启或关闭上拉加载更多。Switching it on also ends a load that was never stopped.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Cleared in both branches, so a load that was never stopped no longer blocks
		// startLoadMore.
		mPullLoading = false;
		if (enable) {
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(false, false);
		} else {
			mFooterContent.setVisibility(View.GONE);
			// With pull-load off, any footer stretch left from a drag is dropped at once.
			setFooterBottomMargin(0);
		}
	}

	/**
	 * 停止刷新，记下本次刷新时间
	 */
	public void stopRefresh() {
		// The time is saved even if no refresh was running. The header text is updated and
		// collapsed only when one was.
		saveRefreshTime();
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(false, false);
			resetHeaderHeight();
		}
	}

	/**
	 * 停止加载更多
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(false, false);
		}
	}

	/**
	 * 开始加载更多。Does nothing while pull-load is off or a refresh or load is running.
	 */
	public void startLoadMore() {
		// Guard order means a running refresh blocks loading more, and a tap on the footer during
		// a load does nothing.
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		setFooterState(false, true);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	/**
	 * 设置刷新时间的保存键，见 UpdateTimeID
	 */
	public void setUpdateTimeId(String updateTimeId) {
		mUpdateTimeId = updateTimeId;
		showRefreshTime();
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	private void saveRefreshTime() {
		SharedPreferences sp = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// commit() writes synchronously. showRefreshTime then reads back the value just stored.
		sp.edit().putLong(mUpdateTimeId, System.currentTimeMillis()).commit();
		showRefreshTime();
	}

	private void showRefreshTime() {
		long time = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getLong(mUpdateTimeId, 0);
		// 0 is the default getLong returns when the key has never been saved, so it shows the
		// "never" text.
		if (time == 0) {
			mHeaderTime.setText(R.string.xlistview_header_never);
		} else {
			// For example, a saved time of 9:05 on March 2 shows as the last-time label followed
			// by 03-02 09:05.
			mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time)
					+ new SimpleDateFormat("MM-dd HH:mm").format(new Date(time)));
		}
	}

	private void setHeaderState(boolean ready, boolean refreshing) {
		mHeaderProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		if (refreshing) {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else if (ready) {
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
		} else {
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		}
	}

	private void setFooterState(boolean ready, boolean loading) {
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		if (loading) {
			// The footer's loading text reuses the header's loading string.
			mFooterHint.setText(R.string.xlistview_header_hint_loading);
		} else if (ready) {
			mFooterHint.setText(R.string.xlistview_footer_hint_ready);
		} else {
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// Clamping at 0 lets an upward drag close the header without a negative height.
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(margin, 0);
		mFooterContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// delta is added to the current height. For example, a 36 px drag over OFFSET_RADIO 1.8
		// adds 20 px.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			// The hint switches to "ready" only once the header is taller than mHeaderHeight.
			// During a refresh the hint stays on loading.
			setHeaderState(getHeaderVisibleHeight() > mHeaderHeight, false);
		}
		// This keeps the list pinned to the top while the header grows.
		setSelection(0);
	}

	/** 松手后头部回到 0 或（刷新中）完整高度 */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		// Nothing animates when the header is closed, or when it is refreshing and no taller than
		// its full height.
		if (height == 0 || (mPullRefreshing && height <= mHeaderHeight)) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderHeight : 0;
		mScrollBack = SCROLLBACK_HEADER;
		// For example, releasing at 90 px with mHeaderHeight 60 during a refresh animates from 90
		// down to 60 over 400 ms. Without a refresh it animates to 0.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int margin = getFooterBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			// A margin above 50 px shows the release-to-load hint. The hint is left alone while
			// loading or with pull-load off.
			setFooterState(margin > PULL_LOAD_MORE_DELTA, false);
		}
		setFooterBottomMargin(margin);
	}

	private void resetFooterHeight() {
		int margin = getFooterBottomMargin();
		if (margin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			// This animates the margin from its current value back to 0.
			mScroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Sets a baseline when no ACTION_DOWN was seen, for example after mLastY was reset.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The delta is positive when the finger moves down. mLastY is updated on every move,
			// so each delta is since the last event.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Position 0 is the header itself. Once the header is open, moves in either direction
			// resize it. Otherwise only a downward move opens it.
			if (getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 第一项可见且在下拉：拉出头部
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// 最后一项可见且在上拉：拉出底部
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Every action other than down or move, such as up or cancel, ends the drag and clears
			// the baseline.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A refresh starts only if none is running and the header was dragged past its
				// full height. The state is set before onRefresh so a stopRefresh called inside
				// the callback takes effect.
				if (!mPullRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderState(false, true);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// This runs whether or not a refresh started. It snaps the header to full height
				// while refreshing, otherwise to 0.
				resetHeaderHeight();
			}
			// mEnablePullLoad is not checked here, but startLoadMore returns early when it is off.
			if (getLastVisiblePosition() == mTotalItemCount - 1) {
				if (getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The superclass still gets every event, so normal scrolling and clicks keep working
		// alongside the pull handling.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// This returns true while the Scroller is animating. Each frame applies the current Y to
		// whichever part mScrollBack names.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			// Requests another frame until the animation finishes.
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// 含头部和底部
		mTotalItemCount = totalItemCount;
		// The caller's listener receives the same counts after mTotalItemCount is recorded.
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 刷新与加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
