/*
 * Mutable holder for one user's profile, with plain getters and setters and no logic.
 * SmackImpl.SetUserVcard reads it into vCard fields, writing each int as its decimal string and
 * each non-null string as is. Most fields pair a getter and a setter of the same name; subapply
 * has only a setter, userHome uses getuserHome and setuserHome, and talkStatus is written through
 * setOnline.
 */
package com.galnovik.physician.assistants.result;

/**
 * 用户信息实体：好友列表、群成员和自己的资料共用。
 */
public class UserInfoResult {
	private int id;//好友记录ID
	private String uacc;//账号(JID)
	private String name;//昵称
	private String name_pinyin;//昵称拼音
	/**
	 * Only stored here; nothing in this class derives it from name_pinyin.
	 */
	private String name_first;//拼音首字母(大写)，用于分组
	private String avatar;//头像地址
	/**
	 * Written to the vCard SEX field as a decimal string; loadRosterVCards copies SEX into the
	 * roster j_sex column.
	 */
	private int gender;//性别
	private String signature;//签名
	/**
	 * Written as String.valueOf, so 3 becomes "3" in JOB, and loadRosterVCards copies that text
	 * into the integer job column of the roster.
	 */
	private int job;//职业(下标)
	private int specialty;//专业(下标)
	private int ispublic;//是否公开
	private int userexp;//经验
	private int userlevel;//等级
	/**
	 * Saved to MARRYED as a decimal string in the same way as job and specialty.
	 */
	private int marryed;//婚姻状况(下标)
	private String email;//邮箱
	private String hospital;//医院
	private String borth;//生日
	private String pubinfo;//公开信息
	private String constellation;//星座
	private String region;//地区
	private String userHome;//家乡
	private String interest;//兴趣
	/**
	 * Same codes as the roster subscribe column; 2 is set only by SmackImpl.addFriendRequest.
	 */
	private int subscribe;//订阅关系：0无，1已发送，2待处理，3互为好友
	private int subapply;//好友申请状态
	/**
	 * Written by setOnline (roster status_mode) and read by getTalkStatus, one field for both.
	 */
	private int talkStatus;//在线状态

	/**
	 * Strings start null and ints 0; SetUserVcard skips null strings but always writes ints, so
	 * saving an untouched object overwrites SEX, JOB and the other numeric vCard fields with "0".
	 */
	public UserInfoResult() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUacc() {
		return uacc;
	}

	public void setUacc(String uacc) {
		this.uacc = uacc;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName_pinyin() {
		return name_pinyin;
	}

	public void setName_pinyin(String name_pinyin) {
		this.name_pinyin = name_pinyin;
	}

	public String getName_first() {
		return name_first;
	}

	public void setName_first(String name_first) {
		this.name_first = name_first;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getJob() {
		return job;
	}

	public void setJob(int job) {
		this.job = job;
	}

	public int getSpecialty() {
		return specialty;
	}

	public void setSpecialty(int specialty) {
		this.specialty = specialty;
	}

	public int getIspublic() {
		return ispublic;
	}

	public void setIspublic(int ispublic) {
		this.ispublic = ispublic;
	}

	public int getUserexp() {
		return userexp;
	}

	public void setUserexp(int userexp) {
		this.userexp = userexp;
	}

	public int getUserlevel() {
		return userlevel;
	}

	public void setUserlevel(int userlevel) {
		this.userlevel = userlevel;
	}

	public int getMarryed() {
		return marryed;
	}

	public void setMarryed(int marryed) {
		this.marryed = marryed;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getBorth() {
		return borth;
	}

	public void setBorth(String borth) {
		this.borth = borth;
	}

	public String getPubinfo() {
		return pubinfo;
	}

	public void setPubinfo(String pubinfo) {
		this.pubinfo = pubinfo;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	/**
	 * These accessors use a lowercase u after get/set, unlike the others, and callers depend on
	 * the exact names.
	 */
	public String getuserHome() {
		return userHome;
	}

	public void setuserHome(String userHome) {
		this.userHome = userHome;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public int getSubscribe() {
		return subscribe;
	}

	public void setSubscribe(int subscribe) {
		this.subscribe = subscribe;
	}

	/**
	 * Write-only here: no getter for subapply exists in this class.
	 */
	public void setSubapply(int subapply) {
		this.subapply = subapply;
	}

	public int getTalkStatus() {
		return talkStatus;
	}

	public void setOnline(int online) {
		this.talkStatus = online;
	}
}
