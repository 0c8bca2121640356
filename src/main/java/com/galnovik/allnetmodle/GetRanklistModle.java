/*
 * Decoded response with status, info and a data list of GetRanklistSonModle entries.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

import java.util.ArrayList;

public class GetRanklistModle {
	@NetJsonFiled
	public int status;
	@NetJsonFiled
	public String info;

	@NetJsonFiled(objClassName = "com.galnovik.allnetmodle.GetRanklistSonModle")
	public ArrayList<GetRanklistSonModle> data;

	/**
	 * data starts empty, while info stays null.
	 */
	public GetRanklistModle() {
		data = new ArrayList<GetRanklistSonModle>();
	}
}
