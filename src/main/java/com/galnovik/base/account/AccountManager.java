/*
 * Keeps the signed-in user's profile fields and seven message counters and flags in memory, and
 * mirrors every change into the private SharedPreferences file "info". The constructor opens that
 * file, writes defaults for any missing keys and then loads every value, so the fields start out
 * matching storage. Each setter assigns its field and then commits just that key through the
 * shared editor, so reads come from memory and writes go straight to disk. CancelAPPInfo blanks
 * the values through the same setters and then clears the saved drafts held by EditDataSave.
 */
package com.galnovik.base.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnovik.physician.assistants.XXApp;

/**
 * 用户相关操作，利用SharedPreferences存储信息，保证信息不致于丢失
 */
public class AccountManager {

	/*** 用户名 */
	private String username;
	/*** 密码 */
	private String password;
	private String userid;
	/*** 昵称 */
	private String nickname;
	/*** 用户头像 */
	private String photo;
	/*** 手机 */
	private String mobile;
	private String serialnum;
	/*** 邮箱 */
	private String email;
	/*** 所在地区 */
	private String area;
	private String job;
	private String hospital;
	private String unit;
	private String unitid;
	private String interest;
	private String questionUri;

	/**
	 * This initial value is replaced during construction, because getValue reads userfont from
	 * storage after determineLabel has made sure the key exists.
	 */
	private String userfont="中字号";

	private String clinicUri;

	private String deadline;

	/**
	 * Seven counters, stored under the keys newMsgNum0 to newMsgNum6; an index outside 0 to 6
	 * throws ArrayIndexOutOfBoundsException in both accessors.
	 */
	private int newMsgNum[] = new int[7];
	/**
	 * Public, so writing an element directly changes only memory; setIshasNewMsgs is the path that
	 * also stores it under ishasNewMsgs0 to ishasNewMsgs6.
	 */
	public boolean ishasNewMsgs[] = new boolean[7];

	private XXApp btAPP;
	private SharedPreferences sp;
	private SharedPreferences.Editor et;

	public int getNewMsgNum(int i) {
		return newMsgNum[i];
	}

	/**
	 * Updates the slot and commits at once; commit writes synchronously, so calling this in a loop
	 * performs one disk write per slot.
	 */
	public void setNewMsgNum(int i, int num) {
		this.newMsgNum[i] = num;
		et.putInt("newMsgNum" + i, this.newMsgNum[i]);
		et.commit();
	}

	public boolean getIshasNewMsgs(int i) {
		return ishasNewMsgs[i];
	}

	public void setIshasNewMsgs(int i, boolean value) {
		this.ishasNewMsgs[i] = value;
		et.putBoolean("ishasNewMsgs" + i, this.ishasNewMsgs[i]);
		et.commit();
	}

	public String getUserfont() {
		return userfont;
	}

	public void setUserfont(String userfont) {
		this.userfont = userfont;
		et.putString("userfont", this.userfont);
		et.commit();
	}

	public String getDeadline() {
		return deadline;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
		et.putString("deadline", this.deadline);
		et.commit();
	}

	public String getClinicUri() {
		return clinicUri;
	}

	public void setClinicUri(String clinicUri) {
		this.clinicUri = clinicUri;
		et.putString("clinicUri", this.clinicUri);
		et.commit();
	}

	public AccountManager(XXApp btapp) {
		this.btAPP = btapp;
		StartAPPInfo();
	}

	/**
	 * The editor must exist before determineLabel, whose setters write through it. determineLabel
	 * must run before getValue so that every key read there exists. On a fresh install, for
	 * example, username is written as an empty string and then read back as an empty string rather
	 * than null.
	 */
	public void StartAPPInfo() {
		sp = btAPP.getSharedPreferences("info",Context.MODE_PRIVATE);
		et = sp.edit();
		determineLabel();
		getValue();
	}

	/**
	 * Blanks the profile strings, including userfont, through their setters, so each one is
	 * committed on its own before the counters and flags are reset.
	 */
	public void CancelAPPInfo() {
		setUsername("");
		setPassword("");
		setUserid("");
		setNickname("");
		setPhoto("");
		setMobile("");
		setSerialnum("");
		setArea("");
		setJob("");
		setHospital("");
		setUnit("");
		setUnitId("");
		setInterest("");
		setQuestionUri("");
		setUserfont("");
		setClinicUri("");
		setDeadline("");
		for(int i=0;i<newMsgNum.length;i++){
			setNewMsgNum(i,0);
		}
		for(int i=0;i<ishasNewMsgs.length;i++){
			setIshasNewMsgs(i, false);
		}
		// Getting the EditDataSave singleton here creates it on first use, which loads its own
		// preference file before every draft it holds is cleared.
		EditDataSave.getInstance().clearAllInfo();
	}

