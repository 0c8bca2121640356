/*
 * Horizontal tab strip bound to a ViewPager: setViewPager takes over the pager's page listener,
 * builds one tab per page, and forwards every page event to an optional delegate. Scrolling
 * updates currentPosition and currentPositionOffset, which onDraw blends into the indicator's
 * position, while selection updates selectedPosition, which updateTabStyles uses for text colour.
 * Each tab keeps its title and badge TextViews in its tag so styling is reapplied without
 * rebuilding. Colour and height setters only invalidate, setters that affect tab views call
 * updateTabStyles, and setShouldExpand rebuilds the tabs.
 */
package com.selrelio.ui.pagersliding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 分页标签条: one text tab per pager page with a sliding indicator, the selected tab's text in its
 * own colour, and a red unread badge per tab (setStatisText).
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout tabsContainer;
	private final PageListener pageListener = new PageListener();
	/**
	 * Gets every pager event after the strip handles it; set it here, because setViewPager
	 * replaces the pager's own listener.
	 */
	private OnPageChangeListener delegatePageListener;
	private ViewPager pager;
	/**
	 * Number of tabs built by the last rebuild; loops use it instead of the container's child
	 * count.
	 */
	private int tabCount;
	/**
	 * Page at the left edge during a drag, with currentPositionOffset as the fraction (0 to 1)
	 * toward the next page; both drive only the indicator.
	 */
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	/**
	 * Page whose tab text gets selectedTabTextColor.
	 */
	private int selectedPosition = 0;

	private final Paint rectPaint = new Paint();
	private final Paint dividerPaint = new Paint();
	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	/**
	 * Read only in addTab, so a change needs a rebuild.
	 */
	private boolean shouldExpand = false;
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerPadding;
	private int tabPadding;
	private int tabTextSize;
	private int tabTextColor = 0xFF666666;
	private int selectedTabTextColor = 0xFF666666;
	/**
	 * 0 means tabs get no background.
	 */
	private int tabBackgroundResId = 0;
	// 每个标签的未读数
	private final SparseIntArray statisCounts = new SparseIntArray();

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Lets the weighted tabs stretch to the full width when they would not fill it.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default, and the indicator, underline and dividers are drawn
		// there.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorHeight = dp(3);
		underlineHeight = dp(1);
		dividerPadding = dp(12);
		tabPadding = dp(24);
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
		dividerPaint.setAntiAlias(true);
		dividerPaint.setStrokeWidth(dp(1));
	}

	private int dp(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// An adapter is required because tab count and titles come from it.
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		// Replaces any listener set on the pager before; other code must register through this
		// strip instead.
		pager.setOnPageChangeListener(pageListener);
		// Both positions start at the current page so the indicator and the selected colour agree
		// before any event.
		currentPosition = selectedPosition = pager.getCurrentItem();
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	private void notifyDataSetChanged() {
		// Rebuilds all tabs; badge counts survive because they live in statisCounts, not in the
		// tab views.
		tabsContainer.removeAllViews();
		tabCount = pager.getAdapter().getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = pager.getAdapter().getPageTitle(i);
			// A null title gives an empty tab.
			addTab(i, title == null ? "" : title.toString());
		}
		updateTabStyles();
	}

	private void addTab(final int position, String title) {
		FrameLayout tab = new FrameLayout(getContext());
		// 标题与角标放在同一个居中的容器里 角标贴在标题右上方
		FrameLayout inner = new FrameLayout(getContext());
		TextView text = new TextView(getContext());
		text.setText(title);
		text.setGravity(Gravity.CENTER);
		text.setSingleLine();
		text.setPadding(dp(12), dp(6), dp(12), 0);
		inner.addView(text, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		// 未读数角标
		TextView badge = new TextView(getContext());
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(dp(8));
		badge.setBackgroundDrawable(bg);
		badge.setTextColor(Color.WHITE);
		badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		badge.setGravity(Gravity.CENTER);
		badge.setMinWidth(dp(16));
		badge.setPadding(dp(3), 0, dp(3), 0);
		inner.addView(badge, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.RIGHT));
		tab.addView(inner, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// Tag is {title, badge}; updateTabStyles reads index 0 and 1 in that order.
		tab.setTag(new TextView[] { text, badge });

		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only selects the page; the pager's callbacks then move the indicator and restyle
				// the tabs.
				pager.setCurrentItem(position);
			}
		});
		// 平分宽度时不需要额外的左右留白
		tab.setPadding(shouldExpand ? 0 : tabPadding, 0, shouldExpand ? 0 : tabPadding, 0);
		// With shouldExpand every tab gets width 0 and weight 1, so tabs share the width equally;
		// otherwise each wraps its content.
		LinearLayout.LayoutParams lp = shouldExpand
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		tabsContainer.addView(tab, position, lp);
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			// Relies on the container's children being the tabs in page order, as built by
			// notifyDataSetChanged.
			FrameLayout tab = (FrameLayout) tabsContainer.getChildAt(i);
			if (tabBackgroundResId != 0) {
				tab.setBackgroundResource(tabBackgroundResId);
			} else {
				tab.setBackgroundDrawable(null);
			}
			TextView[] views = (TextView[]) tab.getTag();
			TextView text = views[0];
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			text.setTextColor(i == selectedPosition ? selectedTabTextColor : tabTextColor);
			TextView badge = views[1];
			// Missing entries count as 0; e.g. 120 shows "99+", 5 shows "5", and 0 or a negative
			// value hides the badge.
			int count = statisCounts.get(i, 0);
			badge.setText(count > 99 ? "99+" : String.valueOf(count));
			badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/** 设置某个标签的未读数 count<=0 时隐藏角标 */
	public void setStatisText(int tab, int count) {
		// Stored even for a tab not built yet and applied on the next styling pass.
		statisCounts.put(tab, count);
		updateTabStyles();
	}

	private void scrollToChild(int position, int offset) {
		// Before any tabs exist there is nothing to scroll to.
		if (tabCount == 0) {
			return;
		}
		View child = tabsContainer.getChildAt(position);
		if (child != null) {
			// Puts the tab's left edge plus offset at the strip's left edge.
			scrollTo(child.getLeft() + offset, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		final int height = getHeight();
		// 指示条
		rectPaint.setColor(indicatorColor);
		// Indicator starts exactly under the tab of currentPosition.
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// Blends toward the next tab while dragging, e.g. offset 0.25 between tabs at 0-100 and
		// 100-250 gives left 25 and right 137.5.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
		// 底线
		rectPaint.setColor(underlineColor);
		// Drawn after the indicator across the whole tabs container, so it covers the indicator's
		// lowest pixels.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
		// 分割线
		dividerPaint.setColor(dividerColor);
		// Dividers sit at each tab's right edge except the last, inset top and bottom by
		// dividerPadding.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}

	private class PageListener implements OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Fired repeatedly during a drag; position is the page on the left and the offset its
			// fraction toward the next.
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				// Scroll follows the drag, e.g. offset 0.5 on a 200px tab scrolls to its left plus
				// 100.
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			}
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Once settled, snaps to the current tab's left edge, dropping any partial drag
				// offset.
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			// 直接切换页面(点击标签)时指示条也跟着移动
			currentPosition = position;
			// Clears the blend so the indicator rests fully on the selected tab until the next
			// scroll event.
			currentPositionOffset = 0f;
			invalidate();
			updateTabStyles();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		// Before setViewPager the flag is only stored; addTab reads it when the tabs are built.
		if (pager != null) {
			notifyDataSetChanged();
		}
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	/**
	 * Height in pixels.
	 */
	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	/**
	 * Height in pixels.
	 */
	public void setIndicatorHeight(int indicatorLineHeightPx) {
		this.indicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	/**
	 * Pixel value; applied with COMPLEX_UNIT_PX.
	 */
	public void setTextSize(int textSizePx) {
		this.tabTextSize = textSizePx;
		updateTabStyles();
	}

	public void setTextColor(int textColor) {
		this.tabTextColor = textColor;
		updateTabStyles();
	}

	public void setSelectedTextColor(int textColor) {
		this.selectedTabTextColor = textColor;
		updateTabStyles();
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setTabBackground(int resId) {
		this.tabBackgroundResId = resId;
		updateTabStyles();
	}
}
