/*
 * Holds draft text and choices from several editing screens (case remark, video remark, free
 * question and clinic record drafts) in one lazily created instance backed by the private
 * SharedPreferences file "save_data". The constructor loads every field from that file with fixed
 * defaults, and each setter assigns its field and commits that single key, so drafts survive a
 * restart. The clear methods reset groups of fields to those defaults through the same setters,
 * and clearAllInfo combines them with the remark fields.
 */
package com.galnovik.base.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnovik.physician.assistants.XXApp;

/**
 * 用于保存编辑过的内容
 * 
 */

public class EditDataSave {
	private static final String SAVE_DATA = "save_data";
	/**
	 * Created on the first getInstance call and reused after that; the constructor reaches the
	 * application through XXApp.getInstance, so that must already be available.
	 */
	private static EditDataSave instance;
	private SharedPreferences saveData;
	private SharedPreferences.Editor editor;

	// 上传病例
	private String caseRemarkText;
	private String caseRemarkId;
	private String caseRemarkHint;

	// 视频备注
	private String videoRemarkText;
	private int videoRemarkId;
	private String videoRemarkHint;

	// 免费问答
	private String askContent;
	/**
	 * Nine image slots, stored under imageinfo0 to imageinfo8; a direct write to this public array
	 * is not stored, while a call to setImageinfos is.
	 */
	public String[] imageinfos = new String[9];
	private String unitText;
	private String askSex;
	private String askAge;
	private boolean isSelectedGroup;
	private boolean isSelectedAnonymous;

	private String editContent;
	private String editDetailContent;
	private String editDetailContentHint;
	private int editRemarkId;

	/**
	 * The defaults chosen here match the ones the clear methods write, so a cleared draft and a
	 * never-saved draft read back the same; for example askSex is "男" and unitText is "选择科室" in
	 * both cases.
	 */
	private EditDataSave() {
		saveData = XXApp.getInstance().getSharedPreferences(SAVE_DATA,
				Context.MODE_PRIVATE);
		editor = saveData.edit();

		caseRemarkText = saveData.getString("caseRemarkText", "");
		caseRemarkId = saveData.getString("caseRemarkId", "");
		caseRemarkHint = saveData.getString("caseRemarkHint", "");

		videoRemarkText = saveData.getString("videoRemarkText", "");
		videoRemarkId = saveData.getInt("videoRemarkId", 0);
		videoRemarkHint = saveData.getString("videoRemarkHint", "");

		askContent = saveData.getString("askContent", "");
		for (int index = 0; index < imageinfos.length; index++) {
			imageinfos[index] = saveData.getString("imageinfo" + index, "");
		}
		unitText = saveData.getString("unitText", "选择科室");
		askSex = saveData.getString("askSex", "男");
		askAge = saveData.getString("askAge", "");
		isSelectedGroup = saveData.getBoolean("isSelectedGroup", false);
		isSelectedAnonymous = saveData.getBoolean("isSelectedAnonymous", false);

		editContent = saveData.getString("editContent", "");
		editDetailContent = saveData.getString("editDetailContent", "");
		editDetailContentHint = saveData.getString("editDetailContentHint", "");
		editRemarkId = saveData.getInt("editRemarkId", 0);
	}

	/**
	 * Returns the same instance on every call after the first, which builds it and loads all
	 * stored drafts.
	 */
	public static EditDataSave getInstance() {
		if (instance == null) {
			instance = new EditDataSave();
		}
		return instance;
	}

	/**
	 * 清除自由问答编辑内容
	 */
	public void clearAskSaveData() {
		// Each setter commits on its own, so clearing the question draft performs fifteen separate
		// writes: six fields and nine image slots.
		setAskContent("");
		setAskSex("男");
		setAskAge("");
		setUnitText("选择科室");
		setSelectedGroup(false);
		setSelectedAnonymous(false);
		for (int index = 0; index < imageinfos.length; index++) {
			setImageinfos(index, "");
		}
	}

	/**
	 * 清除门诊病例编辑内容
	 */
	public void clearClinicEditContent() {
		setEditContent("");
	}

	/**
	 * 清除视频备注与门诊病例备注编辑的内容
	 */
	public void clearClinicSaveData() {
		// Resets the detail text, its hint and the remark id together; the editContent draft is
		// cleared separately by clearClinicEditContent.
		setEditDetailContent("");
		setEditDetailContentHint("");
		setEditRemarkId(0);
	}

