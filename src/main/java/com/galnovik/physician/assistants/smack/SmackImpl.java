/*
 * Holds one XMPP connection for the signed-in account and mirrors its traffic into ChatProvider
 * and RosterProvider. login connects, attaches the message, presence and invitation listeners,
 * authenticates, then runs a fixed sequence: roster sync, roster listener, own vCard, presence,
 * room rejoin, sending of queued messages, ping timer and a background vCard fetch for contacts.
 * Incoming packets arrive on Smack's threads and are stored before NeweService.newMessage is
 * called; roster events rewrite contact rows and call rosterChanged. Uploads, downloads, vCard
 * fetches and disconnect run on plain threads of their own. logout and connectionClosing detach
 * the listeners, so later closes are not reported.
 */
package com.galnovik.physician.assistants.smack;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ftp.FTP;
import com.galvino.config.PreConf;
import com.galvino.config.PreVals;
import com.galnovik.physician.assistants.XXApp;
import com.galnovik.physician.assistants.db.ChatProvider;
import com.galnovik.physician.assistants.db.RosterProvider;
import com.galnovik.physician.assistants.result.UserInfoResult;
import com.galnovik.physician.assistants.service.NeweService;
import com.selrelio.exception.XXException;
import com.selrelio.util.FomartStatusMode;
import com.selrelio.util.L;
import com.selrelio.util.XMPPUtil;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.ReportedData;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.smackx.search.UserSearchManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * XMPP 连接 (Smack 3.2.1): 登录, 消息收发, 好友, 群聊, vCard 资料, 用户搜索.
 * 收到的消息写入 ChatProvider 后通知 NeweService.newMessage; 好友列表同步到 RosterProvider.
 * 重连由 NeweService 负责, Smack 自身的重连关闭.
 */
public class SmackImpl implements ConnectionProvider {
	private static final String TAG = "SmackImpl";
	// 同一帐号固定资源名: 另一台设备登录时旧连接收到 conflict
	public static final String XMPP_RESOURCE = "newe";
	/**
	 * Milliseconds to wait for a room join and for each ping reply.
	 */
	private static final int PACKET_TIMEOUT = 30000;
	// 心跳间隔
	private static final long PING_INTERVAL = 5 * 60 * 1000;
	// 与上条消息相隔超过5分钟显示时间
	private static final long SHOW_TIME_INTERVAL = 5 * 60 * 1000;
	private static final String MUC_SERVICE = "conference." + XMPPUtil.DOMAIN;
	private static final String SEARCH_SERVICE = "search." + XMPPUtil.DOMAIN;
	// FTP 上传的文件经此地址下载 (与 CertificationActivity 相同), 可用 files.url 设置
	private static final String UPLOAD_HTTP_URL = System.getProperty("files.url",
			"http://files.example/Public/Upload");
	/**
	 * Group for new contacts and for roster entries with no group.
	 */
	private static final String DEFAULT_GROUP = "我的好友";
	// 新好友请求会话 (jtype 4) 的 chat_name
	private static final String NEW_FRIEND_CHAT = "newfriend";
	private static final String NOTICE_NICK = "医酷通知";
	private static final String VOICE_TEXT = "[语音]";
	/**
	 * Text stored in the message column for image rows; the address or path goes in img_url.
	 */
	private static final String IMAGE_TEXT = "[big_img]";

	static {
		// 好友请求由用户同意, 不自动接受
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
		// 明文连接上用 PLAIN (Smack 3.2.1 无 SCRAM)
		SASLAuthentication.supportSASLMechanism("PLAIN", 0);
	}

	private NeweService mService;
	private ContentResolver mContentResolver;
	private XMPPConnection mXMPPConnection;
	private Roster mRoster;
	/**
	 * Account name from splitJidAndServer, set by login; used as now_token to scope every chat row
	 * to this account and as the nickname when joining rooms.
	 */
	private String mAccount;
	/**
	 * Cached own vCard; may stay null if loading fails, and getSelfVal and sendOfflineMessages
	 * check for that.
	 */
	private VCard mSelfVCard;
	/**
	 * Keyed by lowercase room JID; filled by joinRoom and createRoom and cleared by logout.
	 */
	private Map<String, MultiUserChat> mJoinedRooms = new HashMap<String, MultiUserChat>();
	/**
	 * Non-null while pings run; logout sets it to null, which the ping task checks before
	 * reporting a timeout.
	 */
	private Timer mPingTimer;

	public SmackImpl(NeweService service) {
		mService = service;
		mContentResolver = service.getContentResolver();
	}

	@Override
	public XMPPConnection getConnection() {
		return mXMPPConnection;
	}

	/**
	 * 连接并登录. 连接失败抛出异常, 认证失败返回 false.
	 */
	public boolean login(String account, String password) throws XXException {
		// Set before connecting, so even a failed login leaves mAccount and getSelfJid pointing at
		// the new account.
		mAccount = XMPPUtil.splitJidAndServer(account);
		// System properties can override host and port; a non-numeric xmpp.port makes parseInt
		// throw NumberFormatException.
		String host = System.getProperty("xmpp.host", PreConf.SERVER_NAME);
		int port = Integer.parseInt(System.getProperty("xmpp.port",
				String.valueOf(PreConf.DEFAULT_PORT_INT)));
		ConnectionConfiguration config = new ConnectionConfiguration(host, port, XMPPUtil.DOMAIN);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(false);
		// No automatic initial presence; setStatusFromConfig sends one after the roster is synced,
		// with the configured mode and message.
		config.setSendPresence(false);
		config.setRosterLoadedAtLogin(true);
		XMPPConnection connection = new XMPPConnection(config);
		try {
			// A connect failure is rethrown as XXException, while an authentication failure below
			// returns false after logout, so callers can tell network errors from rejected
			// credentials.
			connection.connect();
		} catch (XMPPException e) {
			throw new XXException(e.getLocalizedMessage(), e.getWrappedThrowable());
		}
		// Listeners are attached before login, so packets that arrive right after authentication,
		// such as queued offline messages, are not missed.
		mXMPPConnection = connection;
		mXMPPConnection.addConnectionListener(mConnectionListener);
		mXMPPConnection.addPacketListener(mMessageListener, new PacketTypeFilter(
				org.jivesoftware.smack.packet.Message.class));
		mXMPPConnection.addPacketListener(mSubscriptionListener, new PacketTypeFilter(Presence.class));
		MultiUserChat.addInvitationListener(mXMPPConnection, mInvitationListener);
		try {
			// The resource comes from the account_resource preference and defaults to
			// XMPP_RESOURCE.
			mXMPPConnection.login(mAccount, password,
					PreVals.getString(mService, "account_resource", XMPP_RESOURCE));
		} catch (XMPPException e) {
			L.e(TAG + " login failed: " + e.getMessage());
			// Detaches the listeners added above and disconnects on a background thread.
			logout();
			return false;
		}
		mRoster = mXMPPConnection.getRoster();// 等待好友列表载入
		// The full sync runs before the roster listener is attached; the listener then carries
		// later changes into the same rows.
		syncRoster();
		mRoster.addRosterListener(mRosterListener);
		loadSelfVCard();
		// Presence goes out only after the roster rows exist, so the contacts' presence replies
		// have rows to update.
		setStatusFromConfig();
		// Rooms are joined before queued messages are sent, so queued group messages (jtype 5) go
		// to rooms already joined.
		rejoinRooms();
		sendOfflineMessages();
		startPing();
		// Runs on its own thread, so login returns before contact profiles arrive.
		loadRosterVCards(getRosterJids());
		return mXMPPConnection.isAuthenticated();
	}

