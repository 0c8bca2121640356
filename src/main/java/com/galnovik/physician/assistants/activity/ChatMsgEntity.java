/*
 * Holds one chat message, single or group, as a plain mutable bean: the target and sender jids,
 * nickname, text or file/voice fields, the group event kind, direction, read state and whether to
 * show a timestamp. Values come in through the setters or the four-argument constructor and are
 * stored exactly as given, with no checks, so coded ints and strings keep whatever meaning the
 * caller gives them.
 */
package com.galnovik.physician.assistants.activity;

/***
 * 基本单个聊天信息实体
 */

public class ChatMsgEntity {
	private static final String TAG = ChatMsgEntity.class.getSimpleName();
	private String directjid;//直推对方jid。群聊为群账号，单聊为对方jid
	private String nick;//昵称
	private String text;//聊天内容，文字及表情内容
	private String fileurl;//文件或语音下载链接
	private String filesta;//文件类型，0文件，1语音，2抖动，3图片。消息类型，流媒体类的。语音，抖动，图片
	private String filepro;//文件或语音下载进度，图片的为地址。
	private String PacketID;//数据包ID
	private String fromavatar;//发送者avatarid或群头像。
	private String fromJid;//发送者Jid。
	private String chatname;//群名字。
	private int jtype;//群消息类型，0创建群信息，1发送消息信息、2增加群成员、3删除群成员、4群成员退群。5创建群解散群。
	private int come;//来信或发出去标志，1为来信，

	private int category;//消息类型，0文字消息，1纯表情消息，2语音消息
	private int id;//消息ID
	private int readstatus;//读取状态。0为未读。1为已读。
	private int showtime;//是否显示时间。0不显示，1显示
	private int voicelen;//语音长度
	private long date;
	/**
	 * Starts as true, so a message built with the no-argument constructor counts as incoming until
	 * setMsgType changes it.
	 */
	private boolean isComMeg = true;
	
	public ChatMsgEntity() {
	};
	
	/**
	 * Sets only the target jid, date, text and direction; every other field keeps its default
	 * (null strings, zero ints), so category 0 and read status 0 (unread) apply unless set later.
	 */
	public ChatMsgEntity(String name, long date, String text, boolean isComMsg) {
		super();
		this.directjid = name;
		this.date = date;
		this.text = text;
		this.isComMeg = isComMsg;
	}
	public String getDirectJid(){
		return directjid;
	}
	public void setNick(String nick){//昵称
		this.nick = nick;
	}
	public String getNick(){
		return this.nick;
	}
	public void setShowTime(int showtime){//是否显示时间。
		this.showtime = showtime;
	}
	public int getShowTime(){
		return this.showtime;
	}
	public void setPacketID(String packetID) {//数据包ID
		this.PacketID = packetID;
	}
	public String getPacketID() {
		return PacketID;
	}
	public void setID(int id) {
		this.id = id;
	}
	public int getID() {
		return this.id;
	}
	public void setVoiceLen(int Len) {
		this.voicelen = Len;
	}
	public int getVoiceLen() {
		return this.voicelen;
	}
	public void setDirectJid(String Jid) {
		this.directjid = Jid;
	}
	public int getCategory() {
		return category;
	}
	public void setCategory(int cate) {
		this.category = cate;
	}
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	/**
	 * Returns the boolean direction flag isComMeg, not the int category, so callers wanting the
	 * content kind must use getCategory.
	 */
	public boolean getMsgType() {
		return isComMeg;
	}
	public void setMsgType(boolean isComMsg) {
		isComMeg = isComMsg;
	}
	public void setCome(int come){
		this.come = come;
	}
	public int getCome(){
		return this.come;
	}
	public void setFileurl(String fileurl) {
		this.fileurl = fileurl;
	}
	public void setFilesta(String filesta) {
		this.filesta = filesta;
	}
	public void setFilepro(String filepro) {
		this.filepro = filepro;
	}
	/**
	 * Writes readstatus, so 0 marks the message unread and 1 marks it read, as getRead returns it.
	 */
	public void setRead(int read) {
		this.readstatus = read;
	}
	public int getRead() {
		return this.readstatus;
	}
	
	public String getFilepro() {
		return filepro;
	}
	public String getFilesta() {
		return filesta;
	}
	public String getFileurl() {
		return fileurl;
	}
	public int getJtype() {
		return jtype;
	}
	public void setJtype(int jtype) {
		this.jtype = jtype;
	}
	public String getChatname() {
		return chatname;
	}
	public void setChatname(String chatname) {
		this.chatname = chatname;
	}
	public String getFromavatar() {
		return fromavatar;
	}
	public void setFromavatar(String fromavatar) {
		this.fromavatar = fromavatar;
	}
	public String getFromJid() {
		return fromJid;
	}
	public void setFromJid(String fromJid) {
		this.fromJid = fromJid;
	}
	
}
