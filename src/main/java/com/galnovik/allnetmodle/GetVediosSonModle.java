/*
 * Item with pic, id, title, the ints comcount, viewcount and level, and two time strings; time and
 * on_time start null, unlike pic and title.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class GetVediosSonModle {
	@NetJsonFiled
	public String pic = "";
	@NetJsonFiled
	public int id;
	@NetJsonFiled
	public String title = "";
	@NetJsonFiled
	public int comcount;
	@NetJsonFiled
	public int viewcount;
	@NetJsonFiled
	public int level;
	@NetJsonFiled
	public String time;
	@NetJsonFiled
	public String on_time;

}
