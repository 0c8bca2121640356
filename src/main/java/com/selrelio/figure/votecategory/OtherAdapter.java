/*
 * Adapter that renders CategoryVoteItem rows as either grey placeholders or votable entries whose
 * add button moves the item elsewhere. Tapping add calls deteleItem on the adapter from
 * getotherAdapter, sets vote_num to 1, calls changevote(true), then hands the item to the user
 * adapter. The backchannel list gives a reference order, so addItem(channel) reinserts an item at
 * the index its id has there. A row is first marked with setRemove, which blanks its text, and is
 * later deleted by remove().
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

import java.util.List;

public class OtherAdapter extends BtBaseAdapter<CategoryVoteItem> {

	private ImageButton item_vote_add;
	private ImageButton item_vote_del;
	private TextView item_text;
	private TextView item_vote_num;
	private RelativeLayout rl_subscribe;

	boolean isVisible = true;
	public List<CategoryVoteItem> backchannelList;
	/**
	 * -1 means no row is marked; getView blanks the name of the marked row.
	 */
	public int remove_position = -1;
	/**
	 * Set by both addItem overloads and never reset in this class.
	 */
	private boolean isListChanged = false;
	private CategoryVoteActivity mcontext;

	public OtherAdapter(CategoryVoteActivity context) {
		super(context);
		mcontext = context;
	}

	public void setbackchannel(List<CategoryVoteItem> list) {

		backchannelList = list;
	}

	public void clearbackchannel() {

		if (backchannelList != null)
			backchannelList.clear();
	}

	public int getCount() {
		return (mItems == null) ? 0 : mItems.size();
	}

	/**
	 * Linear scan returning the index of the last entry with a matching id, or 0 when none
	 * matches, so an unknown id lands at the front. setbackchannel must have been called first, or
	 * size() throws on null.
	 */
	public int getbackpos(int id) {

		Log.e("", "SIZE =" + backchannelList.size());
		int tempid = 0;
		int reid = 0;
		for (int i = 0; i < backchannelList.size(); i++) {
			tempid = backchannelList.get(i).id;
			Log.e("", "\ufffd\ufffd\ufffd\ufffd" + backchannelList.get(i).cat_name);
			if (id == tempid) {

				reid = i;
			}
		}
		return reid;
	}

	/**
	 * Same search as getbackpos(int), keyed on the item's id.
	 */
	public int getbackpos(CategoryVoteItem channelItem) {

		Log.e("", "SIZE =" + backchannelList.size());
		int tempid = 0;
		int reid = 0;
		for (int i = 0; i < backchannelList.size(); i++) {
			tempid = backchannelList.get(i).id;
			Log.e("", "\ufffd\ufffd\ufffd\ufffd" + backchannelList.get(i).cat_name);
			if (channelItem.id == tempid) {

				reid = i;
			}
		}
		return reid;

	}

	public CategoryVoteItem getItem(int position) {
		return ((mItems == null) || (mItems.size() == 0)) ? null : mItems
				.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A fresh view is inflated on every call and convertView is ignored, so the widget fields only
	 * ever refer to the most recently built row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = LayoutInflater.from(mcontext).inflate(
				R.layout.activity_figure_catvote_me_item, null);

		final int temp_tag = getItem(position).cat_group;
		final int temp_genus = getItem(position).cat_genus;
		final CategoryVoteItem channel = getItem(position);
		rl_subscribe = (RelativeLayout) view.findViewById(R.id.rl_subscribe);
		item_vote_num = (TextView) view.findViewById(R.id.cat_vote_num);
		item_vote_add = (ImageButton) view.findViewById(R.id.cat_vote_add);
		item_vote_del = (ImageButton) view.findViewById(R.id.cat_vote_del);
		// For example, group 0 with genus 1 gets the grey background, an invisible add button and
		// no listener; group 0 with genus 2 falls to the votable branch.
		if (temp_tag == 0 && temp_genus != 2) {
			rl_subscribe
					.setBackgroundResource(R.color.figure_cat_back);

			item_vote_num.setText("");

			item_vote_add.setAlpha(0);
			item_vote_del.setAlpha(0);
			item_vote_del.setVisibility(View.GONE);
			item_text = (TextView) view.findViewById(R.id.cat_name);
			item_text.setText(getItem(position).cat_name);
		} else {
			item_vote_num.setText("");
			item_vote_del.setEnabled(false);
			item_vote_add = (ImageButton) view.findViewById(R.id.cat_vote_add);
			item_vote_add.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					if (view != null) {
						L.e("点击增加投票数");
						TextView newTextView = (TextView) view
								.findViewById(R.id.cat_name);
						final int[] startLocation = new int[2];
						newTextView.getLocationInWindow(startLocation);
						mcontext.getotherAdapter()
								.deteleItem(position);
						channel.vote_num = 1;
						mcontext.changevote(true);

						mcontext.getuserAdapter().addItem(channel);
					}
				}
			});

			item_text = (TextView) view.findViewById(R.id.cat_name);
			item_text.setText(channel.cat_name);

			// While isVisible is false the last row shows no name, hiding an item that is still
			// being added.
			if (!isVisible && (position == mItems.size() - 1)) {
				item_text.setText("");
			}

			if (remove_position == position) {
				item_text.setText("");
			}
		}
		return view;
	}

	public List<CategoryVoteItem> getChannnelLst() {
		return mItems;
	}

	public void addItem(CategoryVoteItem channel) {

		// Example: a backchannel of [A,B,C] gives C index 2; with a standard List, inserting there
		// throws if mItems holds fewer than two items.
		int nowpos = getbackpos(channel.id);

		Log.e("", "\ufffd\ufffd\ufffd\ufffd\u05b8\ufffd\ufffd " + nowpos);
		isListChanged = true;
		mItems.add(nowpos, channel);
		notifyDataSetChanged();
	}

	public void addItem(CategoryVoteItem channel, int position) {

		// Indexes beyond the end append instead of throwing.
		if (position > mItems.size())
			mItems.add(channel);
		else {
			mItems.add(position, channel);
		}
		isListChanged = true;
		notifyDataSetChanged();
	}

	public void setRemove(int position) {

		remove_position = position;
		notifyDataSetChanged();
	}

	public boolean isListChanged() {
		return isListChanged;
	}

	/**
	 * Requires a prior setRemove with a valid index; resetting to -1 stops getView from blanking
	 * that position.
	 */
	public void remove() {
		mItems.remove(remove_position);
		remove_position = -1;
		notifyDataSetChanged();
	}

	public boolean isVisible() {

		return isVisible;
	}

	public void setVisible(boolean visible) {

		isVisible = visible;
	}

}
