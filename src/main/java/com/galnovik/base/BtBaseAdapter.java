/*
 * Abstract list adapter that keeps its rows in an ArrayList and answers count, item and id queries
 * from it. Single items are inserted at the top and batches are appended at the end. Rows can be
 * removed at once or after a collapse animation. Every successful change to the list is followed
 * by notifyDataSetChanged so the list view redraws.
 */
package com.galnovik.base;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;

import com.galnovik.physician.assistants.activity.BaseActivity;
import com.selrelio.util.T;

import java.util.ArrayList;

public abstract class BtBaseAdapter<Item> extends BaseAdapter
{
	public ArrayList<Item> mItems;
	protected BaseActivity mContext;

	public BtBaseAdapter(BaseActivity context)
	{
		this.mContext = context;
		this.mItems = new ArrayList<Item>();
	}

	public int getCount()
	{
		// mItems is public and can be replaced, so a null list reports zero rows instead of
		// throwing.
		return this.mItems != null ? this.mItems.size() : 0;
	}

	public Item getItem(int position)
	{
		return this.mItems.get(position);
	}

	public long getItemId(int position)
	{
		// The id is just the position, so ids shift whenever rows are inserted or removed.
		return position;
	}
	
	/**
	 * 清空数据
	 */
	public void clearItems()
	{
		if(mItems != null)
		{
			mItems.clear();
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 添加数据
	 * @param newItem 添加到首位
	 */
	public void addItem(Item newItem)
	{
		if (newItem == null)
			T.showShort(mContext, "添加数据为空");
		else
		{
			this.mItems.add(0, newItem);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 删除一条数据
	 * @param position 删除数据的位置
	 */
	public void deteleItem(int position)
	{
		// An out-of-range position makes ArrayList.remove throw before any refresh happens.
		mItems.remove(position);
		notifyDataSetChanged();
	}
	/**删除一条数据，先播放收起动画，动画结束后再移除对应position的数据 */
	public void newDeteleItem(View v,final int position)
	{
		deleteCell(v, position);
	}
	/**
	 * The item at index is taken when the animation starts and removed after it ends, so a row
	 * removed in between does not shift the removal onto another row.
	 */
	private void deleteCell(final View v, final int index)
	{
		final Item item = mItems.get(index);
		Animation.AnimationListener al = new Animation.AnimationListener()
		{
		@Override
		public void onAnimationEnd(Animation arg0) {
		mItems.remove(item);
		notifyDataSetChanged();
		}
		public void onAnimationRepeat(Animation animation) {
		}
		public void onAnimationStart(Animation animation) {
		}
		};
		 
		// Passing 0 makes the animation use the view's measured height; false collapses the row
		// over 500 ms.
		animHideShowView(v, al, 0, false, 500);
		}
		 
		public static void animHideShowView(final View v, Animation.AnimationListener al,
		int measureHeight, final boolean show, int ainmTime) {
		int heightMeasure = 0;
		if (measureHeight == 0) {
		heightMeasure = v.getMeasuredHeight();
		} else {
		heightMeasure = measureHeight;
		}
		final int heightMeasure_f = heightMeasure;
		Animation anim = new Animation() {
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
		// On the last frame the view is hidden or shown instead of resized; otherwise, hiding a
		// 200 px row at time 0.25 sets height 200 - 50 = 150.
		if (interpolatedTime == 1)
		v.setVisibility(show ? View.VISIBLE : View.GONE);
		else {
		int height = 0;
		if (show)
		height = (int) (heightMeasure_f * interpolatedTime);
		else
		height = heightMeasure_f
		- (int) (heightMeasure_f * interpolatedTime);
		v.getLayoutParams().height = height;
		v.requestLayout();
		}
		}
		@Override
		public boolean willChangeBounds() {
		return true;
		}
		};
		 
		if (al != null) {
		anim.setAnimationListener(al);
		}
		anim.setDuration(ainmTime);
		v.startAnimation(anim);
		}

	
	/**
	 * 添加多条数据
	 * @param newItems ArrayList<Item> 数组
	 */
	public void addItems(ArrayList<Item> newItems)
	{
		if (newItems != null) 
		{
			// Items are appended in their given order after the existing rows, unlike addItem,
			// which prepends.
			for (Item item : newItems)
				this.mItems.add(item);
			notifyDataSetChanged();
		} 
		else
		{
			T.showShort(mContext, "添加数据为空");
		}
	}
	
	
	
}
