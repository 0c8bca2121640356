/*
 * Base for a background service that posts one notification per chat partner. notifyClient counts
 * messages per JID and gives each JID a fixed notification id starting at NOTIFY_ID_START, so a
 * new message replaces that partner's notification with an updated count; clearNotification resets
 * the count and cancels it. onCreate must run before either call because it fetches the
 * NotificationManager.
 */
package com.galnovik.physician.assistants.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;

import com.galvino.config.PreVals;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.activity.ChatActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 后台服务基类: 新消息通知栏
 */
public abstract class BaseService extends Service {
	// 前台服务通知ID
	public static final int SERVICE_NOTIFICATION = 1;
	// 消息通知ID从此开始, 每个联系人一条
	private static final int NOTIFY_ID_START = 2;

	private NotificationManager mNotificationManager;
	/**
	 * JID to notification id; entries are never removed, so a JID keeps its id for the life of the
	 * service and ids grow with the number of distinct JIDs.
	 */
	private Map<String, Integer> mNotificationId = new HashMap<String, Integer>();
	/**
	 * JID to messages since the last clear; removed by clearNotification so the next message
	 * starts again at 1.
	 */
	private Map<String, Integer> mNotificationCount = new HashMap<String, Integer>();

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	/**
	 * 新消息通知, 点击打开与该联系人(或群)的聊天窗口
	 * @param showNotification false: 正在与该联系人聊天, 不通知
	 */
	public void notifyClient(String fromJid, String fromUserName, String avatarUrl,
			String message, boolean showNotification) {
		if (!showNotification) {
			return;
		}
		Integer count = mNotificationCount.get(fromJid);
		// For the third message since a clear, count is 3 and the title becomes the name followed
		// by " (3条新消息)".
		count = (count == null) ? 1 : count + 1;
		mNotificationCount.put(fromJid, count);
		Integer id = mNotificationId.get(fromJid);
		if (id == null) {
			// Ids are handed out in order of first message: the first JID gets 2, the second 3,
			// and so on.
			id = NOTIFY_ID_START + mNotificationId.size();
			mNotificationId.put(fromJid, id);
		}

		Intent chatIntent = new Intent(this, ChatActivity.class);
		chatIntent.setData(Uri.parse(fromJid));
		chatIntent.putExtra(ChatActivity.INTENT_EXTRA_USERNAME, fromUserName);
		chatIntent.putExtra("Target_Avatar", avatarUrl);
		if (fromJid.contains("@conference.")) {
			chatIntent.putExtra("chatmode", 1);// 群聊
		}
		chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The per-JID id as request code keeps one PendingIntent per partner, and
		// FLAG_UPDATE_CURRENT refreshes its extras for the newest message.
		PendingIntent pi = PendingIntent.getActivity(this, id, chatIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		String title = count > 1 ? fromUserName + " (" + count + "条新消息)" : fromUserName;
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.newelogo)
				.setContentTitle(title)
				.setContentText(message)
				.setContentIntent(pi)
				.setWhen(System.currentTimeMillis())
				.setNumber(count)
				.setAutoCancel(true);
		// Ticker and LED stay on unless the stored preference is false.
		if (PreVals.getBoolean(this, "ticker", true)) {
			builder.setTicker(fromUserName + ": " + message);
		}
		if (PreVals.getBoolean(this, "led", true)) {
			builder.setLights(0xff00ff00, 300, 1000);
		}
		mNotificationManager.notify(id, builder.build());
	}

	// 清除该联系人的通知
	public void clearNotification(String jid) {
		// The id mapping is kept, so the partner's next message reuses the same notification id.
		mNotificationCount.remove(jid);
		Integer id = mNotificationId.get(jid);
		if (id != null) {
			mNotificationManager.cancel(id);
		}
	}
}
