/*
 * Entry screen for finding friends: both actions open FriendsResultActivity with the same nowtitle
 * extra, the button sending nowmode 1 plus the typed text as search_user, and the address-book row
 * sending nowmode 2 with no search text.
 */
package com.selrelio.figure.contacts;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galnovik.physician.assistants.R;

public class FriendsFindActivity extends FragmentActivity{
	private Button frd_search_btn;
	private EditText frd_search_edit;
	private LinearLayout abookfind_search;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendsfind);
		setTitle(getString(R.string.search_find));
		ActionBar bar = getActionBar();
		// The up arrow is shown without the app icon, and onOptionsItemSelected finishes the
		// activity when it is tapped.
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		
		frd_search_edit = (EditText) findViewById(R.id.friendsfind_search_edit);
		frd_search_btn = (Button) findViewById(R.id.frd_search_btn);
		//按钮查询，进入搜索查询结果页面
		frd_search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FriendsFindActivity.this, FriendsResultActivity.class);
				intent.putExtra("nowtitle", "搜索结果");
				//模式为1，获取服务器端查找结果
				intent.putExtra("nowmode",1);
				// The text is read at click time, and an empty field is still sent, as an empty
				// search_user.
				intent.putExtra("search_user",frd_search_edit.getText().toString());
				startActivity(intent);
			}
		});
		
		abookfind_search = (LinearLayout) findViewById(R.id.address_book_find);
		//点击通讯录查询，匹配通讯录中的好友
		abookfind_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FriendsFindActivity.this, FriendsResultActivity.class);
				intent.putExtra("nowtitle", "搜索结果");
				// No search_user extra is sent here, because this mode reads phone numbers from
				// the device contacts instead.
				intent.putExtra("nowmode",2);
				startActivity(intent);
			}
		});
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// Returns false for every item, including home after finish() has run.
		return false;
	}
}
