/*
 * Decoded response with status, info and a data list whose elements are GetVedioDetailSonModle,
 * the same element type that GetVedioDetailModle.data uses.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

import java.util.ArrayList;

public class GetVedioCommentModle {
	@NetJsonFiled
	public int status;
	@NetJsonFiled
	public String info = "";

	@NetJsonFiled(objClassName = "com.galnovik.allnetmodle.GetVedioDetailSonModle")
	public ArrayList<GetVedioDetailSonModle> data;

	public GetVedioCommentModle() {
		data = new ArrayList<GetVedioDetailSonModle>();
	}
}
