/*
 * Decoded response with status, info and a data list of GetMyNoticeSonModle entries.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

import java.util.ArrayList;

public class GetMyNoticeModle {

	@NetJsonFiled
	public int status;
	@NetJsonFiled
	public String info;

	@NetJsonFiled(objClassName = "com.galnovik.allnetmodle.GetMyNoticeSonModle")
	public ArrayList<GetMyNoticeSonModle> data;

	/**
	 * Only data is initialized; info stays null until set.
	 */
	public GetMyNoticeModle() {
		data = new ArrayList<GetMyNoticeSonModle>();
	}
}
