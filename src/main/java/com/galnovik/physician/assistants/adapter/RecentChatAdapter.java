/*
 * Backs NeweActivity's recent-conversation list with a ChatProvider cursor that holds one row per
 * conversation, its newest message, for the current uid stored in now_token. requery swaps in that
 * cursor, counts pending friend requests from RosterProvider, and reports unread messages plus
 * pending requests to the activity through updateRechat. getView relies on the cursor and pending
 * count left by the last requery. For each row it runs a second query for that chat's unread count
 * and newest unread message, then picks the title and avatar by jtype. removeChatHistory deletes
 * one jid's messages under the current uid.
 */
package com.galnovik.physician.assistants.adapter;

import android.content.ContentResolver;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.galvino.config.PreConf;
import com.galvino.config.PreVals;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.activity.NeweActivity;
import com.galnovik.physician.assistants.db.ChatProvider;
import com.galnovik.physician.assistants.db.RosterProvider;
import com.selrelio.util.AshImgLoader;
import com.selrelio.util.L;
import com.selrelio.util.TimeUtil;
import com.selrelio.util.XMPPUtil;

import java.util.List;

public class RecentChatAdapter extends SimpleCursorAdapter {

	// 每个会话只取最新一条
	private static String R_Where = "date"
			+ " in (select max(" + "date"
			+ ") from chats group by chat_name having count(*)>0)" + " AND "
			+ "now_token" + " = ?";
	private static final String SORT_ORDER = "date"
			+ " DESC"; // 按最新时间排序
	private NeweActivity mContext;
	private ContentResolver mContentResolver;
	private LayoutInflater mLayoutInflater;
	/**
	 * Roster entries with subscribe = 2, not counting the signed-in account; recomputed by requery
	 * and shown as the count on the jtype 4 row.
	 */
	private int noResultFriendNum = 0;
	private List<String[]> ash_rose;

