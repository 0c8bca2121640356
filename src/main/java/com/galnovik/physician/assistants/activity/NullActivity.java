/*
 * Shows the address-info layout under the title 选择所在地, with an up arrow that closes the screen.
 * When a caller invokes setActionBarLayout, it replaces the action bar with a custom view whose
 * right button, labelled 确定选择, also finishes the activity. Nothing in onCreate calls it.
 */
package com.galnovik.physician.assistants.activity;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.galnovik.physician.assistants.R;
import com.selrelio.util.T;

public class NullActivity extends BaseActivity {
	private Button friendsfind_search;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_info);
		setTitle("选择所在地");
		

		// Home is shown as an up arrow without the app icon, and onOptionsItemSelected turns a
		// press on it into finish().
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowHomeEnabled(false);

		// The layout has no search button, so the field stays unassigned and gets no listener.
		if (friendsfind_search != null) {
		friendsfind_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				T.showShort(NullActivity.this, getString(R.string.Friend_search_no_result));
			}
		});
		}
	}

	/**
	 * The layout passed in must contain a Button with id custom_right_btn, because the result of
	 * findViewById is used directly. When the activity has no action bar, the call does nothing.
	 */
	public void setActionBarLayout(int layoutId) {
		ActionBar actionBar = getActionBar();
		if (null != actionBar) {

			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayShowCustomEnabled(true);

			LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The custom view fills the whole action bar through the MATCH_PARENT layout params
			// set below.
			View v = inflator.inflate(layoutId, null);
			Button surebtn = (Button) v.findViewById(R.id.custom_right_btn);
			surebtn.setText("确定选择");
			surebtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NullActivity.this.finish();
				}
			});

			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

			actionBar.setCustomView(v, layout);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return false;
	}
}