	public boolean logout() {
		// Stopping the timer first means a ping already in flight sees a null mPingTimer and does
		// not report PONG_TIMEOUT.
		if (mPingTimer != null) {
			mPingTimer.cancel();
			mPingTimer = null;
		}
		if (mXMPPConnection == null) {
			return false;
		}
		// 先去掉监听, 主动断开不再回调 NeweService
		mXMPPConnection.removeConnectionListener(mConnectionListener);
		mXMPPConnection.removePacketListener(mMessageListener);
		mXMPPConnection.removePacketListener(mSubscriptionListener);
		// 连接关闭时 Smack 已撤下群邀请监听并可能回收, 再撤会空指针 (如登录失败后再登出)
		if (mXMPPConnection.isConnected()) {
			MultiUserChat.removeInvitationListener(mXMPPConnection, mInvitationListener);
		}
		if (mRoster != null) {
			mRoster.removeRosterListener(mRosterListener);
		}
		// Cleared so the next login creates room objects on the new connection instead of reusing
		// ones bound to this one.
		mJoinedRooms.clear();
		// mXMPPConnection itself stays set; isAuthenticated turns false once the background
		// disconnect has closed it.
		final XMPPConnection connection = mXMPPConnection;
		// disconnect does network I/O, so it runs off the caller's thread; login failure and a
		// user logout both come through here.
		new Thread() {
			public void run() {
				if (connection.isConnected()) {
					connection.disconnect();
				}
			}
		}.start();
		return true;
	}

	public boolean isAuthenticated() {
		return mXMPPConnection != null && mXMPPConnection.isConnected()
				&& mXMPPConnection.isAuthenticated();
	}

	// 断开后所有联系人显示离线
	public void setStatusOffline() {
		// Marks every roster row except the own JID offline in one update; RosterProvider notifies
		// only if some row changed.
		ContentValues values = new ContentValues();
		values.put("status_mode", FomartStatusMode.offline.ordinal());
		mContentResolver.update(RosterProvider.CONTENT_URI, values, "jid != ?",
				new String[] { getSelfJid() });
	}

	// 按设置发送在线状态 status_mode: chat / xa ...
	public void setStatusFromConfig() {
		if (!isAuthenticated()) {
			return;
		}
		Presence presence = new Presence(Presence.Type.available);
		// valueOf throws IllegalArgumentException unless the stored value is a Presence.Mode name:
		// chat, available, away, xa or dnd.
		presence.setMode(Presence.Mode.valueOf(PreVals.getString(mService, "status_mode", "chat")));
		presence.setStatus(PreVals.getString(mService, "status_message", ""));
		mXMPPConnection.sendPacket(presence);
	}

	/**
	 * 发送消息 mode 0 单聊, 1 群聊; title: "none" 文字, "emo" 大表情, "phonecall" 通话信令(不记录).
	 * 未连接时记录为待发送, 登录后补发.
	 */
	public void sendMessage(int mode, String to, String body, String title, String avatarUrl) {
		// Accounts and JIDs map to the same lowercase JID, so both spellings land in one
		// conversation.
		String chatJid = toChatJid(to);
		org.jivesoftware.smack.packet.Message msg = newMessage(mode, chatJid, body, title, avatarUrl);
		// The row is written either way; for outgoing rows read doubles as the sent flag, 1 sent
		// and 0 queued for sendOfflineMessages.
		boolean sent = isAuthenticated();
		if (sent) {
			mXMPPConnection.sendPacket(msg);
		}
		// Call signalling is sent but never stored; while offline it is dropped.
		if ("phonecall".equals(title)) {
			return;
		}
		boolean emo = "emo".equals(title);
		// jtype 5 for a group and 0 for one-to-one; category 3 for emo with the body also in
		// img_url, otherwise 1 with img_url "none". Mode 1, title "emo", body "smile" gives jtype
		// 5, category 3, img_url "smile". The packet id becomes pid, which receivers use to drop
		// duplicates.
		ContentValues values = newOutgoingValues(chatJid, mode > 0 ? 5 : 0, body, emo ? 3 : 1,
				emo ? body : "none", avatarUrl, msg.getPacketID());
		values.put("read", sent ? 1 : 0);
		mContentResolver.insert(ChatProvider.CONTENT_URI, values);
	}

	/**
	 * 未登录时保存待发送消息 (read = 0), 登录后由 sendOfflineMessages 发出
	 */
	public static void saveAsOfflineMessage(ContentResolver cr, String to, int jtype, String body,
			int category, String extra) {
		// Static, so it reads the saved account from preferences instead of mAccount; now_token
		// must equal mAccount at the next login for sendOfflineMessages to find the row.
		String account = PreVals.getString(XXApp.getInstance(), "account", "");
		String chatJid = toChatJid(to);
		ContentValues values = new ContentValues();
		long now = System.currentTimeMillis();
		values.put("date", now);
		values.put("from_me", 1);
		values.put("fromjid", XMPPUtil.parseJidAndServer(account));
		values.put("jid", chatJid);
		values.put("chat_name", chatJid);
		values.put("jnick", account);
		values.put("jtype", jtype);
		values.put("message", body);
		values.put("category", category);
		values.put("img_url", extra);
		// Becomes the packet id when sendOfflineMessages sends the row, so the stored pid and the
		// sent packet match.
		values.put("pid", Packet.nextID());
		values.put("read", 0);
		// javatar is not set here; ChatProvider.insert stores an empty string for it.
		values.put("show_time", getShowTime(cr, chatJid, account, now));
		values.put("now_token", account);
		cr.insert(ChatProvider.CONTENT_URI, values);
	}

	/**
	 * 文件 ("file" 图片 / "voice" 语音) 经 FTP 上传后发送其下载地址
	 */
	public void sendFileFtp(final String fileType, final int mode, final String fromAccount,
			String toJid, final File file, final String avatarUrl) {
		final String chatJid = toChatJid(toJid);
		final boolean voice = "voice".equals(fileType);
		// Read before upload so both the packet property and the row carry the duration in
		// seconds; 0 for images or when it cannot be read.
		final int voicelen = voice ? getVoiceLength(file) : 0;
		// The body stays null until the upload succeeds, then becomes the download address.
		final org.jivesoftware.smack.packet.Message msg = newMessage(mode, chatJid, null, fileType, avatarUrl);
		msg.setProperty("voicelen", voicelen);
		// The row goes in first, with the local path in img_url, so the sender sees the item and
		// its progress; category 4 is voice, 5 image.
		ContentValues values = newOutgoingValues(chatJid, mode > 0 ? 5 : 0,
				voice ? VOICE_TEXT : IMAGE_TEXT, voice ? 4 : 5, file.getAbsolutePath(), avatarUrl,
				msg.getPacketID());
		// Status moves from "loading" or "sending" to "end" or "error" when the upload thread
		// finishes.
		values.put("img_status", voice ? "loading" : "sending");
		values.put("img_pro", "0");
		values.put("voicelen", voicelen);
		// read 1, so file messages are never picked up by sendOfflineMessages, which only resends
		// categories 1 and 3.
		values.put("read", 1);
		final Uri rowUri = mContentResolver.insert(ChatProvider.CONTENT_URI, values);

		new Thread() {
			public void run() {
				// Name = account, then the timestamp with SS as milliseconds (two digits under
				// 100, three above), then the extension such as ".amr".
				String fileName = fromAccount
						+ new SimpleDateFormat("yyyyMMddHHmmssSS").format(new Date())
						+ getExtension(file.getName());
				String dir = "/NeweFile/" + fromAccount + (voice ? "/DocVoice/" : "/DocImage/");
				// A one-element array lets the listener set a flag the thread reads after the
				// upload returns; success is judged only by the FTP_UPLOAD_SUCCESS step, not by
				// the absence of an exception.
				final boolean[] uploaded = { false };
				try {
					new FTP().uploadSingleFile(file, dir, fileName, new FTP.UploadProgressListener() {
						int lastPro = 0;

						@Override
						public void onUploadProgress(String currentStep, long uploadSize, File f) {
							if (PreConf.FTP_UPLOAD_SUCCESS.equals(currentStep)) {
								uploaded[0] = true;
							} else if (PreConf.FTP_UPLOAD_LOADING.equals(currentStep) && f.length() > 0) {
								// 512000 of 1024000 bytes gives 50; only changed percentages are
								// written, and the length check keeps an empty file from dividing
								// by zero.
								int pro = (int) (uploadSize * 100 / f.length());
								if (pro != lastPro) {
									lastPro = pro;
									ContentValues proValues = new ContentValues();
									proValues.put("img_pro", String.valueOf(pro));
									mContentResolver.update(rowUri, proValues, null, null);
								}
							}
						}
					});
				} catch (IOException e) {
					L.e(TAG + " upload failed: " + e.getMessage());
				}
				ContentValues endValues = new ContentValues();
				// If the connection dropped during the upload the packet is not sent and the row
				// shows "error", even when the file reached the server.
				if (uploaded[0] && isAuthenticated()) {
					// The body is the public address of the uploaded file; receivers store it as
					// img_url.
					msg.setBody(UPLOAD_HTTP_URL + dir + fileName);
					mXMPPConnection.sendPacket(msg);
					endValues.put("img_status", "end");
					endValues.put("img_pro", "100");
				} else {
					endValues.put("img_status", "error");
				}
				mContentResolver.update(rowUri, endValues, null, null);
			}
		}.start();
	}

