/*
 * One entry of SearchDataModle.data; unlike GetVediosSonModle it has a string id and an int type,
 * and its time and on_time start null.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class SearchDataSonModle {
	
	@NetJsonFiled
	public String id ="";
	@NetJsonFiled
	public String pic = "";
	@NetJsonFiled
	public String title = "" ;
	@NetJsonFiled
	public int comcount;
	@NetJsonFiled
	public int viewcount;
	@NetJsonFiled
	public int level;
	@NetJsonFiled
	public int type;
	@NetJsonFiled
	public String time;
	@NetJsonFiled
	public String on_time;

}
