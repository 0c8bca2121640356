/*
 * One entry of GetRanklistModle.data with thirteen string fields, all starting empty; score is
 * held as a string, so comparing scores as numbers needs a parse first.
 */
package com.galnovik.allnetmodle;

import com.galnovik.toolkit.toolkit.json.NetJsonFiled;

public class GetRanklistSonModle {
	@NetJsonFiled
	public String id = "";
	@NetJsonFiled
	public String pic = "";
	@NetJsonFiled
	public String nickname = "";
	@NetJsonFiled
	public String score = "";
	@NetJsonFiled
	public String iseach = "";
	@NetJsonFiled
	public String notice = "";
	@NetJsonFiled
	public String interest = "";
	@NetJsonFiled
	public String mobile = "";
	@NetJsonFiled
	public String serialnum = "";
	@NetJsonFiled
	public String email = "";
	@NetJsonFiled
	public String area = "";
	@NetJsonFiled
	public String job = "";
	@NetJsonFiled
	public String hospital = "";
}