	// XEP-0096 文件传输 (对方需在线)
	public void sendFile(String user, File file) throws XMPPException {
		// Roster.getPresence picks the contact's best resource; its from address, a full JID, is
		// the transfer target.
		Presence presence = mRoster.getPresence(toChatJid(user));
		OutgoingFileTransfer transfer = new FileTransferManager(mXMPPConnection)
				.createOutgoingFileTransfer(presence.getFrom());
		transfer.sendFile(file, file.getName());
	}

	// 加入群聊 (已加入则直接返回)
	public MultiUserChat joinMultiUserChat(String user, String roomJid, String password) {
		// Lowercased so the key matches mJoinedRooms and the chat_name stored for incoming group
		// messages.
		return joinRoom(roomJid.toLowerCase(), XMPPUtil.splitJidAndServer(user), password);
	}

	// 删除并退出群聊: 离开房间, 删除该群聊天记录
	public void leaveMultiUserChat(String roomJid) {
		String room = roomJid.toLowerCase();
		// Removed from the map before leaving, so a later joinRoom for this room builds a new
		// object.
		MultiUserChat muc = mJoinedRooms.remove(room);
		if (muc != null && muc.isJoined()) {
			muc.leave();
		}
		// Deletes the room's rows for this account only; the same room under another account is
		// kept.
		mContentResolver.delete(ChatProvider.CONTENT_URI, "chat_name = ? AND now_token = ?",
				new String[] { room, mAccount });
	}

	/**
	 * 创建持久群聊, 邀请好友并设为群主 (群主列表即成员列表). 失败返回 null.
	 */
	public MultiUserChat createRoom(String user, String roomName, List<String> invitees) {
		// "Team" becomes "team@conference.<domain>".
		String room = (roomName + "@" + MUC_SERVICE).toLowerCase();
		MultiUserChat muc = new MultiUserChat(mXMPPConnection, room);
		try {
			muc.create(XMPPUtil.splitJidAndServer(user));
			Form form = muc.getConfigurationForm();
			Form submitForm = form.createAnswerForm();
			// The answer form starts empty, so each non-hidden field that has a variable takes the
			// server's default before the two answers below override name and persistence.
			for (Iterator<FormField> fields = form.getFields(); fields.hasNext();) {
				FormField field = fields.next();
				if (!FormField.TYPE_HIDDEN.equals(field.getType()) && field.getVariable() != null) {
					submitForm.setDefaultAnswer(field.getVariable());
				}
			}
			submitForm.setAnswer("muc#roomconfig_roomname", roomName);
			submitForm.setAnswer("muc#roomconfig_persistentroom", true);
			muc.sendConfigurationForm(submitForm);
			// Stored before the invitations, so joinRoom finds it already joined.
			mJoinedRooms.put(room, muc);
			String reason = getSelfVal("name") + "邀请你加入聊天";
			for (String invitee : invitees) {
				String jid = toChatJid(invitee);
				muc.invite(jid, reason);
				// Each invitee is invited and made owner in one pass; an exception ends the loop
				// and null is returned, while the room already exists and stays in mJoinedRooms.
				muc.grantOwnership(jid);
			}
			return muc;
		} catch (XMPPException | IllegalStateException e) {// 建房途中连接断开时 Smack 抛 IllegalStateException
			L.e(TAG + " createRoom failed: " + e.getMessage());
			return null;
		}
	}

	/**
	 * 按昵称搜索用户 (search 服务 mod_vjud), 同时按帐号精确查找.
	 * 每行: Username 帐号, Name 昵称, Email, 以及 vCard 的 Avatar, HOME. 出错返回 null.
	 */
	public List<ContentValues> searchUsers(String query, boolean byName, boolean withVcard) {
		if (!isAuthenticated()) {
			return null;
		}
		List<ContentValues> result = new ArrayList<ContentValues>();
		if (TextUtils.isEmpty(query)) {
			return result;// 空查询与查无此人相同
		}
		// Collects JIDs across both searches, so a user matched by nickname and by account appears
		// once.
		Set<String> found = new HashSet<String>();
		try {
			UserSearchManager search = new UserSearchManager(mXMPPConnection);
			Form searchForm = search.getSearchForm(SEARCH_SERVICE);
			List<Form> answers = new ArrayList<Form>();
			// Nickname search needs at least two characters; a one-character query searches only
			// by account.
			if (byName && query.length() >= 2) {
				Form answer = searchForm.createAnswerForm();
				answer.setAnswer("nick", query);
				answers.add(answer);
			}
			// 帐号: 以 email 字段传 JID 时 mod_vjud 按用户名精确查找
			Form byAccount = searchForm.createAnswerForm();
			byAccount.setAnswer("email", XMPPUtil.parseJidAndServer(query.toLowerCase()));
			answers.add(byAccount);
			for (Form answer : answers) {
				ReportedData data = search.getSearchResults(answer, SEARCH_SERVICE);
				if (data == null) {
					continue;// 无结果
				}
				for (Iterator<ReportedData.Row> rows = data.getRows(); rows.hasNext();) {
					ReportedData.Row row = rows.next();
					String jid = getFirstValue(row, "jid");
					// Rows without a jid and repeats of an earlier jid are skipped.
					if (jid == null || !found.add(jid)) {
						continue;
					}
					ContentValues values = new ContentValues();
					values.put("Username", XMPPUtil.splitJidAndServer(jid));
					values.put("Name", getFirstValue(row, "nick"));
					values.put("Email", getFirstValue(row, "email"));
					if (withVcard) {
						// One synchronous vCard request per result row; any vCard error ends the
						// whole search with null.
						VCard vCard = getUserVCard(jid);
						values.put("Avatar", vCard.getField("AVATAR"));
						values.put("HOME", vCard.getField("HOME"));
					}
					result.add(values);
				}
			}
		} catch (XMPPException e) {
			L.e(TAG + " searchUsers: " + e.getMessage());
			return null;
		}
		return result;
	}