	public RecentChatAdapter(NeweActivity context) {
		// Layout 0 and null bindings mean the parent never binds columns itself; getView builds
		// every row, and the cursor stays null until requery runs.
		super(context, 0, null, PreConf.CHAT_FROM, null);

		mContext = context;
		mContentResolver = mContext.getContentResolver();
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void requery() {
		// Keeps rows whose date matches some chat_name's latest date, filtered to the current uid,
		// newest first; for example, chat A at 100 and 200 and chat B at 150 yield the row at 200
		// and then the row at 150.
		Cursor cursor = mContentResolver.query(ChatProvider.CONTENT_URI,
				PreConf.CHAT_FROM, R_Where,
				new String[] { mContext.getUid() }, SORT_ORDER);
		Cursor oldCursor = getCursor();
		// changeCursor closes the previous cursor, and the activity is then told to stop managing
		// it.
		changeCursor(cursor);
		L.i("查询到的数据条目" + cursor.getCount());
		if (oldCursor != null) {
			mContext.stopManagingCursor(oldCursor);
		}
		// Reset before counting so that repeated requery calls do not add up.
		noResultFriendNum = 0;
		String nowuseracc = PreVals.getString(mContext, "account", "");
		Cursor Fcursor = mContentResolver.query(RosterProvider.CONTENT_URI,
				PreConf.ROSTER_QUERY, "subscribe"
						+ " = 2", null, null);
		if (Fcursor.getCount() > 0) {
			Fcursor.moveToFirst();
			while (!Fcursor.isAfterLast()) {
				// The account part of each roster jid is compared with the stored account, so the
				// user's own roster entry is never counted as pending.
				if (!nowuseracc.equals(XMPPUtil.splitJidAndServer(Fcursor
						.getString(Fcursor.getColumnIndexOrThrow("jid"))))) {
					//add pending
					noResultFriendNum++;
				}
				Fcursor.moveToNext();
			}

		}
		Fcursor.close();
		String allselection = "from_me = 0 AND read = 0";
		allselection += " AND " + "now_token"
				+ "= ?";
		// count(_id) is an aggregate and returns one row, so moveToFirst lands on it and column 0
		// is the total of unread incoming messages for this uid.
		Cursor allmsgcursor = mContentResolver.query(ChatProvider.CONTENT_URI,
				new String[] { "count(_id)", "date",
						"message" }, allselection,
				new String[] { mContext.getUid() },
				"date" + " DESC");
		allmsgcursor.moveToFirst();
		int allcount = allmsgcursor.getInt(0);
		// For example, 3 unread messages and 2 pending requests report 5.
		mContext.updateRechat(noResultFriendNum+allcount);// 需要显示的未读消息+未同意的好友
		allmsgcursor.close();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cursor cursor = getCursor();
		cursor.moveToPosition(position);
		
		String jid, jnick, message, date,chatname;
		int jtype;
		long dateMilliseconds = cursor.getLong(cursor
				.getColumnIndex("date"));
		date = TimeUtil.getChatTime(dateMilliseconds);
		message = cursor.getString(cursor.getColumnIndex("message"));
		jid = cursor.getString(cursor.getColumnIndex("jid"));
		jnick= cursor.getString(cursor.getColumnIndex("jnick"));
		chatname = cursor.getString(cursor.getColumnIndex("chat_name"));
		jtype= cursor.getInt(cursor.getColumnIndex("jtype"));

		// Index 1 of the returned array is used as the nickname and index 2 as the avatar.
		String[] jfile = mContext.getRosterNick(jid,jnick);
		if(jtype == 5){
			jnick = XMPPUtil.splitJidAndServer(chatname);//需要以CHATNAME为基础来提取NICKNAME
		}else{
			jnick = jfile[1];
		}
		String javatar = jfile[2];
		
		String selection = "chat_name" + " = ?"
				+ " AND from_me = 0 AND read = 0";
		selection += " AND " + "now_token"
				+ "= ?";
		// This runs once per drawn row and is closed before getView returns.
		Cursor msgcursor = mContentResolver.query(
				ChatProvider.CONTENT_URI, // 寻找未读数量 及最新一条 (max 取其所在行的 message)
				new String[] { "count(_id)", "max(date) AS date",
						"message" }, selection,
				new String[] { String.valueOf(chatname), mContext.getUid() },
				"date" + " DESC");
		msgcursor.moveToFirst();
		int count = 0;
		// The friend-request row counts pending requests rather than unread messages.
		if (jtype == 4) {
			count = noResultFriendNum;
		} else {
			count = msgcursor.getInt(0);
		}

		
		ViewHolder viewHolder;
		
		if (convertView != null && convertView.getTag(2130838686 + (int)(dateMilliseconds)) != null) {
			
			viewHolder = (ViewHolder) convertView.getTag(R.id.spec_id);
		} else {
			// When the cached holder cannot be reused, a fresh row is inflated and its holder is
			// stored under R.id.spec_id.
			convertView = mLayoutInflater.inflate(R.layout.activity_recent_item,
					parent, false);
			viewHolder = buildHolder(convertView, jid, jnick);
			convertView.setTag(R.id.spec_id, viewHolder);
			convertView.setTag(R.string.app_name, R.id.spec_id);
		} 
		
		
		//赋值
		if(jtype == 1){
			// Types 1 to 5 replace the roster nickname with a fixed title or with the account part
			// of chat_name, while jtype 0 keeps the nickname.
			jnick = "病例公众号";
		}else if(jtype == 2){
			jnick = "视频公众号";
		}else if(jtype == 3){
			jnick = XMPPUtil.splitJidAndServer(chatname);
		}else if(jtype== 4 ){
			jnick = "新好友请求";
		}else if(jtype== 5){
			jnick = XMPPUtil.splitJidAndServer(chatname);
		}
		
		
		if (jnick != null)
			viewHolder.jidView.setText(jnick);
		// This title always gets the notice drawable, whatever its jtype.
		if ("医酷通知".equals(jnick)) {
			javatar = "drawable://" + R.drawable.recent_notice;
			new AshImgLoader(mContext).loadBitmapByPath(2, javatar, viewHolder.AvatarView,null);
		}
		// The roster avatar is loaded only for jtype 0; other types use their own drawable, and a
		// jtype 0 row whose avatar is "none" sets no image here.
		if (javatar != null) {
			if (!javatar.equals("none") && jtype == 0) {
				new AshImgLoader(mContext).loadBitmapByPath(2, javatar, viewHolder.AvatarView,null);
			} else {
				if(jtype==1){
					viewHolder.AvatarView
					.setImageResource(R.drawable.recase);
				}else if(jtype==2){
					javatar = "drawable://" + R.drawable.recent_video;
					new AshImgLoader(mContext).loadBitmapByPath(2, javatar, viewHolder.AvatarView,null);
				}else if(jtype==3){
					javatar = "drawable://" + R.drawable.recent_group;
					new AshImgLoader(mContext).loadBitmapByPath(2, javatar, viewHolder.AvatarView,null);
				}else if(jtype== 4 ){
					javatar = "drawable://" + R.drawable.recent_new_friend;
					new AshImgLoader(mContext).loadBitmapByPath(2, javatar, viewHolder.AvatarView,null);
				}else if(jtype== 5){
					javatar = "drawable://" + R.drawable.recent_group;
					new AshImgLoader(mContext).loadBitmapByPath(2, javatar, viewHolder.AvatarView,null);
				}
				
				
			}
		}

		// Starts with the conversation's newest message, emoticons converted, and its time.
		viewHolder.msgView.setText(XMPPUtil.convertNormalStringToSpannableString(mContext,//支持表情
				message,true));
		viewHolder.dataView.setText(date);

		// When unread messages exist, the text, time and badge switch to the newest unread message
		// and the unread count from msgcursor.
		if (msgcursor.getInt(0) > 0) {
			viewHolder.msgView.setText(msgcursor.getString(msgcursor
					.getColumnIndex("message")));
			viewHolder.dataView.setText(TimeUtil.getChatTime(msgcursor
					.getLong(msgcursor.getColumnIndex("date"))));
			viewHolder.unReadView.setText(msgcursor.getString(0));

		}
		if (jtype == 4 && noResultFriendNum > 0) {// 显示未同意的好友申请数
			viewHolder.unReadView.setText(Integer.toString(noResultFriendNum));
		}
		// The badge appears only for a positive count, which for jtype 4 is the pending-request
		// number.
		viewHolder.unReadView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		viewHolder.unReadView.bringToFront();
		msgcursor.close();
		return convertView;
	}

	private ViewHolder buildHolder(View convertView, String jid, String jnick) {
		ViewHolder holder = new ViewHolder();
		holder.jidView = (TextView) convertView
				.findViewById(R.id.favorites_item_name);
		holder.dataView = (TextView) convertView
				.findViewById(R.id.favorites_item_time);
		holder.AvatarView = (ImageView) convertView.findViewById(R.id.icon);
		holder.msgView = (TextView) convertView
				.findViewById(R.id.favorites_item_msg);
		holder.unReadView = (TextView) convertView.findViewById(R.id.unreadmsg);
		holder.deleteBtn = (Button) convertView.findViewById(R.id.recent_del_btn);
		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		return holder;
	}

	public void removeChatHistory(String JID) {
		// Removes every message with this jid under the current uid and leaves the displayed list
		// to a later requery.
		mContentResolver.delete(ChatProvider.CONTENT_URI,
				"jid" + " = ? AND " + "now_token" 
						+ " = ?", new String[] { JID, mContext.getUid() });
		 
	}

	private static class ViewHolder {
		TextView jidView, dataView, msgView, unReadView;
		ImageView AvatarView;
		Button deleteBtn;

	}
}
