/*
 * Holds the data for one child row of the timeline: picture paths and sizes, text, vote and
 * comment counts, author details and a date, each behind a plain getter and setter with no checks.
 * StatusExpandAdapter reads an instance when it binds a child row and copies most of these fields
 * into the Intent that opens FigureDetailsActivity.
 */
package com.selrelio.figure.timeline;

public class ChildStatusEntity {
	private String Imageurl;
	private String Imagecontext;
	/**
	 * StatusExpandAdapter treats null and the literal "none" as no picture, and passes any other
	 * value to AshImgLoader as the path to show in the row.
	 */
	private String ImageRev;
	private String ImageWidth;
	private String ImageHeight;
	/**
	 * The counts are kept as strings and forwarded unchanged as Intent extras, so nothing here
	 * parses them or checks their range.
	 */
	private String VoteNum;
	private String ComNum;
	private String AuthNick;
	/**
	 * Defaults to 0 when never set; the adapter turns it into a string for the "figureid" extra,
	 * so 42 is sent as "42".
	 */
	private int Fid;
	private String CatText;
	private String AuthAcc;
	private String AuthAvatar;
	private String ImageDate;
	private boolean isfinished;

	public String getImageurl() {
		return Imageurl;
	}

	public void setImageurl(String image_urlString) {
		Imageurl = image_urlString;
	}

	public String getImagecontext() {
		return Imagecontext;
	}

	public void setImagecontext(String image_context) {
		Imagecontext = image_context;
	}

	public boolean isIsfinished() {
		return isfinished;
	}

	public void setIsfinished(boolean state) {
		isfinished = state;
	}

	public String getImageRev() {
		return ImageRev;
	}

	public void setImageRev(String imageRev) {
		ImageRev = imageRev;
	}

	public String getImageWidth() {
		return ImageWidth;
	}

	public void setImageWidth(String imageWidth) {
		ImageWidth = imageWidth;
	}

	public String getImageHeight() {
		return ImageHeight;
	}

	public void setImageHeight(String imageHeight) {
		ImageHeight = imageHeight;
	}

	public String getComNum() {
		return ComNum;
	}

	public void setComNum(String comNum) {
		ComNum = comNum;
	}

	public String getVoteNum() {
		return VoteNum;
	}

	public void setVoteNum(String voteNum) {
		VoteNum = voteNum;
	}

	public String getAuthNick() {
		return AuthNick;
	}

	public void setAuthNick(String authNick) {
		AuthNick = authNick;
	}

	public String getCatText() {
		return CatText;
	}

	public void setCatText(String catText) {
		CatText = catText;
	}

	public int getFid() {
		return Fid;
	}

	public void setFid(int fid) {
		Fid = fid;
	}

	public String getAuthAcc() {
		return AuthAcc;
	}

	public void setAuthAcc(String authAcc) {
		AuthAcc = authAcc;
	}

	public String getAuthAvatar() {
		return AuthAvatar;
	}

	public void setAuthAvatar(String authAvatar) {
		this.AuthAvatar = authAvatar;
	}

	public String getImageDate() {
		return ImageDate;
	}

	public void setImageDate(String imageDate) {
		ImageDate = imageDate;
	}
}