	// 保存个人资料到 vCard (字段名与 NeweActivity.getInfo 读取的一致)
	public void SetUserVcard(UserInfoResult user) {
		if (!isAuthenticated()) {
			return;
		}
		try {
			// Loads the current vCard first so fields not set below keep their stored values.
			VCard vCard = getUserVCard(getSelfJid());
			if (!TextUtils.isEmpty(user.getName())) {
				vCard.setNickName(user.getName());
			}
			// setVCardField skips null strings, but int fields are always written as decimal
			// strings, such as "0".
			setVCardField(vCard, "AVATAR", user.getAvatar());
			setVCardField(vCard, "SEX", String.valueOf(user.getGender()));
			setVCardField(vCard, "BORTH", user.getBorth());
			setVCardField(vCard, "JOB", String.valueOf(user.getJob()));
			setVCardField(vCard, "HOSPITAL", user.getHospital());
			setVCardField(vCard, "SPECIALTY", String.valueOf(user.getSpecialty()));
			setVCardField(vCard, "REGION", user.getRegion());
			setVCardField(vCard, "SIGN", user.getSignature());
			setVCardField(vCard, "PUBINFO", user.getPubinfo());
			setVCardField(vCard, "USEREXP", String.valueOf(user.getUserexp()));
			setVCardField(vCard, "USERLEVEL", String.valueOf(user.getUserlevel()));
			setVCardField(vCard, "ISPUBLIC", String.valueOf(user.getIspublic()));
			setVCardField(vCard, "INTER", user.getInterest());
			setVCardField(vCard, "MARRYED", String.valueOf(user.getMarryed()));
			setVCardField(vCard, "HOME", user.getuserHome());
			setVCardField(vCard, "EMAIL", user.getEmail());
			setVCardField(vCard, "CONSTEL", user.getConstellation());
			// The cache is replaced only after a successful save.
			vCard.save(mXMPPConnection);
			mSelfVCard = vCard;
		} catch (XMPPException e) {
			L.e(TAG + " SetUserVcard: " + e.getMessage());
		}
	}

	/**
	 * 上传头像, 地址存入 vCard AVATAR, 完成后 handler 收到 what = 15, obj = 地址
	 */
	public void changeImage(Context context, final String user, final File avatar, final Handler handler) {
		new Thread() {
			public void run() {
				String account = XMPPUtil.splitJidAndServer(user);
				// Same naming as chat uploads but without milliseconds.
				String fileName = account + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
						+ getExtension(avatar.getName());
				String dir = "/NeweFile/" + account + "/DocImage/";
				final boolean[] uploaded = { false };
				try {
					new FTP().uploadSingleFile(avatar, dir, fileName, new FTP.UploadProgressListener() {
						@Override
						public void onUploadProgress(String currentStep, long uploadSize, File f) {
							if (PreConf.FTP_UPLOAD_SUCCESS.equals(currentStep)) {
								uploaded[0] = true;
							}
						}
					});
				} catch (IOException e) {
					L.e(TAG + " avatar upload failed: " + e.getMessage());
				}
				// On any failure the thread ends without a handler message, so the caller gets no
				// reply at all.
				if (!uploaded[0] || !isAuthenticated()) {
					return;
				}
				String url = UPLOAD_HTTP_URL + dir + fileName;
				try {
					VCard vCard = getUserVCard(getSelfJid());
					vCard.setField("AVATAR", url);
					vCard.save(mXMPPConnection);
					mSelfVCard = vCard;
				} catch (XMPPException e) {
					L.e(TAG + " changeImage: " + e.getMessage());
					return;
				}
				Message msg = handler.obtainMessage(15, url);
				handler.sendMessage(msg);
			}
		}.start();
	}

	public String getUserAvatar(String user) {
		try {
			// null both when loading fails and when the vCard has no AVATAR field.
			return getUserVCard(user).getField("AVATAR");
		} catch (XMPPException e) {
			return null;
		}
	}

	/**
	 * 重新读取自己的 vCard; 本地资料中的昵称已改 (如经服务器修改昵称) 时写回 vCard
	 */
	public void refreshSelf() {
		if (!isAuthenticated()) {
			return;
		}
		loadSelfVCard();
		Cursor cursor = mContentResolver.query(RosterProvider.CONTENT_URI, new String[] { "j_nick" },
				"jid = ?", new String[] { getSelfJid() }, null);
		// Reads the own contact row's j_nick; no row gives null and nothing is written back.
		String nick = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		// Saves only when the local nickname differs, so an unchanged profile costs no request.
		if (!TextUtils.isEmpty(nick) && !nick.equals(mSelfVCard.getNickName())) {
			mSelfVCard.setNickName(nick);
			try {
				mSelfVCard.save(mXMPPConnection);
			} catch (XMPPException e) {
				L.e(TAG + " refreshSelf: " + e.getMessage());
			}
		}
	}

	// 自己的资料: "name" 昵称 (无则帐号), "email"
	public String getSelfVal(String key) {
		if ("name".equals(key)) {
			// An empty nickname or a missing vCard falls back to the account name.
			if (mSelfVCard != null && !TextUtils.isEmpty(mSelfVCard.getNickName())) {
				return mSelfVCard.getNickName();
			}
			return mAccount;
		} else if ("email".equals(key)) {
			return mSelfVCard == null ? null : mSelfVCard.getField("EMAIL");
		}
		return null;
	}

	public String getSelfJid() {
		return XMPPUtil.parseJidAndServer(mAccount);
	}

	// 帐号或 JID 均可
	public VCard getUserVCard(String jid) throws XMPPException {
		// A new VCard per call, loaded synchronously from the server; nothing is cached here.
		VCard vCard = new VCard();
		vCard.load(mXMPPConnection, toChatJid(jid));
		return vCard;
	}

	// 添加好友并发出好友申请
	public void addRosterEntry(String user, String alias) throws XXException {
		try {
			// createEntry also sends the subscription request; the broad catch also covers a call
			// made without a roster.
			mRoster.createEntry(toChatJid(user), alias, new String[] { DEFAULT_GROUP });
		} catch (Exception e) {
			throw new XXException(e.getLocalizedMessage(), e);
		}
	}

	public void addRosterGroup(String group) {
		mRoster.createGroup(group);
	}

	public void removeRosterItem(String user) throws XXException {
		RosterEntry entry = mRoster.getEntry(toChatJid(user));
		if (entry == null) {
			throw new XXException("联系人不存在: " + user);
		}
		try {
			// The local row is removed by entriesDeleted when the server confirms.
			mRoster.removeEntry(entry);
		} catch (XMPPException e) {
			throw new XXException(e.getLocalizedMessage(), e);
		}
	}

	public void moveRosterItemToGroup(String user, String group) throws XXException {
		RosterEntry entry = mRoster.getEntry(toChatJid(user));
		if (entry == null) {
			throw new XXException("联系人不存在: " + user);
		}
		try {
			// Removes the entry from every current group before adding it to the target, so it
			// ends in exactly one group.
			for (RosterGroup oldGroup : entry.getGroups()) {
				oldGroup.removeEntry(entry);
			}
			RosterGroup newGroup = mRoster.getGroup(group);
			if (newGroup == null) {
				newGroup = mRoster.createGroup(group);
			}
			newGroup.addEntry(entry);
		} catch (XMPPException e) {
			throw new XXException(e.getLocalizedMessage(), e);
		}
	}

	public void renameRosterItem(String user, String newName) throws XXException {
		RosterEntry entry = mRoster.getEntry(toChatJid(user));
		if (entry == null) {
			throw new XXException("联系人不存在: " + user);
		}
		entry.setName(newName);
		// Writes the row right away rather than waiting for the server's roster push.
		updateRosterEntryInDB(entry);
	}

	public void renameRosterGroup(String group, String newGroup) {
		RosterGroup rosterGroup = mRoster.getGroup(group);
		if (rosterGroup != null) {
			// An unknown group name is ignored.
			rosterGroup.setName(newGroup);
		}
	}

	/**
	 * 处理好友申请: mode 1 同意 (并加对方为好友), 2 拒绝. user 可为帐号或 JID.
	 */
	public void editSubForRosterItem(String user, String nick, int mode) {
		String jid = toChatJid(user);
		RosterEntry entry = mRoster.getEntry(jid);
		if (mode == 1) {
			// subscribed lets them see our presence; if we do not yet receive theirs (type neither
			// to nor both), a subscribe asks back, so both sides end with type both.
			sendPresence(jid, Presence.Type.subscribed);
			if (entry == null) {
				try {
					mRoster.createEntry(jid, nick, new String[] { DEFAULT_GROUP });
				} catch (XMPPException e) {
					L.e(TAG + " accept: " + e.getMessage());
				}
			} else if (entry.getType() != RosterPacket.ItemType.to
					&& entry.getType() != RosterPacket.ItemType.both) {
				// Skipped when we already receive their presence.
				sendPresence(jid, Presence.Type.subscribe);
			}
		} else if (mode == 2) {
			// With no roster entry the pending row is deleted; otherwise the row is rewritten from
			// the entry, which replaces subscribe 2 with the value getSubscribe computes.
			sendPresence(jid, Presence.Type.unsubscribed);
			if (entry == null) {
				mContentResolver.delete(RosterProvider.CONTENT_URI, "jid = ?", new String[] { jid });
			} else {
				updateRosterEntryInDB(entry);
			}
		}
	}

