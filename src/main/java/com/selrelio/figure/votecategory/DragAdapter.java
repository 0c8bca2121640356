/*
 * Adapter for the user's voted categories; each row shows a name, a vote count and add and remove
 * buttons. Add raises the item's count in place and, through getAddpos and exchange, moves it
 * above rows with fewer votes. Remove takes the item out and inserts it into the other adapter at
 * the index getbackpos gives. Both buttons call changevote(true), so a later back or confirm posts
 * the list in its current order. The flags isVisible and remove_position blank rows for MoveAnim,
 * which clears both when its animation ends.
 */
package com.selrelio.figure.votecategory;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovik.base.BtBaseAdapter;
import com.galnovik.physician.assistants.R;
import com.selrelio.util.L;

import java.util.ArrayList;
import java.util.List;

public class DragAdapter extends BtBaseAdapter<CategoryVoteItem> 
{
	/** TAG*/
	private static final String TAG = "DragAdapter";
	/** 是否显示底部的ITEM*/
	private boolean isItemShow = false;
	/** 控制动画初次加载时才有*/
	private boolean isChanged = false;
	/** ITEM焦点*/
	private int holdPosition;
	/** 列表是否改变*/
	private boolean isListChanged = false;
	
	private TextView item_text;
	private TextView item_vote_num;
	private ImageButton item_vote_add;
	private ImageButton item_vote_del;
	private RelativeLayout rl_subscribe;
	private CategoryVoteActivity mcontext;
	public DragAdapter(CategoryVoteActivity context) 
	{
		super(context);
		mcontext = context;
	}

	/**
	 * 要删除的位置
	 */
	public int remove_position = -1;
	boolean isVisible = true;
	
	public int getCount() {
		return this.mItems.size();
	}

	 
	/**
	 * Returns null for an empty list; on a non-empty list, an index past the end throws
	 * IndexOutOfBoundsException.
	 */
	public CategoryVoteItem getItem(int position) {
		if ((this.mItems != null) && (this.mItems.size() != 0))
			return this.mItems.get(position);
		return null;
	}
	/**
	 * The position doubles as the id, so ids change when rows move.
	 */
	public long getItemId(int position) {
		return position;
	}
	/**
	 * 查询要移动到哪里开始
	 * channel 项目
	 * nowpos 起点位置
	 */
	public int getAddpos(CategoryVoteItem channel,int nowpos)
	{
		// Returns the index to move the tapped item to after its count was raised, or -1 to leave
		// it. Index 0 always stays put. With counts [5,3,3], tapping index 2 raises it to 4; the
		// first count below 4 is at index 1, so it moves there. Only the rows above are scanned,
		// and the scan relies on counts in descending order.
		int npwpos= -1;
		int now_num = channel.vote_num;
		for(int i = 0; i < nowpos;i++)
		{
				if(nowpos == 0)
				{
					npwpos= -1;
					break;
				}
				else
				{
					if(mItems.get(i).vote_num < now_num)
					{
						npwpos = i;
						break;
					}
				}
		}
		return npwpos;
	}
	
	/**
	 * Returns the adapter's own list, so edits to it change what the adapter shows.
	 */
	public ArrayList<CategoryVoteItem> getvotelist()
	{
		return mItems;
	}
	 