	/**
	 * The null defaults here apply only to keys missing from storage, which determineLabel
	 * prevents for each key it handles; the loops use the same key names as the counter and flag
	 * setters.
	 */
	private void getValue() {
		username = sp.getString("username", null);
		password=  sp.getString("password", null);;
		userid =  sp.getString("userid", null);;
		nickname =  sp.getString("nickname", null);;
		photo =  sp.getString("photo", null);
		mobile =  sp.getString("mobile", null);;
		serialnum =  sp.getString("serialnum", null);;
		email =  sp.getString("email", null);;
		area =  sp.getString("area", null);;
		job =  sp.getString("job", null);;
		hospital =  sp.getString("hospital", null);;
		unit =  sp.getString("unit", null);;
		unitid = sp.getString("unitid", null);;
		interest = sp.getString("interest", null);;
		questionUri= sp.getString("questionUri", null);;
		userfont= sp.getString("userfont", null);;
		clinicUri = sp.getString("clinicUri", null);;
		deadline = sp.getString("deadline", null);;
		for(int i=0;i<newMsgNum.length;i++){
			newMsgNum[i] = sp.getInt("newMsgNum" + i,0);
		}
		for(int i=0;i<ishasNewMsgs.length;i++){
			ishasNewMsgs[i] = sp.getBoolean("ishasNewMsgs" + i,false);
		}
	}

	public String getQuestionUri() {
		return questionUri;
	}

	public void setQuestionUri(String questionUri) {
		this.questionUri = questionUri;
		et.putString("questionUri", this.questionUri);
		et.commit();
	}

	/**
	 * Writes a default only when a key is missing, so values saved in an earlier run are kept; the
	 * field assignments these setters make are overwritten moments later by getValue.
	 */
	private void determineLabel() {
		if (!sp.contains("username"))
			setUsername("");
		if (!sp.contains("password"))
			setPassword("");
		if (!sp.contains("userid"))
			setUserid("");
		if (!sp.contains("nickname"))
			setNickname("");
		if (!sp.contains("photo"))
			setPhoto("");
		if (!sp.contains("mobile"))
			setMobile("");
		if (!sp.contains("serialnum"))
			setSerialnum("");
		if (!sp.contains("email"))
			setEmail("");
		if (!sp.contains("area"))
			setArea("");
		if (!sp.contains("job"))
			setJob("");
		if (!sp.contains("hospital"))
			setHospital("");
		if (!sp.contains("unit"))
			setUnit("");
		if (!sp.contains("unitid"))
			setUnitId("");
		if (!sp.contains("interest"))
			setInterest("");
		if (!sp.contains("questionUri"))
			setQuestionUri("");
		if (!sp.contains("clinicUri"))
			setClinicUri("");
		// The font setting is the only string here given a non-empty default.
		if (!sp.contains("userfont"))
			setUserfont("中号字");
		if (!sp.contains("deadline"))
			setDeadline("");
		for(int i=0;i<newMsgNum.length;i++){
			if (!sp.contains("newMsgNum"+i))
				setNewMsgNum(i,0);
		}
		for(int i=0;i<ishasNewMsgs.length;i++){
			if (!sp.contains("ishasNewMsgs"+i))
				setIshasNewMsgs(i,false);
		}
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
		et.putString("password", this.password);
		et.commit();
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
		et.putString("username", this.username);
		et.commit();
	}

	/**
	 * Unlike the other getters this trims surrounding whitespace, so a stored " 42 " is returned
	 * as "42" while the stored copy stays untrimmed.
	 */
	public String getUserid() {
		return userid.trim();
	}

	public void setUserid(String userid) {
		this.userid = userid;
		et.putString("userid", this.userid);
		et.commit();
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
		et.putString("nickname", this.nickname);
		et.commit();
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
		et.putString("photo", this.photo);
		et.commit();
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
		et.putString("mobile", this.mobile);
		et.commit();
	}

	public String getSerialnum() {
		return serialnum;
	}

	public void setSerialnum(String serialnum) {
		this.serialnum = serialnum;
		et.putString("serialnum", this.serialnum);
		et.commit();
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
		et.putString("email", this.email);
		et.commit();
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
		et.putString("area", this.area);
		et.commit();
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
		et.putString("job", this.job);
		et.commit();
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
		et.putString("hospital", this.hospital);
		et.commit();
	}

	public String getUnit() {
		return unit;
	}

	public String getUnitId() {
		return unitid;
	}

	public void setUnit(String unit) {
		this.unit = unit;
		et.putString("unit", this.unit);
		et.commit();
	}

	public void setUnitId(String unitid) {
		this.unitid = unitid;
		et.putString("unitid", this.unitid);
		et.commit();
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
		et.putString("interest", this.interest);
		et.commit();
	}
}