	// 显示名: 联系人备注/昵称, 否则帐号
	public String getNameFromJID(String jid) {
		Cursor cursor = mContentResolver.query(RosterProvider.CONTENT_URI, new String[] { "alias" },
				"jid = ?", new String[] { jid }, null);
		String name = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		// With no row or an empty alias the result is the account part of the JID.
		return TextUtils.isEmpty(name) ? XMPPUtil.splitJidAndServer(jid) : name;
	}

	/* ---------------- 收消息 ---------------- */

	private PacketListener mMessageListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			org.jivesoftware.smack.packet.Message msg = (org.jivesoftware.smack.packet.Message) packet;
			String body = msg.getBody();
			boolean group = msg.getType() == org.jivesoftware.smack.packet.Message.Type.groupchat;
			// Drops bodyless packets, such as typing notifications, and error messages.
			if (body == null || msg.getType() == org.jivesoftware.smack.packet.Message.Type.error) {
				return;
			}
			// 群邀请由 mInvitationListener 处理
			if (!group && msg.getExtension("x", "http://jabber.org/protocol/muc#user") != null) {
				return;
			}
			// The bare, lowercase sender; for group messages this is the room JID.
			String chatJid = StringUtils.parseBareAddress(msg.getFrom()).toLowerCase();
			String fromJid = chatJid;
			if (group) {
				String occupant = StringUtils.parseResource(msg.getFrom());
				// 房间自身的消息, 及自己发出的回显
				if (occupant.length() == 0 || occupant.equals(mAccount)) {
					return;
				}
				// Rooms are joined with an account name as nickname, so the occupant nickname is
				// turned back into that user's JID.
				fromJid = XMPPUtil.parseJidAndServer(occupant);
			}
			String title = (String) msg.getProperty("title");
			// Non-zero for offline and room-history messages; 0 for live ones.
			long delayed = getDelayStamp(msg);
			if ("phonecall".equals(title)) {
				// Only live one-to-one signalling is acted on; stale or group signalling is
				// dropped.
				if (!group && delayed == 0) {
					dispatchPhoneCall(chatJid, body, (String) msg.getProperty("nick"));
				}
				return;
			}
			String pid = msg.getPacketID();
			// Rejoined rooms replay history; a pid already stored for this account is skipped,
			// while a message without an id is always stored.
			if (isMessageStored(pid)) {
				return;// 群聊历史中已有的消息
			}
			String nick = (String) msg.getProperty("nick");
			if (TextUtils.isEmpty(nick)) {
				nick = getNameFromJID(fromJid);
			}
			int jtype = group ? 5 : 0;
			// Messages from the admin account become notices, jtype 7, under a fixed nickname.
			if (chatJid.equals(XMPPUtil.parseJidAndServer("admin"))) {
				jtype = 7;
				nick = NOTICE_NICK;
			}
			String avatar = (String) msg.getProperty("avatar");
			// Delayed messages keep their send time, so history sorts where it belongs.
			long date = delayed > 0 ? delayed : System.currentTimeMillis();