	public View getView(final int position, View convertView,ViewGroup parent) 
	{
		// A new row is inflated on every call and convertView is not reused, so each row's
		// listeners and texts belong to its own item.
		final View view = LayoutInflater.from(mcontext).inflate(R.layout.activity_figure_catvote_me_item, null);
		final CategoryVoteItem channel = getItem(position);
		/** 显示栏目名字*/
		item_text = (TextView)view.findViewById(R.id.cat_name);
		item_vote_num = (TextView)view.findViewById(R.id.cat_vote_num);
		rl_subscribe = (RelativeLayout)view.findViewById(R.id.rl_subscribe);
		item_vote_add = (ImageButton)view.findViewById(R.id.cat_vote_add);
		item_vote_add.setOnClickListener(new  View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				   if(view != null)
				   {
					   L.e("点击添加投票数");
					   int[] startLocation = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
					   item_text.getLocationInWindow(startLocation);// 获取初始位置坐标
						   mcontext.changevote(true);
						   // The count is raised on the shared item object before the search, so
						   // getAddpos sees the new value. When no row above has fewer votes, the
						   // list only redraws to show the new count.
						   channel.vote_num = channel.vote_num + 1;
						   int npwpos = mcontext.getuserAdapter().getAddpos(channel,position);
						   L.e("当前位置 = "+position);
						   L.e("新位置 = "+npwpos);
						    if(npwpos != - 1)
						    {
						    	mcontext.getuserAdapter().exchange(position,npwpos);
						    }
						    else
						    {
								notifyDataSetChanged();
						    }
					 }
			}
		});
		item_vote_del = (ImageButton)view.findViewById(R.id.cat_vote_del);
		item_vote_del.setOnClickListener(new  View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				   if(view != null && !mcontext.getismove())
				   {
					   L.e("点击减少投票数");
					   mcontext.changevote(true);
					   TextView newTextView = (TextView)view.findViewById(R.id.cat_name);
					   int[] startLocation = new int[2];
					   // The reinsert index is asked for before the item leaves this list.
					   int npwpos = mcontext.getotherAdapter().getbackpos(channel);
					   newTextView.getLocationInWindow(startLocation);
					   mcontext.getuserAdapter().deteleItem(position);// 将项目从上边移到下边
					   mcontext.changevote(true);
					   mcontext.getotherAdapter().addItem(channel, npwpos);
				 }
			}
		});
		item_text.setText(channel.cat_name);
		item_vote_num.setText(""+channel.vote_num);
		if (isChanged && (position == holdPosition) && !isItemShow)
		{
			item_text.setText("");
			item_text.setSelected(true);
			item_text.setEnabled(true);
			isChanged = false;
			rl_subscribe.setVisibility(View.GONE);
			item_vote_num.setVisibility(View.GONE);
			item_vote_add.setVisibility(View.GONE);
			item_vote_del.setVisibility(View.GONE);
		}
		// While isVisible is false the last row is drawn blank; MoveAnim shows it again through
		// setVisible(true) when its animation ends.
		if (!isVisible && (position == mItems.size() - 1))
		{
			item_text.setText("");
			item_text.setSelected(true);
			item_text.setEnabled(true);
			rl_subscribe.setVisibility(View.GONE);
			item_vote_num.setVisibility(View.GONE);
			item_vote_add.setVisibility(View.GONE);
			item_vote_del.setVisibility(View.GONE);
		}
		// The row marked by setRemove is also blanked until remove() deletes it.
		if(remove_position== position)
		{
			item_text.setText("");
			rl_subscribe.setVisibility(View.GONE);
			item_vote_num.setVisibility(View.GONE);
			item_vote_add.setVisibility(View.GONE);
			item_vote_del.setVisibility(View.GONE);
		}
		return view;
	}
	 
	public void addItem(CategoryVoteItem channel)
	{
		mItems.add(channel);
		isListChanged = true;
		notifyDataSetChanged();
	}
	
	public void addItem(CategoryVoteItem channel,int postion)
	{
		// postion must be between 0 and the current size, or ArrayList.add throws
		// IndexOutOfBoundsException.
		mItems.add(postion,channel);
		isListChanged = true;
		notifyDataSetChanged();
	}

	/**
	 * 拖动变更频道排序
	 */
	public void exchange(int dragPostion, int dropPostion)
	{
		// Because the copy is inserted before the original is removed, the remove index shifts.
		// exchange(2,1) on [A,B,C] adds C at 1, giving [A,C,B,C], then removes index 3, leaving
		// [A,C,B]. exchange(0,1) adds A at 2, giving [A,B,A,C], then removes index 0, leaving
		// [B,A,C].
		holdPosition = dropPostion;
		CategoryVoteItem dragItem = getItem(dragPostion);
		Log.d(TAG, "startPostion=" + dragPostion + ";endPosition=" + dropPostion);
		
		if (dragPostion < dropPostion)
		{
			mItems.add(dropPostion + 1, dragItem);
			mItems.remove(dragPostion);
		}
		else
		{
			mItems.add(dropPostion, dragItem);
			mItems.remove(dragPostion + 1);
		}
		isListChanged = true;
		notifyDataSetChanged();
	}
	
	public List<CategoryVoteItem> getCatVoteList()
	{
		return mItems;
	}

	/**
	 * 设置删除的position
	 * 
	 * @param position
	 */
	public void setRemove(int position) {
		remove_position = position;
		notifyDataSetChanged();
	}

	/**
	 * 删除remove_position处的频道
	 */
	public void remove()
	{
		// setRemove must first mark a valid index: while remove_position is still -1,
		// ArrayList.remove(-1) throws IndexOutOfBoundsException.
		mItems.remove(remove_position);
		remove_position = -1;
		isListChanged = true;
		notifyDataSetChanged();
	}

	public boolean isVisible()
	{
		return isVisible;
	}
	
	 /** 获取频道列表是否改变*/
	public boolean isListChanged() 
	{
		return isListChanged;
	}

	public void setVisible(boolean visible) 
	{
		isVisible = visible;
	}

	public void setShowDropItem(boolean show) 
	{
		isItemShow = show;
	}
}
