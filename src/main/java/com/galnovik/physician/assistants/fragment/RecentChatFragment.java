/*
 * Lists recent conversations from ChatProvider in a SwipeListView backed by RecentChatAdapter.
 * Taps open the matching screen according to the row's jtype, and long presses offer deletion
 * through a confirm dialog. The resolver and adapter are created in onViewCreated. onResume
 * requeries and registers ChatObserver, and onPause unregisters it, so data changes refresh the
 * list only while the fragment is resumed.
 */
package com.galnovik.physician.assistants.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.activity.ChatActivity;
import com.galnovik.physician.assistants.activity.NeweActivity;
import com.galnovik.physician.assistants.adapter.RecentChatAdapter;
import com.galnovik.physician.assistants.db.ChatProvider;
import com.selrelio.figure.contacts.FriendsResultActivity;
import com.selrelio.figure.notice.FigureNoticeActivity;
import com.selrelio.ui.swipelistview.BaseSwipeListViewListener;
import com.selrelio.ui.swipelistview.SwipeListView;
import com.selrelio.ui.view.AshCustomDialog;
import com.selrelio.util.L;
import com.selrelio.util.XMPPUtil;

public class RecentChatFragment extends Fragment  {


	private NeweActivity mContext;
	private RecentChatAdapter mRecentChatAdapter;
	private ContentResolver mContentResolver;
	/**
	 * Passed to ChatObserver so onChange runs on the UI thread, where requerying the adapter is
	 * allowed.
	 */
	private Handler mainHandler = new Handler();
	private ContentObserver mChatObserver = new ChatObserver();
	private SwipeListView mSwipeListView;

