/*
 * Decoded response describing one item by id, title, pic, vediourl and related strings, plus a
 * data list of GetVedioDetailSonModle entries.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

import java.util.ArrayList;

public class GetVedioDetailModle {

	@NetJsonFiled()
	public int status;

	@NetJsonFiled()
	public String info = "";

	@NetJsonFiled
	public String time = "";
	@NetJsonFiled
	public String pic = "";
	@NetJsonFiled
	public int id;
	/**
	 * praisecount is a string, while ispraise is an int that stays 0 when not set.
	 */
	@NetJsonFiled
	public String praisecount = "";
	@NetJsonFiled
	public int ispraise;
	@NetJsonFiled
	public String title = "";
	@NetJsonFiled
	public String detail = "";

	@NetJsonFiled
	public String vediourl = "";

	@NetJsonFiled
	public String intro = "";

	@NetJsonFiled(objClassName = "com.galnovik.allnetmodle.GetVedioDetailSonModle")
	public ArrayList<GetVedioDetailSonModle> data;

	public GetVedioDetailModle() {
		data = new ArrayList<GetVedioDetailSonModle>();
	}
}