			ContentValues values = new ContentValues();
			values.put("date", date);
			values.put("from_me", 0);
			values.put("fromjid", fromJid);
			values.put("jid", chatJid);
			values.put("chat_name", chatJid);
			values.put("jnick", nick);
			values.put("jtype", jtype);
			values.put("javatar", TextUtils.isEmpty(avatar) ? "none" : avatar);
			values.put("pid", pid);
			values.put("read", 0);
			// Computed before the insert, so it compares against the previous message in this
			// conversation.
			values.put("show_time", getShowTime(mContentResolver, chatJid, mAccount, date));
			values.put("now_token", mAccount);
			String notifyText = body;
			// Category by title: emo 3, file 5, voice 4, anything else 1 as plain text.
			if ("emo".equals(title)) {
				values.put("category", 3);
				values.put("message", body);
				values.put("img_url", body);
				notifyText = "[表情]";
			} else if ("file".equals(title)) {
				values.put("category", 5);
				values.put("message", IMAGE_TEXT);
				values.put("img_url", body);
				values.put("img_status", "end");
				notifyText = "[图片]";
			} else if ("voice".equals(title)) {
				values.put("category", 4);
				values.put("message", VOICE_TEXT);
				values.put("img_url", body);
				values.put("img_status", "loading");
				Object voicelen = msg.getProperty("voicelen");
				// The property keeps its type across the wire; anything but an Integer counts as 0
				// seconds.
				values.put("voicelen", voicelen instanceof Integer ? (Integer) voicelen : 0);
				notifyText = VOICE_TEXT;
			} else {
				values.put("category", 1);
				values.put("message", body);
				values.put("img_url", "none");
			}
			// The row's URI is needed so the download can later replace the remote address with
			// the local path.
			Uri rowUri = mContentResolver.insert(ChatProvider.CONTENT_URI, values);
			if ("voice".equals(title)) {
				downloadVoice(rowUri, body);
			}
			// For images the notification shows "[图片]" instead of the address.
			mService.newMessage(chatJid, notifyText);
		}
	};

	// 通话信令: request / takeover / refuse / cancel
	private void dispatchPhoneCall(String fromJid, String body, String nick) {
		if (TextUtils.isEmpty(nick)) {
			nick = getNameFromJID(fromJid);
		}
		// Any other body is ignored.
		if ("request".equals(body)) {
			mService.GetPhoneCall(fromJid, nick);
		} else if ("takeover".equals(body)) {
			mService.TakePhoneCall(fromJid, nick);
		} else if ("refuse".equals(body)) {
			mService.RefusePhoneCall();
		} else if ("cancel".equals(body)) {
			mService.CancelPhoneCall();
		}
	}

	// 收到的语音下载到本地后才能播放
	private void downloadVoice(final Uri rowUri, final String url) {
		new Thread() {
			public void run() {
				ContentValues values = new ContentValues();
				try {
					File dir = new File(PreConf.DEFAULT_SAVE_PATH + "Voice/");
					dir.mkdirs();
					// The local name is the last segment of the address, so two downloads with the
					// same name overwrite each other.
					File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int len;
					// Copies until read returns -1 at end of stream.
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
					out.close();
					in.close();
					// img_url switches from the remote address to the local path once the file is
					// complete.
					values.put("img_url", file.getAbsolutePath());
					values.put("img_status", "end");
				} catch (IOException e) {
					L.e(TAG + " voice download failed: " + e.getMessage());
					values.put("img_status", "error");
				}
				mContentResolver.update(rowUri, values, null, null);
			}
		}.start();
	}

	// 群邀请: 加入房间, 在最近会话中显示
	private InvitationListener mInvitationListener = new InvitationListener() {
		@Override
		public void invitationReceived(org.jivesoftware.smack.Connection conn, String room,
				String inviter, String reason, String password,
				org.jivesoftware.smack.packet.Message message) {
			String roomJid = room.toLowerCase();
			// Joined with the invitation's password before the row is written.
			joinRoom(roomJid, mAccount, password);
			String inviterJid = StringUtils.parseBareAddress(inviter);
			String text = TextUtils.isEmpty(reason) ? getNameFromJID(inviterJid) + "邀请你加入聊天" : reason;
			long now = System.currentTimeMillis();
			ContentValues values = new ContentValues();
			values.put("date", now);
			values.put("from_me", 0);
			values.put("fromjid", inviterJid);
			values.put("jid", roomJid);
			values.put("chat_name", roomJid);
			values.put("jnick", getNameFromJID(inviterJid));
			// jtype 5, so rejoinRooms finds this room at the next login.
			values.put("jtype", 5);
			values.put("javatar", "none");
			values.put("message", text);
			values.put("category", 1);
			values.put("img_url", "none");
			// The invitation's packet id becomes pid, the key isMessageStored checks.
			values.put("pid", message.getPacketID());
			values.put("read", 0);
			values.put("show_time", getShowTime(mContentResolver, roomJid, mAccount, now));
			values.put("now_token", mAccount);
			mContentResolver.insert(ChatProvider.CONTENT_URI, values);
			mService.newMessage(roomJid, text);
		}
	};

	/* ---------------- 好友 ---------------- */

	// 好友申请 (subscribe) 等订阅状态的出席消息
	private PacketListener mSubscriptionListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			Presence presence = (Presence) packet;
			String jid = StringUtils.parseBareAddress(presence.getFrom()).toLowerCase();
			// This listener is added before login, so mRoster can still be null here.
			RosterEntry entry = mRoster == null ? null : mRoster.getEntry(jid);
			// Only subscribe and unsubscribe are handled; an unsubscribe from a JID not in the
			// roster deletes only a pending (subscribe 2) row, and other presence goes through
			// mRosterListener.
			if (presence.getType() == Presence.Type.subscribe) {
				// 自己先申请过对方: 对方同意后回加, 直接接受
				if (entry != null && (entry.getType() == RosterPacket.ItemType.to
						|| entry.getType() == RosterPacket.ItemType.both
						|| entry.getStatus() == RosterPacket.ItemStatus.SUBSCRIPTION_PENDING)) {
					// Auto-accepts when we already receive their presence or have asked for it,
					// instead of creating a new request.
					sendPresence(jid, Presence.Type.subscribed);
					return;
				}
				addFriendRequest(jid);
			} else if (presence.getType() == Presence.Type.unsubscribe && entry == null) {
				// 对方撤回申请
				mContentResolver.delete(RosterProvider.CONTENT_URI, "jid = ? AND subscribe = 2",
						new String[] { jid });
			}
		}
	};

	// 新好友申请: 联系人 subscribe = 2, 最近会话中一行 "新好友请求" (jtype 4)
	private void addFriendRequest(String jid) {
		Cursor cursor = mContentResolver.query(RosterProvider.CONTENT_URI,
				new String[] { "subscribe" }, "jid = ?", new String[] { jid }, null);
		boolean exists = cursor.moveToFirst();
		boolean pending = exists && cursor.getInt(0) == 2;
		cursor.close();
		if (pending) {
			return;// 登录时服务器会重发未处理的申请
		}
		String name = XMPPUtil.splitJidAndServer(jid);
		ContentValues values = new ContentValues();
		values.put("subscribe", 2);
		// An existing row only has subscribe set to 2; a new row gets the account part as name,
		// the default group and offline status.
		if (exists) {
			mContentResolver.update(RosterProvider.CONTENT_URI, values, "jid = ?", new String[] { jid });
		} else {
			values.put("jid", jid);
			values.put("alias", name);
			values.put("j_nick", name);
			values.put("roster_group", DEFAULT_GROUP);
			values.put("status_mode", FomartStatusMode.offline.ordinal());
			mContentResolver.insert(RosterProvider.CONTENT_URI, values);
		}
		List<String> jids = new ArrayList<String>();
		jids.add(jid);
		// Loads this one profile in the background so the request shows a nickname and avatar.
		loadRosterVCards(jids);

		ContentValues chat = new ContentValues();
		chat.put("date", System.currentTimeMillis());
		chat.put("message", getNameFromJID(jid) + "请求添加你为好友");
		chat.put("read", 1);// 未读数按待处理申请计
		// One jtype 4 row per account: each new request overwrites its message and date, and a row
		// is inserted only when the update matched nothing.
		if (mContentResolver.update(ChatProvider.CONTENT_URI, chat, "jtype = 4 AND now_token = ?",
				new String[] { mAccount }) == 0) {
			chat.put("from_me", 0);
			chat.put("fromjid", jid);
			// Fixed jid and chat_name "newfriend" for the request row.
			chat.put("jid", NEW_FRIEND_CHAT);
			chat.put("chat_name", NEW_FRIEND_CHAT);
			chat.put("jnick", "新好友请求");
			chat.put("jtype", 4);
			chat.put("javatar", "none");
			chat.put("category", 1);
			chat.put("img_url", "none");
			chat.put("pid", Packet.nextID());
			chat.put("now_token", mAccount);
			mContentResolver.insert(ChatProvider.CONTENT_URI, chat);
		}
	}

	private RosterListener mRosterListener = new RosterListener() {
		@Override
		public void entriesAdded(Collection<String> entries) {
			for (String jid : entries) {
				// Each added JID gets a full row before its profile is fetched.
				updateRosterEntryInDB(mRoster.getEntry(jid));
			}
			// Profiles for the added entries are fetched on a background thread.
			loadRosterVCards(entries);
			mService.rosterChanged();
		}

		@Override
		public void entriesUpdated(Collection<String> entries) {
			for (String jid : entries) {
				RosterEntry entry = mRoster.getEntry(jid);
				if (entry != null) {
					updateRosterEntryInDB(entry);
				}
			}
			mService.rosterChanged();
		}

		@Override
		public void entriesDeleted(Collection<String> entries) {
			for (String jid : entries) {
				// Rows are stored lowercase, so the JID is lowercased to match.
				mContentResolver.delete(RosterProvider.CONTENT_URI, "jid = ?",
						new String[] { jid.toLowerCase() });
			}
			mService.rosterChanged();
		}

		@Override
		public void presenceChanged(Presence presence) {
			String jid = StringUtils.parseBareAddress(presence.getFrom()).toLowerCase();
			// Uses the best presence over all resources, not this packet, so one resource going
			// offline does not mark a contact offline while another is online.
			Presence best = mRoster.getPresence(jid);
			ContentValues values = new ContentValues();
			values.put("status_mode", getStatusMode(best));
			values.put("status_message", best.getStatus());
			mContentResolver.update(RosterProvider.CONTENT_URI, values, "jid = ?", new String[] { jid });
			mService.rosterChanged();
		}
	};

	// 登录时全部同步: 更新服务器上的好友, 删除已不存在的 (保留自己和待处理的申请)
	private void syncRoster() {
		Set<String> jids = new HashSet<String>();
		// Every server entry is written, and its lowercase JID kept for the comparison below.
		for (RosterEntry entry : mRoster.getEntries()) {
			jids.add(entry.getUser().toLowerCase());
			updateRosterEntryInDB(entry);
		}
		Cursor cursor = mContentResolver.query(RosterProvider.CONTENT_URI, new String[] { "jid" },
				"jid != ? AND subscribe != 2", new String[] { getSelfJid() }, null);
		// Collected first and deleted after the cursor is closed, so rows are not removed while
		// being iterated.
		List<String> removed = new ArrayList<String>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			if (!jids.contains(cursor.getString(0))) {
				removed.add(cursor.getString(0));
			}
		}
		cursor.close();
		for (String jid : removed) {
			mContentResolver.delete(RosterProvider.CONTENT_URI, "jid = ?", new String[] { jid });
		}
	}

	private void updateRosterEntryInDB(RosterEntry entry) {
		String jid = entry.getUser().toLowerCase();
		// An entry without a name falls back to its account part.
		String name = TextUtils.isEmpty(entry.getName()) ? XMPPUtil.splitJidAndServer(jid) : entry.getName();
		Iterator<RosterGroup> groups = entry.getGroups().iterator();
		Presence presence = mRoster.getPresence(jid);
		ContentValues values = new ContentValues();
		values.put("jid", jid);
		values.put("alias", name);
		values.put("j_nick", name);
		// Only the first group returned is stored; an entry with none gets the default group.
		values.put("roster_group", groups.hasNext() ? groups.next().getName() : DEFAULT_GROUP);
		values.put("subscribe", getSubscribe(entry));
		// 1 while our request to them is still pending.
		values.put("subapply", entry.getStatus() == RosterPacket.ItemStatus.SUBSCRIPTION_PENDING ? 1 : 0);
		values.put("status_mode", getStatusMode(presence));
		values.put("status_message", presence.getStatus());
		// Update by jid, and insert only when no row matched.
		if (mContentResolver.update(RosterProvider.CONTENT_URI, values, "jid = ?", new String[] { jid }) == 0) {
			mContentResolver.insert(RosterProvider.CONTENT_URI, values);
		}
	}

	// 0 无, 1 已申请等待对方, 3 互为好友 (2 = 对方申请待同意, 见 addFriendRequest)
	private static int getSubscribe(RosterEntry entry) {
		switch (entry.getType()) {
		case both:
			return 3;
		case to:
		case from:
			return 1;
		default:
			// Types none and remove end here; a pending request still counts as 1.
			return entry.getStatus() == RosterPacket.ItemStatus.SUBSCRIPTION_PENDING ? 1 : 0;
		}
	}

	// status_mode 存 FomartStatusMode 序号 (名字同出席状态 chat/available/away/xa/dnd, 或 offline)
	private static int getStatusMode(Presence presence) {
		String mode = FomartStatusMode.offline.name();
		// Unavailable maps to offline; available with no mode maps to "available".
		if (presence.isAvailable()) {
			mode = presence.getMode() == null ? Presence.Mode.available.name() : presence.getMode().name();
		}
		// Matches by name: mode away gives the ordinal of the constant named away; no match gives
		// offline.
		for (FomartStatusMode statusMode : FomartStatusMode.values()) {
			if (statusMode.name().equals(mode)) {
				return statusMode.ordinal();
			}
		}
		return FomartStatusMode.offline.ordinal();
	}

	private List<String> getRosterJids() {
		List<String> jids = new ArrayList<String>();
		for (RosterEntry entry : mRoster.getEntries()) {
			jids.add(entry.getUser().toLowerCase());
		}
		return jids;
	}

	// 后台读取联系人 vCard, 头像和资料写入联系人表
	private void loadRosterVCards(Collection<String> entries) {
		// Copied so the caller's collection can change while the thread runs.
		final List<String> jids = new ArrayList<String>(entries);
		new Thread() {
			public void run() {
				for (String jid : jids) {
					// Stops at the first JID after the connection is lost.
					if (!isAuthenticated()) {
						return;
					}
					try {
						VCard vCard = getUserVCard(jid);
						ContentValues values = new ContentValues();
						RosterEntry entry = mRoster.getEntry(jid);
						// The vCard nickname is used only when the roster entry has no name of its
						// own.
						if (!TextUtils.isEmpty(vCard.getNickName())
								&& (entry == null || TextUtils.isEmpty(entry.getName()))) {
							values.put("alias", vCard.getNickName());
							values.put("j_nick", vCard.getNickName());
						}
						putVCardField(values, "u_icon", vCard, "AVATAR");
						putVCardField(values, "j_sex", vCard, "SEX");
						putVCardField(values, "borth", vCard, "BORTH");
						putVCardField(values, "job", vCard, "JOB");
						putVCardField(values, "hospital", vCard, "HOSPITAL");
						putVCardField(values, "email", vCard, "EMAIL");
						putVCardField(values, "specialty", vCard, "SPECIALTY");
						putVCardField(values, "region", vCard, "REGION");
						putVCardField(values, "signed", vCard, "SIGN");
						putVCardField(values, "pubinfo", vCard, "PUBINFO");
						putVCardField(values, "userexp", vCard, "USEREXP");
						putVCardField(values, "userlevel", vCard, "USERLEVEL");
						putVCardField(values, "ispublic", vCard, "ISPUBLIC");
						putVCardField(values, "interest", vCard, "INTER");
						putVCardField(values, "marryed", vCard, "MARRYED");
						putVCardField(values, "home", vCard, "HOME");
						putVCardField(values, "constellation", vCard, "CONSTEL");
						// An empty profile writes nothing; a JID with no row is a no-op.
						if (values.size() > 0) {
							mContentResolver.update(RosterProvider.CONTENT_URI, values, "jid = ?",
									new String[] { jid });
						}
					} catch (XMPPException e) {
						L.e(TAG + " vCard " + jid + ": " + e.getMessage());
					}
				}
			}
		}.start();
	}

	/* ---------------- 连接 ---------------- */

	private ConnectionListener mConnectionListener = new ConnectionListener() {
		@Override
		public void connectionClosed() {
			// 主动断开前已去掉监听, 到这里是服务器关闭了连接
			connectionClosing();
			// Reported as a disconnect without warning.
			mService.postConnectionFailed(NeweService.DISCONNECTED_WITHOUT_WARNING);
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			// 被挤下线时为 "stream:error (conflict)"
			connectionClosing();
			mService.postConnectionFailed(e.getMessage());
		}

		// Reconnection is disabled in login, so these callbacks have nothing to do.
		@Override
		public void reconnectingIn(int seconds) {
		}

		@Override
		public void reconnectionSuccessful() {
		}

		@Override
		public void reconnectionFailed(Exception e) {
		}
	};

	/**
	 * 连接关闭只报告一次 (读、写线程可能各报一次错误, 第二次会盖过 conflict).
	 * 之后 Smack 把所有联系人置为离线并逐个回调 presenceChanged; 不再转给 NeweService.rosterChanged,
	 * 否则每个回调都按无提示断线重连 (被挤下线时也会重连)
	 */
	private void connectionClosing() {
		// The connection object stays in mXMPPConnection; only the listeners are detached.
		mXMPPConnection.removeConnectionListener(mConnectionListener);
		if (mRoster != null) {
			mRoster.removeRosterListener(mRosterListener);
		}
	}

	// XEP-0199 心跳, 服务器不回应时按 PONG_TIMEOUT 断线处理
	private void startPing() {
		// A daemon timer, so it does not keep the process alive; the first ping comes one interval
		// after login.
		mPingTimer = new Timer("XMPP ping", true);
		mPingTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!isAuthenticated()) {
					return;
				}
				IQ ping = new IQ() {
					@Override
					public String getChildElementXML() {
						return "<ping xmlns='urn:xmpp:ping'/>";
					}
				};
				ping.setType(IQ.Type.GET);
				ping.setTo(XMPPUtil.DOMAIN);
				// The collector exists before the ping is sent, so a fast reply is not missed.
				PacketCollector collector = mXMPPConnection.createPacketCollector(
						new PacketIDFilter(ping.getPacketID()));
				mXMPPConnection.sendPacket(ping);
				// Blocks the timer thread for up to PACKET_TIMEOUT.
				Packet pong = collector.nextResult(PACKET_TIMEOUT);
				collector.cancel();
				// A null timer means logout has started, so no failure is reported.
				if (pong == null && mPingTimer != null) {
					mService.postConnectionFailed(NeweService.PONG_TIMEOUT);
				}
			}
		}, PING_INTERVAL, PING_INTERVAL);
	}

	private void loadSelfVCard() {
		try {
			// A failure leaves mSelfVCard unchanged, null right after the first login.
			mSelfVCard = getUserVCard(getSelfJid());
			// 没有昵称时以帐号为昵称, 使其他用户能搜索到
			if (TextUtils.isEmpty(mSelfVCard.getNickName())) {
				mSelfVCard.setNickName(mAccount);
				mSelfVCard.save(mXMPPConnection);
			}
		} catch (XMPPException e) {
			L.e(TAG + " loadSelfVCard: " + e.getMessage());
		}
	}

	// 重新加入有聊天记录的群
	private void rejoinRooms() {
		// "distinct chat_name" as the projection gives one row per room, sorted by name.
		Cursor cursor = mContentResolver.query(ChatProvider.CONTENT_URI,
				new String[] { "distinct chat_name" }, "jtype = 5 AND now_token = ?",
				new String[] { mAccount }, "chat_name");
		List<String> rooms = new ArrayList<String>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			rooms.add(cursor.getString(0));
		}
		cursor.close();
		for (String room : rooms) {
			// Rooms are rejoined without a password.
			joinRoom(room, mAccount, "");
		}
	}

	private MultiUserChat joinRoom(String room, String nick, String password) {
		// An already joined room is returned without a new join.
		MultiUserChat muc = mJoinedRooms.get(room);
		if (muc != null && muc.isJoined()) {
			return muc;
		}
		muc = new MultiUserChat(mXMPPConnection, room);
		// 只取上次记录之后的历史 (重复的按 pid 丢弃)
		DiscussionHistory history = new DiscussionHistory();
		// History starts at the last stored message; the message at that exact time comes back and
		// is dropped by pid. With no stored message only the last 20 stanzas are fetched.
		long last = getLastDate(mContentResolver, room, mAccount);
		if (last > 0) {
			history.setSince(new Date(last));
		} else {
			history.setMaxStanzas(20);
		}
		try {
			muc.join(nick, password, history, PACKET_TIMEOUT);
			// Only a successful join is recorded; on failure an unjoined object is returned.
			mJoinedRooms.put(room, muc);
		} catch (XMPPException e) {
			L.e(TAG + " join " + room + ": " + e.getMessage());
		}
		return muc;
	}

	// 补发未登录时保存的文字/表情消息
	private void sendOfflineMessages() {
		// Only text and emo rows wait to be resent; file rows are never queued.
		Cursor cursor = mContentResolver.query(ChatProvider.CONTENT_URI,
				new String[] { "_id", "jid", "jtype", "message", "category", "pid" },
				"from_me = 1 AND read = 0 AND now_token = ? AND category IN (1, 3)",
				new String[] { mAccount }, null);
		String avatar = mSelfVCard == null ? "none" : mSelfVCard.getField("AVATAR");
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			// jtype 5 is sent as groupchat, anything else as chat; category 3 restores the emo
			// title.
			org.jivesoftware.smack.packet.Message msg = newMessage(cursor.getInt(2) == 5 ? 1 : 0,
					cursor.getString(1), cursor.getString(3), cursor.getInt(4) == 3 ? "emo" : "none", avatar);
			// Reuses the stored pid so the sent packet and its row keep one id.
			msg.setPacketID(cursor.getString(5));
			mXMPPConnection.sendPacket(msg);
			ContentValues values = new ContentValues();
			// Marks the row sent, so it is not sent again at the next login.
			values.put("read", 1);
			mContentResolver.update(ChatProvider.CONTENT_URI, values, "_id = ?",
					new String[] { cursor.getString(0) });
		}
		cursor.close();
	}

	/* ---------------- 工具 ---------------- */

	private org.jivesoftware.smack.packet.Message newMessage(int mode, String chatJid, String body,
			String title, String avatarUrl) {
		org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(chatJid,
				mode > 0 ? org.jivesoftware.smack.packet.Message.Type.groupchat
						: org.jivesoftware.smack.packet.Message.Type.chat);
		msg.setBody(body);
		// Receivers read title, avatar and nick back under these property names in
		// mMessageListener.
		msg.setProperty("title", title);
		msg.setProperty("avatar", avatarUrl == null ? "none" : avatarUrl);
		msg.setProperty("nick", getSelfVal("name"));
		return msg;
	}

	private ContentValues newOutgoingValues(String chatJid, int jtype, String message, int category,
			String imgUrl, String avatarUrl, String pid) {
		long now = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put("date", now);
		values.put("from_me", 1);
		values.put("fromjid", getSelfJid());
		values.put("jid", chatJid);
		values.put("chat_name", chatJid);
		values.put("jnick", getSelfVal("name"));
		values.put("jtype", jtype);
		values.put("javatar", avatarUrl == null ? "none" : avatarUrl);
		values.put("message", message);
		values.put("category", category);
		values.put("img_url", imgUrl);
		values.put("pid", pid);
		// Computed before the insert, against the previous row of the conversation.
		values.put("show_time", getShowTime(mContentResolver, chatJid, mAccount, now));
		values.put("now_token", mAccount);
		return values;
	}

	private void sendPresence(String jid, Presence.Type type) {
		Presence presence = new Presence(type);
		presence.setTo(jid);
		mXMPPConnection.sendPacket(presence);
	}

	private boolean isMessageStored(String pid) {
		// Without a usable id a message cannot be matched, so it is always stored.
		if (pid == null || Packet.ID_NOT_AVAILABLE.equals(pid)) {
			return false;
		}
		Cursor cursor = mContentResolver.query(ChatProvider.CONTENT_URI, new String[] { "_id" },
				"pid = ? AND now_token = ?", new String[] { pid, mAccount }, null);
		boolean stored = cursor.getCount() > 0;
		cursor.close();
		return stored;
	}

	// 帐号/JID 转为小写的 JID (群 JID 原样)
	private static String toChatJid(String user) {
		// Drops any resource, then lowercases.
		return XMPPUtil.parseJidAndServer(StringUtils.parseBareAddress(user)).toLowerCase();
	}

	private static long getLastDate(ContentResolver cr, String chatJid, String account) {
		// max(date) over the conversation's rows for this account.
		Cursor cursor = cr.query(ChatProvider.CONTENT_URI, new String[] { "max(date)" },
				"chat_name = ? AND now_token = ?", new String[] { chatJid, account }, null);
		// With no rows max returns NULL, which getLong reads as 0.
		long last = cursor.moveToFirst() ? cursor.getLong(0) : 0;
		cursor.close();
		return last;
	}

	// 与该会话上一条相隔超过5分钟时显示时间
	private static int getShowTime(ContentResolver cr, String chatJid, String account, long date) {
		// Last at 1,000,000 ms and new at 1,300,001 gives 300,001 > 300,000, so 1; the first
		// message of a conversation compares against 0 and also gets 1.
		return date - getLastDate(cr, chatJid, account) > SHOW_TIME_INTERVAL ? 1 : 0;
	}

	private static long getDelayStamp(org.jivesoftware.smack.packet.Message msg) {
		// The newer delay namespace first, then the legacy one.
		PacketExtension delay = msg.getExtension("delay", "urn:xmpp:delay");
		if (delay == null) {
			delay = msg.getExtension("x", "jabber:x:delay");
		}
		// The type check guards against an extension parsed as something other than
		// DelayInformation.
		if (delay instanceof DelayInformation) {
			return ((DelayInformation) delay).getStamp().getTime();
		}
		return 0;
	}

	private static String getFirstValue(ReportedData.Row row, String variable) {
		Iterator<?> values = row.getValues(variable);
		// The first value of the column, or null when the row has none.
		return values != null && values.hasNext() ? (String) values.next() : null;
	}

	private static void setVCardField(VCard vCard, String field, String value) {
		// Null leaves the existing field untouched.
		if (value != null) {
			vCard.setField(field, value);
		}
	}

	private static void putVCardField(ContentValues values, String column, VCard vCard, String field) {
		String value = vCard.getField(field);
		if (value != null) {
			values.put(column, value);
		}
	}

	// ".jpg" 形式的扩展名
	private static String getExtension(String fileName) {
		// "a.b.jpg" gives ".jpg"; a name without a dot gives "".
		int dot = fileName.lastIndexOf('.');
		return dot >= 0 ? fileName.substring(dot) : "";
	}

	// 语音时长(秒)
	private static int getVoiceLength(File file) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getAbsolutePath());
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			retriever.release();
			// Milliseconds are rounded up, so 2300 gives 3; any exception, including a non-numeric
			// duration, gives 0.
			return duration == null ? 0 : (int) Math.ceil(Integer.parseInt(duration) / 1000.0);
		} catch (Exception e) {
			L.e(TAG + " voice length: " + e.getMessage());
			return 0;
		}
	}
}
