/* Replacement for a third-party side menu (no registry serves its package): the members this app calls, written from its callers. */
package com.special.ResideMenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * 侧滑菜单 — small replacement for the AndroidResideMenu widget (no Maven artifact), written from
 * NeweActivity's calls. It moves the activity's window content into itself, lays the menu items
 * over a background image, and opens by scaling the content aside when the user drags sideways in
 * an enabled direction; a tap outside the content (an item or the empty menu) closes it again.
 */
public class ResideMenu extends FrameLayout {

	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;

	private ImageView imageViewBackground;
	private LinearLayout layoutLeftMenu;
	private LinearLayout layoutRightMenu;
	private View viewActivity;
	private OnMenuListener menuListener;
	private float mScaleValue = 0.5f;
	// 被禁用的滑动方向 (a set: one enable undoes any number of disables)
	private final Set<Integer> disabledSwipeDirection = new HashSet<Integer>();

	private boolean isOpened;
	private int openedDirection = DIRECTION_LEFT;
	private float progress;
	private float downX, downY;
	private float downProgress;
	private boolean dragging;
	private boolean touchOnContent;
	private final int touchSlop;
	private ValueAnimator animator;

	public interface OnMenuListener {
		void openMenu();
		void closeMenu();
	}

	public ResideMenu(Activity activity) {
		super(activity);
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		imageViewBackground = new ImageView(activity);
		imageViewBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageViewBackground, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layoutLeftMenu = buildMenuLayout(activity, Gravity.LEFT | Gravity.CENTER_VERTICAL);
		layoutRightMenu = buildMenuLayout(activity, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	}

	private LinearLayout buildMenuLayout(Activity activity, int gravity) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (30 * activity.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, 0, pad, 0);
		layout.setAlpha(0f);
		layout.setVisibility(View.INVISIBLE);
		addView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
		return layout;
	}

	public void setBackground(int imageResource) {
		imageViewBackground.setImageResource(imageResource);
	}

	/** 把Activity的内容移到菜单之上 */
	public void attachToActivity(Activity activity) {
		ViewGroup viewDecor = (ViewGroup) activity.getWindow().getDecorView();
		viewActivity = viewDecor.getChildAt(0);
		viewDecor.removeViewAt(0);
		addView(viewActivity);
		viewDecor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenuListener(OnMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	public void setScaleValue(float scaleValue) {
		this.mScaleValue = scaleValue;
	}

	public void addMenuItem(ResideMenuItem menuItem, int direction) {
		(direction == DIRECTION_LEFT ? layoutLeftMenu : layoutRightMenu).addView(menuItem);
	}

	public void setSwipeDirectionDisable(int direction) {
		disabledSwipeDirection.add(direction);
	}

	public void setSwipeDirectionEnable(int direction) {
		disabledSwipeDirection.remove(direction);
	}

	private boolean canOpen(int direction) {
		LinearLayout menu = direction == DIRECTION_LEFT ? layoutLeftMenu : layoutRightMenu;
		return !disabledSwipeDirection.contains(direction) && menu.getChildCount() > 0;
	}

	private boolean isInContent(MotionEvent ev) {
		Rect rect = new Rect();
		viewActivity.getHitRect(rect);
		return rect.contains((int) ev.getX(), (int) ev.getY());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (viewActivity == null) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (animator != null) {
					animator.cancel();
				}
				downX = ev.getX();
				downY = ev.getY();
				downProgress = progress;
				dragging = false;
				touchOnContent = isOpened && isInContent(ev);
				if (touchOnContent) {
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				if (!dragging) {
					float adx = Math.abs(dx);
					if (adx > touchSlop && adx > 2 * Math.abs(ev.getY() - downY)) {
						if (isOpened) {
							// 向菜单反方向拖动才关闭
							dragging = touchOnContent && (openedDirection == DIRECTION_LEFT ? dx < 0 : dx > 0);
						} else {
							int direction = dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
							if (canOpen(direction)) {
								openedDirection = direction;
								dragging = true;
								MotionEvent cancel = MotionEvent.obtain(ev);
								cancel.setAction(MotionEvent.ACTION_CANCEL);
								super.dispatchTouchEvent(cancel);
								cancel.recycle();
							}
						}
					}
				}
				if (dragging) {
					float delta = Math.abs(dx) / (getWidth() * 0.7f);
					applyProgress(Math.max(0f, Math.min(1f, isOpened ? downProgress - delta : downProgress + delta)));
					return true;
				}
				if (touchOnContent) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					animateTo(isOpened ? progress > 0.7f : progress > 0.3f);
					return true;
				}
				if (touchOnContent) {
					animateTo(false);
					return true;
				}
				if (isOpened) {
					// 点击了菜单项(或菜单空白处) 之后收起菜单
					boolean handled = super.dispatchTouchEvent(ev);
					animateTo(false);
					return handled;
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void applyProgress(float p) {
		progress = p;
		float scale = 1f - (1f - mScaleValue) * p;
		viewActivity.setPivotX(openedDirection == DIRECTION_LEFT ? getWidth() * 1.5f : getWidth() * -0.5f);
		viewActivity.setPivotY(getHeight() * 0.5f);
		viewActivity.setScaleX(scale);
		viewActivity.setScaleY(scale);
		LinearLayout menu = openedDirection == DIRECTION_LEFT ? layoutLeftMenu : layoutRightMenu;
		LinearLayout other = openedDirection == DIRECTION_LEFT ? layoutRightMenu : layoutLeftMenu;
		menu.setAlpha(p);
		menu.setVisibility(p > 0f ? View.VISIBLE : View.INVISIBLE);
		other.setVisibility(View.INVISIBLE);
	}

	/**
	 * The menu opens and closes here only through touch, unlike the AndroidResideMenu library,
	 * whose ResideMenu also has public openMenu(direction), closeMenu() and isOpened() methods;
	 * this stub has none of them.
	 */
	private void animateTo(final boolean open) {
		animator = ValueAnimator.ofFloat(progress, open ? 1f : 0f);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				applyProgress((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean canceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				canceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (canceled) {
					return;
				}
				boolean changed = isOpened != open;
				isOpened = open;
				if (changed && menuListener != null) {
					if (open) {
						menuListener.openMenu();
					} else {
						menuListener.closeMenu();
					}
				}
			}
		});
		animator.start();
	}
}