	/**
	 * 清除所有的编辑信息
	 */
	public void clearAllInfo() {
		// Together with the three group clears, these six calls reset every field this class holds
		// to its constructor default.
		clearAskSaveData();
		clearClinicEditContent();
		clearClinicSaveData();
		setCaseRemarkText("");
		setCaseRemarkId("");
		setCaseRemarkHint("");
		setVideoRemarkText("");
		setVideoRemarkId(0);
		setVideoRemarkHint("");
	}

	public String getCaseRemarkText() {
		return caseRemarkText;
	}

	public void setCaseRemarkText(final String text) {
		caseRemarkText = text;
		// Chaining commit onto putString writes only this key, because every setter commits at
		// once and leaves the shared editor with no other pending change.
		editor.putString("caseRemarkText", caseRemarkText).commit();
	}

	public String getCaseRemarkId() {
		return caseRemarkId;
	}

	public void setCaseRemarkId(String text) {
		caseRemarkId = text;
		editor.putString("caseRemarkId", caseRemarkId).commit();
	}

	public String getCaseRemarkHint() {
		return caseRemarkHint;
	}

	public void setCaseRemarkHint(final String text) {
		caseRemarkHint = text;
		editor.putString("caseRemarkHint", caseRemarkHint).commit();
	}

	public String getVideoRemarkText() {
		return videoRemarkText;
	}

	public void setVideoRemarkText(final String text) {
		videoRemarkText = text;
		editor.putString("videoRemarkText", videoRemarkText).commit();
	}

	public int getVideoRemarkId() {
		return videoRemarkId;
	}

	public void setVideoRemarkId(final int id) {
		videoRemarkId = id;
		editor.putInt("videoRemarkId", videoRemarkId).commit();
	}

	public String getVideoRemarkHint() {
		return videoRemarkHint;
	}

	public void setVideoRemarkHint(final String text) {
		videoRemarkHint = text;
		editor.putString("videoRemarkHint", videoRemarkHint).commit();
	}

	public String getAskContent() {
		return askContent;
	}

	public void setAskContent(String text) {
		askContent = text;
		editor.putString("askContent", askContent).commit();
	}

	public String getUnitText() {
		return unitText;
	}

	public void setUnitText(String text) {
		this.unitText = text;
		editor.putString("unitText", unitText).commit();
	}

	public String getAskSex() {
		return askSex;
	}

	public void setAskSex(String text) {
		askSex = text;
		editor.putString("askSex", askSex).commit();
	}

	public String getAskAge() {
		return askAge;
	}

	public void setAskAge(String text) {
		askAge = text;
		editor.putString("askAge", askAge).commit();
	}

	public boolean isSelectedGroup() {
		return isSelectedGroup;
	}

	public void setSelectedGroup(boolean value) {
		isSelectedGroup = value;
		editor.putBoolean("isSelectedGroup", isSelectedGroup).commit();
	}

	public boolean isSelectedAnonymous() {
		return isSelectedAnonymous;
	}

	public void setSelectedAnonymous(boolean value) {
		isSelectedAnonymous = value;
		editor.putBoolean("isSelectedAnonymous", isSelectedAnonymous).commit();
	}

	public String getImageinfos(int i) {
		return imageinfos[i];
	}

	/**
	 * The index must be 0 to 8; the array element and the key made from imageinfo plus the index
	 * move together, so slot 3 is stored under imageinfo3.
	 */
	public void setImageinfos(int i, String text) {
		imageinfos[i] = text;
		editor.putString("imageinfo" + i, imageinfos[i]).commit();
	}

	public String getEditContent() {
		return editContent;
	}

	public void setEditContent(String content) {
		editContent = content;
		editor.putString("editContent", editContent).commit();
	}

	public String getEditDetailContent() {
		return editDetailContent;
	}

	public void setEditDetailContent(String content) {
		editDetailContent = content;
		editor.putString("editDetailContent", editDetailContent).commit();
	}

	public String getEditDetailContentHint() {
		return editDetailContentHint;
	}

	public void setEditDetailContentHint(String content) {
		editDetailContentHint = content;
		editor.putString("editDetailContentHint", editDetailContentHint)
				.commit();
	}

	public int getEditRemarkId() {
		return editRemarkId;
	}

	public void setEditRemarkId(int id) {
		editRemarkId = id;
		editor.putInt("editRemarkId", editRemarkId).commit();
	}
}