	@Override
	public void onResume() {
		super.onResume();
		// A requery on every resume picks up changes made while the observer was unregistered.
		mRecentChatAdapter.requery();
		// true also reports changes to URIs below CONTENT_URI, such as single-message URIs.
		mContentResolver.registerContentObserver(ChatProvider.CONTENT_URI,
				true, mChatObserver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (NeweActivity) getActivity();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume. The single observer instance keeps repeated
		// resume and pause cycles from stacking registrations.
		mContentResolver.unregisterContentObserver(mChatObserver);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View RecChat = inflater.inflate(R.layout.activity_main_recent_chat,
				container, false);
		return RecChat;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		L.d("最近聊天视图创建");
		// Created here and not in onCreate; onResume relies on this field, and onViewCreated runs
		// before it.
		mContentResolver = getActivity().getContentResolver();
		mRecentChatAdapter = new RecentChatAdapter((NeweActivity) getActivity());
		initView(view);
	}

	public void updateRecent() {
		mRecentChatAdapter.requery();
	}
	

	private void initView(View view){
		mSwipeListView = (SwipeListView)view.findViewById(R.id.recent_listview);
		mSwipeListView.setEmptyView(view.findViewById(R.id.recent_empty));
		mSwipeListView.setSwipeMode(0);
		mSwipeListView.setAdapter(mRecentChatAdapter);
		mSwipeListView.setSwipeListViewListener(mSwipeListViewListener);

		mSwipeListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The list position indexes the adapter's cursor directly.
						Cursor clickCursor = mRecentChatAdapter.getCursor();
						clickCursor.moveToPosition(position);

						String jid = clickCursor.getString(clickCursor
								.getColumnIndex("jid"));

						String jnick = clickCursor.getString(clickCursor
								.getColumnIndex("jnick"));
						String chatname = clickCursor
								.getString(clickCursor
										.getColumnIndex("chat_name"));

						int jtype = clickCursor
								.getInt(clickCursor
										.getColumnIndex("jtype"));


						// getRosterNick returns an array whose index 1 is used as the display
						// name; the tap handler also uses index 2 as the avatar.
						jnick = mContext.getRosterNick(jid, jnick)[1];
						// jtype below 1 deletes a one-to-one chat keyed by jid (mode 0). jtype 5
						// deletes a group chat keyed by chat_name, showing the shortened name
						// (mode 1). Other types get no dialog, and returning true still consumes
						// the long press.
						if (jtype < 1)
							removeChatHistoryDialog(jid, jnick, 0);
						else if (jtype == 5) {
							// 设置群组 聊天记录删除
							removeChatHistoryDialog(chatname,
									XMPPUtil.splitJidAndServer(chatname), 1);
						}
						return true;
					}
				});

	}

	//删除最近聊天
	void removeChatHistoryDialog(final String JID, String userName,
			final int mode) {  // mode 0 双人 1 多人
		AshCustomDialog dialog = new AshCustomDialog(getActivity(),
				R.style.mydialogstyle, getActivity().getString(
						R.string.deleteChatHistory_title), getActivity()
						.getString(R.string.deleteChatHistory_text), false,
						1,R.layout.util_custom_dialog,
						new AshCustomDialog.OnSureClickListener() {
							@Override
							public void OnClickSure(View view_sure,
									int check_count) {
								// Only the confirm button deletes; any other button id falls
								// through and does nothing.
								switch (view_sure.getId()) {
								case R.id.confirm_btn: {

									removeChatHistory(JID, mode);
								}
								break;
								default:
									break;
								}
							}
						});
		dialog.show();
	}

	// 删除聊天记录
	public void removeChatHistory(String JID, int mode) {
		mRecentChatAdapter.removeChatHistory(JID);
	}
	
	
	BaseSwipeListViewListener mSwipeListViewListener = new BaseSwipeListViewListener() {
		@Override
		public void onClickFrontView(int position) {
			Cursor clickCursor = mRecentChatAdapter.getCursor();
			clickCursor.moveToPosition(position);

			String jid = clickCursor.getString(clickCursor
					.getColumnIndex("jid"));
			// A tap starts from chat_name as the name, while a long press starts from jnick; both
			// then go through getRosterNick.
			String jnick = clickCursor.getString(clickCursor
					.getColumnIndex("chat_name"));

			int jtype = clickCursor.getInt(clickCursor
					.getColumnIndex("jtype"));
			// The jid itself becomes the chat intent's data URI.
			Uri userNameUri = Uri.parse(jid);
			String Tfile[] = mContext.getRosterNick(jid,jnick);
			jnick = Tfile[1];
			String javatar = Tfile[2];
			
			// jtype 1 only shows a toast, and 4 opens friend requests (nowmode 3). 5 opens
			// ChatActivity as a group chat (chatmode 1), and 7 opens notices. Every other value
			// opens a one-to-one chat with the roster avatar.
			if(jtype==1)
			{
				mContext.showCustomToast("暂无，医学视频火速添加中...");
			}else if (jtype == 4) {
				Intent intent = new Intent(mContext, FriendsResultActivity.class);
				intent.putExtra("nowtitle", "新好友请求");
				intent.putExtra("nowmode", 3);
				startActivity(intent);

			} else if (jtype == 5) {
				L.e("跳转到多人聊天室" + jnick + " URI = " + userNameUri);

				Intent toMutIntent = new Intent(getActivity(),ChatActivity.class);
				toMutIntent.setData(userNameUri);
				toMutIntent.putExtra("chatmode", 1);
				toMutIntent.putExtra(ChatActivity.INTENT_EXTRA_USERNAME, jnick);
				startActivity(toMutIntent);
			}else if(jtype==7){
				
				L.e("跳转到通知");
				Intent toMutIntent = new Intent(getActivity(),FigureNoticeActivity.class);
				startActivity(toMutIntent);
				
			} else {

				Intent toChatIntent = new Intent(getActivity(),
						ChatActivity.class);
				toChatIntent.setData(userNameUri);
				toChatIntent.putExtra("Target_Avatar", javatar);
				toChatIntent.putExtra(
						ChatActivity.INTENT_EXTRA_USERNAME,
						jnick);
				startActivity(toChatIntent);

			}
		}

		@Override
		public void onClickBackView(int position) {
			// A tap on the revealed back view closes any opened row instead of acting on it.
			mSwipeListView.closeOpenedItems();
		}
	};

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		L.d("关联聊天记录界面");
	}

	private class ChatObserver extends ContentObserver {

		public ChatObserver() {

			super(mainHandler);
		}

		public void onChange(boolean selfChange) {

			// Requeries the whole adapter on any change under ChatProvider.CONTENT_URI, whatever
			// selfChange is.
			updateRecent();
			L.i("更新最近聊天", "selfChange" + selfChange);
		}
	}


}
